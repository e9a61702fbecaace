package com.zaldetra.funnysdk.message;

/**
 * Anything with a readable name; StringableDefaults supplies the fallback.
 */
public interface Stringable {
    String name();
}
