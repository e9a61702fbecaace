/*
 * Holds constants only; nobody can create an instance.
 */
package com.zaldetra.funnysdk;

/**
 * Shared constants.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * The status reported with sdk_get_account_info.
     */
    public enum GetAccountStatus {
        /**
         * The codes do not follow declaration order; for example FAILED has ordinal 1 but code 0.
         * Use getCode, not ordinal().
         */
        SUCCESS(1),
        FAILED(0),
        CANCEL(2),
        START(3),
        DISABLED(4);

        private final int code;

        GetAccountStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
