/*
 * Returns the object unless it is null, otherwise the default, which may itself be null.
 */
package com.zaldetra.funnysdk.utils;

public final class ObjectUtils {
    public static <T> T defaultIfNull(T object, T defaultValue) {
        if (object == null) {
            return defaultValue;
        } else {
            return object;
        }
    }
}
