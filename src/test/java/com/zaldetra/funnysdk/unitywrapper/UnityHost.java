package com.zaldetra.funnysdk.unitywrapper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.zaldetra.funnysdk.CoreTestSupport;
import com.zaldetra.funnysdk.auth.internal.FunnyApi;
import com.zaldetra.funnysdk.auth.internal.FunnyAuthenticationActivity;
import com.zaldetra.funnysdk.bootstrap.FunnyBootstrap;
import com.zaldetra.funnysdk.bootstrap.FunnyBootstrapImpl;
import com.zaldetra.funnysdk.unitywrapper.listener.FunnySdkCallback;
import com.zaldetra.funnysdk.unitywrapper.listener.FunnySdkListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.FunnyGatewayServer;
import standin.IngestServer;

/**
 * Plays Unity for the tests: its activity, the wrapper with a listener and a callback that keep
 * what they get, and setupSDK against the gateway stand-in. Also plays the login page's part of a
 * login (a code for a PKCE challenge) so that the SDK holds a token.
 */
public final class UnityHost implements FunnySdkListener, FunnySdkCallback {
    public final FunnyGatewayServer gateway = FunnyGatewayServer.start();
    /** Where the login SDK's tracking goes (through the event SDK), one per process. */
    public static final IngestServer ingest = CoreTestSupport.ingest();
    public final Activity activity;
    public final FunnySdkWrapper wrapper = new FunnySdkWrapper();
    /** "event" or "event data". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** "taskID json". */
    public final List<String> answers = new CopyOnWriteArrayList<>();

    public UnityHost() {
        System.setProperty("funnysdk.apiServerBaseUri", gateway.baseUri());
        System.setProperty("funnysdk.webPageUrl", gateway.baseUri());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The SDK initialises once per process; each test is a new process for it (its own activity and storage).
        FunnyApi.setInit(false);
        try {
            Field bootstrap = FunnyBootstrap.class.getDeclaredField("bootStrapImpl");
            bootstrap.setAccessible(true);
            bootstrap.set(null, new FunnyBootstrapImpl());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        wrapper.registerListener(this);
        wrapper.callMethod("setupSDK");
    }

    @Override
    public void Post(String event) {
        events.add(event);
    }

    @Override
    public void Post(String event, String data) {
        events.add(event + " " + data);
    }

    @Override
    public void OnComplete(String taskId, String json) {
        answers.add(taskId + " " + json);
    }

    /** Unity's parameter string. */
    public static String param(String taskId, String parameters) {
        return "{\"taskID\":\"" + taskId + "\",\"parameters\":" + parameters + "}";
    }

    /** The account logs in on the login page and the SDK exchanges the code: the SDK caches its token. */
    public String login(FunnyGatewayServer.Account account) {
        return CoreTestSupport.login(gateway, account, "native", null).getResponseData().getAccessToken().getAccessToken();
    }

    /** Unity's login: the SDK starts its login activity and the host runs it. */
    public void startLogin(String taskId) {
        wrapper.callMethod("login", param(taskId, "{}"), this);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FunnyAuthenticationActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(FunnyAuthenticationActivity.class, started).setup();
    }

    /** Runs the main looper until the condition holds (IO work runs meanwhile). */
    public static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits for the answer to the task and returns its {"success","jsonValue"} object. */
    public JSONObject answer(String taskId) {
        await("answer " + taskId, () -> answers.stream().anyMatch(a -> a.startsWith(taskId + " ")));
        String answer = answers.stream().filter(a -> a.startsWith(taskId + " ")).findFirst().get();
        try {
            return new JSONObject(answer.substring(taskId.length() + 1));
        } catch (JSONException e) {
            throw new AssertionError(answer, e);
        }
    }

    public void awaitEvent(String event) {
        await(event, () -> events.stream().anyMatch(e -> e.equals(event) || e.startsWith(event + " ")));
    }

    /** The data of the first event of that name. */
    public JSONObject eventData(String event) {
        awaitEvent(event);
        String found = events.stream().filter(e -> e.startsWith(event + " ")).findFirst().get();
        try {
            return new JSONObject(found.substring(event.length() + 1));
        } catch (JSONException e) {
            throw new AssertionError(found, e);
        }
    }
}
