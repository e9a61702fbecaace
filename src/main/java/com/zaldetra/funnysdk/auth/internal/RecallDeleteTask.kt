/*
 * Cancels a pending deletion request through FunnyApi.recallDelete. On failure it hands the
 * response to RecallDeleteErrorHandler on the main thread and stops; otherwise it goes on to
 * controller.verifyLimit with uiCallBack and the controller's channel number.
 */
package com.zaldetra.funnysdk.auth.internal

import com.zaldetra.funnysdk.auth.FunnyRequestResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 取消申请删除
 *
 */
internal class RecallDeleteTask(
    internal val controller: FunnyAuthenticationController,
    internal val uiCallBack: suspend (FunnyRequestResult) -> Unit
) {
    suspend fun run() {
        val response = FunnyApi.recallDelete()

        if (!response.isSuccess) {
            withContext(Dispatchers.Main) {
                RecallDeleteErrorHandler(this@RecallDeleteTask, response).run()
            }
            return
        }

        controller.verifyLimit(null, uiCallBack, controller.funnyChannelNum, null)
    }
}
