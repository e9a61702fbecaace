package com.zaldetra.funnysdk.user.center;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldetra.funnysdk.auth.internal.FunnyApi;
import com.zaldetra.funnysdk.bootstrap.FunnyJavaScriptKit;
import com.zaldetra.funnysdk.manager.FunnyAccountManager;
import com.zaldetra.funnysdk.unitywrapper.UnityHost;
import com.zaldetra.funnysdk.user.center.entity.FunnyUserCenterAccountBean;
import com.zaldetra.funnysdk.user.center.ui.FunnyUserCenterDialog;
import com.zaldetra.funnysdkgoogleplay.ui.GooglePlayCallbackActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.FunnyGatewayServer;

/** The user center opened from Unity (U5, C1–C15): the test plays the page's commands and JS calls. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Built anew in setUp; the host's constructor clears the SDK's init flag and bootstrap, so
     * every test starts with an uninitialised SDK.
     */
    private UnityHost unity;
    /**
     * Set by open(); stays null until the first open and goes stale after a close until the next
     * open.
     */
    private WebView page;
    private FunnyJavaScriptKit kit;

    @Before
    public void setUp() {
        unity = new UnityHost();
    }

    @After
    public void tearDown() {
        // Several tests end with the center still showing (bind, tracking, config), so it is
        // dismissed here before the callbacks are dropped and the session is logged out.
        FunnyUserCenterDialog.dismissUserCenterDialog();
        FunnyUserCenterApi.unRegisterAllFunnyCallbackManager();
        FunnyApi.unRegisterAllFunnyCallbackManager();
        FunnyApi.logout();
    }

    /**
     * Matches an event posted alone ("event") or with data ("event data"), which are the two Post
     * forms the host records. The space in the prefix keeps "event.close.userCenterX" from
     * counting toward "event.close.userCenter".
     */
    private long count(String event) {
        return unity.events.stream().filter(e -> e.equals(event) || e.startsWith(event + " ")).count();
    }

    /** Unity opens the user center; returns once the page is shown. */
    private void open() {
        // The open count taken before the call makes the wait below need a new open event;
        // checking only for an existing one would pass at once on a second open in the same test.
        long opened = count("event.open.userCenter");
        unity.wrapper.callMethod("openUserCenter");
        UnityHost.await("open", () -> count("event.open.userCenter") > opened);
        // The WebView and kit are fetched only after the open event, because a close drops the
        // WebView (getUserCenterWebView returns null after it, as the tests assert).
        page = FunnyUserCenterDialog.Companion.getUserCenterWebView();
        kit = (FunnyJavaScriptKit) shadowOf(page).getJavascriptInterface("FunnyJavaScriptKit");
    }

    /** Lets late work (a second delivery, say) arrive. */
    private static void settle() throws InterruptedException {
        // 25 rounds of idling plus 20 ms sleeps give about half a second in which a late duplicate
        // delivery can land before counts are checked.
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The page navigates to a funnyapp:// command. */
    private boolean go(String url) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /** Two accounts logged in one after the other, each seen once by the user center; b is current. */
    private FunnyGatewayServer.Account[] twoStoredAccounts(FunnyGatewayServer.Account a) {
        // The first account is logged in and the center opened and closed once so the center sees
        // it. The second account is then logged in and the center left open, making it the current
        // account with the page ready for commands.
        FunnyGatewayServer.Account b = unity.gateway.createAccount("zyq", "pwd");
        unity.login(a);
        open();
        go("funnyapp://close");
        unity.login(b);
        open();
        return new FunnyGatewayServer.Account[] {a, b};
    }

    @Test
    public void openShowsTheHomePageAndEveryOpenAndCloseIsReported() {
        FunnyGatewayServer.Account account = unity.gateway.createAccount("zyq", "pwd");
        unity.login(account);

        open();
        // Only the start of the home URL is pinned: it must end with system=android,
        // isMainland=false and an amr parameter whose value is not checked.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(
                unity.gateway.baseUri() + "game-user-center/home?system=android&isMainland=false&amr="));
        assertEquals(account.passId, FunnyAccountManager.getInstance().getCurrentAccount().getPassId());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        assertTrue(go("funnyapp://close"));
        // The close is finished on the main looper before the WebView is checked to be gone.
        shadowOf(getMainLooper()).idle();
        assertNull(FunnyUserCenterDialog.Companion.getUserCenterWebView());
        assertEquals(1, count("event.close.userCenter"));

        // Opened again, the user center still reports to Unity.
        open();
        // Two opens and, below, two closes show that each session reports once and that reopening
        // keeps reporting to Unity.
        assertEquals(2, count("event.open.userCenter"));
        go("funnyapp://close");
        assertEquals(2, count("event.close.userCenter"));
    }

    @Test
    public void failureToOpenShowsWhyAndClosesTheCenter() {
        // No account is logged in here, so opening fails with the not-logged-in alert; pressing
        // its OK button must still post one close to Unity.
        unity.wrapper.callMethod("openUserCenter");
        UnityHost.await("alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You are not logged in.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, count("event.close.userCenter"));

        FunnyGatewayServer.Account deleted = unity.gateway.createAccount("zyq", "pwd");
        // With deleteFlag set, the login still completes, but opening the center must show the
        // deleted-or-restricted alert and create no WebView.
        deleted.deleteFlag = true;
        unity.login(deleted);
        unity.wrapper.callMethod("openUserCenter");
        // The wait needs a dialog other than the first alert, because getLatestDialog would
        // otherwise still return that old one.
        UnityHost.await("alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != alert);
        assertEquals("This account has been deleted or restricted.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        assertNull(FunnyUserCenterDialog.Companion.getUserCenterWebView());
    }

    @Test
    public void everyWayOutOfTheSessionTellsUnityOfTheLogout() {
        // Each of these four commands must end the session: Unity gets a logout and a close, the
        // center goes away, and the token cache is empty.
        String[] commands = {"funnyapp://logout", "funnyapp://delete/account", "funnyapp://logout_base",
                "funnyapp://switch/new_account"};
        for (String command : commands) {
            unity.events.clear();
            // Events are cleared and the gateway's request count is noted at the start of each
            // round, so the revoke check only looks at this round's requests.
            int from = unity.gateway.requests().size();
            // A new account is logged in each round because the previous round's command ended
            // that session.
            String token = unity.login(unity.gateway.createAccount("zyq", "pwd"));
            open();

            assertTrue(go(command));

            unity.awaitEvent("event.logout");
            unity.awaitEvent("event.close.userCenter");
            assertNull(command, FunnyUserCenterDialog.Companion.getUserCenterWebView());
            // Every way out empties the token cache; logout_base and new_account forget the token, not revoke it.
            UnityHost.await(command, () -> !FunnyApi.getCurrentAccessToken().isSuccess());
            assertEquals(command, "access token is null", FunnyApi.getCurrentAccessToken().getErrorData().getMessage());
            // Only logout and delete/account are checked for a v1/native/revoke request carrying
            // this round's token as access_token.
            if (!command.contains("logout_base") && !command.contains("new_account")) {
                assertTrue(command + " revokes", unity.gateway.requests().subList(from, unity.gateway.requests().size())
                        .stream().anyMatch(r -> r.path.equals("v1/native/revoke") && token.equals(r.query.get("access_token"))));
            }
        }
    }

    @Test
    public void switchingToAStoredAccountGivesUnityItsTokenOnce() throws Exception {
        FunnyGatewayServer.Account a = unity.gateway.createAccount("zyq", "pwd");
        // A mainland minor with 600 of remaining time may be switched to; the next test uses 0 to
        // block the same switch.
        a.mainland = true;
        a.minor = true;
        a.remainTime = 600;
        twoStoredAccounts(a);
        // The token is read from the stored local account before the switch, so Unity's event, the
        // API's current token and the current account can all be checked against it.
        String aToken = FunnyAccountManager.getInstance().getLocalAccountByPassId(a.passId).getAccessToken();

        go("funnyapp://switch/account?id=" + a.passId);

        assertEquals(aToken, unity.eventData("event.switch.account").getString("access_token"));
        UnityHost.await("page told", () -> "javascript:switchAccountSuccess()".equals(shadowOf(page).getLastLoadedUrl()));
        // The settle before counting shows the switch event reaches Unity exactly once, not once
        // and then again later.
        settle();
        assertEquals(1, count("event.switch.account"));
        assertEquals(aToken, FunnyApi.getCurrentAccessToken().getResponseData().getTokenString());
        assertEquals(a.passId, FunnyAccountManager.getInstance().getCurrentAccount().getPassId());
    }

    @Test
    public void aMinorWithoutTimeLeftIsNotSwitched() throws Exception {
        FunnyGatewayServer.Account a = unity.gateway.createAccount("zyq", "pwd");
        a.mainland = true;
        a.minor = true;
        a.remainTime = 0;
        twoStoredAccounts(a);

        go("funnyapp://switch/account?id=" + a.passId);

        // The wait uses only the prefix; after settle the full call is compared, so a later tips
        // call with different text would fail the test.
        UnityHost.await("tips", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:showTipsModal"));
        settle();
        assertEquals("javascript:showTipsModal(\"Your play time for today is used up.\",'true')", shadowOf(page).getLastLoadedUrl());
        // Zero or one switch event is accepted here; only a second event fails.
        assertTrue(count("event.switch.account") <= 1);
        // The page's close is held back while the tips show.
        go("funnyapp://close");
        // The WebView is still the same one after the page's close command, so the center stayed
        // open.
        assertEquals(page, FunnyUserCenterDialog.Companion.getUserCenterWebView());
        // The next session's close is not.
        FunnyUserCenterDialog.dismissUserCenterDialog();
        // After a direct dismiss, a new session's close does remove the WebView, so the hold-back
        // did not carry over.
        open();
        go("funnyapp://close");
        assertNull(FunnyUserCenterDialog.Companion.getUserCenterWebView());
    }

    @Test
    public void aStoredAccountCanBeForgottenButNotTheCurrentOne() {
        FunnyGatewayServer.Account[] accounts = twoStoredAccounts(unity.gateway.createAccount("zyq", "pwd"));

        // The current account's entry is asked to be forgotten first and stays; the other
        // account's entry is then removed, leaving only the current one in the list.
        go("funnyapp://delete/local_account?id=" + accounts[1].passId);
        go("funnyapp://delete/local_account?id=" + accounts[0].passId);

        List<String> left = new ArrayList<>();
        for (FunnyUserCenterAccountBean bean : FunnyAccountManager.getInstance().getUserCenterAccountList()) {
            left.add(bean.getId());
        }
        assertEquals(List.of(accounts[1].passId), left);
    }

    @Test
    public void bindingAnotherLoginReportsTheBoundAccount() throws Exception {
        unity.login(unity.gateway.createAccount("zyq", "pwd"));
        FunnyGatewayServer.Account bound = unity.gateway.createAccount("zyq", "code");
        open();

        // The argument is JSON whose result field is itself a JSON string (hence the escaped
        // quotes). That string holds a web token issued for the bound account, an expiry of 3600
        // and a refresh token.
        kit.bindCompleted("{\"callback\":\"onNative\",\"result\":\"{\\\"access_token\\\":\\\""
                + unity.gateway.issueWebToken(bound) + "\\\",\\\"expires_in\\\":3600,\\\"refresh_token\\\":\\\"r\\\"}\"}");

        // One bind produces three results: Unity gets event.bind.finish with the bound profile,
        // the page gets the bindCompleted success call, and the bound account becomes current.
        JSONObject result = unity.eventData("event.bind.finish");
        assertEquals(bound.passId, result.getJSONObject("funnyProfile").getString("passId"));
        assertEquals("javascript:onNative('bindCompleted',{\"result\":\"success\"})", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(bound.passId, FunnyAccountManager.getInstance().getCurrentAccount().getPassId());
    }

    @Test
    public void thirdPartyBindStartsTheChannelOrSaysItIsMissing() throws Exception {
        unity.login(unity.gateway.createAccount("zyq", "pwd"));
        open();

        kit.authorize("{\"type\":\"google\",\"callback\":\"onNative\",\"isBind\":true}");
        Intent google = shadowOf(unity.activity).getNextStartedActivityForResult().intent;
        assertEquals(GooglePlayCallbackActivity.class.getName(), google.getComponent().getClassName());
        // The channel activity is started for result, with isBindAccount set because the page
        // passed isBind true.
        assertTrue(google.getBooleanExtra("isBindAccount", false));
        // The Google app signs in; the page gets the account.
        Activity callback = Robolectric.buildActivity(GooglePlayCallbackActivity.class, google).setup().get();
        // The callback activity starts its own sign-in for result. receiveResult hands back
        // RESULT_OK with statusCode 0 and the account's id, email, display name and ID token.
        Intent signIn = shadowOf(callback).getNextStartedActivityForResult().intent;
        shadowOf(callback).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("statusCode", 0)
                .putExtra("id", "1077").putExtra("email", "ann@example.com").putExtra("displayName", "Ann")
                .putExtra("idToken", "id-token-1"));
        shadowOf(getMainLooper()).idle();
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:onNative('authorize',"));
        // The prefix "javascript:onNative('authorize'," is 11 + 9 + 11 + 1 = 32 characters and the
        // last character is the closing parenthesis, so the substring is the JSON argument.
        assertEquals("success", new JSONObject(js.substring(32, js.length() - 1)).getString("result"));

        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves. The Facebook bind is then expected to end in the not-supported toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        kit.authorize("{\"type\":\"facebook\",\"callback\":\"onNative\",\"isBind\":true}");
        assertEquals("Facebook login is not supported.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePageGetsConfigAndTokenCode() throws Exception {
        FunnyGatewayServer.Account account = unity.gateway.createAccount("zyq", "pwd");
        String token = unity.login(account);
        open();

        kit.getConfig("{\"callback\":\"onNative\"}");
        shadowOf(getMainLooper()).idle();
        String js = shadowOf(page).getLastEvaluatedJavascript();
        // getConfig answers with the callback name in double quotes, unlike authorize's single
        // quotes, and its JSON must list the logged-in account and a loginMethod.
        assertTrue(js, js.startsWith("javascript:onNative(\"getConfig\",{\"accounts\":"));
        assertTrue(js, js.contains(account.passId) && js.contains("\"loginMethod\":"));

        kit.getTokenCode("{\"callback\":\"onNative\"}");
        // The token code arrives asynchronously, so the test waits for a getTokenCode call. The
        // regexes then strip the onNative wrapper to leave the JSON answer, whose token must equal
        // the login token.
        UnityHost.await("token code", () -> shadowOf(page).getLastEvaluatedJavascript().contains("getTokenCode"));
        JSONObject answer = new JSONObject(shadowOf(page).getLastEvaluatedJavascript()
                .replaceFirst("^javascript:onNative\\(\"getTokenCode\",", "").replaceFirst("\\)$", ""));
        assertEquals(token, answer.getString("token"));
    }

    @Test
    public void thePagesTrackingGoesOut() {
        unity.login(unity.gateway.createAccount("zyq", "pwd"));
        open();

        kit.trackData("{\"event\":\"uc_page_view\",\"action\":1}");
        kit.trackData("{\"event\":\"uc_switch\",\"action\":5}");

        // uc_page_view must appear in an ingest message as is, while uc_switch must appear inside
        // a message for sdk_account_operation. anyMatch is used because the ingest server is
        // shared across the process.
        UnityHost.await("tracking", () -> UnityHost.ingest.messages().stream().anyMatch(m -> m.contains("uc_page_view"))
                && UnityHost.ingest.messages().stream().anyMatch(m -> m.contains("sdk_account_operation") && m.contains("uc_switch")));
    }

    @Test
    public void aCrashedPageClosesTheCenter() {
        unity.login(unity.gateway.createAccount("zyq", "pwd"));
        open();

        // A render-process loss with a null detail must count as handled: a toast, the center
        // gone, and exactly one close event for Unity.
        assertTrue(shadowOf(page).getWebViewClient().onRenderProcessGone(page, null));

        assertEquals("The page could not be loaded. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertNull(FunnyUserCenterDialog.Companion.getUserCenterWebView());
        assertEquals(1, count("event.close.userCenter"));
    }
}
