/*
 * Checks what starting the SDK does: it sets the app id, asks the gateway for the data-collection
 * switch, and sends an sdk_init tracking event. It also checks how later tracking events are sent
 * or held back. Events are sent asynchronously to the ingest receiver in CoreTestSupport, so the
 * helpers poll its message list, keeping only Event messages with the wanted "#event" name.
 * switchTo re-runs TrackDataManager.initInfo for an app id and waits for its answer, so the next
 * report sees that app's switch.
 */
package com.zaldetra.funnysdk;

import static com.zaldetra.funnysdk.CoreTestSupport.APP_ID;
import static com.zaldetra.funnysdk.CoreTestSupport.login;
import static com.zaldetra.funnysdk.CoreTestSupport.requestsSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldetra.funnysdk.auth.internal.FunnyApi;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.bootstrap.TrackDataManager;
import com.zaldetra.funnysdk.internal.InternalAccessToken;
import com.zaldetra.funnysdk.manager.FunnyAccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import standin.FunnyGatewayServer;

/** FunnyApi's start (client, tracking switch, analytics bridge) and the tracking events at the ingest stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FunnyTrackingTest {

    @Test
    public void theStartBuildsTheClientAsksForTheSwitchAndSendsSdkInitThroughTheBridge() throws Exception {
        FunnyGatewayServer gateway = CoreTestSupport.start();

        // sdk_init is sent in the background after the start, so the test waits for it instead of
        // reading at once.
        JSONObject init = awaitEvent("sdk_init");

        assertEquals(APP_ID, FunnyChannelManager.getFunnyAppId());
        // Counting from request 0, the first data_collection request must carry the configured app
        // id.
        assertEquals(APP_ID, requestsSince(gateway, 0, "v1/app/data_collection").get(0).query.get("app_id"));
        assertTrue(init.toString(), init.has("api_level") && init.has("sdk_login_id"));
    }

    @Test
    public void eventsWaitForTheSwitchAndCarryTheCurrentAccount() throws Exception {
        FunnyGatewayServer gateway = CoreTestSupport.start();
        awaitEvent("sdk_init");
        FunnyGatewayServer.Account account = gateway.createAccount("gp", "gp");
        InternalAccessToken token = login(gateway, account, "native", null).getResponseData().getAccessToken();
        // Recording the login in the history gives the later event a current account to carry.
        FunnyAccountManager.getInstance().updateList(FunnyApi.getProfile().getResponseData(), token, "");
        // The gateway turns data collection off only for "app-off", so reports made while switched
        // to it should not reach the ingest receiver.
        gateway.setDataCollection("app-off", false);

        switchTo("app-off");
        TrackDataManager.INSTANCE.reportGetAccountInfo(0, 0, "");
        switchTo(APP_ID);
        TrackDataManager.INSTANCE.reportGetAccountInfo(1, 0, "");

        JSONObject event = awaitEvent("sdk_get_account_info");
        assertEquals(1, event.getInt("status"));
        assertEquals(account.passId, event.getString("sdk_open_id"));
        assertEquals(204, event.getInt("login_way"));
        // Only the report made with the switch on arrives: exactly one event, with status 1 and
        // the current account's passId.
        assertEquals(1, events("sdk_get_account_info").size());
        FunnyApi.logout();
    }

    @Test
    public void aFailedLoginsErrorGoesOnlyWithItsOwnReport() throws Exception {
        CoreTestSupport.start();
        awaitEvent("sdk_init");
        switchTo(APP_ID);
        // The failed login carries business code 34000, which should appear in its own report
        // only.
        FunnyApiResponse<Object> refused = FunnyApiResponse.createAsError(FunnyApiResponseCode.SERVER_ERROR,
                new FunnyApiError(400, 34000, "limits must be verified again"));

        // A failed login, then a certification report with no response, then a successful login.
        // Neither later report may pick up the 34000.
        TrackDataManager.INSTANCE.reportLoginResult(refused, 0, "", 101, 0);
        TrackDataManager.INSTANCE.reportVerifyResult(null, "sdk_certification", 0, 1);
        TrackDataManager.INSTANCE.reportLoginResult(FunnyApiResponse.createAsSuccess("ok"), 1, "p-1", 101, 0);

        // Waits up to 200 × 50 ms = 10 s for both login results, since they arrive asynchronously.
        for (int i = 0; i < 200 && events("sdk_login_result").size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, events("sdk_login_result").size());
        assertEquals(0, awaitEvent("sdk_certification").getInt("error_code"));
        for (JSONObject login : events("sdk_login_result")) {
            // The status-0 (failed) report must carry 34000, and the status-1 report must carry 0.
            assertEquals(login.toString(), login.getInt("status") == 0 ? 34000 : 0, login.getInt("error_code"));
        }
    }

    private static void switchTo(String appId) throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        // The Kotlin callback type requires returning Unit.INSTANCE; counting down the latch shows
        // the switch answer has been handled.
        TrackDataManager.INSTANCE.initInfo(appId, enable -> {
            answered.countDown();
            return Unit.INSTANCE;
        });
        // Waiting for the answer before returning makes sure later reports see the new app's
        // switch.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
    }

    private static JSONObject awaitEvent(String name) throws Exception {
        // Polls at most 200 times with 50 ms gaps, about 10 seconds in all, before giving up.
        for (int i = 0; i < 200 && events(name).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The failure message lists every received message, to show what did arrive instead.
        assertTrue("no " + name + " in " + CoreTestSupport.ingest.messages(), !events(name).isEmpty());
        return events(name).get(0);
    }

    private static List<JSONObject> events(String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String text : CoreTestSupport.ingest.messages()) {
            JSONObject message = new JSONObject(text);
            JSONObject data = message.getJSONObject("data");
            // optString gives an empty string when "#event" is missing, so such messages never
            // match a name; messages of any other type are skipped too.
            if ("Event".equals(message.getString("type")) && name.equals(data.optString("#event"))) {
                found.add(data);
            }
        }
        return found;
    }
}
