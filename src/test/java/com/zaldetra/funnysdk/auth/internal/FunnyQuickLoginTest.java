/*
 * Robolectric tests of login with a cached session: setUp logs the guest account in, so each
 * callFunnyLogin takes the quick path with the cached token. Limit codes in the account's
 * pendingLimits send the login to a limit page instead of a result. The tests act as that page by
 * calling pageGoesTo with funnyapp links or the JavaScript kit's complete(). They then check
 * listener results, the gateway's requests through count and last, and the token cache. Minor
 * accounts exercise the remaining time and the heartbeat, and revoked tokens exercise expiry and
 * recall failures.
 */
package com.zaldetra.funnysdk.auth.internal;

import static android.os.Looper.getMainLooper;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.APP_ID;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.await;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.kit;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.loadedUrl;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.pageGoesTo;
import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.zaldetra.funnysdk.FunnyCallbackManager;
import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig;
import com.zaldetra.funnysdk.auth.FunnyRequestResult;
import com.zaldetra.funnysdk.internal.AccessTokenCache;
import com.zaldetra.funnysdk.utils.FunnyTimerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.FunnyGatewayServer;

/** A cached session, the limit pages and their verification, deletion, minors, expiry. */
@RunWith(RobolectricTestRunner.class)
public class FunnyQuickLoginTest {
    private AuthTestSupport host;
    private FunnyGatewayServer.Account account;

    @Before
    public void setUp() {
        host = new AuthTestSupport();
        account = host.gateway.createAccount("guest", "guest");
        host.logIn(account);
    }

    @After
    public void tearDown() {
        host.tearDown();
    }

    @Test
    public void quickLoginChecksLimitsWithTheCachedTokenAndAnswers() {
        // Requests made during setUp's login are skipped from this index onward.
        int from = host.gateway.requests().size();

        ActivityController<FunnyAuthenticationActivity> a = host.callFunnyLogin();

        FunnyRequestResult result = host.listener.awaitResult();
        assertTrue(String.valueOf(result.getErrorData()), result.isSuccess());
        assertEquals(account.passId, result.getFunnyProfile().getPassId());
        assertTrue(a.get().isFinishing());
        // A quick login ends A with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a.get()).getResultCode());
        List<String> paths = new ArrayList<>();
        String bearer = null;
        // Only the requests this quick login made, read in the order the gateway received them.
        for (FunnyGatewayServer.Request r : host.gateway.requests().subList(from, host.gateway.requests().size())) {
            paths.add(r.path);
            if (r.path.equals("v1/native/verify_limits")) bearer = r.headers.get("Authorization");
        }
        // The login methods first (the login URL is kept for limit pages), then the limits and the profile.
        assertEquals(List.of("v1/app/init_info", "v1/native/verify_limits", "v1/native/profile"), paths);
        // The limits check sends the cached token as a Bearer Authorization header.
        assertEquals("Bearer " + token(), bearer);
    }

    @Test
    public void eachLimitCodeShowsItsPage() {
        String web = FunnyDefaultEnvConfig.webPageUrl;
        // Each limit code is mapped to the start of the URL its page must load.
        Map<Integer, String> pages = Map.of(
                1000, web + "white-list-limit?pass_id=" + account.passId,
                2001, web + "active-code?pass_id=" + account.passId,
                2002, web + "game-user-center/delete-account/tips-after-login?account=" + account.account + "&deadline=0&token_code=tc_",
                2003, web + "realname/form?pass_id=" + account.passId,
                2004, web + "block?pass_id=" + account.passId + "&unblock_time=1234");
        // Makes the block page's URL carry unblock_time=1234.
        account.unblockedAt = 1234;
        for (Map.Entry<Integer, String> page : pages.entrySet()) {
            // Each pass leaves exactly one pending code, so the loop's order, which Map.of leaves
            // unspecified, does not matter.
            account.pendingLimits.clear();
            account.pendingLimits.add(page.getKey());

            host.callFunnyLogin();

            await(() -> webView() != null && loadedUrl().startsWith(page.getValue()));
            // Dismissed so the next pass waits for a newly loaded page.
            FunnyWebLoginDialog.dismissLoginWebViewDialog();
        }
        // None of the limit pages answers the listener.
        assertTrue(host.listener.results.isEmpty());
    }

