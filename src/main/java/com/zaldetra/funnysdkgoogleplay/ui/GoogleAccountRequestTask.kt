/*
 * Fetches the signed-in Google account's gender and birthday from the People API on a background
 * coroutine. It then hands the first value of each to FunnyPeopleApi, reports the status to
 * TrackDataManager and invokes the caller's callback. The success path and the exception path both
 * end by invoking that callback.
 */
package com.zaldetra.funnysdkgoogleplay.ui

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.people.v1.PeopleService
import com.google.api.services.people.v1.model.Birthday
import com.zaldetra.funnysdk.Constants
import com.zaldetra.funnysdk.bootstrap.TrackDataManager
import com.zaldetra.funnysdk.user.people.FunnyPeopleApi
import com.zaldetra.funnysdk.utils.FunnyLogKt.logError
import com.zaldetra.funnysdk.utils.FunnyLogKt.logInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GoogleAccountRequestTask {

    /**
     * With no structured date, or one without a year, falls back to the free-text birthday, then
     * to "". Parts are not zero-padded, so 7 March 1990 becomes "1990-3-7".
     */
    private fun formatBirthDay(birthday: Birthday): String {
        if (birthday.date == null || birthday.date.year == null) {
            if (birthday.text != null) {
                return birthday.text
            }
            return ""
        }
        val date = birthday.getDate()
        return "${date.year}-${date.month}-${date.day}"
    }

    /**
     * Returns at once, because the work runs in GlobalScope on Dispatchers.IO. callBack therefore
     * runs on an IO thread, so a caller that touches UI must switch threads itself, as
     * GooglePeopleApi does with runOnUiThread.
     */
    fun requestAccountInfo(account: GoogleSignInAccount?, activity: Activity, scopeList: List<String>, callBack: () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val credential =
                    GoogleAccountCredential.usingOAuth2(activity, scopeList)

                credential.selectedAccount = account?.account
                val peopleService = PeopleService.Builder(
                    NetHttpTransport(),
                    JacksonFactory.getDefaultInstance(),
                    credential
                ).setRootUrl(System.getProperty("funnysdk.peopleRootUrl", PeopleService.DEFAULT_ROOT_URL)).build()
                val request = peopleService.people().get("people/me")
                // Only genders and birthdays are asked for, matching the two read scopes that
                // GooglePeopleApi requests.
                request.setRequestMaskIncludeField("person.genders,person.birthdays")
                request.setPersonFields("genders,birthdays")
                val person =
                    request.execute()
                // This text only feeds the log; nothing below reads it.
                val infoStringBuilder = StringBuilder().apply {
                    append("get person info suc gender: ").append("\n")
                }
                // A field the person does not share is absent, and then "" is passed on for it.
                val genders = person.genders.orEmpty()
                val birthdays = person.birthdays.orEmpty()
                for (gender in genders) {
                    infoStringBuilder.apply {
                        append("formattedValue：").append(gender.formattedValue)
                        append("value：").append(gender.value)
                    }
                }
                infoStringBuilder.append("get person info suc birthdays: ").append("\n")
                for (day in birthdays) {
                    infoStringBuilder.apply {
                        append("formattedValue：").append(day.metadata)
                        append("value：").append(day.date)
                    }
                }
                logInfo(infoStringBuilder.toString())
                // Only the first gender's value is used: ["female", "male"] gives "female", and an
                // empty list or a null first entry gives "".
                val gender = if (genders.isEmpty() || genders[0] == null) "" else genders[0].value
                // Only the first birthday is formatted and later ones are ignored, and an empty
                // list gives "".
                val birthday = birthdays.firstOrNull()?.let { formatBirthDay(it) } ?: ""
                FunnyPeopleApi.onPeopleAuthResult(gender, birthday)
                TrackDataManager.reportGetAccountInfo(Constants.GetAccountStatus.SUCCESS.code)
                callBack.invoke()
            } catch (exception: Exception) {
                logError("get people info failed：${exception.message}")
                FunnyPeopleApi.onPeopleAuthResult(success = false, msg = exception.toString())
                TrackDataManager.reportGetAccountInfo(Constants.GetAccountStatus.FAILED.code, errorMsg = exception.toString())
                callBack.invoke()
            }
        }
    }

}
