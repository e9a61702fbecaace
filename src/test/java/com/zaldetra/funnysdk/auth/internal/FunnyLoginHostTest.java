/*
 * Robolectric tests of the login flows beyond a plain first login. They cover switching to a new
 * account, revoke and logout, the minor limit page, the browser round trip, a channel's code
 * exchange, the host's relaying of activity results, and the stand-alone web view activity. Each
 * test gets a fresh AuthTestSupport, which provides a gateway, a game activity with the SDK
 * active, and a recording listener, plus a guest account. tearDown clears the dialog, listeners,
 * controllers and cached token. Checks read the gateway's recorded requests through lastPath and
 * last, and read the token cache for APP_ID through cachedToken.
 */
package com.zaldetra.funnysdk.auth.internal;

import static android.os.Looper.getMainLooper;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.APP_ID;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.await;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.loadedUrl;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.pageGoesTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaldetra.funnysdk.FunnyApiResponseCode;
import com.zaldetra.funnysdk.FunnyChannel;
import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig;
import com.zaldetra.funnysdk.auth.FunnyRequestResult;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.internal.AccessTokenCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;

import standin.FunnyGatewayServer;

/** Switching, logout, the minor time limit, the browser and channel-token logins, the host relay, the stand-alone web view. */
@RunWith(RobolectricTestRunner.class)
public class FunnyLoginHostTest {
    /**
     * Created anew in each setUp, so each test has its own gateway and listener.
     */
    private AuthTestSupport host;
    private FunnyGatewayServer.Account account;

    @Before
    public void setUp() {
        host = new AuthTestSupport();
        account = host.gateway.createAccount("guest", "guest");
    }

    @After
    public void tearDown() {
        host.tearDown();
    }

    @Test
    public void switchingToANewAccountRevokesTheSessionAndReloadsTheLoginPage() {
        // After logIn the token is cached and the listener's results are empty.
        host.logIn(account);
        // Limit code 1000 sends the next login of this account to the white-list-limit page.
        account.pendingLimits.add(1000);
        // With a cached token, this is a quick login that stops at that limit page.
        host.callFunnyLogin();
        await(() -> AuthTestSupport.webView() != null && loadedUrl().contains("white-list-limit"));

        // The SDK reloads the login page itself; the WebView does not go to the funnyapp link.
        assertTrue(pageGoesTo("funnyapp://switch/new_account"));

        // Awaited because the revoke runs on a gateway request; logouts reaches 1 once it has been
        // answered.
        await(() -> host.listener.logouts == 1);
        // The reload is the login method page from the SDK's web page base URL.
        assertTrue(loadedUrl(), loadedUrl().startsWith(FunnyDefaultEnvConfig.webPageUrl + "login/choose-method?"));
        assertNull(cachedToken());
        // The most recent request to the gateway is the revoke.
        assertEquals("v1/native/revoke", lastPath());
    }

    @Test
    public void revokeAndLogoutEndTheSession() {
        host.logIn(account);

        // Revokes without going through the page; the listener, the cache and the gateway must
        // show the same result as a switch.
        FunnyLoginManager.revokeAccessToken();

        await(() -> host.listener.logouts == 1);
        assertNull(cachedToken());
        assertEquals("v1/native/revoke", lastPath());

        // Logs in again to check the logout path on a fresh session.
        host.logIn(account);
        String token = cachedToken();
        // Logout returns a result directly; getCurrentAccessToken then fails because no session is
        // left.
        assertTrue(FunnyApi.logout().isSuccess());
        assertFalse(FunnyApi.getCurrentAccessToken().isSuccess());
        // The revoke request carries, as its access_token query parameter, the very token that was
        // cached before logout.
        assertEquals(token, last("v1/native/revoke").query.get("access_token"));
    }

    @Test
    public void theMinorTimeLimitLogsOutAndShowsTheLimitPage() {
        host.logIn(account);
        // The limit URL below carries the pass id given here.
        FunnyChannelManager.setPassId(account.passId);

        // The logout count is checked right after this call without waiting; only the cache
        // clearing is awaited.
        FunnyLoginManager.callMinorLimitsPage();

        assertEquals(1, host.listener.logouts);
        assertTrue(loadedUrl(), loadedUrl().startsWith(FunnyDefaultEnvConfig.webPageUrl
                + "realname/limit?pass_id=" + account.passId + "&hide_button=1"));
        await(() -> cachedToken() == null);
    }

