/*
 * Stores and reads string values in one app-private SharedPreferences file with a fixed name.
 */
package com.zaldetra.funnysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharePreference {
    private static final String SHARED_PREFERENCE_KEY_NAME = "com.zaldetra.funnysdk.main.info";
    private final SharedPreferences mPreferences;

    public SharePreference(Context context) {
        mPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY_NAME, Context.MODE_PRIVATE);
    }

    /**
     * defValue is returned when the key is absent.
     */
    public String getStrData(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void saveData(String key, String data) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, data);
        // apply updates the in-memory map at once, so getStrData sees the value immediately, while
        // the disk write happens later and reports no failure.
        editor.apply();
    }
}
