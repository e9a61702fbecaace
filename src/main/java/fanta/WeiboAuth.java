/*
 * Wraps a single Weibo SDK instance in a process singleton. register must run before authorize;
 * otherwise LoginRelay tells the listener that nothing is registered. Each authorize call builds a
 * fresh LoginRelay for its own listener and host. The host activity must forward onActivityResult
 * here so the SDK can deliver the answer.
 */
package fanta;

import android.app.Activity;
import android.content.Intent;

import com.telderex.fbsdk.FbSdkListener;

import standin.WeiboSdk;

/**
 * Weibo login in a host activity; its answer comes back as that activity's result.
 */
public final class WeiboAuth {
    private static final WeiboAuth INSTANCE = new WeiboAuth();
    /**
     * Replaced on each register and null until the first one; authorize and onActivityResult both
     * check for null.
     */
    private WeiboSdk sdk;

    private WeiboAuth() {}

    public static WeiboAuth getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity, String key, String value) {
        sdk = new WeiboSdk(activity, key, value);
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
        return WeiboSdk.isAppInstalled(activity);
    }
}
