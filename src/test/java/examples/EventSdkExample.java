/*
 * Starts the event SDK through FunnyBridge from a plain activity and points it at a local ingest
 * server built with the same key and secret. It then reports an event, sets a user ID and flushes.
 * The SDK sends on its own threads, so the test polls the server's messages before printing them
 * and checks that the reported event name arrived.
 */
package examples;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belletec.eventAnalyzer.FunnyBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.IngestServer;

/** Plays Unity: it starts the event SDK through FunnyBridge and prints what the ingest stand-in received. */
@RunWith(RobolectricTestRunner.class)
public class EventSdkExample {
    @Test
    public void unityReportsEvents() throws Exception {
        IngestServer ingest = new IngestServer("demo-key", "demo-secret");
        ingest.start();
        try {
            Activity unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
            FunnyBridge bridge = FunnyBridge.getInstance();
            // The key and secret must match those the ingest server was built with.
            bridge.initialize(unityActivity, "demo-key", "demo-secret", ingest.endPoint());
            bridge.reportEvent("level_complete", "{\"level\":1,\"score\":420}");
            bridge.setUserId("player-1");
            bridge.flush();
            // Sending runs on the SDK's own threads.
            for (int i = 0; i < 100 && ingest.messages().size() < 3; i++) {
                Thread.sleep(50);
            }
            System.out.println("Ingest stand-in received " + ingest.messages().size() + " message(s):");
            for (String message : ingest.messages()) {
                System.out.println("  " + message);
            }
            assertTrue(ingest.messages().toString().contains("level_complete"));
        } finally {
            // Stops the server even when the assertion fails.
            ingest.stop();
        }
    }
}
