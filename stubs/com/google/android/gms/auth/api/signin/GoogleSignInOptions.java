// Stand-in for Google Play services' sign-in options (outside service); they ride the sign-in Intent.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * No scopes are held, unlike Play services, whose default requests id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false, false);

    final String serverClientId;
    final boolean idTokenRequested;
    final boolean serverAuthCodeRequested;
    final boolean emailRequested;

    private GoogleSignInOptions(String serverClientId, boolean idTokenRequested, boolean serverAuthCodeRequested,
                                boolean emailRequested) {
        this.serverClientId = serverClientId;
        this.idTokenRequested = idTokenRequested;
        this.serverAuthCodeRequested = serverAuthCodeRequested;
        this.emailRequested = emailRequested;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean idTokenRequested;
        private boolean serverAuthCodeRequested;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.idTokenRequested = options.idTokenRequested;
            this.serverAuthCodeRequested = options.serverAuthCodeRequested;
            this.emailRequested = options.emailRequested;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            // A second, different client id replaces the first here, where Play services throws.
            this.serverClientId = serverClientId;
            this.serverAuthCodeRequested = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            this.idTokenRequested = true;
            return this;
        }

        public Builder requestEmail() {
            this.emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, idTokenRequested, serverAuthCodeRequested, emailRequested);
        }
    }
}
