package com.zaldetra.funnysdk.utils;

import java.security.SecureRandom;

/**
 * String helpers (the Kotlin extensions are in StringUtils.kt, facade StringUtilsKt).
 */
public final class StringUtils {
    private static final String ALPHA_NUMERIC =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private StringUtils() {
    }

    /**
     * A random string of length characters from [A-Za-z0-9].
     */
    public static String createRandomAlphaNumeric(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHA_NUMERIC.charAt(RANDOM.nextInt(ALPHA_NUMERIC.length())));
        }
        return sb.toString();
    }
}
