// Stand-in for Google Play services' GoogleAuthUtil (outside service): OAuth2 tokens for the signed-in account's granted scopes.
package com.google.android.gms.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAuthUtil {
    private static final String OAUTH2_PREFIX = "oauth2:";
    private static final Map<String, TokenGrant> TOKENS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private GoogleAuthUtil() {
    }

    /**
     * A new token for "oauth2:" + space-separated scope URIs. The account must be the last
     * signed-in one and have every scope granted; else the user must consent first.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // No main-thread check is made here, unlike Play services, whose getToken throws
        // IllegalStateException on the main thread.
        if (scope == null || !scope.startsWith(OAUTH2_PREFIX) || scope.substring(OAUTH2_PREFIX.length()).trim().isEmpty()) {
            throw new GoogleAuthException("BadScope");
        }
        List<String> uris = Arrays.asList(scope.substring(OAUTH2_PREFIX.length()).trim().split("\\s+"));
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (accountName == null || account == null || !accountName.equals(account.getEmail())) {
            throw new GoogleAuthException("BadUsername");
        }
        Scope[] scopes = new Scope[uris.size()];
        for (int i = 0; i < scopes.length; i++) {
            scopes[i] = new Scope(uris.get(i));
        }
        if (!GoogleSignIn.hasPermissions(account, scopes)) {
            Intent consent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                    .setComponent(new ComponentName(context.getPackageName(),
                            "com.google.android.gms.auth.api.signin.internal.SignInHubActivity"))
                    .putExtra("accountName", accountName)
                    .putExtra("scopes", uris.toArray(new String[0]));
            throw new UserRecoverableAuthException("NeedPermission", consent);
        }
        // The token is 48 random hex characters kept only in this process, unlike Play services,
        // which returns an access token issued by Google.
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        TOKENS.put(token.toString(), new TokenGrant(accountName, account.getId(), uris));
        return token.toString();
    }

    public static void clearToken(Context context, String token) {
        if (token != null) {
            TOKENS.remove(token);
        }
    }

    /** The account and scopes a token was given for; null if unknown (for the People API stand-in). */
    public static TokenGrant lookupToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    /** Forgets every token of the account (its access was revoked). */
    public static void clearTokensOf(String accountName) {
        TOKENS.values().removeIf(grant -> grant.getAccountName().equals(accountName));
    }

    public static final class TokenGrant {
        private final String accountName;
        private final String accountId;
        private final List<String> scopes;

        TokenGrant(String accountName, String accountId, List<String> scopes) {
            this.accountName = accountName;
            this.accountId = accountId;
            this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
        }

        public String getAccountName() {
            return accountName;
        }

        public String getAccountId() {
            return accountId;
        }

        public List<String> getScopes() {
            return scopes;
        }
    }
}
