/*
 * Callback set that receives string or JSON payloads. Implementers must supply complete,
 * getWebTrackData, getTokenCode and getConfig, while the other methods do nothing by default. The
 * two JSONObject callbacks also receive a method name string alongside the data.
 */
package com.zaldetra.funnysdk.bootstrap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public interface IWebDataCallback {

    void complete();

    default void nextTime(@NotNull String data) { }

    default void updateSuccess(@NotNull String data) { }

    default void bindCompleted(@NotNull String data) { }

    default void getWXInfo(@NotNull String data) throws JSONException { }

    void getWebTrackData(@NotNull String configString) throws JSONException;

    default void showDatePicker(@NotNull String date) throws JSONException { }

    void getTokenCode(@NotNull JSONObject result , @NotNull String methodName);

    void getConfig(@NotNull JSONObject configObject ,@NotNull String methodName);

    default void authorize(@NotNull String type , boolean agreeAll , @NotNull String methodName) { }
}
