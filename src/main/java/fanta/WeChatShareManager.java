/*
 * Singleton slot holding one pending share's listener and image path, between ShareManager sending
 * a request and WeChat's answer arriving. A new setPending replaces whatever was waiting.
 */
package fanta;

import com.telderex.fbsdk.FbSdkListener;

/**
 * Keeps the listener and image path of the share waiting for WeChat's answer.
 */
public final class WeChatShareManager {
    private static final WeChatShareManager INSTANCE = new WeChatShareManager();
    private FbSdkListener listener;
    private String path;

    private WeChatShareManager() {}

    public static WeChatShareManager getInstance() {
        return INSTANCE;
    }

    public void setPending(FbSdkListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    public void onShareResult(String errStr, boolean success) {
        // Copied and cleared before the callback runs. A listener that starts another share
        // therefore keeps its new pending entry, and a repeated answer finds nothing and returns
        // silently.
        FbSdkListener pending = listener;
        String sharedPath = path;
        if (pending == null) {
            return;
        }
        setPending(null, null);
        if (success) {
            pending.onShareSucceed(sharedPath);
        } else {
            pending.onShareFailure(errStr);
        }
    }
}
