package com.zaldetra.funnysdk.auth.internal;

import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.await;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.kit;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.loadedUrl;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.pageGoesTo;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaldetra.funnysdk.FunnyApiResponseCode;
import com.zaldetra.funnysdk.FunnyCallbackManager;
import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.auth.FunnyRequestResult;
import com.zaldetra.funnysdk.internal.AccessTokenCache;
import com.zaldetra.funnysdk.internal.pkce.PKCECode;
import com.zaldetra.funnysdk.manager.FunnyAccountManager;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FunnyGatewayServer;

/** Unity's login, the web login dialog, the page's answers, its redirect and the code exchange with PKCE. */
@RunWith(RobolectricTestRunner.class)
public class FunnyWebLoginFlowTest {
    /**
     * Holds the gateway, the game activity and the main listener for one test; it is replaced in
     * every setUp.
     */
    private AuthTestSupport host;

    @Before
    public void setUp() {
        host = new AuthTestSupport();
    }

    @After
    public void tearDown() {
        host.tearDown();
    }

    @Test
    public void firstLoginGoesFromTheLoginPageThroughTheCodeExchangeToEveryListener() {
        // The account that authorizeOnPage later approves on the gateway.
        FunnyGatewayServer.Account account = host.gateway.createAccount("guest", "guest");
        AuthTestSupport.Listener second = new AuthTestSupport.Listener();
        AuthTestSupport.Listener gone = new AuthTestSupport.Listener();
        // Registering goneManager and then unregistering it checks that removal drops exactly that
        // manager: second must still hear the result beside host.listener, and gone must hear
        // nothing.
        FunnyCallbackManager goneManager = new FunnyCallbackManager(gone);
        FunnyApi.registerFunnyCallbackManager(new FunnyCallbackManager(second));
        FunnyApi.registerFunnyCallbackManager(goneManager);
        FunnyApi.unRegisterFunnyCallbackManager(goneManager);

        // A is kept so the test can watch it finish after the page reports completion.
        ActivityController<FunnyAuthenticationActivity> a = host.openLoginPage();

        // The login page: methods, a 16-character state, the PKCE challenge and the funnyauth redirect.
        Uri page = Uri.parse(loadedUrl());
        assertEquals("/login/choose-method", page.getPath());
        assertEquals("false", page.getQueryParameter("isMainland"));
        // Only the state's length is pinned, not its value.
        assertEquals(16, page.getQueryParameter("state").length());
        assertEquals("S256", page.getQueryParameter("code_challenge_method"));
        // The redirect is an Android intent URI that names the game's package and the funnyauth
        // scheme, so the authorization result comes back into the app as an intent.
        assertEquals("intent://result#Intent;package=com.telderex.watergun;scheme=funnyauth;end",
                page.getQueryParameter("redirect_uri"));
        assertEquals("facebook_twitter_googleplay_guest_email_wechat_qq_email", page.getQueryParameter("login_methods"));
        assertEquals("en-US", page.getQueryParameter("ui_locales"));
        // The page loads hidden; complete() finishes A and shows it.
        assertEquals(0f, webView().getAlpha(), 0f);
        // complete is the kit call the page makes when it is done; the empty JSON object carries
        // no data.
        kit().complete("{}");
        // A finishes on the main thread after the kit call rather than inside it, so the test
        // waits for that instead of asserting at once.
        await(() -> a.get().isFinishing());

        // The page's own code_challenge is approved, so the verifier that the SDK kept for this
        // login matches it; redirect hands the resulting URL to a new activity B, which runs the
        // exchange.
        ActivityController<FunnyAuthenticationActivity> b =
                host.redirect(host.authorizeOnPage(account, page.getQueryParameter("code_challenge")));

        FunnyRequestResult result = host.listener.awaitResult();
        assertTrue(String.valueOf(result.getErrorData()), result.isSuccess());
        assertEquals(account.openid, result.getFunnyProfile().getOpenId());
        // The token cached under the app id must equal the token in the result, which shows that
        // the exchange stored what it returned.
        String token = new AccessTokenCache(host.game, AuthTestSupport.APP_ID).getAccessToken().getAccessToken();
        assertEquals(token, result.getFunnyCredential().getAccessToken().getTokenString());
        // second is notified separately from the main listener, so its single result is waited
        // for.
        await(() -> second.results.size() == 1);
        assertTrue(second.results.get(0).isSuccess());
        assertTrue(gone.results.isEmpty());
        // B's own result, then B is gone.
        assertTrue(b.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b.get()).getResultCode());
        assertTrue(FunnyAuthenticationActivity.getResultFromIntent(shadowOf(b.get()).getResultIntent()).isSuccess());
        // The exchange sent the verifier of the page's challenge.
        FunnyGatewayServer.Request exchange = last("v1/native/token");
        assertTrue(exchange.body, exchange.body.contains("\"grant_type\":\"authorization_code\""));
        assertTrue(exchange.body, exchange.body.contains("\"code_verifier\""));
    }

    @Test
    public void aCodeIssuedForAnotherChallengeIsRefused() {
        FunnyGatewayServer.Account account = host.gateway.createAccount("guest", "guest");
        host.openLoginPage();

        // A freshly generated PKCECode plays another login's challenge, so the verifier the SDK
        // sends for this login cannot match it.
        ActivityController<FunnyAuthenticationActivity> b =
                host.redirect(host.authorizeOnPage(account, PKCECode.newCode().getChallenge()));

        FunnyRequestResult result = host.listener.awaitResult();
        assertFalse(result.isSuccess());
        // The gateway's refusal reaches the listener with code_verifier in its message.
        assertTrue(result.getErrorData().getMessage(), result.getErrorData().getMessage().contains("code_verifier"));
        await(() -> b.get().isFinishing());
        // A refused exchange leaves nothing in the token cache.
        assertNull(new AccessTokenCache(host.game, AuthTestSupport.APP_ID).getAccessToken());
    }

    @Test
    public void anIdTokenForAnotherNonceEndsTheLoginWithAnError() {
        FunnyGatewayServer.Account account = host.gateway.createAccount("guest", "guest");
        host.openLoginPage();

        // The openid scope asks for an id token, and its nonce differs from the one this login
        // sent, so the exchange itself succeeds and the SDK's own nonce check fails the login
        // afterwards.
        host.redirect(host.authorizeOnPage(account, Uri.parse(loadedUrl()).getQueryParameter("code_challenge"),
                "native openid", "nonce-of-another-login"));

        FunnyRequestResult result = host.listener.awaitResult();
        // The failure is raised by the SDK's check, not by the page, hence INTERNAL_ERROR rather
        // than an agent error.
        assertEquals(FunnyApiResponseCode.INTERNAL_ERROR, result.getResponseCode());
        assertTrue(result.getErrorData().getMessage(), result.getErrorData().getMessage().contains("nonce"));
    }

    @Test
    public void closingThePageCancelsTheLogin() {
        host.openLoginPage();

        // pageGoesTo is true when the web view client takes over the URL instead of loading it;
        // the close URL ends the login.
        assertTrue(pageGoesTo("funnyapp://close"));

        assertEquals(FunnyApiResponseCode.CANCEL, host.listener.awaitResult().getResponseCode());
        // Cancelling also removes the login web view.
        assertNull(webView());
    }

    @Test
    public void theRedirectWithAnErrorReachesTheListeners() {
        host.openLoginPage();

        // An error query on the redirect becomes AUTHENTICATION_AGENT_ERROR before any exchange;
        // this URI names no package.
        host.redirect("intent://result?error=access_denied&error_description=no#Intent;scheme=funnyauth;end");

        FunnyRequestResult result = host.listener.awaitResult();
        assertEquals(FunnyApiResponseCode.AUTHENTICATION_AGENT_ERROR, result.getResponseCode());
    }

    @Test
    public void thePageAuthorizesAGuestAtOnceAndAChannelThroughItsCallbackActivity() throws Exception {
        host.openLoginPage();

        // A guest login needs no other activity, so the SDK answers the page at once through the
        // named callback.
        kit().authorize("{\"type\":\"guest\",\"callback\":\"onNative\"}");
        await(() -> evaluated() != null);
        String js = evaluated();
        assertTrue(js, js.startsWith("javascript:onNative('authorize',"));
        // The JSON is the second argument: from just past the first comma up to the closing
        // parenthesis, so "javascript:onNative('authorize',{...})" yields "{...}".
        JSONObject guest = new JSONObject(js.substring(js.indexOf(',') + 1, js.length() - 1));
        assertEquals("guest", guest.getString("type"));
        assertEquals("success", guest.getString("result"));
        // The guest answer carries the device's unique guest id.
        assertTrue(js, js.contains(FunnyAccountManager.getUniqueId4GuestId(host.game)));

        kit().authorize("{\"type\":\"wechat\",\"callback\":\"onNative\"}");
        // A channel login instead starts that channel module's callback activity for a result with
        // request code 1006.
        ShadowActivity.IntentForResult wechat = shadowOf(host.game).getNextStartedActivityForResult();
        assertEquals(1006, wechat.requestCode);
        assertEquals("com.zaldetra.funnysdkwechat.ui.WeChatCallbackActivity", wechat.intent.getComponent().getClassName());
        // The channel module answers the page.
        FunnyWebLoginDialog.callWebJs4ThirdPartAuthFailed(new JSONObject().put("type", "wechat").put("result", "error"));
        assertTrue(evaluated(), evaluated().contains("\"result\":\"error\""));

        // A channel whose module is missing: a toast, nothing started.
        shadowOf(AuthTestSupport.app()).checkActivities(true);
        // Since unresolvable activities now throw, this channel's activity cannot start, and the
        // SDK shows its not-supported string as a toast.
        kit().authorize("{\"type\":\"qq\",\"callback\":\"onNative\"}");
        assertEquals(host.game.getString(R.string.funny_not_support_qq), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAgreementLinkOpensTheViewerUntilItsPageCloses() {
        host.openLoginPage();

        // open_view loads its url parameter in a separate agreement dialog over the login page.
        assertTrue(pageGoesTo("funnyapp://open_view?url=https://pages.example/terms"));

        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        WebView view = agreement.findViewById(R.id.agreementWebView);
        assertEquals("https://pages.example/terms", shadowOf(view).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // The close URL inside the viewer dismisses only the agreement dialog; the login web view
        // remains.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "funnyapp://close"));
        assertFalse(agreement.isShowing());
        assertTrue(webView() != null);
    }

    /**
     * Last script run on the login web view; null until the SDK has run any.
     */
    private static String evaluated() {
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /**
     * Returns the latest recorded request with this exact path, or null when there is none.
     */
    private FunnyGatewayServer.Request last(String path) {
        FunnyGatewayServer.Request found = null;
        for (FunnyGatewayServer.Request r : host.gateway.requests()) {
            if (r.path.equals(path)) found = r;
        }
        return found;
    }
}
