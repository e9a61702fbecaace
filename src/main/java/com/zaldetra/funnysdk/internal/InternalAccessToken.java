/*
 * Immutable value object for the SDK's token, compared and hashed over all four fields. toString
 * passes the two token strings through DebugUtils.hideIfNotDebug and prints the times in full. The
 * nested WeChatInfo is a separate immutable holder; the outer token has no WeChatInfo field, so
 * WeChatInfo plays no part in equals or hashCode.
 */
package com.zaldetra.funnysdk.internal;

import com.zaldetra.funnysdk.utils.DebugUtils;

/**
 * The SDK's own access token: its text, lifetime, device issue time and refresh token.
 */
public class InternalAccessToken {
    private final String accessToken;
    /**
     * Both times are plain millisecond counts; no method here combines them into an expiry
     * instant.
     */
    private final long expiresInMillis;
    private final long issuedClientTimeMillis;
    private final String refreshToken;

    public InternalAccessToken(String accessToken, long expiresInMillis, long issuedClientTimeMillis, String refreshToken) {
        this.accessToken = accessToken;
        this.expiresInMillis = expiresInMillis;
        this.issuedClientTimeMillis = issuedClientTimeMillis;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }

    public long getIssuedClientTimeMillis() {
        return issuedClientTimeMillis;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means a subclass instance is never equal to an
        // InternalAccessToken, which keeps equals symmetric.
        if (o == null || InternalAccessToken.class != o.getClass()) return false;
        InternalAccessToken that = (InternalAccessToken) o;
        if (expiresInMillis != that.expiresInMillis) return false;
        if (issuedClientTimeMillis != that.issuedClientTimeMillis) return false;
        // Two null access tokens count as equal; a null and a non-null token do not.
        if (accessToken != null ? !accessToken.equals(that.accessToken) : that.accessToken != null) return false;
        return refreshToken != null ? refreshToken.equals(that.refreshToken) : that.refreshToken == null;
    }

    @Override
    public int hashCode() {
        int result = accessToken != null ? accessToken.hashCode() : 0;
        // Folds the 64-bit value into 32 bits by XORing its high half onto its low half, the same
        // value Long.hashCode gives. For example, 1L<<32 folds to 1.
        result = 31 * result + (int) (expiresInMillis ^ (expiresInMillis >>> 32));
        result = 31 * result + (int) (issuedClientTimeMillis ^ (issuedClientTimeMillis >>> 32));
        result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InternalAccessToken{" +
                "accessToken=" + DebugUtils.hideIfNotDebug(accessToken) +
                ", expiresInMillis=" + expiresInMillis +
                ", issuedClientTimeMillis=" + issuedClientTimeMillis +
                ", refreshToken=" + DebugUtils.hideIfNotDebug(refreshToken) +
                '}';
    }

    /**
     * WeChat's token data as the token answer's wechat_info carries it.
     */
    public static class WeChatInfo {
        private final String accessToken;
        /**
         * Kept as an int, unlike the outer token's long millisecond fields.
         */
        private final int expiresIn;
        private final String refreshToken;
        private final String openId;
        private final String scope;
        private final String unionId;

        public WeChatInfo(String accessToken, int expiresIn, String refreshToken, String openId, String scope, String unionId) {
            this.accessToken = accessToken;
            this.expiresIn = expiresIn;
            this.refreshToken = refreshToken;
            this.openId = openId;
            this.scope = scope;
            this.unionId = unionId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public int getExpiresIn() {
            return expiresIn;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getOpenId() {
            return openId;
        }

        public String getScope() {
            return scope;
        }

        public String getUnionId() {
            return unionId;
        }
    }
}
