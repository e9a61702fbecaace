package com.belletec.eventAnalyzer;

import android.app.Activity;

import java.util.HashMap;

/**
 * The face the login SDK loads by name (FunnyComponentManager): it passes both calls on to
 * FunnyBridge under the channel it is given.
 */
public class FunnyBridgeService {

    public FunnyBridgeService() {
    }

    /**
     * enableRecommendedFeatures is accepted for the caller's signature; nothing here uses it.
     */
    public void initFunnyDB(Activity activity, HashMap<String, String> metadata, int channel, boolean enableRecommendedFeatures) {
        FunnyBridge.getInstance().initialize(activity, metadata, channel);
    }

    public void reportEvent(String eventName, String customPropertiesJson, int channel) {
        FunnyBridge.getInstance().reportEvent(eventName, customPropertiesJson, channel);
    }
}
