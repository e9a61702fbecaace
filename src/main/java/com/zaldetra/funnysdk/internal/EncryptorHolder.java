/*
 * Turns strings into Base64 cipher text and back, using one AES key shared by the whole process.
 * getKey loads the key from its preference file, or generates and stores a new one, and caches it
 * in a volatile static field. encrypt and decrypt both go through getKey, and
 * initializeOnWorkerThread only fills that cache early. Once cached, a key is used for the life of
 * the process, even if its preference file later changes.
 */
package com.zaldetra.funnysdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values the SDK stores: one 256-bit AES key per app, kept Base64 in private
 * preferences; AES/CBC/PKCS5Padding with a fresh IV written before the cipher text, Base64 NO_WRAP.
 */
public final class EncryptorHolder {
    private static final String PREFERENCE_NAME = "com.zaldetra.funnysdk.encryptor";
    private static final String KEY_NAME = "key";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int KEY_BITS = 256;
    private static final int IV_BYTES = 16;

    private static volatile SecretKey secretKey;

    private EncryptorHolder() {
    }

    /**
     * Loads or creates the key on a worker thread, so the first encryption does not wait for it.
     */
    public static void initializeOnWorkerThread(final Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Callers do not wait for this thread. If an encrypt call arrives first, it loads the key
        // itself under the same lock.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getKey(appContext);
            }
        }, "FunnyEncryptorInit").start();
    }

    public static String encrypt(Context context, String plainText) {
        try {
            byte[] iv = new byte[IV_BYTES];
            // A new random IV on each call makes two encryptions of the same text differ, so
            // stored values cannot be matched by comparing their cipher text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Layout: 16 IV bytes, then the cipher text. Example: the 3-byte text abc pads to one
            // 16-byte block, so out holds 32 bytes and the Base64 string has 44 characters.
            byte[] out = new byte[IV_BYTES + cipherText.length];
            System.arraycopy(iv, 0, out, 0, IV_BYTES);
            System.arraycopy(cipherText, 0, out, IV_BYTES, cipherText.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encryption failed", e);
        }
    }

    /**
     * The plain text, or null when the text cannot be decrypted.
     */
    public static String decrypt(Context context, String encryptedText) {
        if (encryptedText == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
            // 16 bytes or fewer hold at most an IV and no cipher block, so there is nothing to
            // decrypt.
            if (in.length <= IV_BYTES) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, getKey(context), new IvParameterSpec(in, 0, IV_BYTES));
            byte[] plain = cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static SecretKey getKey(Context context) {
        // Double-checked locking: the volatile read skips the lock once the key is set. The second
        // check inside the lock stops two threads from each generating and storing a different
        // key.
        SecretKey key = secretKey;
        if (key != null) {
            return key;
        }
        synchronized (EncryptorHolder.class) {
            if (secretKey == null) {
                secretKey = loadOrCreateKey(context);
            }
            return secretKey;
        }
    }

    private static SecretKey loadOrCreateKey(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_NAME, null);
        if (stored != null) {
            try {
                byte[] encoded = Base64.decode(stored, Base64.NO_WRAP);
                // Only a decoded value of 32 bytes (256 bits) is taken as the key; any other
                // length falls through and is replaced by a new key.
                if (encoded.length == KEY_BITS / 8) {
                    return new SecretKeySpec(encoded, "AES");
                }
            } catch (IllegalArgumentException ignored) {
                // an unreadable key is replaced below
            }
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(KEY_BITS);
            SecretKey key = generator.generateKey();
            // After a replacement, values encrypted under the old key no longer decrypt to their
            // plain text.
            preferences.edit().putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            return key;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot create the key", e);
        }
    }
}
