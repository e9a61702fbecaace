// Stand-in for the Alipay security SDK's internal cipher helper (outside library): AES of a SHA-256-derived key, hex text.
package fanta;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DataCipher {
    private static final String DEFAULT_KEY = "apmobilesecuritysdk.f.a default key";

    private DataCipher() {
    }

    public static String defaultKey() {
        return DEFAULT_KEY;
    }

    public static String encrypt(String key, String plain) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(out.length * 2);
        for (byte b : out) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    public static String decrypt(String key, String cipherText) throws Exception {
        if (cipherText.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] in = new byte[cipherText.length() / 2];
        for (int i = 0; i < in.length; i++) {
            int hi = Character.digit(cipherText.charAt(2 * i), 16);
            int lo = Character.digit(cipherText.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + cipherText);
            }
            in[i] = (byte) ((hi << 4) | lo);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return cipher;
    }
}
