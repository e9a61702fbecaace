package fanta;

import android.content.Intent;

import com.telderex.fbsdk.FbSdkListener;

import standin.DouyinSdk;

/**
 * Holds the registered Douyin SDK and the listener of the login waiting for the Douyin app's answer.
 */
public final class DouYinManager {
    private static final DouYinManager INSTANCE = new DouYinManager();
    DouyinSdk sdk;
    FbSdkListener pending;

    private DouYinManager() {}

    public static DouYinManager getInstance() {
        return INSTANCE;
    }

    public boolean handleIntent(Intent intent) {
        if (sdk == null || !sdk.handleIntent(intent, new LoginRelay(pending, null))) {
            return false;
        }
        pending = null;
        return true;
    }
}
