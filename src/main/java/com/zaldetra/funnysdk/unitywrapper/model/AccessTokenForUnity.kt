/*
 * Flattens a FunnyRequestResult into the access token, expiry and ID token that Unity reads, under
 * snake_case JSON names.
 */
package com.zaldetra.funnysdk.unitywrapper.model

import com.zaldetra.funnysdk.auth.FunnyRequestResult

import com.google.gson.annotations.SerializedName
import com.google.gson.Gson

data class AccessTokenForUnity(
    @SerializedName("access_token")
    val accessToken:String,
    @SerializedName("expires_in")
    val expiresIn:Long,
    @SerializedName("id_token")
    val idToken:String = ""
){
    companion object{
        fun convertFromFunnyLoginResult(loginResult: FunnyRequestResult):AccessTokenForUnity? {
            val idtokenString = loginResult.funnyIdToken?.let { Gson().toJson(it) } ?: ""
            // With no credential access token, null is returned; a missing ID token only leaves
            // idToken empty, and expiresIn takes the millisecond value unchanged.
            val accessToken = loginResult.funnyCredential?.accessToken ?: return null
            return AccessTokenForUnity(accessToken.tokenString,accessToken.expiresInMillis,idtokenString)
        }
    }
}
