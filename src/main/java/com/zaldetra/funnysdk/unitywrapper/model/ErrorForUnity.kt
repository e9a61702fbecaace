/*
 * Pairs an error code with a message and serialises both with a new Gson.
 */
package com.zaldetra.funnysdk.unitywrapper.model

import com.google.gson.Gson

data class ErrorForUnity(
        val code:Int,
        val message:String,
) {
    fun toJson():String{
        return Gson().toJson(this)
    }
}
