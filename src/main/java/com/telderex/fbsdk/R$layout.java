package com.telderex.fbsdk;

/**
 * Layout ids, pinned in res/values/public.xml.
 */
public final class R$layout {
    public static final int dialog_pay = 0x7f030000;

    private R$layout() {}
}
