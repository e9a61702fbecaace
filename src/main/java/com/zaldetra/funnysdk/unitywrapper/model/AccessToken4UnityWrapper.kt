package com.zaldetra.funnysdk.unitywrapper.model

import fanta.kg

data class AccessToken4UnityWrapper(val accessToken: AccessTokenForUnity) {
    /**
     * Builds a new kg for every call.
     */
    fun toAccessTokenWrapperJson(): String {
        val gson = kg()
        return gson.r(this)
    }
}
