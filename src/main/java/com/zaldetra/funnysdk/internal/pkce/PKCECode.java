/*
 * Generates a PKCE verifier once and derives its S256 challenge on each getChallenge call, so only
 * the verifier needs storing; it travels between components as a Parcelable that writes just that
 * string.
 */
package com.zaldetra.funnysdk.internal.pkce;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A PKCE (RFC 7636) pair: a random verifier and its S256 challenge.
 */
public class PKCECode implements Parcelable {
    /**
     * 32 random bytes encode to 43 base64url characters, the shortest verifier RFC 7636 allows.
     */
    private static final int VERIFIER_BYTES = 32;
    private static final String CHALLENGE_METHOD = "S256";
    private static final int BASE64_URL = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private final String verifier;

    private PKCECode(String verifier) {
        this.verifier = verifier;
    }

    /**
     * verifier = base64url (no padding) of 32 SecureRandom bytes.
     */
    public static PKCECode newCode() {
        byte[] bytes = new byte[VERIFIER_BYTES];
        new SecureRandom().nextBytes(bytes);
        return new PKCECode(Base64.encodeToString(bytes, BASE64_URL));
    }

    public String getVerifier() {
        return verifier;
    }

    /**
     * base64url (no padding) of SHA-256 of the verifier.
     */
    public String getChallenge() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, BASE64_URL);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getChallengeMethod() {
        return CHALLENGE_METHOD;
    }

    /**
     * Reads back the single string writeToParcel wrote; the challenge is recomputed from it rather
     * than stored.
     */
    protected PKCECode(Parcel in) {
        verifier = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(verifier);
    }

    public static final Creator<PKCECode> CREATOR = new Creator<PKCECode>() {
        @Override
        public PKCECode createFromParcel(Parcel in) {
            return new PKCECode(in);
        }

        @Override
        public PKCECode[] newArray(int size) {
            return new PKCECode[size];
        }
    };

    @Override
    public String toString() {
        // Leaves the verifier out, so it does not appear wherever this text is printed.
        return "PKCECode{challengeMethod=" + CHALLENGE_METHOD + '}';
    }
}
