/*
 * Each test calls the public bridge methods in the order a host would. It then waits for the
 * matching message at the ingest server, or checks ReportController, the log or the toast shadow.
 * Together the tests pin down what must happen before initialization, which ids and keys every
 * event carries, and how tuning values are clamped.
 */
package com.belletec.eventAnalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.pm.PackageManager;

import com.belletec.eventAnalyzer.config.ReportController;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.IngestServer;

/** Unity's calls on FunnyBridge, and the login SDK's bridge, each against the ingest stand-in. */
public class FunnyBridgeTest extends EaTestBase {

    @Test
    public void initializeWithoutOaidCompletesAndSendsDeviceLogin() throws Exception {
        FunnyBridge bridge = FunnyBridge.getInstance();
        // Before initialize there is no base info, and getDeviceId throws IllegalStateException.
        assertNull(bridge.getBaseInfo());
        try {
            bridge.getDeviceId(activity);
            fail();
        } catch (IllegalStateException expected) {
        }
        init();
        // No ANDROID_ID, GAID or OAID here: a UUID is hashed and stored.
        String deviceId = bridge.getDeviceId(activity);
        // 64 characters, the hex length of a SHA-256 digest as EaTestBase.sha256 produces it.
        assertEquals(64, deviceId.length());
        assertEquals(deviceId, bridge.getBaseInfo().deviceId);
        assertEquals("Unity", bridge.getBaseInfo().sdkType);
        JSONObject login = awaitEvent("#device_login");
        assertEquals(deviceId, login.getString("#device_id"));
        assertEquals("Android", login.getString("#os_platform"));
    }

    @Test
    public void eventCarriesIdentityChannelAndCustomKeys() throws Exception {
        FunnyBridge bridge = FunnyBridge.getInstance();
        // Even when set before init, the device id is hashed: the event carries sha256 of the
        // given text, not the text itself.
        bridge.setDeviceId(activity, "device-7");
        init();
        bridge.setUserId("user-1");
        bridge.setChannel("store");
        bridge.reportEvent("level_up", "{\"level\":3}");
        JSONObject event = awaitEvent("level_up");
        assertEquals(3, event.getInt("level"));
        assertEquals("user-1", event.getString("#user_id"));
        assertEquals("store", event.getString("#channel"));
        assertEquals(sha256("device-7"), event.getString("#device_id"));
        assertTrue(event.getLong("#time") > 0);
        // setUserId also sends a UserMutation whose #identify is the new user id.
        assertEquals("user-1", received("UserMutation", null).get(0).getString("#identify"));
    }

    @Test
    public void reportCustomSendsDeviceMutation() throws Exception {
        FunnyBridge bridge = init();
        // Arguments 2, 2 are expected to produce a DeviceMutation with operation add on the device
        // id.
        bridge.reportCustom(2, 2, "{\"coins\":5}");
        bridge.reportCustom(1, 1, "{\"ignored\":1}"); // no user id yet: nothing sent
        // At least the device login and the mutation.
        await(() -> server.messages().size() >= 2);
        JSONObject mutation = received("DeviceMutation", null).get(0);
        assertEquals("add", mutation.getString("#operate"));
        assertEquals(5, mutation.getJSONObject("properties").getInt("coins"));
        assertEquals(bridge.getDeviceId(activity), mutation.getString("#identify"));
        // A fixed wait, since the absence of a UserMutation cannot be awaited.
        Thread.sleep(300);
        assertTrue(received("UserMutation", null).isEmpty());
    }

