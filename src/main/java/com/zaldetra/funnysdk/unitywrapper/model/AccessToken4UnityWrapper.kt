package com.zaldetra.funnysdk.unitywrapper.model

import com.google.gson.Gson

data class AccessToken4UnityWrapper(val accessToken: AccessTokenForUnity) {
    /**
     * Builds a new Gson for every call.
     */
    fun toAccessTokenWrapperJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
