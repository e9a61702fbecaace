/*
 * A thin wrapper over one private preferences file opened on the application context, so it stays
 * usable after an activity is gone.
 */
package com.belletec.eventAnalyzer.f;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences file "eventAnalyzer". get/put and getString/putString are the same
 * operations.
 */
public class PrefsStore {
    private final SharedPreferences preferences;

    public PrefsStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("eventAnalyzer", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    String get(String key, String def) {
        return getString(key, def);
    }

    void put(String key, String value) {
        putString(key, value);
    }
}