    @Test
    public void storedEventsGoOutOnFlush() throws Exception {
        FunnyBridge bridge = init();
        awaitEvent("#device_login");
        // Send type 2 keeps events in the database instead of sending them at once.
        bridge.setSDKSendType(2);
        bridge.reportEvent("stored_a", null);
        bridge.reportEvent("stored_b", null);
        await(() -> {
            try {
                return stored(0).length() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(received("Event", "stored_a").isEmpty());
        bridge.flush();
        awaitEvent("stored_b");
        assertEquals(1, received("Event", "stored_a").size());
        // flush sends both stored events and empties channel 0.
        assertEquals(0, stored(0).length());
    }

    @Test
    public void tuningIsIgnoredBeforeInitAndCheckedAfter() throws Exception {
        FunnyBridge bridge = FunnyBridge.getInstance();
        // Ignored before init, so the batch limit keeps its default of 20.
        bridge.setReportLimit(5);
        assertEquals(20, ReportController.getBatchLimit());
        init();
        // After init, 80 is clamped to 50, and an interval of 500 reads back as 10.
        bridge.setReportLimit(80);
        assertEquals(50, ReportController.getBatchLimit());
        bridge.setReportInterval(500);
        assertEquals(10, ReportController.getFlushInterval());
        // Status 2 drops events rather than storing them: while_paused never arrives, even after
        // status 1 resumes and a later event does.
        bridge.setSDKStatus(2);
        bridge.reportEvent("while_paused", null);
        bridge.setSDKStatus(1);
        bridge.reportEvent("after_pause", null);
        awaitEvent("after_pause");
        assertTrue(received("Event", "while_paused").isEmpty());
    }

    @Test
    public void diagnosticsLogAndToast() throws Exception {
        FunnyBridge bridge = init();
        // enableDebug turns on the FunnyDBLog output that the assertions read.
        bridge.enableDebug();
        android.provider.Settings.Secure.putString(activity.getContentResolver(), "android_id", "a1b2");
        // Per the assertions, argument 2 logs the android id, and argument 4 logs the OAID once a
        // certificate text is set.
        bridge.getUniqueIdentify(2);
        com.bun.miitmdid.core.MdidSdkHelper.setOaid("oaid-42");
        bridge.setOAIDCerInfo("-----BEGIN CERTIFICATE-----");
        bridge.getUniqueIdentify(4);
        bridge.setOAIDCerInfo(null);
        String log = ShadowLog.getLogsForTag("FunnyDBLog").toString();
        assertTrue(log, log.contains("android: a1b2"));
        assertTrue(log, log.contains("oaid: oaid-42"));
        bridge.showToast(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    /** What FunnyBootstrapImpl and FunnyComponentManager do, by meta-data and reflection. */
    @Test
    public void loginSdkBridgeReportsOnChannelOne() throws Exception {
        // A separate server that accepts the key pair passed in the metadata below.
        IngestServer loginServer = new IngestServer("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        loginServer.start();
        // The metadata's endPoint is empty, so the test expects events to reach the server named
        // by this property.
        System.setProperty("eventAnalyzer.endPoint", loginServer.endPoint());
        try {
            // The manifest meta-data flag must be true for the bridge to be loadable this way.
            assertTrue(activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getBoolean("com.belletec.eventAnalyzer.loader"));
            Class<?> service = Class.forName("com.belletec.eventAnalyzer.FunnyBridgeService");
            Object instance = service.newInstance();
            // Looked up by name and exact parameter types, so a signature change fails here.
            Method initFunnyDB = service.getDeclaredMethod("initFunnyDB", android.app.Activity.class, HashMap.class, int.class, boolean.class);
            Method reportEvent = service.getDeclaredMethod("reportEvent", String.class, String.class, int.class);
            HashMap<String, String> metadata = new HashMap<>();
            metadata.put("accessKeyId", "YOUR_ACCESS_KEY_ID");
            metadata.put("accessKeySecret", "YOUR_ACCESS_KEY_SECRET");
            metadata.put("endPoint", "");
            // Initialized on channel 1, and the event is reported on channel 1 too.
            initFunnyDB.invoke(instance, activity, metadata, 1, true);
            reportEvent.invoke(instance, "sdk_init", "{\"imei\":\"\"}", 1);
            await(() -> loginServer.messages().toString().contains("sdk_init"));
            // This path sends the reported event but no device login.
            assertFalse(loginServer.messages().toString().contains("#device_login"));
        } finally {
            // Cleared and stopped in finally, so a failed assertion leaves no property or server
            // behind for later tests.
            System.clearProperty("eventAnalyzer.endPoint");
            loginServer.stop();
        }
    }
}
