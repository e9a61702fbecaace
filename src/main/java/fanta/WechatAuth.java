/*
 * Holds the IWXAPI created by register and sends WeChat login, pay and share requests through it.
 * Before register, every method reports failure or returns false. Login results are not returned
 * here; they come back through the wxapi entry activities.
 */
package fanta;

import android.app.Activity;

import com.telderex.fbsdk.FbSdkListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login, pay and share requests. Answers come back through the wxapi entry activities.
 */
public final class WechatAuth {
    private static final WechatAuth INSTANCE = new WechatAuth();
    private IWXAPI api;

    private WechatAuth() {}

    public static WechatAuth getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity, String appId) {
        api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
    }

    public void authorize(FbSdkListener listener) {
        if (api == null) {
            listener.onLoginFailure("NotRegistered");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "fbsdk_login";
        // A false from sendReq is reported as not installed; a request that was sent reports
        // nothing here.
        if (!api.sendReq(req)) {
            listener.onLoginFailure("WeChatNotInstalled");
        }
    }

    public boolean isInstalled() {
        // False before register, without asking WeChat.
        return api != null && api.isWXAppInstalled();
    }

    public boolean sendPayRequest(PayReq req) {
        return sendRequest(req);
    }

    /**
     * Shared by pay and ShareManager; returns false both when unregistered and when WeChat refuses
     * the request.
     */
    public boolean sendRequest(BaseReq req) {
        return api != null && api.sendReq(req);
    }
}
