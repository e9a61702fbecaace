// Stand-in for the WeChat open SDK: command types of requests and responses.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;

    /** Extra keys the stand-in and the test that plays the WeChat app share. */
    public static final String EXTRA_COMMAND = "wx_command_type";
    public static final String EXTRA_APP_ID = "wx_app_id";
    public static final String EXTRA_CALLER = "wx_caller_package";

    private ConstantsAPI() {}
}
