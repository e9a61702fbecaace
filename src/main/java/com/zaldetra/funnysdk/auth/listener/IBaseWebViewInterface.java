/*
 * Callback for when the user cancels a login shown in a web view.
 */
package com.zaldetra.funnysdk.auth.listener;

public interface IBaseWebViewInterface {

    /**
     * 登录取消
     */
    void onLoginCancel();
}
