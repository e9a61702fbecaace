/*
 * Static entry point that forwards to one shared FunnyBootstrapImpl: registering first loads the
 * bridge component and then initializes it, and each reported event is sent with event type 1.
 */
package com.zaldetra.funnysdk.bootstrap;

import android.app.Activity;

public class FunnyBootstrap {
    private static IFunnyBootstrap bootStrapImpl = new FunnyBootstrapImpl();

    public static void registerComponent(Activity activity, boolean enableRecommendedFeatures) {
        bootStrapImpl.registerComponent(activity);
        bootStrapImpl.initFunnyDB(activity, enableRecommendedFeatures);
    }

    public static void reportEvent(String eventId, String eventName) {
        bootStrapImpl.reportEvent(eventId, eventName, 1);
    }
}
