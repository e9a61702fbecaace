/*
 * Receives login results and logout notices from the login flow.
 */
package com.zaldetra.funnysdk.auth.listener;

import com.zaldetra.funnysdk.auth.FunnyRequestResult;

public interface OnFunnyLoginListener {
    public void onFunnyLoginResult(FunnyRequestResult result);
    public void onFunnyLogout();
}
