/*
 * Shared stateless callback that passes each WebView script result to the debug log, prefixed with
 * valueCallback=.
 */
package com.zaldetra.funnysdk.utils;

import android.webkit.ValueCallback;

final class LogValueCallback implements ValueCallback<String> {
    public static final LogValueCallback INSTANCE = new LogValueCallback();

    public final void onReceiveValue(String value) {
        FunnyLogKt.logDebug("valueCallback=" + value);
    }
}
