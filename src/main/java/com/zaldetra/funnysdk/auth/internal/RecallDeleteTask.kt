package com.zaldetra.funnysdk.auth.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 取消申请删除
 *
 */
class RecallDeleteTask(
    private val controller: FunnyAuthenticationController,
    private val uiCallBack: suspend CoroutineScope.() -> Unit
) {
    suspend fun run() {
        val response = FunnyApi.recallDelete()

        // On failure the error handler runs on the main thread and the limit check is skipped;
        // only a successful recall reaches verifyLimit.
        if (!response.isSuccess) {
            withContext(Dispatchers.Main) {
                RecallDeleteErrorHandler(this@RecallDeleteTask, response).run()
            }
            return
        }

        controller.verifyLimit(null, uiCallBack, controller.funnyChannelNum, null)
    }
}
