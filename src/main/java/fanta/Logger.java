package fanta;

/**
 * The SDK's log under the name the callback activities use.
 */
public final class Logger {
    private Logger() {}

    public static void debug(String message) {
        SdkLog.debug(message);
    }
}
