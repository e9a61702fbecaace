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
import android.content.Intent;
import android.net.Uri;

import com.zaldetra.funnysdk.FunnyApiResponseCode;
import com.zaldetra.funnysdk.FunnyCallbackManager;
import com.zaldetra.funnysdk.auth.FunnyRequestResult;
import com.zaldetra.funnysdk.internal.AccessTokenCache;
import com.zaldetra.funnysdk.internal.pkce.PKCECode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.FunnyGatewayServer;

/** AU2-AU4, AU6, AU9: Unity's login, the web login dialog, the page's redirect and the code exchange with PKCE. */
@RunWith(RobolectricTestRunner.class)
public class FunnyWebLoginFlowTest {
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
        FunnyGatewayServer.Account account = host.gateway.createAccount("guest", "guest");
        AuthTestSupport.Listener second = new AuthTestSupport.Listener();
        AuthTestSupport.Listener gone = new AuthTestSupport.Listener();
        FunnyCallbackManager goneManager = new FunnyCallbackManager(gone);
        FunnyApi.registerFunnyCallbackManager(new FunnyCallbackManager(second));
        FunnyApi.registerFunnyCallbackManager(goneManager);
        FunnyApi.unRegisterFunnyCallbackManager(goneManager);

        ActivityController<FunnyAuthenticationActivity> a = host.openLoginPage();

        // The login page: methods, a 16-character state, the PKCE challenge and the funnyauth redirect.
        Uri page = Uri.parse(loadedUrl());
        assertEquals("/login/choose-method", page.getPath());
        assertEquals("false", page.getQueryParameter("isMainland"));
        assertEquals(16, page.getQueryParameter("state").length());
        assertEquals("S256", page.getQueryParameter("code_challenge_method"));
        assertEquals("intent://result#Intent;package=com.telderex.watergun;scheme=funnyauth;end",
                page.getQueryParameter("redirect_uri"));
        assertTrue(page.toString(), page.toString().contains("login_methods=facebook_twitter_googleplay_guest_email"));
        // The page loads hidden; complete() finishes A and shows it.
        assertEquals(0f, webView().getAlpha(), 0f);
        kit().complete("{}");
        await(() -> a.get().isFinishing());

        ActivityController<FunnyAuthenticationActivity> b =
                host.redirect(host.authorizeOnPage(account, page.getQueryParameter("code_challenge")));

        FunnyRequestResult result = host.listener.awaitResult();
        assertTrue(String.valueOf(result.getErrorData()), result.isSuccess());
        assertEquals(account.openid, result.getFunnyProfile().getOpenId());
        String token = new AccessTokenCache(host.game, AuthTestSupport.APP_ID).getAccessToken().getAccessToken();
        assertEquals(token, result.getFunnyCredential().getAccessToken().getTokenString());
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

        ActivityController<FunnyAuthenticationActivity> b =
                host.redirect(host.authorizeOnPage(account, PKCECode.newCode().getChallenge()));

        FunnyRequestResult result = host.listener.awaitResult();
        assertFalse(result.isSuccess());
        assertTrue(result.getErrorData().getMessage(), result.getErrorData().getMessage().contains("code_verifier"));
        await(() -> b.get().isFinishing());
        assertNull(new AccessTokenCache(host.game, AuthTestSupport.APP_ID).getAccessToken());
    }

    @Test
    public void closingThePageCancelsTheLogin() {
        host.openLoginPage();

        assertTrue(pageGoesTo("funnyapp://close"));

        assertEquals(FunnyApiResponseCode.CANCEL, host.listener.awaitResult().getResponseCode());
        assertNull(webView());
    }

    @Test
    public void theRedirectWithAnErrorReachesTheListeners() {
        host.openLoginPage();

        host.redirect("intent://result?error=access_denied&error_description=no#Intent;scheme=funnyauth;end");

        FunnyRequestResult result = host.listener.awaitResult();
        assertEquals(FunnyApiResponseCode.AUTHENTICATION_AGENT_ERROR, result.getResponseCode());
    }

    private FunnyGatewayServer.Request last(String path) {
        FunnyGatewayServer.Request found = null;
        for (FunnyGatewayServer.Request r : host.gateway.requests()) {
            if (r.path.equals(path)) found = r;
        }
        return found;
    }
}
