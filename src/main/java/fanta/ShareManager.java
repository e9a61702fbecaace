/*
 * Turns a ShareContent into a WeChat SendMessageToWX request and sends it through WechatAuth's
 * registered API. Before sending, it parks the listener and image path in WeChatShareManager,
 * which later receives WeChat's answer and calls the listener. If sending fails, the parked entry
 * is cleared at once and the failure is reported directly.
 */
package fanta;

import android.app.Activity;

import com.telderex.fbsdk.FbSdkListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

/**
 * Shares a text or an image; platform 1 (WeChat) only. WeChat answers through WXEntryActivity.
 */
public final class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();

    private ShareManager() {}

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public ShareContent createImageContent(String title, String description, String imagePath) {
        return new ShareContent(ShareContent.TYPE_IMAGE, title, description, null, imagePath);
    }

    public ShareContent createTextContent(String title, String description, String text) {
        return new ShareContent(ShareContent.TYPE_TEXT, title, description, text, null);
    }

    public void share(ShareContent content, Activity activity, int platform, FbSdkListener listener) {
        // Any platform other than 1 fails synchronously, before any request is built.
        if (platform != 1) {
            listener.onShareFailure("UnsupportedPlatform");
            return;
        }
        WXMediaMessage message = new WXMediaMessage();
        message.title = content.getTitle();
        message.description = content.getDescription();
        if (content.getType() == ShareContent.TYPE_IMAGE) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(content.getImagePath());
            message.mediaObject = image;
        } else {
            message.mediaObject = new WXTextObject(content.getText());
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp gives each request its own transaction tag.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = 0;
        // Parked before sending so the answer can find it. For a text share the path is null, so a
        // success reports onShareSucceed(null).
        WeChatShareManager.getInstance().setPending(listener, content.getImagePath());
        // sendRequest also returns false when WechatAuth was never registered, and that case is
        // reported here as not installed too.
        if (!WechatAuth.getInstance().sendRequest(req)) {
            WeChatShareManager.getInstance().setPending(null, null);
            listener.onShareFailure("WeChatNotInstalled");
        }
    }
}
