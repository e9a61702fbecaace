/*
 * A test run in its own JVM in which the SDK's base URI points at a loopback port with no
 * listener, so fetching the init info fails. The test then checks that the login ends with exactly
 * one failure result to the listener, that the login activity finishes, and that an alert shows
 * the init error string.
 */
package com.zaldetra.funnysdk.auth.internal;

import static com.zaldetra.funnysdk.auth.internal.AuthTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.zaldetra.funnysdk.CoreTestSupport;
import com.zaldetra.funnysdk.FunnyCallbackManager;
import com.zaldetra.funnysdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

/** The init info cannot be fetched: the gateway cannot be reached (its own JVM: the base URI is read once). */
@RunWith(RobolectricTestRunner.class)
public class FunnyLoginInitFailureTest {

    @Test
    public void aFailedInitInfoAnswersTheListenersAlertsAndClosesTheLogin() throws Exception {
        // Binding to port 0 lets the system pick a free loopback port; closing the socket at the
        // end of the try block leaves nothing listening on it.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("funnysdk.apiServerBaseUri", "http://127.0.0.1:" + closedPort + "/");
        CoreTestSupport.ingest();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FunnyApi.activeFunnySdk(game);
        AuthTestSupport.Listener listener = new AuthTestSupport.Listener();
        FunnyApi.registerFunnyCallbackManager(new FunnyCallbackManager(listener));

        FunnyApi.callFunnyLogin();
        ActivityController<FunnyAuthenticationActivity> a = Robolectric.buildActivity(
                FunnyAuthenticationActivity.class, shadowOf(game).getNextStartedActivity()).setup();

        assertFalse(listener.awaitResult().isSuccess());
        await(() -> a.get().isFinishing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(game.getString(R.string.funny_get_init_error), shadowOf(alert).getMessage().toString());
        // Exactly one result, so the failure reaches the listener only once.
        assertEquals(1, listener.results.size());
    }
}
