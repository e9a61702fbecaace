/*
 * Turns a JSON string into a task ID plus its parameter map, using one shared Gson instance.
 */
package com.zaldetra.funnysdk.unitywrapper.model

import com.google.gson.Gson

data class NativeModel(
    val taskID: String,
    val parameters: Map<String, Any>
) {


    companion object {
        private var gson: Gson = Gson()

        /**
         * Gson fills fields reflectively, so missing keys stay null despite non-null types, and
         * JSON numbers arrive as Double.
         */
        fun create(json: String): NativeModel {
            return gson.fromJson(json, NativeModel::class.java)
        }
    }
}
