/*
 * Reports a token-expired login failure to the login manager, then passes the failed response to
 * the UI callback as an error result.
 */
package com.zaldetra.funnysdk.auth.internal

import com.zaldetra.funnysdk.FunnyApiResponse
import com.zaldetra.funnysdk.R
import com.zaldetra.funnysdk.auth.FunnyRequestResult

internal suspend fun recallDeleteResult(
    controller: FunnyAuthenticationController,
    uiCallBack: suspend (FunnyRequestResult) -> Unit,
    funnyResponse: FunnyApiResponse<*>
) {
    FunnyLoginManager.returnErrorLoginResult(controller.outActivity.getString(R.string.funny_token_expired))
    uiCallBack(FunnyRequestResult.error(funnyResponse))
}
