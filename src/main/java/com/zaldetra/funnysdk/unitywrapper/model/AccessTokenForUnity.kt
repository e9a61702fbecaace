package com.zaldetra.funnysdk.unitywrapper.model

import com.zaldetra.funnysdk.auth.FunnyRequestResult

import fanta.dh
import fanta.kg

data class AccessTokenForUnity(
    @dh("access_token")
    val accessToken:String,
    @dh("expires_in")
    val expiresIn:Long,
    @dh("id_token")
    val idToken:String = ""
){
    companion object{
        fun convertFromFunnyLoginResult(loginResult: FunnyRequestResult):AccessTokenForUnity? {
            // A missing id token becomes "" instead of null.
            val idtokenString = loginResult.funnyIdToken?.let { kg().r(it) } ?: ""
            // Without a credential, no token is built and null is returned.
            val accessToken = loginResult.funnyCredential?.accessToken ?: return null
            // expiresIn is filled from expiresInMillis, so it holds milliseconds.
            return AccessTokenForUnity(accessToken.tokenString,accessToken.expiresInMillis,idtokenString)
        }
    }
}
