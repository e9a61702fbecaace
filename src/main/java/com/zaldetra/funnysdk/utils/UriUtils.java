package com.zaldetra.funnysdk.utils;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds request URIs and parameter maps.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * Appends each path as encoded path segments (a path may hold '/'), so
     * buildUri("http://h/", "v1/native", "token") is "http://h/v1/native/token".
     */
    public static Uri buildUri(Uri baseUri, String... paths) {
        Uri.Builder builder = baseUri.buildUpon();
        if (paths != null) {
            for (String path : paths) {
                builder.appendEncodedPath(path);
            }
        }
        return builder.build();
    }

    public static Uri buildUri(String baseUri, String... paths) {
        return buildUri(Uri.parse(baseUri), paths);
    }

    /**
     * Key/value pairs in order; a pair whose value is null is left out.
     */
    public static Map<String, String> buildParams(String... keyValues) {
        checkPairs(keyValues);
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return params;
    }

    /**
     * Same as buildParams with object values (for JSON bodies).
     */
    public static Map<String, Object> buildParamsForObj(Object... keyValues) {
        checkPairs(keyValues);
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
        }
        return params;
    }

    private static void checkPairs(Object[] keyValues) {
        if (keyValues == null || keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("keys and values must come in pairs");
        }
    }
}
