/*
 * Checks Google sign-in started from the SDK's web login page. The page's WebView and JS method
 * name are registered on FunnyWebLoginDialog, FunnyChannelManager.authorize starts
 * GooglePlayCallbackActivity, and the test plays the Google app answering the sign-in hub. Each
 * outcome is read back from the JavaScript the SDK last evaluated on the page, of the form
 * onNative('authorize', json). One test also revokes access and checks that no signed-in account
 * remains.
 */
package com.zaldetra.funnysdkgoogleplay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zaldetra.funnysdk.FunnyChannel;
import com.zaldetra.funnysdk.auth.internal.FunnyWebLoginDialog;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.user.people.FunnyPeopleApi;
import com.zaldetra.funnysdkgoogleplay.ui.GooglePlayCallbackActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** UG17 and UG19: Google sign-in from the login page, answered by the Google app (the test). */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    private Activity game;
    private WebView page;

    @Before
    public void openLoginPage() {
        // Each test builds a new game activity and page. The SDK answers whatever WebView and
        // method name are registered here.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        FunnyChannelManager.updateOutActivity(game);
        page = new WebView(game);
        FunnyWebLoginDialog.Companion.setLoginWebView(page);
        FunnyWebLoginDialog.Companion.setWebJsMethodName("onNative");
    }

    /** The page asks for Google; the Google app answers; returns the callback activity. */
    private Activity signIn(int resultCode, Intent answer) {
        // Asks for the Google Play channel, and the callback activity is then started for result
        // from the game activity.
        FunnyChannelManager.authorize(FunnyChannel.GOOGLEPLAY, game, null);
        Intent start = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(GooglePlayCallbackActivity.class.getName(), start.getComponent().getClassName());
        Activity callback = Robolectric.buildActivity(GooglePlayCallbackActivity.class, start).setup().get();
        Intent signIn = shadowOf(callback).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                signIn.getComponent().getClassName());
        // The sign-in request carries the configured web client ID as serverClientId.
        assertEquals("standin-web-client.apps.googleusercontent.com", signIn.getStringExtra("serverClientId"));
        shadowOf(callback).receiveResult(signIn, resultCode, answer);
        // Runs the main-thread work so the result is handled and the page answered before the
        // caller inspects it.
        shadowOf(getMainLooper()).idle();
        return callback;
    }

    private JSONObject pageAnswer() throws Exception {
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertNotNull("the page got no answer", js);
        // The JSON is whatever lies between this prefix and the final closing parenthesis.
        String prefix = "javascript:onNative('authorize',";
        assertTrue(js, js.startsWith(prefix));
        // Example: for javascript:onNative('authorize',{"result":"cancel"}) this parses
        // {"result":"cancel"}.
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    @Test
    public void signInAnswersThePageAndRevokeForgetsTheAccount() throws Exception {
        Activity callback = signIn(Activity.RESULT_OK, new Intent().putExtra("statusCode", 0)
                .putExtra("id", "1077").putExtra("email", "ann@example.com")
                .putExtra("displayName", "Ann").putExtra("idToken", "id-token-1"));

        JSONObject answer = pageAnswer();
        assertEquals("success", answer.getString("result"));
        // The ID token goes under info.id_token and the account's email under rawData.email.
        assertEquals("id-token-1", answer.getJSONObject("info").getString("id_token"));
        assertEquals("ann@example.com", answer.getJSONObject("rawData").getString("email"));
        assertTrue(callback.isFinishing());

        // Revoking must clear the last signed-in account that this sign-in left behind.
        FunnyPeopleApi.INSTANCE.revokeGoogleAccess();
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
    }

    @Test
    public void cancelledSignInAnswersCancel() throws Exception {
        signIn(Activity.RESULT_CANCELED, new Intent());

        JSONObject answer = pageAnswer();
        assertEquals("google", answer.getString("type"));
        assertEquals("cancel", answer.getString("result"));
    }

    @Test
    public void backingOutOfSignInWithoutDataAnswersCancel() throws Exception {
        // A cancel with no data intent must still answer cancel and finish the activity.
        Activity callback = signIn(Activity.RESULT_CANCELED, null);

        assertEquals("cancel", pageAnswer().getString("result"));
        assertTrue(callback.isFinishing());
    }

    @Test
    public void failedSignInAnswersTheError() throws Exception {
        signIn(Activity.RESULT_OK, new Intent().putExtra("statusCode", 7).putExtra("statusMessage", "network"));

        JSONObject answer = pageAnswer();
        assertEquals("failure", answer.getString("result"));
        // A non-zero status reports failure, with the error built as code, colon, space, message.
        assertEquals("7: network", answer.getString("error"));
    }
}
