// Stand-in for Google Play services' sign-in hub (outside service): forwards its Intent to the Google app and finishes with the answer.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

public class SignInHubActivity extends Activity {
    private static final int REQUEST_GOOGLE_APP = 40962;

    public int zbe;
    public Intent zbf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent forward = new Intent(getIntent());
            forward.setComponent(null);
            forward.setPackage("com.google.android.gms");
            startActivityForResult(forward, REQUEST_GOOGLE_APP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GOOGLE_APP) {
            return;
        }
        if (data == null) {
            data = new Intent().putExtra("statusCode", 12501);
        }
        String accountName = getIntent().getStringExtra("accountName");
        if (accountName != null && resultCode == RESULT_OK) {
            String[] granted = data.getStringArrayExtra("grantedScopes");
            if (granted == null) {
                granted = getIntent().getStringArrayExtra("scopes");
            }
            if (granted != null) {
                GoogleSignIn.addGrantedScopes(accountName, granted);
            }
        }
        zbe = resultCode;
        zbf = data;
        getLoaderManager().initLoader(0, null, new zbw(this, new zbv()));
    }
}
