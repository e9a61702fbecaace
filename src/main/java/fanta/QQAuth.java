/*
 * Wraps a single QQ SDK instance in a process singleton. register must run before authorize;
 * otherwise LoginRelay tells the listener that nothing is registered. Each authorize call builds a
 * fresh LoginRelay that carries its own listener and host activity. The host activity must forward
 * its onActivityResult here so the SDK can deliver the login answer.
 */
package fanta;

import android.app.Activity;
import android.content.Intent;

import com.telderex.fbsdk.FbSdkListener;

import standin.QQSdk;

/**
 * QQ login in a host activity; its answer comes back as that activity's result.
 */
public final class QQAuth {
    private static final QQAuth INSTANCE = new QQAuth();
    /**
     * Replaced on each register and null until the first one; authorize and onActivityResult both
     * check for null.
     */
    private QQSdk sdk;

    private QQAuth() {}

    public static QQAuth getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity, String key, String value) {
        sdk = new QQSdk(activity, key, value);
    }

    public void authorize(Activity host, FbSdkListener listener) {
        if (sdk == null) {
            LoginRelay.notRegistered(listener, host);
            return;
        }
        LoginRelay relay = new LoginRelay(listener, host);
        sdk.login(host, relay);
        relay.starting = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sdk != null) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isInstalled(Activity activity) {
        return QQSdk.isAppInstalled(activity);
    }
}
