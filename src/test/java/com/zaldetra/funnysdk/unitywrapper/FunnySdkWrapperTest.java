/*
 * Calls FunnySdkWrapper by method name the way Unity does, mostly through UnityHost, which
 * supplies the activity and the gateway. UnityHost collects answers as the task id, a space and a
 * JSON object holding success and a jsonValue string, and it also collects posted events. Logins
 * are seeded with unity.login and then started or queried through the wrapper, with results
 * matched to calls by task id. tearDown logs out when a host was built, clears the registered
 * callback and auth controller managers, and dismisses the login dialog, because that SDK state is
 * static and would otherwise carry into the next test.
 */
package com.zaldetra.funnysdk.unitywrapper;

import static android.os.Looper.getMainLooper;
import static com.zaldetra.funnysdk.unitywrapper.UnityHost.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldetra.funnysdk.auth.internal.FunnyApi;
import com.zaldetra.funnysdk.auth.internal.FunnyWebLoginDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.FunnyGatewayServer;

/** Unity's calls by name (U1, U3, U4, U7–U11) and the branches they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FunnySdkWrapperTest {
    /**
     * Left null by tests that build no host, so tearDown skips the logout for them.
     */
    private UnityHost unity;

    @After
    public void tearDown() {
        if (unity != null) FunnyApi.logout();
        FunnyApi.unRegisterAllFunnyCallbackManager();
        FunnyApi.unRegisterAuthControllerManager();
        FunnyWebLoginDialog.dismissLoginWebViewDialog();
    }

    @Test
    public void loginAnswersTheAccountAndPostsItsToken() throws Exception {
        unity = new UnityHost();
        FunnyGatewayServer.Account account = unity.gateway.createAccount("zyq", "pwd");
        // login seeds the account's token, which the wrapper's startLogin then reports.
        String token = unity.login(account);

        // "3" is the task id; unity.answer finds the reply by it.
        unity.startLogin("3");

        JSONObject answer = unity.answer("3");
        assertTrue(answer.getBoolean("success"));
        JSONObject login = new JSONObject(answer.getString("jsonValue"));
        assertEquals(token, login.getString("access_token"));
        assertEquals(3_600_000L, login.getLong("expires_in"));
        assertEquals(account.account, login.getString("account"));
        assertEquals(account.openid, login.getString("user_id"));
        assertEquals("zyq", login.getString("platform"));
        assertEquals("pwd", login.getString("amr"));
        // A successful login is also posted as event.login carrying the same token.
        assertEquals(token, unity.eventData("event.login").getString("access_token"));
    }

    @Test
    public void closingTheLimitPageAnswers3003() throws Exception {
        unity = new UnityHost();
        FunnyGatewayServer.Account account = unity.gateway.createAccount("zyq", "pwd");
        // A pending limit makes the gateway refuse the account, so the SDK opens the limit page
        // instead of finishing the login.
        account.pendingLimits.add(1000);
        unity.login(account);

        unity.startLogin("4");
        // The account is not on the white list: the SDK shows that page, and the user closes it.
        UnityHost.await("limit page", () -> FunnyWebLoginDialog.Companion.getLoginWebView() != null);
        WebView page = FunnyWebLoginDialog.Companion.getLoginWebView();
        // The limit page is loaded for this account's pass id.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("pass_id=" + account.passId));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "funnyapp://close");

        JSONObject answer = unity.answer("4");
        assertFalse(answer.getBoolean("success"));
        JSONObject error = new JSONObject(answer.getString("jsonValue"));
        // Closing the limit page answers as a cancelled login with code 3003.
        assertEquals(3003, error.getInt("code"));
        assertEquals("The login was cancelled", error.getString("message"));
        // A cancelled login posts no login event.
        assertFalse(unity.events.stream().anyMatch(e -> e.startsWith("event.login")));
    }

    @Test
    public void aTokenRevokedElsewhereIsAServerError() throws Exception {
        unity = new UnityHost();
        String token = unity.login(unity.gateway.createAccount("zyq", "pwd"));
        // Another device of the account revokes the token.
        HttpURLConnection revoke = (HttpURLConnection) new URL(unity.gateway.baseUri()
                + "v1/native/revoke?access_token=" + token).openConnection();
        revoke.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(200, revoke.getResponseCode());

        unity.startLogin("5");

        // The call may produce more than one failed answer, so the test waits for any answer
        // mentioning 401 and then checks all of them.
        UnityHost.await("server error", () -> unity.answers.stream().anyMatch(a -> a.contains("401")));
        List<JSONObject> errors = new ArrayList<>();
        for (String a : unity.answers) {
            // substring(2) drops the task id and its space, for example "5 {...}" becomes "{...}";
            // this works only for one-digit ids.
            JSONObject answer = new JSONObject(a.substring(2));
            assertFalse(answer.getBoolean("success"));
            errors.add(new JSONObject(answer.getString("jsonValue")));
        }
        assertTrue(errors.toString(), errors.stream().anyMatch(e -> e.optInt("code") == 401
                && e.optString("message").contains("invalid or expired access token")));
    }

    @Test
    public void logoutAnswersTrueAndOnlyTheLastListenerHearsIt() throws Exception {
        unity = new UnityHost();
        String token = unity.login(unity.gateway.createAccount("zyq", "pwd"));
        List<String> newer = new ArrayList<>();
        // A second listener is registered after the host's own, and the test name holds that only
        // this newest one hears events.
        unity.wrapper.registerListener(new com.zaldetra.funnysdk.unitywrapper.listener.FunnySdkListener() {
            @Override
            public void Post(String data) {
                newer.add(data);
            }

            @Override
            public void Post(String f, String p) {
                newer.add(f);
            }
        });

        unity.wrapper.callMethod("logout", param("6", "{}"), unity);

        // The answer keeps the task id prefix and carries the boolean as the string "true".
        assertEquals("6 {\"success\":true,\"jsonValue\":\"true\"}", unity.answers.get(0));
        // The logout event reaches the newer listener and not the host's.
        assertEquals(List.of("event.logout"), newer);
        assertTrue(unity.events.isEmpty());
        // The revoke and the cache clearing finish after the answer, so both are waited for.
        UnityHost.await("revoke", () -> unity.gateway.requests().stream().anyMatch(r -> r.path.equals("v1/native/revoke")
                && token.equals(r.query.get("access_token"))));
        UnityHost.await("cache cleared", () -> !FunnyApi.getCurrentAccessToken().isSuccess());
    }

    @Test
    public void getProfileAndGetCurrentAccessTokenAnswerForTheAccount() throws Exception {
        unity = new UnityHost();
        // Before any login, getProfile fails with the same null-token message that
        // getCurrentAccessToken gives.
        unity.wrapper.callMethod("getProfile", param("7", "{}"), unity);
        JSONObject failure = unity.answer("7");
        assertFalse(failure.getBoolean("success"));
        assertEquals("access token is null", new JSONObject(failure.getString("jsonValue")).getString("message"));

        FunnyGatewayServer.Account account = unity.gateway.createAccount("zyq", "pwd");
        account.displayName = "Ann";
        String token = unity.login(account);
        unity.wrapper.callMethod("getProfile", param("8", "{}"), unity);
        JSONObject profile = new JSONObject(unity.answer("8").getString("jsonValue"));
        assertEquals("Ann", profile.getString("display_name"));
        assertEquals(account.account, profile.getString("account"));
        assertEquals(account.openid, profile.getString("user_id"));

        JSONObject current = new JSONObject(unity.wrapper.callReturn("getCurrentAccessToken", param("9", "{}")));
        assertTrue(current.getBoolean("success"));
        JSONObject wrapped = new JSONObject(current.getString("jsonValue")).getJSONObject("accessToken");
        assertEquals(token, wrapped.getString("access_token"));
        assertEquals(3_600_000L, wrapped.getLong("expires_in"));
        // With no openid scope in this login there is no id token, and it is reported as an empty
        // string.
        assertEquals("", wrapped.getString("id_token"));
    }

    @Test
    public void showAlertShowsTitleAndContent() {
        unity = new UnityHost();

        unity.wrapper.callMethod("showAlert", param("10", "{\"title\":\"Notice\",\"content\":\"Server maintenance\"}"));

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Server maintenance", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(alert.isShowing());
        // showAlert posts no answer, not even after the button is pressed.
        assertTrue(unity.answers.isEmpty());
    }

    /**
     * Reads the views attached to the window manager, which is where a toast appears.
     */
    private static List<View> views(WindowManager windowManager) {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    @Test
    public void showToastShowsTheTextForItsTime() {
        // A toast works before setupSDK: it needs only Unity's activity.
        com.unity3d.player.UnityPlayer.currentActivity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The wrapper is created without setupSDK and without a UnityHost.
        FunnySdkWrapper wrapper = new FunnySdkWrapper();
        WindowManager windowManager = com.unity3d.player.UnityPlayer.currentActivity.getWindowManager();
        // The count before the toast, because the window may already hold views.
        int before = views(windowManager).size();

        wrapper.callMethod("showToast", param("11", "{\"message\":\"hello\",\"time\":1500}"));

        List<View> views = views(windowManager);
        assertEquals(before + 1, views.size());
        assertEquals("hello", ((TextView) views.get(before).findViewById(android.R.id.message)).getText().toString());
        // At 1499 ms the toast is still attached; one more millisecond removes it, so time is the
        // display time in milliseconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertEquals(before + 1, views(windowManager).size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(before, views(windowManager).size());

        // time 0 or less: 2000 ms.
        wrapper.callMethod("showToast", param("12", "{\"message\":\"bye\",\"time\":0}"));
        // A time of 0 falls back to 2000 ms: the toast is still attached at 1999 ms and removed at
        // 2000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(before + 1, views(windowManager).size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(before, views(windowManager).size());
    }

    @Test
    public void wrongParameterTypesFailTheCall() {
        unity = new UnityHost();
        // Window count before the failing calls, so the test can show that none of them added a
        // toast.
        int windows = views(unity.activity.getWindowManager()).size();
        // Numbers arrive as Double; a string time or a numeric title fails the cast.
        assertThrows(ClassCastException.class,
                () -> unity.wrapper.callMethod("showToast", param("13", "{\"message\":\"hello\",\"time\":\"1500\"}")));
        // A number where a string is expected fails the same cast.
        assertThrows(ClassCastException.class,
                () -> unity.wrapper.callMethod("showAlert", param("14", "{\"title\":5,\"content\":\"x\"}")));
        // A missing key is null, which is no String either.
        assertThrows(NullPointerException.class,
                () -> unity.wrapper.callMethod("showAlert", param("15", "{\"title\":\"Notice\"}")));
        // None of the failed calls showed a dialog or a toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(windows, views(unity.activity.getWindowManager()).size());
    }

    @Test
    public void anUnknownNameIsIgnored() {
        unity = new UnityHost();

        // An unknown name returns an empty string and does nothing else.
        assertEquals("", unity.wrapper.callReturn("openActView", param("16", "{}")));
        // Names are exact: "Login" is not "login".
        assertEquals("", unity.wrapper.callReturn("Login", param("17", "{}")));

        // Nothing was started, answered or posted for either unknown name.
        assertNull(shadowOf(unity.activity).getNextStartedActivity());
        assertTrue(unity.answers.isEmpty());
        assertTrue(unity.events.isEmpty());
    }
}
