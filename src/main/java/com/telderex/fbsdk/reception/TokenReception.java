/*
 * Holds code, message and token. No setter or constructor assigns them, so a new instance returns
 * 0 and nulls.
 */
package com.telderex.fbsdk.reception;

/**
 * Answer of account/user/login: {"code":0,"message":"…","token":"…"}.
 */
public class TokenReception {
    private int code;
    private String message;
    private String token;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }
}
