/*
 * Drives the privacy-profile request for a stored Google account from start to finish. The game
 * asks FunnyPeopleApi, the SDK starts GooglePlayCallbackActivity, the test answers Google sign-in
 * and then the consent screen, and the SDK reads sex and birthday from a local People API server.
 * setUp points the SDK at that server through a system property and gathers every callback result
 * in a thread-safe list, since results arrive from worker threads. signedIn must run before
 * answerConsent, because the consent request is the callback activity's next started-for-result
 * intent after sign-in. The tests cover success with converted fields, cancels, and a missing
 * gender or year.
 */
package com.zaldetra.funnysdkgoogleplay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.zaldetra.funnysdk.FunnyProfile;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.internal.InternalAccessToken;
import com.zaldetra.funnysdk.manager.FunnyAccountManager;
import com.zaldetra.funnysdk.user.people.FunnyPeopleApi;
import com.zaldetra.funnysdk.user.people.bean.PeopleAuthResult;
import com.zaldetra.funnysdk.user.people.bean.PeopleAuthResultCode;
import com.zaldetra.funnysdk.user.people.bean.PrivateInfo;
import com.zaldetra.funnysdkgoogleplay.ui.GooglePlayCallbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PeopleApiServer;

/** UG18: the game's privacy-profile call for a Google account, through sign-in, consent and the People API. */
@RunWith(RobolectricTestRunner.class)
public class GooglePeopleTest {
    /**
     * Local HTTP server holding one person per email. Its root URL is handed to the SDK in setUp.
     */
    private final PeopleApiServer people = new PeopleApiServer();
    /**
     * Copy-on-write, so the SDK's worker threads can add results while the test thread polls the
     * size.
     */
    private final List<PeopleAuthResult> results = new CopyOnWriteArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        people.start();
        // Set before any People API call so the SDK reads this local server.
        System.setProperty("funnysdk.peopleRootUrl", people.rootUrl());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK starts its activities from this outer activity, which is where signedIn looks
        // for the started intent.
        FunnyChannelManager.updateOutActivity(game);
        FunnyAccountManager.getInstance().init(game.getApplication());
        // Every People API result is added to the results list.
        FunnyPeopleApi.INSTANCE.setIPeopleApiCallBack(results::add);
    }

    @After
    public void tearDown() {
        // Stops the local server after each test.
        people.stop();
    }

    /**
     * The game asks for the privacy profile of the stored Google account; the SDK starts the
     * callback activity and the Google app signs the account in. Returns the callback activity.
     */
    private Activity signedIn(String email) throws Exception {
        // Stores a gp account with the given email so callFunnyPeopleDlg has a Google account to
        // ask about.
        FunnyAccountManager.getInstance().updateList(new FunnyProfile("open-1", "union-1", "Ann", Uri.EMPTY, "",
                "gp", false, 0, email, "gp", false, "pass-1", null), new InternalAccessToken("at", 1, 1, "rt"), null);
        FunnyPeopleApi.callFunnyPeopleDlg();
        Intent start = null;
        // The start intent appears asynchronously, so this polls up to 200 times with 20 ms
        // sleeps, about four seconds.
        for (int i = 0; i < 200 && start == null; i++, Thread.sleep(20)) start = shadowOf(game).getNextStartedActivity();
        // enablePeopleApi marks this start as a People API request rather than a plain login.
        assertTrue(start.getBooleanExtra("enablePeopleApi", false));
        Activity callback = Robolectric.buildActivity(GooglePlayCallbackActivity.class, start).setup().get();
        // The callback activity's first started-for-result intent is the Google sign-in request.
        Intent signIn = shadowOf(callback).getNextStartedActivityForResult().intent;
        // Status code 0 with id, email and name is a successful sign-in, and the email repeats the
        // stored account's.
        shadowOf(callback).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("statusCode", 0)
                .putExtra("id", "2088").putExtra("email", email).putExtra("displayName", "Ann"));
        // Runs the posted main-thread work so the activity handles the sign-in result and launches
        // the consent request.
        shadowOf(getMainLooper()).idle();
        return callback;
    }

    /** The consent request goes through the sign-in hub, whose Google app (the test) answers it. */
    private void answerConsent(Activity callback, int resultCode, Intent answer) {
        // After sign-in, the callback activity's next started-for-result intent is the consent
        // request, which opens the sign-in hub.
        Intent consent = shadowOf(callback).getNextStartedActivityForResult().intent;
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, consent).setup().get();
        // The hub's own started activity is the Google app. Answering it with the given code and
        // data lets the hub set its result.
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivity(), resultCode, answer);
        shadowOf(getMainLooper()).idle();
        // Passes the hub's result code and data back to the callback activity as the answer to the
        // consent request.
        shadowOf(callback).receiveResult(consent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    @Test
    public void consentGivesSexAndBirthdayToTheGame() throws Exception {
        people.putPerson("ann@example.com", "female", "1990-03-07");
        Activity callback = signedIn("ann@example.com");

        answerConsent(callback, Activity.RESULT_OK, new Intent());

        // The People API call runs on a worker, so this polls up to 200 times every 50 ms, about
        // ten seconds.
        for (int i = 0; i < 200 && results.isEmpty(); i++) Thread.sleep(50);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        assertEquals("gp", results.get(0).getLoginType());
        // The server's lowercase female comes back upper-cased.
        assertEquals("FEMALE", results.get(0).getPrivateInfo().getSex());
        // The ISO date 1990-03-07 comes back without leading zeros, as 1990-3-7.
        assertEquals("1990-3-7", results.get(0).getPrivateInfo().getBirthday());
        // The worker posts the finish just after the result.
        for (int i = 0; i < 200 && !callback.isFinishing(); i++, Thread.sleep(20)) shadowOf(getMainLooper()).idle();
        assertTrue(callback.isFinishing());
    }

    @Test
    public void refusedConsentIsACancel() throws Exception {
        people.putPerson("bob@example.com", "male", "1985-11-02");
        Activity callback = signedIn("bob@example.com");

        answerConsent(callback, Activity.RESULT_CANCELED, new Intent());

        // A refused consent finishes the callback activity and reports one CANCEL result with no
        // polling needed.
        assertTrue(callback.isFinishing());
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
        assertEquals(PeopleAuthResultCode.CANCEL.getCode(), results.get(0).getCode());
    }

    @Test
    public void aConsentLackingAScopeIsACancel() throws Exception {
        Activity callback = signedIn("cid@example.com");

        // Only the gender scope is granted, so the consent counts as incomplete and ends as a
        // cancel.
        answerConsent(callback, Activity.RESULT_OK, new Intent()
                .putExtra("grantedScopes", new String[]{"https://www.googleapis.com/auth/user.gender.read"}));

        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
        assertEquals(PeopleAuthResultCode.CANCEL.getCode(), results.get(0).getCode());
    }

    /** The person's profile is read after sign-in and consent; returns what the game gets. */
    private PrivateInfo consented(String email, String gender, String birthday) throws Exception {
        // The person is stored before sign-in so the server can answer the lookup that follows
        // consent.
        people.putPerson(email, gender, birthday);
        answerConsent(signedIn(email), Activity.RESULT_OK, new Intent());
        for (int i = 0; i < 200 && results.isEmpty(); i++) Thread.sleep(50);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        return results.get(0).getPrivateInfo();
    }

    @Test
    public void aPersonWithoutGenderStillGivesTheBirthday() throws Exception {
        PrivateInfo info = consented("dan@example.com", null, "1990-03-07");
        assertEquals("1990-3-7", info.getBirthday());
        // A missing gender becomes an empty sex while the birthday still converts.
        assertEquals("", info.getSex());
    }

    @Test
    public void aBirthdayWithoutItsYearIsNotPassedOn() throws Exception {
        // A date with no year, --03-07, yields an empty birthday while the sex still converts to
        // MALE.
        PrivateInfo info = consented("eve@example.com", "male", "--03-07");
        assertEquals("", info.getBirthday());
        assertEquals("MALE", info.getSex());
    }
}
