package com.zaldetra.funnysdk.auth.internal;

public final class FunnyAuthenticationControllerKt {
    private static final int LOGIN_WAY_NORMAL = 0;
    private static final int LOGIN_WAY_QUICK = 1;
}
