/*
 * Holds the platform, birthday and sex taken from a people auth result, built through the from
 * factory.
 */
package com.zaldetra.funnysdk.unitywrapper.model

import com.zaldetra.funnysdk.user.people.bean.PeopleAuthResult

data class PrivacyProfile(
    private val platform: String,
    private val birthday: String,
    private val sex:String
) {

    fun getPlatform() = platform

    fun getBirthday() = birthday

    fun getSex() = sex

    companion object {
        /**
         * A null loginType becomes an empty platform, while birthday and sex are copied from
         * privateInfo as given.
         */
        fun from(peopleAuthResult: PeopleAuthResult): PrivacyProfile {
            return PrivacyProfile(
                peopleAuthResult.loginType ?: "",
                peopleAuthResult.privateInfo.birthday,
                peopleAuthResult.privateInfo.sex
            )
        }
    }

}
