/*
 * Wraps an authentication controller with a random UUID string key, which FunnyApi uses as its
 * auth controller map key.
 */
package com.zaldetra.funnysdk.auth.internal;

import java.util.UUID;

public class FunnyAuthControllerManager {
    public String key;
    public FunnyAuthenticationController funnyAuthenticationController;

    public FunnyAuthControllerManager(FunnyAuthenticationController funnyAuthenticationController) {
        this.key = UUID.randomUUID().toString();
        this.funnyAuthenticationController = funnyAuthenticationController;
    }
}
