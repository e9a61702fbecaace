package com.zaldetra.funnysdk.unitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.zaldetra.funnysdk.CoreTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.FunnyGatewayServer;

/** Unity's start: setupSDK through the wrapper, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FunnySdkWrapperSetupTest {

    @Test
    public void setupSdkBuildsTheClientAndAsksForDataCollection() throws Exception {
        CoreTestSupport.ingest();
        FunnyGatewayServer gateway = FunnyGatewayServer.start();
        System.setProperty("funnysdk.apiServerBaseUri", gateway.baseUri());
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        FunnySdkWrapper wrapper = new FunnySdkWrapper();

        wrapper.callMethod("setupSDK");

        // The SDK initialises once per JVM (FunnyApi.isInit): the first setupSDK made this request.
        FunnyGatewayServer.Request request = null;
        for (int i = 0; i < 100 && request == null; i++) {
            for (FunnyGatewayServer.Request r : gateway.requests()) {
                if (r.path.equals("v1/app/data_collection")) request = r;
            }
            if (request == null) Thread.sleep(50);
        }
        assertTrue("no data_collection request", request != null);
        assertEquals("GET", request.method);
        assertEquals("1000001", request.query.get("app_id"));

        // The client exists: with nothing cached it answers "access token is null" instead of failing.
        JSONObject answer = new JSONObject(wrapper.callReturn("getCurrentAccessToken", "{\"taskID\":\"1\",\"parameters\":{}}"));
        assertEquals(false, answer.getBoolean("success"));
        assertEquals("access token is null", new JSONObject(answer.getString("jsonValue")).getString("message"));
    }
}
