package examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.zaldetra.funnysdk.unitywrapper.FunnySdkWrapper;
import com.zaldetra.funnysdk.unitywrapper.listener.FunnySdkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.FunnyGatewayServer;

/**
 * Plays Unity and no more: Unity's activity, the wrapper, a listener, setupSDK and the current
 * token, against the gateway stand-in on 127.0.0.1. Run: mvn -q test -Dtest=UnitySdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnitySdkExample {

    @Test
    public void unityStartsTheLoginSdk() {
        FunnyGatewayServer gateway = FunnyGatewayServer.start();
        System.setProperty("funnysdk.apiServerBaseUri", gateway.baseUri());
        System.setProperty("funnysdk.webPageUrl", gateway.baseUri());
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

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

        wrapper.callMethod("setupSDK");
        shadowOf(getMainLooper()).idle();
        System.out.println("setupSDK called (gateway " + gateway.baseUri() + ")");

        String token = wrapper.callReturn("getCurrentAccessToken", "{\"taskID\":\"1\",\"parameters\":{}}");
        shadowOf(getMainLooper()).idle();
        System.out.println("getCurrentAccessToken returned " + token);
    }
}
