package com.telderex.fbsdk;

/**
 * Receives every login, logout, share and pay outcome of the SDK.
 */
public interface FbSdkListener {
    void onLoginSuccess(String code);

    void onLoginFailure(String error);

    void onLoginCancel();

    void onLogoutSuccess();

    void onShareSucceed(String path);

    void onShareFailure(String error);

    void onPaySuccess();

    void onPayCancel();

    void onPayFailure(String error);
}
