/*
 * Starts login by fetching login methods; the success callback stores the web login URL, then runs
 * the limit check.
 */
package com.zaldetra.funnysdk.auth.internal

internal suspend fun callFunnyLoginFlow(controller: FunnyAuthenticationController) {
    controller.getLoginMethods(
        { webLoginUrl: String ->
            controller.webLoginUrl = webLoginUrl
            controller.verifyLimit(null, null, controller.funnyChannelNum, null)
        },
        null
    )
}
