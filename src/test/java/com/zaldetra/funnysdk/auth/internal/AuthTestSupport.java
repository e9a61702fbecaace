package com.zaldetra.funnysdk.auth.internal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zaldetra.funnysdk.FunnyCallbackManager;
import com.zaldetra.funnysdk.auth.FunnyRequestResult;
import com.zaldetra.funnysdk.auth.listener.OnFunnyLoginListener;
import com.zaldetra.funnysdk.bootstrap.FunnyJavaScriptKit;
import com.zaldetra.funnysdk.internal.AccessTokenCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.FunnyGatewayServer;

/**
 * The host's and the page's parts for the login-flow tests: the game activity with the SDK active,
 * a listener, the login activity the SDK starts, and the page that answers through the dialog's
 * WebView (its JavaScript kit and WebViewClient).
 */
final class AuthTestSupport {
    static final String APP_ID = "1000001";

    /** A host listener that keeps what it hears. */
    static final class Listener implements OnFunnyLoginListener {
        final List<FunnyRequestResult> results = new CopyOnWriteArrayList<>();
        int logouts;

        @Override
        public void onFunnyLoginResult(FunnyRequestResult result) {
            results.add(result);
        }

        @Override
        public void onFunnyLogout() {
            logouts++;
        }

        FunnyRequestResult awaitResult() {
            await(() -> !results.isEmpty());
            return results.get(0);
        }
    }

    final FunnyGatewayServer gateway;
    final Activity game;
    final Listener listener = new Listener();

    AuthTestSupport() {
        gateway = FunnyGatewayServer.start();
        gateway.setDataCollection(APP_ID, false);
        System.setProperty("funnysdk.apiServerBaseUri", gateway.baseUri());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        FunnyApi.activeFunnySdk(game);
        FunnyApi.registerFunnyCallbackManager(new FunnyCallbackManager(listener));
    }

    /** Leaves no listener, dialog, controller or cached token for the next test of the class. */
    void tearDown() {
        FunnyWebLoginDialog.dismissLoginWebViewDialog();
        FunnyApi.unRegisterAllFunnyCallbackManager();
        FunnyApi.unRegisterAuthControllerManager();
        new AccessTokenCache(game, APP_ID).clear();
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work runs on IO threads meanwhile). */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Unity's login: FunnyApi.callFunnyLogin starts the login activity A from the game. */
    ActivityController<FunnyAuthenticationActivity> callFunnyLogin() {
        FunnyApi.callFunnyLogin();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertNotNull("no login activity started", started);
        return Robolectric.buildActivity(FunnyAuthenticationActivity.class, started).setup();
    }

    /** First login: A is up and the web login dialog has loaded the login page. */
    ActivityController<FunnyAuthenticationActivity> openLoginPage() {
        ActivityController<FunnyAuthenticationActivity> a = callFunnyLogin();
        await(() -> webView() != null && loadedUrl() != null);
        return a;
    }

    static WebView webView() {
        return FunnyWebLoginDialog.Companion.getLoginWebView();
    }

    static String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    static FunnyJavaScriptKit kit() {
        return (FunnyJavaScriptKit) shadowOf(webView()).getJavascriptInterface("FunnyJavaScriptKit");
    }

    /** The page navigates to url: the dialog's WebViewClient decides. */
    static boolean pageGoesTo(String url) {
        return shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url);
    }

    /** The page logs the account in for the login URL's PKCE challenge and redirect; answers the redirect URL. */
    String authorizeOnPage(FunnyGatewayServer.Account account, String challenge) {
        return authorizeOnPage(account, challenge, "native", null);
    }

    /** The same, for the given scope and OpenID nonce. */
    String authorizeOnPage(FunnyGatewayServer.Account account, String challenge, String scope, String nonce) {
        Uri login = Uri.parse(loadedUrl());
        String redirect = login.getQueryParameter("redirect_uri");
        String code = gateway.authorize(account, APP_ID, redirect, challenge, scope, nonce);
        return redirect.replace("intent://result#", "intent://result?code=" + code + "&state="
                + login.getQueryParameter("state") + "#");
    }

    /** The page's redirect reaches the SDK, which starts B for result 1001; B runs the exchange. */
    ActivityController<FunnyAuthenticationActivity> redirect(String url) {
        pageGoesTo(url);
        Intent forB = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FunnyAuthenticationActivity.class, forB).setup();
    }

    /** A finished first login: the account's token is cached, the dialog and controllers are gone. */
    void logIn(FunnyGatewayServer.Account account) {
        openLoginPage();
        redirect(authorizeOnPage(account, Uri.parse(loadedUrl()).getQueryParameter("code_challenge")));
        listener.awaitResult();
        listener.results.clear();
        FunnyWebLoginDialog.dismissLoginWebViewDialog();
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
