package com.zaldetra.funnysdk.message;

/**
 * Anything with a readable name; without one of its own the name is the fixed text "Stringable".
 */
public interface Stringable {
    default String name() {
        return "Stringable";
    }
}
