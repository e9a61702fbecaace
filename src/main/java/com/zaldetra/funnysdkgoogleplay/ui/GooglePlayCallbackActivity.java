/*
 * Hosts the Google sign-in flow. On creation it initialises the manager and launches sign-in, then
 * routes each activity result by request code. With the sign-in result it passes on the launching
 * intent's bind flag, and when that intent enables it, it chains the people step after a
 * successful sign-in.
 */
package com.zaldetra.funnysdkgoogleplay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GooglePlayCallbackActivity extends Activity {

    /**
     * These codes must match the ones the handlers launch with. The sign-in code is the one the
     * login handler's start uses.
     */
    public static final int ACTIVITY_REQUEST_CODE_GOOGLE_PEOPLE_AUTH = 10001;
    public static final int ACTIVITY_REQUEST_CODE_GOOGLE_SIGN_IN_AUTH = 10002;

    GoogleApiManager googleApiManager = GoogleApiManager.INSTANCE;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the Google screens may deliver no data: an empty result stands for it.
        if (data == null) data = new Intent();

        boolean enablePeopleApi = getIntent().getBooleanExtra("enablePeopleApi", false);
        if (requestCode == ACTIVITY_REQUEST_CODE_GOOGLE_SIGN_IN_AUTH) {
            data.putExtra("isBindAccount", getIntent().getBooleanExtra("isBindAccount", false));
            if (googleApiManager.onLoginAuthResult(this, requestCode, resultCode, data) && enablePeopleApi) {
                googleApiManager.startPeopleApi(this);
            } else {
                finish();
            }
        } else if (requestCode == ACTIVITY_REQUEST_CODE_GOOGLE_PEOPLE_AUTH) {
            // With no signed-in account, the people result is dropped and sign-in starts over.
            // This path does not finish the activity.
            GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(this);
            if (lastAccount == null || lastAccount.getAccount() == null) {
                googleApiManager.startGoogleAuth(this);
            } else {
                googleApiManager.onPeopleAuthResult(this, requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleApiManager.init(this);
        googleApiManager.startGoogleAuth(this);
    }
}
