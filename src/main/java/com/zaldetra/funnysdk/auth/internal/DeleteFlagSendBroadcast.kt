/*
 * Opens the post-login tips page in a web dialog, with a query string built from
 * verification-limit data, and reports the page open for tracking.
 */
package com.zaldetra.funnysdk.auth.internal

import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig
import com.zaldetra.funnysdk.auth.entity.FunnyVerifyLimitsBean
import com.zaldetra.funnysdk.bootstrap.TrackDataManager

internal fun deleteFlagSendBroadcast(
    controller: FunnyAuthenticationController,
    verifyLimitsBean: FunnyVerifyLimitsBean?
) {
    FunnyWebLoginDialog().show(
        FunnyDefaultEnvConfig.getWebPageUrl() + FunnyDefaultEnvConfig.getTipsAfterLoginPath() + "?" +
                "account=" + verifyLimitsBean!!.account + "&" +
                "deadline=" + verifyLimitsBean.deadline + "&" +
                "token_code=" + verifyLimitsBean.tokenCode + "&" +
                "pass_id=" + verifyLimitsBean.passId,
        controller.webLoginUrl,
        controller.iLoginWebViewInterface
    ) {
        // The trailing callback finishes the authentication activity, if one is attached.
        controller.authenticationActivity?.finishAuthActivity()
    }
    TrackDataManager.reportPageOpen(406)
}
