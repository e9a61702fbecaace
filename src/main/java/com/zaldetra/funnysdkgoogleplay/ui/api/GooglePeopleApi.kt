/*
 * Runs the permission flow for reading a user's gender and birthday. start checks whether the last
 * signed-in account already holds both scopes: if so, it fetches the data through
 * GoogleAccountRequestTask, and if not, it asks for them with GoogleSignIn.requestPermissions. The
 * answer comes back through onAuthResult, which reports a cancel when the result is not RESULT_OK
 * and otherwise checks again. init must be called first because it creates the task, and without
 * it the safe call skips the fetch.
 */
package com.zaldetra.funnysdkgoogleplay.ui.api

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.Scope
import com.zaldetra.funnysdk.Constants
import com.zaldetra.funnysdk.bootstrap.TrackDataManager
import com.zaldetra.funnysdk.user.people.FunnyPeopleApi
import com.zaldetra.funnysdk.user.people.bean.PeopleAuthResultCode
import com.zaldetra.funnysdk.utils.FunnyLogKt.logInfo
import com.zaldetra.funnysdkgoogleplay.ui.GoogleAccountRequestTask
import com.zaldetra.funnysdkgoogleplay.ui.GooglePlayCallbackActivity

class GooglePeopleApi : Api {
    private var googleAccountRequestTask: GoogleAccountRequestTask? = null
    /**
     * The same two scopes as plain strings, the form GoogleAccountCredential.usingOAuth2 takes.
     */
    private val scopeList = ArrayList<String>().apply {
        add(CONTACTS_SCOPE_BIRTHDAY)
        add(CONTACTS_SCOPE_GENDER)
    }

    /**
     * The same scopes as Scope objects, the form GoogleSignIn's permission calls take.
     */
    private val scopes = arrayOf(
        Scope(CONTACTS_SCOPE_GENDER),
        Scope(CONTACTS_SCOPE_BIRTHDAY)
    )

    /**
     * Returns whether both scopes are held. isCancel is true on the re-check after the user
     * answered, so missing scopes then count as a cancel and are not requested a second time.
     */
    private fun tryRequestPeople(activity: Activity, isCancel: Boolean = false): Boolean {
        val lastAccount = GoogleSignIn.getLastSignedInAccount(activity)
        return GoogleSignIn.hasPermissions(lastAccount, *scopes).apply {
            if (this) {
                // Finishes the activity once the fetch is done. The callback runs on an IO thread,
                // so finish is posted to the UI thread.
                googleAccountRequestTask?.requestAccountInfo(lastAccount, activity, scopeList) {
                    activity.runOnUiThread {
                        activity.finish()
                    }
                }
            } else {
                if (isCancel) {
                    FunnyPeopleApi.onPeopleAuthResult(
                        success = false,
                        code = PeopleAuthResultCode.CANCEL.code
                    )
                    TrackDataManager.reportGetAccountInfo(Constants.GetAccountStatus.CANCEL.code)
                    logInfo("user cancel auth people api permission")
                } else {
                    // The outcome comes back through onAuthResult with this request code.
                    GoogleSignIn.requestPermissions(
                        activity,
                        GooglePlayCallbackActivity.ACTIVITY_REQUEST_CODE_GOOGLE_PEOPLE_AUTH,
                        lastAccount,
                        *scopes
                    )
                }

            }
        }
    }


    override fun init(activity: Activity) {
        googleAccountRequestTask = GoogleAccountRequestTask()
    }

    /**
     * A result other than RESULT_OK reports a cancel, finishes the activity and returns false.
     * RESULT_OK returns whatever the re-check in tryRequestPeople finds.
     */
    override fun onAuthResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent
    ): Boolean = if (resultCode != Activity.RESULT_OK) {
        FunnyPeopleApi.onPeopleAuthResult(success = false, code = PeopleAuthResultCode.CANCEL.code)
        TrackDataManager.reportGetAccountInfo(Constants.GetAccountStatus.CANCEL.code)
        activity.finish()
        false
    } else {
        tryRequestPeople(activity, true)
    }

    override fun start(activity: Activity) {
        tryRequestPeople(activity)
    }

    companion object {
        const val CONTACTS_SCOPE_GENDER = "https://www.googleapis.com/auth/user.gender.read"
        const val CONTACTS_SCOPE_BIRTHDAY = "https://www.googleapis.com/auth/user.birthday.read"
    }
}
