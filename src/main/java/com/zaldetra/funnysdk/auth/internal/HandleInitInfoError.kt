/*
 * Handles a failed init-info request by passing its error data to the web view listener, showing
 * an error message and closing the authentication activity.
 */
package com.zaldetra.funnysdk.auth.internal

import com.zaldetra.funnysdk.FunnyApiResponse
import com.zaldetra.funnysdk.R

internal fun handleInitInfoError(
    controller: FunnyAuthenticationController,
    initInfoResponse: FunnyApiResponse<*>
) {
    controller.iLoginWebViewInterface?.getInitInfoError(initInfoResponse.errorData)
    controller.showErrorMessage(controller.outActivity.getString(R.string.funny_get_init_error))
    controller.authenticationActivity?.finishAuthActivity()
}
