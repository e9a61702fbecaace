/*
 * Robolectric tests for the play-time heartbeat that FunnyLoginManager.createHeartbeatTimerService
 * starts for a logged-in minor. setUp logs a minor account in to the gateway and records the
 * gateway's request count at that point. It registers a callback manager that writes login results
 * and the string "logout" into events. It also routes binding of FunnyTimerService to a service
 * the test builds, so the test can read that service's remaining time and notification. Each test
 * advances the main looper's clock to drive the countdown and the five-minute minor_info refresh.
 * tearDown logs out and resets the static foreground and remain-time-end flags so they do not
 * carry into the next test.
 */
package com.zaldetra.funnysdk;

import static android.os.Looper.getMainLooper;
import static com.zaldetra.funnysdk.CoreTestSupport.requestsSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import com.zaldetra.funnysdk.auth.FunnyRequestResult;
import com.zaldetra.funnysdk.auth.internal.FunnyApi;
import com.zaldetra.funnysdk.auth.internal.FunnyLoginManager;
import com.zaldetra.funnysdk.auth.internal.FunnyWebLoginDialog;
import com.zaldetra.funnysdk.auth.listener.OnFunnyLoginListener;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.utils.FunnyActivityLifecycleCallback;
import com.zaldetra.funnysdk.utils.FunnyTimerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.FunnyGatewayServer;

/** UG7 and UG8: a logged-in minor's play-time heartbeat, its end in the foreground and in the background, and logout. */
@RunWith(RobolectricTestRunner.class)
public class MinorPlayTimeTest {
    /**
     * Gets either FunnyRequestResult objects or the string "logout", in the order the listener
     * hears them; the tests read it with isEmpty, contains and get(0).
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private FunnyGatewayServer gateway;
    private FunnyGatewayServer.Account account;
    private FunnyTimerService service;
    private FunnyCallbackManager listener;
    /**
     * The gateway's request count taken just after login; refreshes() counts only later minor_info
     * requests, so those made during login are not counted.
     */
    private int before;

    @Before
    public void setUp() {
        gateway = CoreTestSupport.start();
        account = gateway.createAccount("gp", "gp");
        account.minor = true;
        CoreTestSupport.login(gateway, account, "native", null);
        // Taken after login and before the heartbeat starts, so the first refresh of a heartbeat
        // makes refreshes() return 1.
        before = gateway.requests().size();
        listener = new FunnyCallbackManager(new OnFunnyLoginListener() {
            @Override
            public void onFunnyLoginResult(FunnyRequestResult result) {
                events.add(result);
            }

            @Override
            public void onFunnyLogout() {
                events.add("logout");
            }
        });
        // Registered by instance; tearDown removes it again by its loginKey, so a later test's
        // callbacks do not land in this test's events list.
        FunnyApi.registerFunnyCallbackManager(listener);
        // The system binds the SDK's service: the test hands its binder over.
        service = Robolectric.buildService(FunnyTimerService.class).create().get();
        // Binding to FunnyTimerService now returns service.getBind(), so the SDK talks to the same
        // instance whose getRemainTime and foreground notification the tests read.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FunnyTimerService.class), service.getBind());
    }

    @After
    public void tearDown() {
        FunnyApi.logout();
        // Drops this test's callback manager from the static map, since FunnyApi keeps it across
        // tests in the same JVM.
        FunnyApi.callbackMap.remove(listener.loginKey);
        FunnyWebLoginDialog.Companion.dismissLoginWebViewDialog();
        // The background test moves the game to the background through its lifecycle, which
        // changes this static flag; it is put back to true for the next test.
        FunnyActivityLifecycleCallback.isForeground = true;
        // A countdown that ends while the game is in the background sets this flag (see the
        // background test), so it is cleared here.
        FunnyChannelManager.setRemainTimeEnd(false);
    }

