package com.zaldetra.funnysdk;

/**
 * Login channels of the SDK.
 */
public enum FunnyChannel {
    FUNNY,
    GUEST,
    FACEBOOK,
    TWITTER,
    GOOGLEPLAY,
    WECHAT,
    QQ
}
