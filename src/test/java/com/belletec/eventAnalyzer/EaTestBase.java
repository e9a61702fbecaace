/*
 * Shared setup for the event tests. Before and after each test, reset parks the previous bridge's
 * sender loop, replaces the singleton, restores defaults and empties the event database, so no
 * state crosses tests. Helpers then start the bridge against the ingest server, read what the
 * server kept or the database still holds, and poll with a 10-second deadline.
 */
package com.belletec.eventAnalyzer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belletec.eventAnalyzer.config.ReportController;
import com.belletec.eventAnalyzer.db.EventDatabase;
import com.belletec.eventAnalyzer.f.Logger;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.IngestServer;

/** Unity's side: a started activity, an ingest stand-in, and a fresh FunnyBridge per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class EaTestBase {
    /**
     * Package-private so subclasses use the same server, controller and activity.
     */
    IngestServer server;
    ActivityController<Activity> controller;
    Activity activity;

    @Before
    public void setUpHost() throws Exception {
        reset();
        // The key and secret match those init passes, so requests are accepted unless a test
        // passes others.
        server = new IngestServer("key", "secret");
        server.start();
        // setup drives the activity through create, start and resume, giving the bridge a live
        // host.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDownHost() {
        server.stop();
        reset();
    }

    /** The bridge is a process singleton: park the old sender loop and start from a new bridge. */
    static void reset() {
        FunnyBridge old = FunnyBridge.getInstance();
        if (old.mSendRunnable != null) {
            old.mSendRunnable.pause();
        }
        FunnyBridge.mFunnyBridge = new FunnyBridge();
        // Restores report tuning that tests change, such as the batch limit that FunnyBridgeTest
        // expects to be 20 by default.
        ReportController.init();
        MdidSdkHelper.setOaid(null);
        AdvertisingIdClient.setAdvertisingId(null);
        Logger.setLevel(1);
        try {
            // Lists up to 1000 rows and deletes each by id; any failure while clearing is
            // swallowed, so reset never fails a test.
            JSONArray rows = EventDatabase.getInstance().queryEvents("0, 1000", 0, true);
            for (int i = 0; i < rows.length(); i++) {
                EventDatabase.getInstance().delete("eventData", new String[]{rows.getJSONObject(i).getString("id")});
            }
        } catch (Exception notOpenYet) {
        }
    }

    FunnyBridge init() {
        FunnyBridge bridge = FunnyBridge.getInstance();
        // initialize must return 1, or the test stops here.
        assertTrue(bridge.initialize(activity, "key", "secret", server.endPoint()) == 1);
        return bridge;
    }

    /** Data of the kept messages of this type whose "#event" is event (null: any). */
    List<JSONObject> received(String type, String event) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (String text : server.messages()) {
            JSONObject message = new JSONObject(text);
            JSONObject data = message.getJSONObject("data");
            // optString returns an empty string when #event is absent, so such messages match only
            // a null event.
            if (message.getString("type").equals(type) && (event == null || event.equals(data.optString("#event")))) {
                list.add(data);
            }
        }
        return list;
    }

    JSONObject awaitEvent(String event) throws Exception {
        await(() -> {
            try {
                return !received("Event", event).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        // Returns the data of the first matching message.
        return received("Event", event).get(0);
    }

    static JSONArray stored(int channel) throws Exception {
        // Up to 100 waiting rows of one channel.
        return EventDatabase.getInstance().queryEvents("0, 100", channel, false);
    }

    static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Two lowercase hex digits per byte give 64 characters for a 32-byte digest, the
            // length the tests check for device ids.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Polls every 50 ms and fails with "timed out" once 10 seconds pass without the
            // condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
