package com.zaldetra.funnysdk.bootstrap;

import fanta.up;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public interface IWebDataCallback {

    void complete();

    void nextTime(@NotNull String result);

    void updateSuccess(@NotNull String result);

    void bindCompleted(@NotNull String configString);

    void getWXInfo(@NotNull String configString) throws JSONException;

    void getWebTrackData(@NotNull String configString) throws JSONException;

    void showDatePicker(@NotNull String error) throws JSONException;

    void getTokenCode(@NotNull JSONObject result , @NotNull String methodName);

    void getConfig(@NotNull JSONObject configObject ,@NotNull String methodName);

    void authorize(@NotNull String configString , boolean agreeAll , @NotNull String methodName);

    /**
     * Static defaults that take the callback as their first argument, which none of them use. Each
     * one only passes its arguments with their parameter names to up.e. showDatePicker labels its
     * argument "date". complete, getWebTrackData, getTokenCode and getConfig have no default.
     */
    final class DefaultImpls {
        public static void nextTime(@NotNull IWebDataCallback callback, @NotNull String data) {
            up.e(data, "data");
        }

        public static void updateSuccess(@NotNull IWebDataCallback callback ,@NotNull String data) {
            up.e(data, "data");
        }

        public static void bindCompleted(@NotNull IWebDataCallback callback, @NotNull String data) {
            up.e(data, "data");
        }

        public static void getWXInfo(@NotNull IWebDataCallback callback, @NotNull String data) {
            up.e(data, "data");
        }

        public static void showDatePicker(@NotNull IWebDataCallback callback, @NotNull String date) {
            up.e(date, "date");
        }

        public static void authorize(@NotNull IWebDataCallback callback, @NotNull String type, boolean agreeAll, @NotNull String methodName) {
            up.e(type, "type");
            up.e(methodName, "methodName");
        }
    }
}