    /** Runs the main looper until the refresh on IO has answered and set the service's remaining time. */
    private void awaitRemainTime(int millis) throws InterruptedException {
        // Makes at most 250 passes of idle plus 20 ms, about five seconds, and stops early once
        // the value matches; for example, remainTime 600 seconds on the gateway is expected as
        // 600_000 ms.
        for (int i = 0; i < 250 && service.getRemainTime() != millis; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the deadline passes, this reports the value the service actually holds.
        assertEquals(millis, service.getRemainTime());
    }

    private int refreshes() {
        // Counts only minor_info requests made after before; the refresh made when the heartbeat
        // starts is the first.
        return requestsSince(gateway, before, "v1/native/minor_info").size();
    }

    private void assertLimitPageShown() {
        assertTrue(events.contains("logout"));
        String url = shadowOf(FunnyWebLoginDialog.Companion.getLoginWebView()).getLastLoadedUrl();
        // The failure message is the URL itself; the limit page must carry this account's pass_id
        // and hide_button=1.
        assertTrue(url, url.contains("realname/limit?pass_id=" + account.passId + "&hide_button=1"));
    }

    @Test
    public void heartbeatRefreshesEveryFiveMinutesAndTheEndShowsTheLimitPage() throws Exception {
        // The gateway answers 600 seconds, so after the first refresh the service holds 600_000
        // ms.
        account.remainTime = 600;
        FunnyLoginManager.createHeartbeatTimerService(account.passId);
        awaitRemainTime(600_000);
        // The service runs in the foreground: Android rejects startForeground with id 0, hence the
        // non-zero id check.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());

        // Changed before the clock moves, so the five-minute refresh reads 90 seconds and the
        // service resets to 90_000 ms.
        account.remainTime = 90;
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        awaitRemainTime(90_000);
        // Two refreshes: one when the heartbeat started and one five minutes later.
        assertEquals(2, refreshes());
        // With 90 seconds left, nothing has been reported yet: no result and no logout.
        assertTrue(events.isEmpty());

        // The new countdown replaced the first one and ends in the foreground.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertLimitPageShown();
        // Eleven more minutes would allow two more five-minute refreshes; the count stays at 2, so
        // the heartbeat stopped when the countdown ended.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals(2, refreshes());
    }

    /** The game's activity, watched by the SDK, and a minor with a minute of play left. */
    private ActivityController<Activity> gameWithAMinuteLeft() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so it is in the foreground
        // when the SDK is given it.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // As FunnyChannelManager.activeChannel does once per process, for this test's application.
        FunnyChannelManager.registerApplicationLifecycle(game.get().getApplication());
        // Gives the SDK this game activity as its current outer activity.
        FunnyChannelManager.updateOutActivity(game.get());
        account.remainTime = 60;
        FunnyLoginManager.createHeartbeatTimerService(account.passId);
        // Sixty seconds on the gateway becomes 60_000 ms in the service.
        awaitRemainTime(60_000);
        return game;
    }

    @Test
    public void anEndInTheBackgroundShowsTheLimitPageWhenTheGameReturns() throws Exception {
        ActivityController<Activity> game = gameWithAMinuteLeft();

        // Pausing and then stopping the only activity puts the application in the background
        // before the minute runs out.
        game.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The end happens while the game is in the background, so it is not reported yet; it is
        // only recorded in the flag checked next.
        assertTrue(events.isEmpty());
        assertTrue(FunnyChannelManager.getRemainTimeEnd());

        // Bringing the game back lets the SDK act on the recorded end; idle() runs the work it
        // posts.
        game.restart().resume();
        shadowOf(getMainLooper()).idle();
        assertLimitPageShown();
        assertFalse(FunnyChannelManager.getRemainTimeEnd());
        // Six minutes would pass a five-minute refresh, but the count stays at the first one, so
        // nothing refreshes after the end.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertEquals(1, refreshes());
    }

    @Test
    public void anEndAfterTheGameMovesToItsNextScreenShowsTheLimitPage() throws Exception {
        ActivityController<Activity> game = gameWithAMinuteLeft();

        // The next screen resumes before the game's first one stops.
        game.pause();
        // A second activity, set up while the first is paused but not yet stopped, so the
        // application never counts as being in the background.
        Robolectric.buildActivity(Activity.class).setup();
        game.stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertLimitPageShown();
    }

    @Test
    public void aDestroyedServiceStopsItsTimers() throws Exception {
        account.remainTime = 60;
        FunnyLoginManager.createHeartbeatTimerService(account.passId);
        awaitRemainTime(60_000);

        // Called directly on the instance the SDK is bound to.
        service.onDestroy();

        // Six minutes covers both the 60-second end and the five-minute refresh; neither may
        // happen after onDestroy.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertTrue(events.toString(), events.isEmpty());
        assertEquals(1, refreshes());
    }

    @Test
    public void unityLogoutStopsTheHeartbeatAndUnbinds() throws Exception {
        // The account is not a minor here, but the heartbeat is started directly; only what logout
        // does to it is checked.
        account.minor = false;
        account.remainTime = 45;
        FunnyLoginManager.createHeartbeatTimerService(account.passId);
        awaitRemainTime(45_000);

        FunnyApi.logout();

        // Logout unbinds exactly one service connection, the heartbeat's.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        // Eleven minutes would cover two refreshes and the 45-second end, yet neither happens
        // after logout.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals(1, refreshes());
        assertTrue(events.toString(), events.isEmpty());
    }

    @Test
    public void aFailedRefreshReachesTheLoginListenersAsAnError() throws Exception {
        account.remainTime = 600;
        FunnyLoginManager.createHeartbeatTimerService(account.passId);
        awaitRemainTime(600_000);
        gateway.revokeAccessToken(FunnyApi.getCurrentAccessToken().getResponseData().getTokenString()); // the session ends on the server

        // Five minutes brings the refresh, which the gateway now refuses because the token has
        // been revoked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Polls up to 250 times at 20 ms intervals, because the refused refresh is answered on
        // another thread.
        for (int i = 0; i < 250 && events.isEmpty(); i++, Thread.sleep(20)) shadowOf(getMainLooper()).idle();
        assertFalse(((FunnyRequestResult) events.get(0)).isSuccess());
    }
}
