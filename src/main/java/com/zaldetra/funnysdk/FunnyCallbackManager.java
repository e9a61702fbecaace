package com.zaldetra.funnysdk;

import com.zaldetra.funnysdk.auth.listener.OnFunnyLoginListener;
import com.zaldetra.funnysdk.user.center.listener.OnFunnyUserCenterListener;

import java.util.UUID;

/**
 * Holds one host listener under a random key: a login listener under loginKey, or a user-center
 * listener under userCenterKey. The other key is "".
 */
public class FunnyCallbackManager {
    public String loginKey = "";
    public String userCenterKey = "";
    public OnFunnyLoginListener onFunnyLoginListener;
    public OnFunnyUserCenterListener onFunnyUserCenterListener;

    public FunnyCallbackManager(OnFunnyLoginListener onFunnyLoginListener) {
        this.onFunnyLoginListener = onFunnyLoginListener;
        this.loginKey = UUID.randomUUID().toString();
    }

    public FunnyCallbackManager(OnFunnyUserCenterListener onFunnyUserCenterListener) {
        this.onFunnyUserCenterListener = onFunnyUserCenterListener;
        this.userCenterKey = UUID.randomUUID().toString();
    }
}
