package com.zaldetra.funnysdk.auth.listener;

import com.zaldetra.funnysdk.FunnyApiError;

/**
 * Adds a callback for when init info cannot be obtained, on top of cancel.
 */
public interface ILoginWebViewInterface extends IBaseWebViewInterface {

    /**
     * init info error callback
     * @param funnyApiError the error returned
     */
    void getInitInfoError(FunnyApiError funnyApiError);
}
