/*
 * Callbacks for user-center events: open, close, bind, and switching to a new or another account,
 * where bind and switch-other carry a FunnyRequestResult.
 */
package com.zaldetra.funnysdk.user.center.listener;

import com.zaldetra.funnysdk.auth.FunnyRequestResult;

public interface OnFunnyUserCenterListener {

    void onBindResult(FunnyRequestResult loginResult);

    void onSwitchNewAccount();

    void onSwitchOtherAccount(FunnyRequestResult loginResult);

    void onUserCenterClose();

    void onUserCenterOpen();


}
