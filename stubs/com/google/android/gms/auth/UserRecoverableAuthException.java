// Stand-in for Google Play services' UserRecoverableAuthException (outside service): the user must act (e.g. consent) first.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String msg, Intent intent) {
        super(msg);
        this.intent = intent;
    }

    /** The screen that lets the user recover, e.g. the consent screen. */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
