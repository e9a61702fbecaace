// Stand-in for Google Play services' sign-in client (outside service): the sign-in Intent and revoking access.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The sign-in screen of the Google app, reached through the sign-in hub, with the options. */
    public Intent getSignInIntent() {
        return GoogleSignIn.hubIntent(context)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("idTokenRequested", options.idTokenRequested)
                .putExtra("serverAuthCodeRequested", options.serverAuthCodeRequested)
                .putExtra("emailRequested", options.emailRequested);
    }

    /** Forgets the last account, its grants and its tokens; completes at once with null. */
    public Task<Void> revokeAccess() {
        GoogleSignIn.revoke();
        return Task.forResult(null);
    }
}
