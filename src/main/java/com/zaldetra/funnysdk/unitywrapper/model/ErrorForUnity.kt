package com.zaldetra.funnysdk.unitywrapper.model

import fanta.kg

data class ErrorForUnity(
        val code:Int,
        val message:String,
) {
    /**
     * sendErrorForUnityData embeds this string inside a NativeResult.
     */
    fun toJson():String{
        val gson = kg()
        return gson.r(this)
    }
}
