/*
 * Contract that FunnyBootstrap delegates to: register the component once, then initialize the
 * database and report events.
 */
package com.zaldetra.funnysdk.bootstrap;

import android.app.Activity;

public interface IFunnyBootstrap {

    void registerComponent(Activity activity);

    void initFunnyDB(Activity activity, boolean enableRecommendedFeatures);

    void reportEvent(String eventId, String eventName, int eventType);

}
