package com.zaldetra.funnysdkgoogleplay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.manager.FunnyAccountManager;
import com.zaldetra.funnysdk.user.people.FunnyPeopleApi;
import com.zaldetra.funnysdk.user.people.bean.PeopleAuthResult;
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
    private final PeopleApiServer people = new PeopleApiServer();
    private final List<PeopleAuthResult> results = new CopyOnWriteArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        people.start();
        System.setProperty("funnysdk.peopleRootUrl", people.rootUrl());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        FunnyChannelManager.updateOutActivity(game);
        FunnyAccountManager.getInstance().init(game.getApplication());
        FunnyPeopleApi.INSTANCE.setIPeopleApiCallBack(results::add);
    }

    @After
    public void tearDown() {
        people.stop();
    }

    /**
     * The SDK starts the People flow for a Google account as FunnyPeopleApi.startPeopleAuth does;
     * the Google app signs the account in. Returns the callback activity.
     */
    private Activity signedIn(String email) {
        Intent start = new Intent().putExtra("enablePeopleApi", true)
                .setClassName(game.getPackageName(), GooglePlayCallbackActivity.class.getName());
        Activity callback = Robolectric.buildActivity(GooglePlayCallbackActivity.class, start).setup().get();
        Intent signIn = shadowOf(callback).getNextStartedActivityForResult().intent;
        shadowOf(callback).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("statusCode", 0)
                .putExtra("id", "2088").putExtra("email", email).putExtra("displayName", "Ann"));
        shadowOf(getMainLooper()).idle();
        return callback;
    }

    @Test
    public void consentGivesSexAndBirthdayToTheGame() throws Exception {
        people.putPerson("ann@example.com", "female", "1990-03-07");
        Activity callback = signedIn("ann@example.com");

        Intent consent = shadowOf(callback).getNextStartedActivityForResult().intent;
        String[] scopes = consent.getStringArrayExtra("scopes");
        // The user consents in the sign-in hub, which records the grant.
        GoogleSignIn.addGrantedScopes(consent.getStringExtra("accountName"), scopes);
        shadowOf(callback).receiveResult(consent, Activity.RESULT_OK, new Intent());

        for (int i = 0; i < 200 && results.isEmpty(); i++) Thread.sleep(50);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        assertEquals("FEMALE", results.get(0).getPrivateInfo().getSex());
        assertEquals("1990-3-7", results.get(0).getPrivateInfo().getBirthday());
        shadowOf(getMainLooper()).idle();
        assertTrue(callback.isFinishing());
    }

    @Test
    public void refusedConsentEndsWithoutData() throws Exception {
        people.putPerson("bob@example.com", "male", "1985-11-02");
        Activity callback = signedIn("bob@example.com");

        Intent consent = shadowOf(callback).getNextStartedActivityForResult().intent;
        shadowOf(callback).receiveResult(consent, Activity.RESULT_CANCELED, new Intent());

        assertTrue(callback.isFinishing());
        assertTrue(results.isEmpty());
    }
}
