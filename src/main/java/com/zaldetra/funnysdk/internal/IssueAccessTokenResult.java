/*
 * Value object holding an access token, its granted scopes, an optional ID token and a register
 * flag. Constructing one also records that flag on TrackDataManager as 1 or 0, so creating an
 * instance has a side effect beyond storing values.
 */
package com.zaldetra.funnysdk.internal;

import com.zaldetra.funnysdk.FunnyIdToken;
import com.zaldetra.funnysdk.Scope;
import com.zaldetra.funnysdk.bootstrap.TrackDataManager;
import com.zaldetra.funnysdk.utils.DebugUtils;

import java.util.Collections;
import java.util.List;

/**
 * 发放令牌的结果
 *
 */
public class IssueAccessTokenResult {
    private final InternalAccessToken accessToken;
    private final List<Scope> scopes;
    private final FunnyIdToken idToken;
    private final boolean isRegister;

    public IssueAccessTokenResult(InternalAccessToken accessToken, List<Scope> scopes, FunnyIdToken idToken, boolean isRegister) {
        this.accessToken = accessToken;
        // Wraps the list in a read-only view, so callers of getScopes cannot modify it, although
        // later changes to the passed list still show through. A null list throws here.
        this.scopes = Collections.unmodifiableList(scopes);
        this.idToken = idToken;
        this.isRegister = isRegister;
        TrackDataManager.INSTANCE.setRegister(isRegister ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Exact class comparison, rather than instanceof, means a subclass instance never equals
        // this type.
        if (obj == null || IssueAccessTokenResult.class != obj.getClass()) {
            return false;
        }
        IssueAccessTokenResult other = (IssueAccessTokenResult) obj;

        if (!this.accessToken.equals(other.accessToken)) {
            return false;
        }
        if (!this.scopes.equals(other.scopes)) {
            return false;
        }
        // idToken may be null, and two nulls compare equal. isRegister is left out here and in
        // hashCode, which keeps the two methods consistent.
        return this.idToken != null ? this.idToken.equals(other.idToken) : other.idToken == null;
    }

    public InternalAccessToken getAccessToken() {
        return accessToken;
    }

    public FunnyIdToken getIdToken() {
        return idToken;
    }
    public List<Scope> getScopes() {
        return scopes;
    }

    @Override
    public int hashCode() {
        int res = accessToken.hashCode();
        res = 31 * res + scopes.hashCode();
        res = 31 * res + (idToken != null ? idToken.hashCode() : 0);
        return res;
    }

    @Override
    public String toString() {
        return "IssueAccessTokenResult{" +
                "accessToken=" + DebugUtils.hideIfNotDebug(accessToken) +
                ", scopes=" + scopes +
                ", idToken=" + idToken +
                ", isRegister=" + isRegister +
                '}';
    }
}
