/*
 * Copies a FunnyProfile into a flat record of non-null strings whose property names use
 * snake_case.
 */
package com.zaldetra.funnysdk.unitywrapper.model

import com.zaldetra.funnysdk.FunnyProfile

data class FunnyUserProfile(
    val user_id: String,
    val display_name: String,
    val picture_url: String,
    val status_message: String,
    val amr: String,
    val account: String,
    val platform: String,
)
{
    companion object {
        /**
         * Each nullable field, including openId, falls back to an empty string, and pictureUrl is
         * turned into text; displayName is copied as is.
         */
        fun convertFunnyProfile(profile: FunnyProfile):FunnyUserProfile {
            return FunnyUserProfile(
                profile.openId ?: "",
                profile.displayName,
                profile.pictureUrl?.toString() ?: "",
                profile.statusMessage ?: "",
                profile.amr ?: "",
                profile.account ?: "",
                profile.platform ?: ""
            )
        }
    }
}
