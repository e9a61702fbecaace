/*
 * Holds the three fields of an order answer. Nothing here assigns them, so a new instance returns
 * code 0 and null strings.
 */
package com.telderex.fbsdk.reception;

/**
 * Answer of order/app/pay: {"code":0,"message":"…","orderInfo":"…"}.
 */
public class OrderInfoReception {
    private int code;
    private String message;
    private String orderInfo;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
