// Stand-in for Google Play services' sign-in hub callbacks token (outside service); zbw takes it and keeps nothing.
package com.google.android.gms.auth.api.signin.internal;

public class zbv {
}
