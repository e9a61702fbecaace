// Stand-in for Google Play services' GoogleAuthException (outside service): a token request refused.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String msg) {
        super(msg);
    }
}
