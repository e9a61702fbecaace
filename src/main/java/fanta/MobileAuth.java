/*
 * Carrier one-click login: authorize opens FBBlankActivity from the registered activity, starts
 * the carrier login inside it and forwards that screen's activity results to the carrier SDK.
 */
package fanta;

import android.app.Activity;
import android.content.Intent;

import com.telderex.fbsdk.FbSdkListener;
import com.telderex.fbsdk.ui.FBBlankActivity;

import standin.CarrierAuthSdk;

/**
 * Carrier one-click login, its screen hosted by FBBlankActivity.
 */
public final class MobileAuth {
    private static final MobileAuth INSTANCE = new MobileAuth();
    private Activity activity;
    private CarrierAuthSdk sdk;

    private MobileAuth() {}

    public static MobileAuth getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity, String secretKey) {
        this.activity = activity;
        sdk = new CarrierAuthSdk(activity, secretKey);
    }

    public boolean isSupportAuth() {
        return sdk != null && sdk.checkEnvAvailable();
    }

    public void authorize(final FbSdkListener listener) {
        // Copied to a local so the callbacks keep this SDK even if register runs again before they
        // fire.
        final CarrierAuthSdk sdk = this.sdk;
        if (sdk == null) {
            listener.onLoginFailure("NotRegistered");
            return;
        }
        FBBlankActivity.launch(activity, new FBBlankActivity.ActivityCallback() {
            @Override
            public void onReady(Activity blank) {
                // An error reported while getLoginToken is still running finishes the blank
                // screen; clearing starting afterwards means later errors only reach the listener.
                LoginRelay relay = new LoginRelay(listener, blank);
                sdk.getLoginToken(blank, relay);
                relay.starting = null;
            }

            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                sdk.onActivityResult(requestCode, resultCode, data);
            }
        });
    }
}
