// Stand-in for Google Play services' GoogleSignIn (outside service): keeps the last signed-in account and, per email, the granted scopes.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GoogleSignIn {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String SIGN_IN_HUB = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_CANCELED = 12501;

    /**
     * The last account lives only in memory and is lost when the process ends, unlike Play
     * services, which keeps it across restarts.
     */
    private static volatile GoogleSignInAccount lastAccount;
    private static final Map<String, Set<String>> GRANTS = new HashMap<>();

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * Reads the Google app's answer: status 0 makes its account the last one and adds its granted
     * scopes; any other status (none = 12501, cancelled) fails with ApiException.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int statusCode = data == null ? STATUS_CANCELED : data.getIntExtra("statusCode", STATUS_CANCELED);
        if (statusCode != STATUS_SUCCESS) {
            String message = data == null ? null : data.getStringExtra("statusMessage");
            return Task.forException(new ApiException(statusCode, message == null ? "" : message));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("displayName"), data.getStringExtra("idToken"),
                data.getStringExtra("serverAuthCode"));
        lastAccount = account;
        String[] granted = data.getStringArrayExtra("grantedScopes");
        if (account.getEmail() != null && granted != null) {
            addGrantedScopes(account.getEmail(), granted);
        }
        return Task.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /** False for no account; else whether every scope was granted to the account's email. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        synchronized (GRANTS) {
            // Grants are read from this process-wide map keyed by email, not from the account
            // object's own granted scopes as in Play services.
            Set<String> granted = GRANTS.get(account.getEmail());
            for (Scope scope : scopes) {
                if (granted == null || !granted.contains(scope.getScopeUri())) {
                    return false;
                }
            }
            return true;
        }
    }

    /** Asks the user, through the sign-in hub, to grant the scopes to the account. */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          Scope... scopes) {
        String[] uris = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++) {
            uris[i] = scopes[i].getScopeUri();
        }
        Intent intent = hubIntent(activity)
                .putExtra("accountName", account == null ? null : account.getEmail())
                .putExtra("scopes", uris);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Records scopes the user granted to an account (a consent answered in the sign-in hub). */
    public static void addGrantedScopes(String accountName, String... scopeUris) {
        synchronized (GRANTS) {
            Set<String> granted = GRANTS.get(accountName);
            if (granted == null) {
                granted = new HashSet<>();
                GRANTS.put(accountName, granted);
            }
            granted.addAll(Arrays.asList(scopeUris));
        }
    }

    static Intent hubIntent(Context context) {
        return new Intent(ACTION_SIGN_IN).setComponent(new ComponentName(context.getPackageName(), SIGN_IN_HUB));
    }

    static void revoke() {
        GoogleSignInAccount account = lastAccount;
        lastAccount = null;
        if (account != null && account.getEmail() != null) {
            synchronized (GRANTS) {
                GRANTS.remove(account.getEmail());
            }
            GoogleAuthUtil.clearTokensOf(account.getEmail());
        }
    }
}
