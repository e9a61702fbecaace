package com.zaldetra.funnysdk.auth.internal

import com.zaldetra.funnysdk.auth.FunnyRequestResult

class ValidateProfileError(private val e:Exception) {
    fun run(): FunnyRequestResult {
        // Throws NullPointerException when the wrapped exception has no message.
        return FunnyRequestResult.internalError(e.message!!)
    }
}