    @Test
    public void theBrowserAnswerReachesTheFirstActivityAndIsExchanged() {
        ActivityController<FunnyAuthenticationActivity> a = startBrowserLogin();
        // The browser is started for result with request code 3, and its URL carries the PKCE
        // challenge, redirect and state.
        ShadowActivity.IntentForResult browser = shadowOf(host.game).getNextStartedActivityForResult();
        assertEquals(3, browser.requestCode);
        Uri login = browser.intent.getData();
        // Obtains a code for the browser URL's redirect and challenge, as the browser page would.
        String code = host.gateway.authorize(account, APP_ID, login.getQueryParameter("redirect_uri"),
                login.getQueryParameter("code_challenge"), "native", null);

        // The browser's answer opens a new instance, which keeps it and finishes.
        ActivityController<FunnyAuthenticationActivity> answer = Robolectric.buildActivity(FunnyAuthenticationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("funnyauth://result?code=" + code + "&state="
                        + login.getQueryParameter("state")))).setup();
        // The answering instance finishes at once; it keeps the code for A, which is still open.
        assertTrue(answer.get().isFinishing());
        // Pausing and resuming A stands for the return from the browser, which is when A picks up
        // the kept answer and runs the exchange.
        a.pause().resume();

        // The listener gets a successful result for this account's openid, and A finishes.
        FunnyRequestResult result = host.listener.awaitResult();
        assertTrue(String.valueOf(result.getErrorData()), result.isSuccess());
        assertEquals(account.openid, result.getFunnyProfile().getOpenId());
        assertTrue(a.get().isFinishing());
    }

    @Test
    public void comingBackFromTheBrowserWithoutAnAnswerCancels() {
        ActivityController<FunnyAuthenticationActivity> a = startBrowserLogin();

        // A resumes without any answer having arrived, so the login ends as a cancel.
        a.pause().resume();

        assertEquals(FunnyApiResponseCode.CANCEL, host.listener.awaitResult().getResponseCode());
        assertTrue(a.get().isFinishing());
    }

    @Test
    public void aChannelTokenGoesToTheExchange() {
        // A channel's login gets its code without a challenge.
        String code = host.gateway.authorize(account, APP_ID, FunnyLoginManager.createRedirectUri(host.game), null, "native", null);
        // The channel's code goes into the intent together with the channel and a nickname.
        Intent intent = FunnyAuthenticationActivity.getLoginIntent(host.game, code, FunnyChannel.GOOGLEPLAY, "nick");

        ActivityController<FunnyAuthenticationActivity> a =
                Robolectric.buildActivity(FunnyAuthenticationActivity.class, intent).setup();

        FunnyRequestResult result = host.listener.awaitResult();
        assertTrue(String.valueOf(result.getErrorData()), result.isSuccess());
        assertEquals(account.openid, result.getFunnyProfile().getOpenId());
        // The token handed to the listener is the one that has been cached.
        assertEquals(cachedToken(), result.getFunnyCredential().getAccessToken().getTokenString());
        String body = last("v1/native/token").body;
        // The token request body carries the channel's code as authorization_code.
        assertTrue(body, body.contains("\"authorization_code\":\"" + code + "\""));
        assertTrue(a.get().isFinishing());

        // A made-up token is still refused.
        host.listener.results.clear();
        Robolectric.buildActivity(FunnyAuthenticationActivity.class, FunnyAuthenticationActivity.getLoginIntent(
                host.game, "made-up-token", FunnyChannel.GOOGLEPLAY, "nick")).setup();
        // The gateway refuses the code with a message, and that message reaches the listener's
        // error data.
        assertTrue(host.listener.awaitResult().getErrorData().getMessage().contains("unknown or used code"));
    }

    @Test
    public void theHostRelaysChannelAndLoginResults() {
        // Relayed with request code 1006 and the channel's cancel extras, this becomes the first
        // result, a CANCEL.
        FunnyApi.onActivityResult(1006, Activity.RESULT_CANCELED, new Intent()
                .putExtra("channel_login_result", "cancel")
                .putExtra("channel_login_error_msg", FunnyRequestResult.canceledError()));
        // Request code 1001 with a built FunnyRequestResult becomes the second result, a success.
        FunnyApi.onActivityResult(1001, Activity.RESULT_OK, new Intent()
                .putExtra("authentication_result", new FunnyRequestResult.Builder().build()));

        // Read by index right after the calls, without waiting, so both relays reach the listener
        // in call order.
        assertEquals(FunnyApiResponseCode.CANCEL, host.listener.results.get(0).getResponseCode());
        assertTrue(host.listener.results.get(1).isSuccess());
    }

    @Test
    public void theStandAloneWebViewHandsTheRedirectToTheLoginActivity() {
        // Uses the dialog flow only to get a login URL and a matching redirect; dismissing the
        // dialog leaves the stand-alone activity's WebView as the only one.
        host.openLoginPage();
        String loginUrl = loadedUrl();
        String redirect = host.authorizeOnPage(account, Uri.parse(loginUrl).getQueryParameter("code_challenge"));
        FunnyWebLoginDialog.dismissLoginWebViewDialog();

        ActivityController<FunnyAuthenticationWebViewActivity> w = startWebView(loginUrl);
        WebView view = w.get().findViewById(R.id.webview);
        // The activity's WebView loads the URL from the "URL" extra unchanged.
        assertEquals(loginUrl, shadowOf(view).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // The keyboard takes over 200 px of the visible height: the card moves up, and back once it hides.
        ViewGroup.MarginLayoutParams card = (ViewGroup.MarginLayoutParams) w.get().findViewById(R.id.cardView).getLayoutParams();
        // The card's top margin before the keyboard appears; it must come back to this value.
        int centred = card.topMargin;
        keyboard(w.get(), 300);
        assertEquals(100, card.topMargin);
        keyboard(w.get(), 0);
        assertEquals(centred, card.topMargin);
        // A page start on the redirect URL is enough: the activity finishes and starts the login
        // activity with that URL.
        shadowOf(view).getWebViewClient().onPageStarted(view, redirect, null);

        assertTrue(w.get().isFinishing());
        Intent forB = shadowOf(w.get()).getNextStartedActivity();
        // The redirect travels as the login_param extra.
        assertEquals(redirect, forB.getStringExtra("login_param"));
        // The login activity started from that intent runs the exchange, and the listener sees
        // success.
        Robolectric.buildActivity(FunnyAuthenticationActivity.class, forB).setup();
        assertTrue(host.listener.awaitResult().isSuccess());

        // The page's close button.
        w = startWebView(loginUrl);
        view = w.get().findViewById(R.id.webview);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "funnyapp://close");
        assertTrue(w.get().isFinishing());
    }

    /** The soft keyboard takes that much of the window's visible height. */
    private static void keyboard(Activity activity, int height) {
        // Shrinks the display height to the physical height minus height, so height 0 restores the
        // full height.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(ShadowDisplay.getDefaultDisplay().getMode().getPhysicalHeight() - height);
        // The layout request and idle() let the activity's layout listeners see the new visible
        // height before the margins are checked.
        activity.getWindow().getDecorView().requestLayout();
        shadowOf(getMainLooper()).idle();
    }

    /** Started and shown, as a host does. */
    private ActivityController<FunnyAuthenticationWebViewActivity> startWebView(String url) {
        return Robolectric.buildActivity(FunnyAuthenticationWebViewActivity.class,
                new Intent(host.game, FunnyAuthenticationWebViewActivity.class).putExtra("URL", url)).setup();
    }

    private ActivityController<FunnyAuthenticationActivity> startBrowserLogin() {
        // The browser-login intent, built from a fresh config and fresh params; setup() makes A
        // start the browser for result 3.
        Intent intent = FunnyAuthenticationActivity.getLoginIntent(host.game,
                FunnyAuthenticationActivity.createConfig(), FunnyLoginManager.createParams());
        return Robolectric.buildActivity(FunnyAuthenticationActivity.class, intent).setup();
    }

    private String cachedToken() {
        com.zaldetra.funnysdk.internal.InternalAccessToken token = new AccessTokenCache(host.game, APP_ID).getAccessToken();
        // Returns null when nothing is cached for APP_ID.
        return token == null ? null : token.getAccessToken();
    }

    private String lastPath() {
        java.util.List<FunnyGatewayServer.Request> all = host.gateway.requests();
        // Returns the newest request's path; an empty request list throws.
        return all.get(all.size() - 1).path;
    }

    private FunnyGatewayServer.Request last(String path) {
        // Scans every recorded request and keeps the last one that matches, or null if none does.
        FunnyGatewayServer.Request found = null;
        for (FunnyGatewayServer.Request r : host.gateway.requests()) {
            if (r.path.equals(path)) found = r;
        }
        return found;
    }
}
