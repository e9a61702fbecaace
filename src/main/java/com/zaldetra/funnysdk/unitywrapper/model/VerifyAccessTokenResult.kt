/*
 * Holds a token check response that Gson maps from the client_id, scope and expire_in keys.
 */
package com.zaldetra.funnysdk.unitywrapper.model

import com.google.gson.annotations.SerializedName

data class VerifyAccessTokenResult(
    @SerializedName("client_id")
    private val channelId: String,
    private val scope: String,
    @SerializedName("expire_in")
    private val expireIn: Long
) {

    fun getChannelId() = channelId

    fun getScope() = scope

    fun getExpireIn() = expireIn


}
