package com.telderex.fbsdk;

/**
 * Style ids, pinned in res/values/public.xml.
 */
public final class R$style {
    public static final int recharge_pay_dialog = 0x7f040000;

    private R$style() {}
}
