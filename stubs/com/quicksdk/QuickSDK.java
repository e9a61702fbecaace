// Stand-in for QuickSDK's core (outside host): the exit-dialog setting and the game's user listener.
package com.quicksdk;

public class QuickSDK {
    private static final QuickSDK INSTANCE = new QuickSDK();
    private volatile boolean showExitDialog;
    private volatile UserListener userListener;

    public interface UserListener {
        void onLogout();

        void onSwitchAccount();
    }

    public static QuickSDK getInstance() {
        return INSTANCE;
    }

    public boolean isShowExitDialog() {
        return showExitDialog;
    }

    public void setShowExitDialog(boolean show) {
        showExitDialog = show;
    }

    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public UserListener getUserListener() {
        return userListener;
    }
}
