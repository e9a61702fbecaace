/*
 * Data holder for one people-auth outcome; isSuccess defaults to true.
 */
package com.zaldetra.funnysdk.user.people.bean

data class PeopleAuthResult(
    var loginType: String?,
    var privateInfo: PrivateInfo,
    var isSuccess: Boolean = true,
    var code: Int,
    var msg: String,
)
