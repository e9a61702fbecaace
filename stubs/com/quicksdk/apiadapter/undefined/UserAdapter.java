// Stand-in for QuickSDK's test-channel user adapter (outside host): logout and switch account reach the game's listener.
package com.quicksdk.apiadapter.undefined;

import android.app.Activity;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.undefined.widget.TestLog;

public class UserAdapter {
    private static final UserAdapter INSTANCE = new UserAdapter();

    public static UserAdapter getInstance() {
        return INSTANCE;
    }

    public void logout(Activity activity) {
        TestLog.Holder.INSTANCE.record("logout");
        QuickSDK.UserListener listener = QuickSDK.getInstance().getUserListener();
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void switchAccount(Activity activity) {
        TestLog.Holder.INSTANCE.record("switchAccount");
        QuickSDK.UserListener listener = QuickSDK.getInstance().getUserListener();
        if (listener != null) {
            listener.onSwitchAccount();
        }
    }
}
