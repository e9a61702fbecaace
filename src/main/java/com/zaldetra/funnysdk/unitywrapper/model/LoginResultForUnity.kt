package com.zaldetra.funnysdk.unitywrapper.model

import com.google.gson.annotations.SerializedName
import com.zaldetra.funnysdk.auth.FunnyRequestResult

/**
 * The login answer Unity gets: the token of AccessTokenForUnity and the profile fields of
 * FunnyUserProfile under one object.
 */
data class LoginResultForUnity(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_in")
    val expiresIn: Long,
    @SerializedName("id_token")
    val idToken: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("display_name")
    val displayName: String,
    @SerializedName("picture_url")
    val pictureUrl: String,
    @SerializedName("status_message")
    val statusMessage: String,
    @SerializedName("amr")
    val amr: String,
    @SerializedName("account")
    val account: String,
    @SerializedName("platform")
    val platform: String,
) {
    companion object {
        /**
         * Without a credential the token fields are "", 0 and ""; without a profile each profile
         * field is "".
         */
        fun convertFunnyResult(result: FunnyRequestResult): LoginResultForUnity {
            val token = AccessTokenForUnity.convertFromFunnyLoginResult(result)
            val profile = result.funnyProfile?.let(FunnyUserProfile::convertFunnyProfile)
            return LoginResultForUnity(
                token?.accessToken ?: "",
                token?.expiresIn ?: 0,
                token?.idToken ?: "",
                profile?.user_id ?: "",
                profile?.display_name ?: "",
                profile?.picture_url ?: "",
                profile?.status_message ?: "",
                profile?.amr ?: "",
                profile?.account ?: "",
                profile?.platform ?: "",
            )
        }
    }
}
