/*
 * Carries the fields a token refresh answers with: the new access token, its lifetime, a refresh
 * token, a token code and the granted scopes; every field is set once in the constructor and only
 * read afterwards.
 */
package com.zaldetra.funnysdk.internal;

import com.zaldetra.funnysdk.Scope;
import com.zaldetra.funnysdk.utils.DebugUtils;

import java.util.List;

/**
 * The answer of a token refresh.
 */
public class RefreshTokenResult {
    private final String accessToken;
    private final long expiresInMillis;
    private final String refreshToken;
    private final String tokenCode;
    private final List<Scope> scopes;

    public RefreshTokenResult(String accessToken, long expiresInMillis, String refreshToken, String tokenCode, List<Scope> scopes) {
        this.accessToken = accessToken;
        this.expiresInMillis = expiresInMillis;
        this.refreshToken = refreshToken;
        this.tokenCode = tokenCode;
        // The scopes list is stored as passed, not copied.
        this.scopes = scopes;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenCode() {
        return tokenCode;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    @Override
    public String toString() {
        // Both tokens go through DebugUtils.hideIfNotDebug, and tokenCode is left out of the text
        // entirely.
        return "RefreshTokenResult{" +
                "accessToken=" + DebugUtils.hideIfNotDebug(accessToken) +
                ", expiresInMillis=" + expiresInMillis +
                ", refreshToken=" + DebugUtils.hideIfNotDebug(refreshToken) +
                ", scopes=" + scopes +
                '}';
    }
}
