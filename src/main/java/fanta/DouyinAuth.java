/*
 * Douyin login entry that keeps the SDK and the waiting listener in DouYinManager, whose
 * handleIntent later answers that listener and clears it.
 */
package fanta;

import android.app.Activity;

import com.telderex.fbsdk.FbSdkListener;

import standin.DouyinSdk;

/**
 * Douyin login; the Douyin app answers through DouYinEntryActivity and DouYinManager.
 */
public final class DouyinAuth {
    private static final DouyinAuth INSTANCE = new DouyinAuth();

    private DouyinAuth() {}

    public static DouyinAuth getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity, String clientKey) {
        // Stored on the manager rather than here so handleIntent sees the same SDK; a second call
        // replaces it.
        DouYinManager.getInstance().sdk = new DouyinSdk(activity, clientKey);
    }

    public void authorize(FbSdkListener listener) {
        DouYinManager manager = DouYinManager.getInstance();
        if (manager.sdk == null) {
            listener.onLoginFailure("NotRegistered");
            return;
        }
        // Set before authorize starts so an answer arriving through handleIntent finds the
        // listener; it is cleared again when Douyin cannot be started.
        manager.pending = listener;
        if (!manager.sdk.authorize("user_info", "fbsdk_login")) {
            manager.pending = null;
            listener.onLoginFailure("DouyinNotInstalled");
        }
    }

    public boolean isInstalled(Activity activity) {
        return DouyinSdk.isAppInstalled(activity);
    }

    public boolean isSupportAuth() {
        DouyinSdk sdk = DouYinManager.getInstance().sdk;
        return sdk != null && sdk.isAppSupportAuthorization();
    }
}
