/*
 * Stores three values given once to its constructor, offers them through getters, and adds a
 * toString that prints all three.
 */
package com.zaldetra.funnysdk.internal;

import com.zaldetra.funnysdk.Scope;

import java.util.List;

/**
 * The answer of a token check: the client the token belongs to, its remaining lifetime and scopes.
 */
public class AccessTokenVerificationResult {
    private final String clientId;
    private final long expiresInMillis;
    private final List<Scope> scopes;

    public AccessTokenVerificationResult(String clientId, long expiresInMillis, List<Scope> scopes) {
        this.clientId = clientId;
        this.expiresInMillis = expiresInMillis;
        // The same list object is stored, not a copy, so later changes the caller makes to it show
        // through getScopes.
        this.scopes = scopes;
    }

    public String getClientId() {
        return clientId;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    @Override
    public String toString() {
        return "AccessTokenVerificationResult{" +
                "clientId='" + clientId + '\'' +
                ", expiresInMillis=" + expiresInMillis +
                ", scopes=" + scopes +
                '}';
    }
}
