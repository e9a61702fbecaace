/*
 * Calls a named JavaScript function in a WebView with a quoted string argument and a JSON object
 * argument, and logs the script's result.
 */
package com.zaldetra.funnysdk.utils;

import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class JsUtilsKt {
    public static final void invokeWebJsMethod(JSONObject jsonObject, String methodName, String params, WebView webView) {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        Intrinsics.checkNotNullParameter(methodName, "methodName");
        Intrinsics.checkNotNullParameter(params, "params");
        // For example, methodName cb, params hi and the object {"a":1} produce
        // javascript:cb("hi",{"a":1}); a null WebView skips the call.
        if (webView != null) {
            // params is passed as an escaped JS string literal
            webView.evaluateJavascript("javascript:" + methodName + "(" + JSONObject.quote(params) + "," + jsonObject + ")", LogValueCallback.INSTANCE);
        }
    }
}
