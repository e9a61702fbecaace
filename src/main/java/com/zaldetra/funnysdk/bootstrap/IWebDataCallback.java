package com.zaldetra.funnysdk.bootstrap;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public interface IWebDataCallback {

    void complete();

    default void nextTime(@NotNull String result) { DefaultImpls.nextTime(this, result); }

    default void updateSuccess(@NotNull String result) { DefaultImpls.updateSuccess(this, result); }

    default void bindCompleted(@NotNull String configString) { DefaultImpls.bindCompleted(this, configString); }

    default void getWXInfo(@NotNull String configString) throws JSONException { DefaultImpls.getWXInfo(this, configString); }

    void getWebTrackData(@NotNull String configString) throws JSONException;

    default void showDatePicker(@NotNull String error) throws JSONException { DefaultImpls.showDatePicker(this, error); }

    void getTokenCode(@NotNull JSONObject result , @NotNull String methodName);

    void getConfig(@NotNull JSONObject configObject ,@NotNull String methodName);

    default void authorize(@NotNull String configString , boolean agreeAll , @NotNull String methodName) { DefaultImpls.authorize(this, configString, agreeAll, methodName); }

    /**
     * Static defaults that take the callback as their first argument, which none of them use. Each
     * one only passes its arguments with their parameter names to Intrinsics.checkNotNullParameter. showDatePicker labels its
     * argument "date". complete, getWebTrackData, getTokenCode and getConfig have no default.
     */
    final class DefaultImpls {
        public static void nextTime(@NotNull IWebDataCallback callback, @NotNull String data) {
            Intrinsics.checkNotNullParameter(data, "data");
        }

        public static void updateSuccess(@NotNull IWebDataCallback callback ,@NotNull String data) {
            Intrinsics.checkNotNullParameter(data, "data");
        }

        public static void bindCompleted(@NotNull IWebDataCallback callback, @NotNull String data) {
            Intrinsics.checkNotNullParameter(data, "data");
        }

        public static void getWXInfo(@NotNull IWebDataCallback callback, @NotNull String data) {
            Intrinsics.checkNotNullParameter(data, "data");
        }

        public static void showDatePicker(@NotNull IWebDataCallback callback, @NotNull String date) {
            Intrinsics.checkNotNullParameter(date, "date");
        }

        public static void authorize(@NotNull IWebDataCallback callback, @NotNull String type, boolean agreeAll, @NotNull String methodName) {
            Intrinsics.checkNotNullParameter(type, "type");
            Intrinsics.checkNotNullParameter(methodName, "methodName");
        }
    }
}
