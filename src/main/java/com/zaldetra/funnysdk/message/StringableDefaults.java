package com.zaldetra.funnysdk.message;

public final class StringableDefaults {
    /**
     * Default body for Stringable.name with the instance passed in. The instance is ignored and
     * the result is always the fixed text.
     */
    public static String name(Stringable $this) {
        return "Stringable";
    }
}
