/*
 * Stores a web login URL on the controller, then opens the web dialog for the given result code
 * and limits data.
 */
package com.zaldetra.funnysdk.auth.internal

import com.zaldetra.funnysdk.auth.entity.FunnyVerifyLimitsBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun handleWebLoginUrl(
    controller: FunnyAuthenticationController,
    retCode: Int,
    verifyLimitsBean: FunnyVerifyLimitsBean?,
    webLoginUrl: String
) {
    controller.webLoginUrl = webLoginUrl
    // The dialog is UI work, so it is switched onto the main dispatcher.
    withContext(Dispatchers.Main) {
        controller.callWebDialog(retCode, verifyLimitsBean, webLoginUrl)
    }
}