    @Test
    public void theActivationCodePageAfterTheRedirectVerifiesTheCodeAndLogsIn() throws Exception {
        // Drops setUp's session and listeners, so this test starts from a first login without a
        // cached token.
        host.tearDown();
        account.pendingLimits.add(2001);
        account.activationCode = "ABC123";
        // Registered again, since tearDown unregistered all callback managers.
        FunnyApi.registerFunnyCallbackManager(new FunnyCallbackManager(host.listener));
        host.openLoginPage();

        ActivityController<FunnyAuthenticationActivity> b =
                host.redirect(host.authorizeOnPage(account, Uri.parse(loadedUrl()).getQueryParameter("code_challenge")));
        await(() -> loadedUrl().contains("active-code?pass_id=" + account.passId));
        // B finishes once the activation page is up; the page, not B, carries the rest of the
        // login.
        assertTrue(b.get().isFinishing());

        // A wrong code: one request, the gateway's refusal on the page, nothing for the listeners.
        assertRefusedOnce("funnyapp://active/account?active_code=WRONG1", "invalid activation code");

        // The correct code; the listener then gets success, and the page gets a success message.
        assertTrue(pageGoesTo("funnyapp://active/account?active_code=ABC123"));

        FunnyRequestResult result = host.listener.awaitResult();
        assertTrue(String.valueOf(result.getErrorData()), result.isSuccess());
        assertEquals("javascript:showMessage('\"success\"')", loadedUrl());
        // The code sent to the gateway is the one from the page's link.
        assertEquals("ABC123", last("v1/native/verify_limits").query.get("activation_code"));
    }

    @Test
    public void theRealNamePageSendsNameAndIdNumberAndLogsIn() throws Exception {
        account.pendingLimits.add(2003);
        host.callFunnyLogin();
        await(() -> webView() != null && loadedUrl().contains("realname/form"));
        // The name is empty, so the gateway refuses the request and the page shows its message.
        assertRefusedOnce("funnyapp://realname-authentification?id_card=110101200001011234&realname=",
                "card_name and card_id are required");

        assertTrue(pageGoesTo("funnyapp://realname-authentification?id_card=110101200001011234&realname=Li%20Lei"));

        FunnyRequestResult result = host.listener.awaitResult();
        assertTrue(String.valueOf(result.getErrorData()), result.isSuccess());
        Map<String, String> query = last("v1/native/verify_limits").query;
        // The page's %20 arrives at the gateway as a space.
        assertEquals("Li Lei", query.get("card_name"));
        assertEquals("110101200001011234", query.get("card_id"));
    }

    @Test
    public void aProfileThatStillAsksForVerificationIsVerifiedAgainOnceAndAnswersItsError() {
        // Two pending limits: after the real-name form is sent, the profile still asks for
        // activation.
        account.pendingLimits.add(2003);
        account.pendingLimits.add(2001);
        host.callFunnyLogin();
        await(() -> webView() != null && loadedUrl().contains("realname/form"));
        // Profile requests so far, so that the count below includes only those made after the form
        // is sent.
        int profiles = count("v1/native/profile");

        assertTrue(pageGoesTo("funnyapp://realname-authentification?id_card=110101200001011234&realname=Li%20Lei"));

        FunnyRequestResult result = host.listener.awaitResult();
        // The login ends with the RE_VERIFY_LIMITS error instead of a success.
        assertEquals(FunnyApi.RE_VERIFY_LIMITS, result.getErrorData().getStatusCode());
        // Two more profile requests, and a single result to the listener.
        assertEquals(profiles + 2, count("v1/native/profile"));
        assertEquals(1, host.listener.results.size());
    }

    @Test
    public void aDeletedAccountSeesTheTipsPageAndRecallLogsItIn() {
        // A deleted account's quick login stops at the tips page.
        account.deleteFlag = true;
        openTipsPage();

        // This link returns false, unlike the other funnyapp links here, yet the recall is still
        // made.
        assertFalse(pageGoesTo("funnyapp://delete/revoke"));

        FunnyRequestResult result = host.listener.awaitResult();
        assertTrue(String.valueOf(result.getErrorData()), result.isSuccess());
        assertEquals(account.openid, result.getFunnyProfile().getOpenId());
        assertEquals(token(), result.getFunnyCredential().getAccessToken().getTokenString());
        // The recall clears the account's delete flag on the gateway, and the dialog closes.
        assertFalse(account.deleteFlag);
        assertNotNull(last("v1/native/recall_delete"));
        assertNull(webView());
        assertEquals(1, host.listener.results.size());
    }

    @Test
    public void aFailedRecallAnswersTokenExpired() {
        account.deleteFlag = true;
        openTipsPage();
        // Revoked after the tips page is open, so the recall is refused.
        host.gateway.revokeAccessToken(token());

        pageGoesTo("funnyapp://delete/revoke");

        FunnyRequestResult result = host.listener.awaitResult();
        assertFalse(result.isSuccess());
        assertEquals(host.game.getString(R.string.funny_token_expired), result.getErrorData().getMessage());
        // The failed recall leaves the account still marked deleted.
        assertTrue(account.deleteFlag);
    }

