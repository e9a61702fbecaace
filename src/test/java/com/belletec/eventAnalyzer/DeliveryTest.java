/*
 * Each test drives a fresh FunnyBridge from EaTestBase against the ingest server or a silent
 * socket. It then polls with await until the event database or the server's kept messages reach
 * the expected state. A row left on channel 0 shows an event held for a later batch; an empty
 * channel shows it was sent or dropped.
 */
package com.belletec.eventAnalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.belletec.eventAnalyzer.db.EventDatabase;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The sending paths (immediate, stored, batch), the server's refusals, pausing and housekeeping. */
public class DeliveryTest extends EaTestBase {
    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000), used to age rows.
     */
    private static final long DAY = 86400000L;

    /**
     * A failed query counts as not matching, so await keeps polling instead of throwing.
     */
    private boolean storedCount(int channel, int count) {
        try {
            return stored(channel).length() == count;
        } catch (Exception e) {
            return false;
        }
    }

    private String storedText(int channel) {
        try {
            return stored(channel).toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void unavailableServerStoresThenBatchRoundSends() throws Exception {
        server.setAvailable(false);
        FunnyBridge bridge = init();
        bridge.setReportInterval(1000);
        bridge.reportEvent("retry_me", null);
        // Sent, retried once after 1 s, then stored; every batch round is refused too.
        await(() -> storedText(0).contains("retry_me"));
        // The server counts refused requests, yet keeps none of them.
        assertTrue(server.requestCount() >= 4);
        assertTrue(received("Event", null).isEmpty());
        server.setAvailable(true);
        awaitEvent("retry_me");
        await(() -> storedCount(0, 0));
        // Exactly one copy arrives and the store ends empty, so a successful batch removes the row
        // instead of leaving it to be sent again.
        assertEquals(1, received("Event", "retry_me").size());
    }

    @Test
    public void unprocessableBatchIsDropped() throws Exception {
        FunnyBridge bridge = init();
        awaitEvent("#device_login");
        // Written straight into channel 0 with a message type the server cannot process.
        EventDatabase.getInstance().saveObj("{\"messages\":[{\"type\":\"Bogus\",\"data\":{}}]}", System.currentTimeMillis(), 0);
        bridge.flush();
        // Two requests: the device login and the flushed batch.
        await(() -> server.requestCount() == 2);
        // Unlike with an unavailable server, this refusal removes the row; the server keeps only
        // the login.
        assertEquals(0, stored(0).length());
        assertEquals(1, server.messages().size());
    }

    @Test
    public void badSignatureIsRefusedAndKept() throws Exception {
        FunnyBridge bridge = FunnyBridge.getInstance();
        // The secret differs from the server's, so every request is refused and the device login
        // stays stored.
        bridge.initialize(activity, "key", "not-the-secret", server.endPoint());
        await(() -> storedCount(0, 1));
        assertTrue(stored(0).toString().contains("#device_login"));
        assertTrue(server.messages().isEmpty());
        assertTrue(server.requestCount() >= 1);
    }

    @Test
    public void stalledServerTimesOutAndKeepsTheEvent() throws Exception {
        // Port 0 takes any free loopback port. The backlog of 50 accepts connections that nobody
        // reads, so the client's own timeout must fire within await's 10 seconds for the event to
        // be stored.
        try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) { // accepts, never answers
            FunnyBridge.getInstance().initialize(activity, "key", "secret", "http://127.0.0.1:" + stalled.getLocalPort() + "/");
            await(() -> storedCount(0, 1));
            assertTrue(stored(0).toString().contains("#device_login"));
        }
    }

    @Test
    public void backgroundPausesSendingAndForegroundResumes() throws Exception {
        FunnyBridge bridge = init();
        awaitEvent("#device_login");
        bridge.setSDKSendType(2);
        bridge.setReportInterval(1000);
        // Pausing and stopping the host activity must unregister the network receiver.
        controller.pause().stop();
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
        bridge.reportEvent("in_background", null);
        await(() -> storedCount(0, 1));
        // A fixed wait, since the absence of a send cannot be awaited; the event must still be
        // unsent afterwards.
        Thread.sleep(2500);
        assertTrue(received("Event", "in_background").isEmpty());
        controller.start();
        // Starting the activity registers exactly one receiver again, and the stored event then
        // goes out.
        assertEquals(1, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
        awaitEvent("in_background");
    }

    @Test
    public void eventsCarryTheBroadcastNetworkType() throws Exception {
        FunnyBridge bridge = init();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A wifi transport is attached to the active network. The broadcast is then delivered by
        // idling the main looper, before the receiver's field is checked.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WIFI", bridge.mNetworkReceiver.networkType);
        bridge.reportEvent("on_wifi", null);
        assertEquals("WIFI", awaitEvent("on_wifi").getString("#network"));
    }

    @Test
    public void expiredRowsAreClearedAtInitAndAfterRounds() throws Exception {
        EventDatabase db = EventDatabase.getInstance();
        db.init(activity);
        long now = System.currentTimeMillis();
        // The 16- and 20-day rows are expected to be removed at init, and the one-day row to stay
        // as the only survivor.
        db.saveObj("{\"messages\":[]}", now - 16 * DAY, 0);
        db.saveObj("{\"messages\":[]}", now - 20 * DAY, 1);
        db.saveObj("{\"messages\":[]}", now - DAY, 1);
        FunnyBridge bridge = init();
        assertEquals(1, db.queryEvents("0, 20", 0, true).length());
        // A 30-day row on channel 5, added after init, must be cleared by a later round; the short
        // interval brings that round on quickly.
        db.saveObj("{\"messages\":[]}", now - 30 * DAY, 5);
        bridge.setReportInterval(1000);
        await(() -> storedCount(5, 0));
        assertEquals(1, db.queryEvents("0, 20", 0, true).length());
    }
}
