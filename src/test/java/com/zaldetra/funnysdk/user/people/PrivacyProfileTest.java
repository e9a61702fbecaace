/*
 * Tests Unity's privacyProfile task. Each test logs an account in through the host, runs Unity's
 * login task, asks for the profile under its own task ID, and reads the answer the host collected.
 * A complete profile is answered at once; otherwise the SDK shows the user-info form, and the test
 * plays its page through the kit (complete, nextTime, updateSuccess) or makes its renderer die.
 * The account's fields on the gateway are changed before or during a flow to steer what the SDK
 * fetches.
 */
package com.zaldetra.funnysdk.user.people;

import static android.os.Looper.getMainLooper;
import static com.zaldetra.funnysdk.unitywrapper.UnityHost.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.auth.internal.FunnyApi;
import com.zaldetra.funnysdk.bootstrap.FunnyJavaScriptKit;
import com.zaldetra.funnysdk.unitywrapper.UnityHost;
import com.zaldetra.funnysdkgoogleplay.ui.GooglePlayCallbackActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.FunnyGatewayServer;

/** Unity's privacyProfile (U6, P1–P5, P7): profile check, the user-info form and its answers, Google accounts. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyProfileTest {
    private UnityHost unity;
    /**
     * Created per test on channel "zyq" with a password; the Google test replaces it with a "gp"
     * account before logging in.
     */
    private FunnyGatewayServer.Account account;

    @Before
    public void setUp() {
        unity = new UnityHost();
        account = unity.gateway.createAccount("zyq", "pwd");
    }

    @After
    public void tearDown() {
        FunnyApi.unRegisterAllFunnyCallbackManager();
        FunnyApi.unRegisterAuthControllerManager();
        FunnyApi.logout();
    }

    /** The account logs in through Unity, then Unity asks for its privacy profile. */
    private void loginAndAsk(String taskId) {
        // The gateway login caches a token first. Unity's login task "login" then runs the SDK's
        // login activity, and its answer is awaited so the profile is asked only once the session
        // is set up.
        unity.login(account);
        unity.startLogin("login");
        unity.answer("login");
        unity.wrapper.callMethod("privacyProfile", param(taskId, "{}"), unity);
    }

    private JSONObject value(String taskId) throws Exception {
        // jsonValue holds JSON as a string, so the answer is parsed a second time.
        return new JSONObject(unity.answer(taskId).getString("jsonValue"));
    }

    /** The user-info form the SDK shows, with its page. */
    private Dialog form() {
        // The wait needs a dialog that contains the login WebView, not merely any latest dialog.
        UnityHost.await("form", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.login_webView) != null);
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        WebView page = form.findViewById(R.id.login_webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://auth.sg.sdkvendor.example/user-info-form/?language="));
        return form;
    }

    private static FunnyJavaScriptKit kit(Dialog form) {
        return (FunnyJavaScriptKit) shadowOf((WebView) form.findViewById(R.id.login_webView)).getJavascriptInterface("FunnyJavaScriptKit");
    }

    @Test
    public void aCompleteProfileAnswersPlatformBirthdayAndSex() throws Exception {
        account.sex = "male";
        account.birthday = "1990-05-07";

        loginAndAsk("20");

        assertTrue(unity.answer("20").getBoolean("success"));
        JSONObject profile = value("20");
        assertEquals("zyq", profile.getString("platform"));
        assertEquals("1990-05-07", profile.getString("birthday"));
        // The sex stored as "male" comes back upper-cased as "MALE".
        assertEquals("MALE", profile.getString("sex"));
    }

    @Test
    public void anIncompleteProfileShowsTheFormAndSkippingAnswersCancel() throws Exception {
        // A sex of "SECRET" makes the profile incomplete even with a birthday, so the form is
        // expected.
        account.sex = "SECRET";
        account.birthday = "1990-05-07";
        loginAndAsk("21");

        Dialog form = form();
        View page = form.findViewById(R.id.login_webView);
        // Until the page reports complete, the progress bar shows and the page is fully
        // transparent. After complete and 200 ms of main-looper time, the page's alpha must be 1.
        assertEquals(View.VISIBLE, form.findViewById(R.id.pb_extras_loading_progress).getVisibility());
        assertEquals(0f, page.getAlpha(), 0f);
        kit(form).complete("");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1f, page.getAlpha(), 0f);

        // nextTime must close the form and answer the task with success false and code -1000.
        kit(form).nextTime("{}");
        shadowOf(getMainLooper()).idle();

        assertFalse(unity.answer("21").getBoolean("success"));
        assertEquals(-1000, value("21").getInt("code"));
        assertFalse(form.isShowing());
    }

    @Test
    public void aCrashedFormCloses() {
        loginAndAsk("25");
        Dialog form = form();
        WebView page = form.findViewById(R.id.login_webView);

        // A render-process loss with a null detail is reported as handled and, once the looper
        // runs, closes the form.
        assertTrue(shadowOf(page).getWebViewClient().onRenderProcessGone(page, null));
        shadowOf(getMainLooper()).idle();

        assertFalse(form.isShowing());
    }

    @Test
    public void savingTheFormAnswersTheSavedProfile() throws Exception {
        loginAndAsk("22");
        Dialog form = form();

        // The page saves the user's entries at the gateway, then tells the SDK.
        account.sex = "female";
        // The gateway's copy is changed before updateSuccess, so the profile the SDK fetches
        // afterwards carries the new values, with the sex upper-cased.
        account.birthday = "2001-02-03";
        kit(form).updateSuccess("{}");

        JSONObject profile = value("22");
        assertEquals("FEMALE", profile.getString("sex"));
        assertEquals("2001-02-03", profile.getString("birthday"));
        // The answer comes before the close is checked; the form may close a little later, hence
        // the wait.
        UnityHost.await("form closed", () -> !form.isShowing());
    }

    @Test
    public void aFailedProfileRequestAnswersItsHttpCode() throws Exception {
        unity.login(account);
        unity.startLogin("login");
        unity.answer("login");
        // The account must now confirm its activation code again: the gateway refuses the profile.
        account.pendingLimits.add(2001);

        // The profile request now fails at the gateway. The answer carries the HTTP status 403 as
        // code and the gateway's text as message.
        unity.wrapper.callMethod("privacyProfile", param("23", "{}"), unity);

        assertFalse(unity.answer("23").getBoolean("success"));
        assertEquals(403, value("23").getInt("code"));
        assertEquals("limits must be verified again", value("23").getString("message"));
    }

    @Test
    public void aGoogleAccountIsAskedThroughGoogle() {
        account = unity.gateway.createAccount("gp", "gp");

        loginAndAsk("24");

        // For a "gp" account the SDK starts Google's callback activity with enablePeopleApi set
        // instead of answering. Task 24 must still have no answer at this point.
        UnityHost.await("Google", () -> shadowOf(unity.activity).peekNextStartedActivity() != null);
        Intent google = shadowOf(unity.activity).getNextStartedActivity();
        assertEquals(GooglePlayCallbackActivity.class.getName(), google.getComponent().getClassName());
        assertTrue(google.getBooleanExtra("enablePeopleApi", false));
        assertTrue(unity.answers.stream().noneMatch(a -> a.startsWith("24 ")));
    }
}
