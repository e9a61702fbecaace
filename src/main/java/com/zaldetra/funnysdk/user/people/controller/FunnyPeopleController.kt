/*
 * Fetches the user profile, passes sex and birthday (or the error code and message) to
 * FunnyPeopleApi, reports the fetch status to TrackDataManager, then runs the dismiss callback on
 * the main thread.
 */
package com.zaldetra.funnysdk.user.people.controller

import com.zaldetra.funnysdk.Constants
import com.zaldetra.funnysdk.auth.internal.FunnyApi
import com.zaldetra.funnysdk.bootstrap.TrackDataManager
import com.zaldetra.funnysdk.user.people.FunnyPeopleApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FunnyPeopleController {

    suspend fun updateProfile(dismissCallBack: () -> Unit) {
        // Retrieve user information
        val result = FunnyApi.getProfile()

        if (result.isSuccess) {
            // With no privateInfo, no result or report is sent.
            val privateInfo = result.responseData.privateInfo
            if (privateInfo != null) {
                val sex = privateInfo.sex
                val birthday = privateInfo.birthday
                FunnyPeopleApi.onPeopleAuthResult(sex, birthday)
                TrackDataManager.reportGetAccountInfo(Constants.GetAccountStatus.SUCCESS.code)
            }
        } else {
            // On failure both profile values are null, and the HTTP response code and message from
            // errorData are passed instead.
            FunnyPeopleApi.onPeopleAuthResult(null, null, false, result.errorData.httpResponseCode, result.errorData.message.toString())
            TrackDataManager.reportGetAccountInfo(
                Constants.GetAccountStatus.FAILED.code,
                result.errorData.httpResponseCode,
                "${result.errorData.message}"
            )
        }

        // The callback runs on every path, including success without privateInfo, and always on
        // the main dispatcher whatever thread the caller suspended on.
        withContext(Dispatchers.Main) {
            dismissCallBack.invoke()
        }
    }

}
