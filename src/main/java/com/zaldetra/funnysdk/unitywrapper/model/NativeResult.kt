/*
 * Carries a success flag and a JSON payload, written out either through Gson or by hand.
 */
package com.zaldetra.funnysdk.unitywrapper.model

import com.google.gson.Gson

data class NativeResult(
    private val success: Boolean,
    private val jsonValue: String,
) {

    fun getSuccess() = success

    fun getJsonValue() = jsonValue

    fun toJson(): String = Gson().toJson(this)

    /**
     * Unlike toJson, which quotes jsonValue as a string, this embeds it raw; jsonValue {} gives
     * "jsonValue":{}.
     */
    override fun toString(): String {
        return "{\"success\":$success, \"jsonValue\":$jsonValue}"
    }
}
