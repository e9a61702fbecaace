/*
 * Plays the Unity side of FunnySdkWrapper. It points the SDK's gateway, web page and analytics
 * endpoints at local servers through system properties, sets UnityPlayer.currentActivity and
 * registers a listener. It then calls each wrapper method once with a JSON payload holding taskID
 * and parameters. Asynchronous methods answer through the callback with their task ID, and settle
 * pumps the main looper between calls so background work can reply. Nothing is asserted: the test
 * prints what came back and the event names the ingest server received.
 */
package examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.zaldetra.funnysdk.unitywrapper.FunnySdkWrapper;
import com.zaldetra.funnysdk.unitywrapper.listener.FunnySdkCallback;
import com.zaldetra.funnysdk.unitywrapper.listener.FunnySdkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import standin.FunnyGatewayServer;
import standin.IngestServer;

/**
 * Plays Unity and no more: Unity's activity, the wrapper, a listener, and each method name once
 * against the gateway stand-in on 127.0.0.1, printing what comes back and the events that reached
 * the ingest stand-in.
 * Run: mvn -q test -Dtest=UnitySdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnitySdkExample {

    /** Lets the SDK's background work answer (up to two seconds). */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idling the main looper and sleeping 100 ms, so callbacks posted by
        // workers get to run within those two seconds.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void unityCallsEachMethodOnce() throws Exception {
        FunnyGatewayServer gateway = FunnyGatewayServer.start();
        // The API base URI and the web page URL both point at the same local gateway, and both are
        // set before setupSDK runs.
        System.setProperty("funnysdk.apiServerBaseUri", gateway.baseUri());
        System.setProperty("funnysdk.webPageUrl", gateway.baseUri());
        // The login SDK's analytics bridge signs with these keys.
        IngestServer ingest = new IngestServer("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        ingest.start();
        System.setProperty("eventAnalyzer.endPoint", ingest.endPoint());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any wrapper call, as Unity does for its own activity.
        UnityPlayer.currentActivity = activity;

        FunnySdkWrapper wrapper = new FunnySdkWrapper();
        wrapper.registerListener(new FunnySdkListener() {
            @Override
            public void Post(String event) {
                System.out.println("Unity got event " + event);
            }

            @Override
            public void Post(String event, String data) {
                System.out.println("Unity got event " + event + ": " + data);
            }
        });
        // Answers arrive with the taskID from the payload, which lets each answer be matched to
        // its call.
        FunnySdkCallback callback = (taskId, json) -> System.out.println("Unity got answer " + taskId + ": " + json);

        // setupSDK takes no payload, and settle gives its background setup time to finish.
        wrapper.callMethod("setupSDK");
        settle();
        System.out.println("setupSDK called (gateway " + gateway.baseUri() + ")");

        wrapper.callMethod("showToast", "{\"taskID\":\"1\",\"parameters\":{\"message\":\"hello\",\"time\":1500}}");
        System.out.println("showToast shown");
        System.out.println("getCurrentAccessToken returned "
                + wrapper.callReturn("getCurrentAccessToken", "{\"taskID\":\"2\",\"parameters\":{}}"));

        wrapper.callMethod("login", "{\"taskID\":\"3\",\"parameters\":{}}", callback);
        // login opens a screen instead of answering at once, so the started intent is read
        // straight from the activity.
        Intent loginScreen = shadowOf(activity).getNextStartedActivity();
        System.out.println("login started " + loginScreen.getComponent().getClassName());

        wrapper.callMethod("getProfile", "{\"taskID\":\"4\",\"parameters\":{}}", callback);
        settle();
        wrapper.callMethod("privacyProfile", "{\"taskID\":\"5\",\"parameters\":{}}", callback);
        settle();
        wrapper.callMethod("openUserCenter", "{\"taskID\":\"6\",\"parameters\":{}}", callback);
        settle();
        System.out.println("openUserCenter called");
        wrapper.callMethod("showAlert", "{\"taskID\":\"7\",\"parameters\":{\"title\":\"Notice\",\"content\":\"hello\"}}");
        System.out.println("showAlert shown");
        wrapper.callMethod("logout", "{\"taskID\":\"8\",\"parameters\":{}}", callback);
        settle();
        // An unknown method name returns a value instead of throwing, and the print shows it in
        // quotes.
        System.out.println("unknownMethod returned \"" + wrapper.callReturn("unknownMethod") + "\"");

        StringBuilder names = new StringBuilder();
        for (String message : ingest.messages()) {
            // Each ingest message is JSON whose data object carries the event name under #event.
            // optString gives an empty name when it is missing.
            names.append(' ').append(new JSONObject(message).getJSONObject("data").optString("#event"));
        }
        System.out.println("Ingest stand-in received " + ingest.messages().size() + " event(s):" + names);
        ingest.stop();
    }
}
