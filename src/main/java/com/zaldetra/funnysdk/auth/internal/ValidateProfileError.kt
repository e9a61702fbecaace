package com.zaldetra.funnysdk.auth.internal

import com.zaldetra.funnysdk.auth.FunnyRequestResult

class ValidateProfileError(private val e:Exception) {
    fun run(): FunnyRequestResult {
        // An exception without a message is named by its class.
        return FunnyRequestResult.internalError(e.message ?: e.toString())
    }
}
