/*
 * Holds an immutable list of JSON Web Keys and finds one by its key id. Keys are assembled with
 * JWK.Builder, gathered with JWKSet.Builder.keys and frozen by build, which copies the list so
 * later changes to the caller's list don't reach the set. IdTokenParser looks a key up here by the
 * kid in a token header, then reads its type, curve and x and y coordinates to rebuild an EC
 * public key.
 */
package com.zaldetra.funnysdk.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A JSON Web Key Set: the keys that sign ID tokens.
 */
public class JWKSet {
    /**
     * Unmodifiable copy; getKeys hands out this same view, so callers cannot add or remove keys
     * through it.
     */
    private final List<JWK> keys;

    private JWKSet(Builder builder) {
        // The copy is taken at build time, so a Builder given a new list by a later keys call does
        // not change sets already built.
        this.keys = Collections.unmodifiableList(new ArrayList<>(builder.keys));
    }

    public List<JWK> getKeys() {
        return keys;
    }

    /**
     * The key with that key id, or null.
     */
    public JWK getJWK(String keyId) {
        // Linear scan in list order, so when two keys share an id the first one wins; keys without
        // an id are skipped, and a null keyId never matches because equals(null) is false.
        for (JWK key : keys) {
            if (key.getKeyId() != null && key.getKeyId().equals(keyId)) {
                return key;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "JWKSet{keys=" + keys + '}';
    }

    public static class Builder {
        /**
         * Starts empty, so build without a keys call yields a set with no keys, on which every
         * getJWK lookup answers null.
         */
        private List<JWK> keys = Collections.emptyList();

        public Builder keys(List<JWK> keys) {
            this.keys = keys == null ? Collections.<JWK>emptyList() : keys;
            return this;
        }

        public JWKSet build() {
            return new JWKSet(this);
        }
    }

    /**
     * One key: type, algorithm, use, id, and for EC keys the curve and point (base64url x, y).
     */
    public static class JWK {
        private final String keyType;
        private final String algorithm;
        private final String use;
        private final String keyId;
        private final String curve;
        private final String x;
        private final String y;

        private JWK(Builder builder) {
            this.keyType = builder.keyType;
            this.algorithm = builder.algorithm;
            this.use = builder.use;
            this.keyId = builder.keyId;
            this.curve = builder.curve;
            this.x = builder.x;
            this.y = builder.y;
        }

        public String getKeyType() {
            return keyType;
        }

        public String getAlgorithm() {
            return algorithm;
        }

        public String getUse() {
            return use;
        }

        public String getKeyId() {
            return keyId;
        }

        public String getCurve() {
            return curve;
        }

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }

        @Override
        public String toString() {
            // Prints neither x nor y, so the point coordinates stay out of this text.
            return "JWK{" +
                    "keyType='" + keyType + '\'' +
                    ", algorithm='" + algorithm + '\'' +
                    ", use='" + use + '\'' +
                    ", keyId='" + keyId + '\'' +
                    ", curve='" + curve + '\'' +
                    '}';
        }

        public static class Builder {
            private String keyType;
            private String algorithm;
            private String use;
            private String keyId;
            private String curve;
            private String x;
            private String y;

            public Builder keyType(String keyType) {
                this.keyType = keyType;
                return this;
            }

            public Builder algorithm(String algorithm) {
                this.algorithm = algorithm;
                return this;
            }

            public Builder use(String use) {
                this.use = use;
                return this;
            }

            public Builder keyId(String keyId) {
                this.keyId = keyId;
                return this;
            }

            public Builder curve(String curve) {
                this.curve = curve;
                return this;
            }

            public Builder x(String x) {
                this.x = x;
                return this;
            }

            public Builder y(String y) {
                this.y = y;
                return this;
            }

            public JWK build() {
                return new JWK(this);
            }
        }
    }
}
