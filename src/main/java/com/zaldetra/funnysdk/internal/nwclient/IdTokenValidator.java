/*
 * Compares a parsed FunnyIdToken with the values a login expects and throws at the first mismatch.
 * Callers set the token and expected values on Builder, build, then call validate; the four string
 * claims are checked first, in the order issuer, subject, audience, nonce, and the time bounds
 * last against the device clock.
 */
package com.zaldetra.funnysdk.internal.nwclient;

import com.zaldetra.funnysdk.FunnyIdToken;

import java.util.Objects;

/**
 * Checks an ID token's claims against what the login expects: issuer, subject (user id),
 * audience (channel id), nonce, and that it has not expired and was not issued in the future.
 */
public class IdTokenValidator {
    private final FunnyIdToken idToken;
    private final String expectedIssuer;
    private final String expectedUserId;
    private final String expectedChannelId;
    private final String expectedNonce;

    private IdTokenValidator(Builder builder) {
        this.idToken = builder.idToken;
        this.expectedIssuer = builder.expectedIssuer;
        this.expectedUserId = builder.expectedUserId;
        this.expectedChannelId = builder.expectedChannelId;
        this.expectedNonce = builder.expectedNonce;
    }

    /**
     * @throws RuntimeException naming the first check that fails
     */
    public void validate() {
        // A null idToken left on the builder fails here with NullPointerException.
        check("issuer", expectedIssuer, idToken.getIssuer());
        check("subject", expectedUserId, idToken.getSubject());
        check("audience", expectedChannelId, idToken.getAudience());
        check("nonce", expectedNonce, idToken.getNonce());

        long now = System.currentTimeMillis();
        // Equal counts as expired: expiresAt 5000 with now 5000 throws.
        if (idToken.getExpiresAt() <= now) {
            throw new RuntimeException("ID token has expired. expiresAt=" + idToken.getExpiresAt() + " now=" + now);
        }
        // No tolerance is added, so an issuedAt even 1 ms after the device clock throws.
        if (idToken.getIssuedAt() > now) {
            throw new RuntimeException("ID token is issued in the future. issuedAt=" + idToken.getIssuedAt() + " now=" + now);
        }
    }

    /**
     * Objects.equals treats two nulls as equal, so an unset expectation passes only when the token
     * also lacks that claim; for example no expected nonce and a token nonce of "n1" fails.
     */
    private static void check(String claim, String expected, String actual) {
        if (!Objects.equals(expected, actual)) {
            throw new RuntimeException("ID token " + claim + " does not match. expected=" + expected + " actual=" + actual);
        }
    }

    public static class Builder {
        private FunnyIdToken idToken;
        private String expectedIssuer;
        private String expectedUserId;
        private String expectedChannelId;
        private String expectedNonce;

        public Builder idToken(FunnyIdToken idToken) {
            this.idToken = idToken;
            return this;
        }

        public Builder expectedIssuer(String expectedIssuer) {
            this.expectedIssuer = expectedIssuer;
            return this;
        }

        public Builder expectedUserId(String expectedUserId) {
            this.expectedUserId = expectedUserId;
            return this;
        }

        public Builder expectedChannelId(String expectedChannelId) {
            this.expectedChannelId = expectedChannelId;
            return this;
        }

        public Builder expectedNonce(String expectedNonce) {
            this.expectedNonce = expectedNonce;
            return this;
        }

        public IdTokenValidator build() {
            return new IdTokenValidator(this);
        }
    }
}
