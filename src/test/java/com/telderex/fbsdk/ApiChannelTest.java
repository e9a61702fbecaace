/*
 * Exercises the third-party channels of Api, registered by number: 1 WeChat, 2 QQ, 3 Weibo, 4
 * Douyin and 9 the carrier. A login either starts the other app directly and gets its answer
 * through an entry activity built here with that answer as its intent, or it starts
 * FBBlankActivity, which launches the other app for a result and reports it. Outcomes are read in
 * order from the events list, and the WeChat requests the SDK made are read back from
 * WXAPIFactory.sentRequests. install makes a package visible to the package manager, which the
 * installed and not-installed paths depend on.
 */
package com.telderex.fbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.telderex.fbsdk.ui.FBBlankActivity;
import com.telderex.watergun.douyinapi.DouYinEntryActivity;
import com.telderex.watergun.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;

import fanta.QQAuth;

/** FB3 channels, FB4 third-party logins, FB9 queries, FB10 share, FB11 WXEntryActivity, FB13 DouYinEntryActivity,
 *  FB14 FBBlankActivity, and the failures before register or without the app. */
public class ApiChannelTest extends FbTestSupport {

    @Test
    public void wechatLoginAnswersThroughEntryActivity() {
        install("com.tencent.mm");
        api.registerChannel(1, "wx-app", null);
        api.login(1);
        Intent toWeChat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getPackage());
        // The most recent request handed to the WeChat API is the auth request for this login.
        SendAuth.Req req = (SendAuth.Req) last();
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = "wx-code";
        Activity entry = answerWeChat(ok);
        // The entry activity finishes once it has passed the answer on.
        assertTrue(entry.isFinishing());
        SendAuth.Resp cancel = new SendAuth.Resp();
        // An errCode of -2 is reported as loginFailure:UserCancel, as the final assertion shows.
        cancel.errCode = -2;
        answerWeChat(cancel);
        assertEquals("[loginSuccess:wx-code, loginFailure:UserCancel]", events.toString());
    }

    @Test
    public void qqLoginRunsOnceInBlankActivityAcrossRestartAndRecreate() {
        install("com.tencent.mobileqq");
        api.registerChannel(2, "1011", "all");
        api.login(2);
        // QQ is launched for a result from FBBlankActivity, not from the game's activity.
        ActivityController<FBBlankActivity> blank = startBlank();
        ShadowActivity.IntentForResult toQQ = shadowOf(blank.get()).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", toQQ.intent.getPackage());
        assertEquals(11101, toQQ.requestCode);

        blank.pause().stop().restart(); // back from the QQ screen: onStart runs before the result
        blank.recreate(); // or back after a configuration change: a new instance starts
        // Drains every request-for-result the current instance made after the restart and the
        // recreate; another one with QQ's request code would mean the login was repeated.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(blank.get()).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(11101, r.requestCode); // no second QQ login
        }
        // The result goes to the recreated instance, which still reports the single pending login
        // and finishes.
        shadowOf(blank.get()).receiveResult(toQQ.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "qq-token"));
        assertTrue(blank.get().isFinishing());
        assertEquals("[loginSuccess:qq-token]", events.toString());
    }

    @Test
    public void weiboAndCarrierLoginsAnswerAsActivityResults() {
        install("com.sina.weibo");
        api.registerChannel(3, "wb-key", "https://game.example/cb");
        api.login(3);
        FBBlankActivity blank = startBlank().get();
        ShadowActivity.IntentForResult toWeibo = shadowOf(blank).getNextStartedActivityForResult();
        assertEquals(32973, toWeibo.requestCode);
        // A cancelled Weibo result is reported as loginCancel.
        shadowOf(blank).receiveResult(toWeibo.intent, Activity.RESULT_CANCELED, null);

        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM state is set before channel 9 is registered and queried, and
        // isSupportAuth(9) is then expected to hold.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        api.registerChannel(9, "carrier-secret", null);
        assertTrue(api.isSupportAuth(9));
        api.login(9);
        blank = startBlank().get();
        ShadowActivity.IntentForResult toCarrier = shadowOf(blank).getNextStartedActivityForResult();
        assertEquals("standin.CARRIER_LOGIN", toCarrier.intent.getAction());
        // RESULT_OK that carries an error extra still fails, passing on the extra's text.
        shadowOf(blank).receiveResult(toCarrier.intent, Activity.RESULT_OK, new Intent().putExtra("error", "no SIM data"));
        assertEquals("[loginCancel, loginFailure:no SIM data]", events.toString());
    }

    @Test
    public void douyinLoginAnswersThroughEntryActivity() {
        install("com.ss.android.ugc.aweme");
        api.registerChannel(4, "dy-client", null);
        assertTrue(api.isSupportAuth(4));
        api.login(4);
        Intent toDouyin = shadowOf(activity).getNextStartedActivity();
        // The callback extra names the entry activity that Douyin's answer comes back through.
        assertEquals("com.telderex.watergun.douyinapi.DouYinEntryActivity", toDouyin.getStringExtra("callback"));
        Intent answer = new Intent().putExtra("error_code", 0).putExtra("auth_code", "dy-code");
        DouYinEntryActivity entry = Robolectric.buildActivity(DouYinEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        // Events afterwards still hold only the first success.
        Robolectric.buildActivity(DouYinEntryActivity.class, answer).setup(); // nothing pending: dropped
        assertEquals("[loginSuccess:dy-code]", events.toString());
    }

    @Test
    public void installedQueriesFollowThePackageManager() {
        api.registerChannel(1, "wx-app", null);
        // Before any install, none of channels 1 to 4 report installed, even with WeChat
        // registered.
        assertFalse(api.isInstalled(1) || api.isInstalled(2) || api.isInstalled(3) || api.isInstalled(4));
        for (String p : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo", "com.ss.android.ugc.aweme"}) {
            install(p);
        }
        assertTrue(api.isInstalled(1) && api.isInstalled(2) && api.isInstalled(3) && api.isInstalled(4));
        // Channels 5 and 9 are checked only after the installs, so this does not show whether they
        // depend on a package.
        assertTrue(api.isInstalled(5) && api.isInstalled(9));
        // Channel 7 is not installed, and WeChat offers no isSupportAuth even when it is
        // installed.
        assertFalse(api.isInstalled(7) || api.isSupportAuth(1));
    }

    @Test
    public void shareGoesToWeChatAndItsAnswerReported() throws Exception {
        install("com.tencent.mm");
        api.registerChannel(1, "wx-app", null);
        api.shareText(1, "come play", "Water gun", "a game");
        // A default response counts as success and is reported with a null path.
        answerWeChat(new SendMessageToWX.Resp());

        File image = File.createTempFile("shot", ".png");
        api.shareImage(1, image.getPath(), "Water gun", "my score");
        assertEquals(image.getPath(), ((WXImageObject) ((SendMessageToWX.Req) last()).message.mediaObject).imagePath);
        SendMessageToWX.Resp denied = new SendMessageToWX.Resp();
        denied.errCode = -4;
        denied.errStr = "denied";
        answerWeChat(denied);

        // A missing image fails with FileNotFound and an unsupported channel fails with
        // UnsupportedPlatform, and neither needs a WeChat answer.
        api.shareImage(1, image.getPath() + ".gone", "Water gun", "my score");
        api.shareText(2, "come play", "Water gun", "a game");
        assertEquals("[shareSucceed:null, shareFailure:denied, shareFailure:FileNotFound, "
                + "shareFailure:UnsupportedPlatform]", events.toString());
    }

    @Test
    public void channelsFailWithoutTheirAppOrRegistration() throws Exception {
        api.registerChannel(1, "wx-app", null);
        api.login(1);
        api.shareText(1, "come play", "Water gun", "a game");
        api.registerChannel(4, "dy-client", null);
        api.login(4);

        Field sdk = QQAuth.class.getDeclaredField("sdk"); // as before any registerChannel(2, ...)
        sdk.setAccessible(true);
        sdk.set(QQAuth.getInstance(), null);
        // With sdk null, login(2) still starts FBBlankActivity, which finishes at once and reports
        // NotRegistered.
        api.login(2);
        assertTrue(startBlank().get().isFinishing());
        api.registerChannel(2, "", null); // QQ refuses an empty app id; the error is swallowed
        api.login(2);
        assertTrue(startBlank().get().isFinishing());
        assertEquals("[loginFailure:WeChatNotInstalled, shareFailure:WeChatNotInstalled, "
                + "loginFailure:DouyinNotInstalled, loginFailure:NotRegistered, loginFailure:NotRegistered]",
                events.toString());
    }

    private static Object last() {
        // Throws an index error if nothing has been sent yet.
        return WXAPIFactory.sentRequests().get(WXAPIFactory.sentRequests().size() - 1);
    }

    /** Starts the FBBlankActivity the SDK asked for. */
    private ActivityController<FBBlankActivity> startBlank() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FBBlankActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the activity acts on the intent at once.
        return Robolectric.buildActivity(FBBlankActivity.class, intent).setup();
    }

    /** Plays the WeChat app answering by starting WXEntryActivity. */
    private static Activity answerWeChat(BaseResp resp) {
        Bundle extras = new Bundle();
        // The response is written into the extras the way the WeChat app would put it in its
        // intent.
        resp.toBundle(extras);
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup().get();
    }
}
