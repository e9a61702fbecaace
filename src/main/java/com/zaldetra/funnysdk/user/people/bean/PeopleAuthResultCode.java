/*
 * Negative result codes for the people-auth flow, read through getCode: CANCEL is -1000 and
 * DISABLED is -1001.
 */
package com.zaldetra.funnysdk.user.people.bean;

public enum PeopleAuthResultCode {
    /**
     * 取消
     */
    CANCEL(-1000),
    DISABLED(-1001);

    private final int code;

    PeopleAuthResultCode(int code) {
        this.code = code;
    }

    /**
     * 返回code
     */
    public final int getCode() {
        return this.code;
    }


}
