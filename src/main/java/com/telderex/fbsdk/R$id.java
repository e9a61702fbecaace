/*
 * Holds int constants for the pay dialog's view ids. Each name keeps a fixed value, ten in a row
 * within one block.
 */
package com.telderex.fbsdk;

/**
 * View ids of the pay dialog, pinned in res/values/public.xml.
 */
public final class R$id {
    public static final int dialog_confirm_pay = 0x7f020000;
    public static final int dialog_wallet = 0x7f020001;
    public static final int dialog_wechat = 0x7f020002;
    public static final int dialog_zhifubao = 0x7f020003;
    public static final int product_name = 0x7f020004;
    public static final int recharge_dialog_close = 0x7f020005;
    public static final int recharge_total_amount = 0x7f020006;
    public static final int recharge_wallet_cb = 0x7f020007;
    public static final int recharge_wechat_cb = 0x7f020008;
    public static final int recharge_zhifubao_cb = 0x7f020009;

    /**
     * The private constructor stops anyone from creating an instance.
     */
    private R$id() {}
}