    @Test
    public void aMinorWithTimeLeftLogsInAndStartsTheHeartbeat() {
        // A mainland minor with 600 seconds left logs in successfully.
        account.mainland = true;
        account.minor = true;
        account.remainTime = 600;
        // The system's part: binding reaches the SDK's timer service.
        shadowOf(AuthTestSupport.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AuthTestSupport.app(), FunnyTimerService.class),
                Robolectric.setupService(FunnyTimerService.class).onBind(new Intent()));

        host.callFunnyLogin();

        assertTrue(host.listener.awaitResult().isSuccess());
        // The heartbeat asks for the minor info again at once.
        await(() -> count("v1/native/minor_info") == 2);
        // Stops the heartbeat's timer so it does not keep running into later tests.
        FunnyLoginManager.cancelHeartbeatCountTimer();
    }

    @Test
    public void aMinorWithNoTimeLeftSeesTheLimitPageAndNoResult() {
        account.mainland = true;
        account.minor = true;
        // No time left, so the login stops at the limit page.
        account.remainTime = 0;

        ActivityController<FunnyAuthenticationActivity> a = host.callFunnyLogin();

        await(() -> webView() != null && loadedUrl().startsWith(
                FunnyDefaultEnvConfig.webPageUrl + "realname/limit?pass_id=" + account.passId));
        // The page's complete() finishes A without giving any result.
        kit().complete("{}");
        await(() -> a.get().isFinishing());
        // Closing the limit page in minor mode answers nothing.
        pageGoesTo("funnyapp://close");
        assertTrue(host.listener.results.isEmpty());
    }

    @Test
    public void aDeadSessionLogsInAgainAndAnswersTokenExpired() {
        // The cached token is dead on the gateway before the quick login starts.
        host.gateway.revokeAccessToken(token());

        ActivityController<FunnyAuthenticationActivity> a = host.callFunnyLogin();

        // Two results: first the token-expired error, then a further failure.
        await(() -> host.listener.results.size() == 2);
        assertEquals(host.game.getString(R.string.funny_token_expired), host.listener.results.get(0).getErrorData().getMessage());
        assertFalse(host.listener.results.get(1).isSuccess());
        assertTrue(a.get().isFinishing());
        // The dead token has been removed from the cache.
        assertNull(new AccessTokenCache(host.game, APP_ID).getAccessToken());
        // againLogin started the login activity again.
        assertEquals(FunnyAuthenticationActivity.class.getName(),
                shadowOf(host.game).getNextStartedActivity().getComponent().getClassName());
    }

    /** Quick login of the deleted account: the tips page, no result; its complete() finishes A, which is destroyed. */
    private void openTipsPage() {
        ActivityController<FunnyAuthenticationActivity> a = host.callFunnyLogin();
        await(() -> webView() != null && loadedUrl().contains("tips-after-login?account=" + account.account));
        // The tips URL also carries the pass id.
        assertTrue(loadedUrl().contains("&pass_id=" + account.passId));
        kit().complete("{}");
        await(() -> a.get().isFinishing());
        a.pause().stop().destroy();
        assertTrue(host.listener.results.isEmpty());
    }

    private String token() {
        // Throws if nothing is cached.
        return new AccessTokenCache(host.game, APP_ID).getAccessToken().getAccessToken();
    }

    private int count(String path) {
        int n = 0;
        for (FunnyGatewayServer.Request r : host.gateway.requests()) {
            if (r.path.equals(path)) n++;
        }
        return n;
    }

    /** The page's verification is refused: one verify_limits request and the gateway's message shown. */
    private void assertRefusedOnce(String url, String message) throws InterruptedException {
        int before = count("v1/native/verify_limits");
        assertTrue(pageGoesTo(url));
        await(() -> loadedUrl().startsWith("javascript:showMessage"));
        // Ten more rounds of 20 ms sleep and idle, about 200 ms, so a second request or a late
        // result would show up before the checks below.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("javascript:showMessage('" + message + "')", loadedUrl());
        assertEquals(before + 1, count("v1/native/verify_limits"));
        assertTrue(host.listener.results.isEmpty());
    }

    private FunnyGatewayServer.Request last(String path) {
        FunnyGatewayServer.Request found = null;
        // Keeps the last matching request, or null if none matches.
        for (FunnyGatewayServer.Request r : host.gateway.requests()) {
            if (r.path.equals(path)) found = r;
        }
        return found;
    }
}
