package com.zaldetra.funnysdk.auth.internal

import com.zaldetra.funnysdk.FunnyApiResponse

/**
 * Answers a failed recall request: the listeners get a token-expired error and the task's
 * callback the failed response.
 */
internal class RecallDeleteErrorHandler(private val task: RecallDeleteTask, private val response: FunnyApiResponse<*>) {
    suspend fun run() {
        recallDeleteResult(task.controller, task.uiCallBack, response)
    }
}
