package com.zaldetra.funnysdk.unitywrapper.model

import com.google.gson.Gson

data class AccessTokenForUnityWrapper(val accessToken: AccessTokenForUnity) {
    /**
     * Builds a new Gson for every call.
     */
    fun toAccessTokenWrapperJson(): String {
        return Gson().toJson(this)
    }
}
