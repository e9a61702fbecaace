/*
 * Drives the user-center flows for one Activity: opening the center behind a loading dialog,
 * switching or binding accounts, and logging out. Each instance owns an access-token cache keyed
 * by the app id from FunnyChannelManager. The listener lives in the companion object, so every
 * instance shares it and the two-argument constructor replaces it. Account switching and binding
 * hand the controller itself to task objects, which report back through callbacks. Work that
 * starts on IO coroutines moves UI steps onto the main dispatcher.
 */
package com.zaldetra.funnysdk.user.center

import android.app.Activity

import com.zaldetra.funnysdk.R
import com.zaldetra.funnysdk.auth.FunnyRequestResult
import com.zaldetra.funnysdk.auth.internal.FunnyApi
import com.zaldetra.funnysdk.auth.internal.FunnyLoginManager
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager
import com.zaldetra.funnysdk.bootstrap.TrackDataManager
import com.zaldetra.funnysdk.internal.AccessTokenCache
import com.zaldetra.funnysdk.internal.InternalAccessToken
import com.zaldetra.funnysdk.ui.FunnyLoadingDialog
import com.zaldetra.funnysdk.ui.FunnyTipsAlertView
import com.zaldetra.funnysdk.user.center.listener.OnFunnyUserCenterListener
import com.zaldetra.funnysdk.user.center.task.BindAccountTask
import com.zaldetra.funnysdk.user.center.task.StartCenterTask
import com.zaldetra.funnysdk.user.center.task.SwitchLoggedAccountTask
import com.zaldetra.funnysdk.user.center.ui.FunnyUserCenterDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FunnyUserCenterController(val activity: Activity) {

    /**
     * Built during construction, so FunnyChannelManager must already return the app id when a
     * controller is created.
     */
    var accessTokenCache: AccessTokenCache =
        AccessTokenCache(activity, FunnyChannelManager.getFunnyAppId())

    companion object {
        // Shared by all controllers, so showErrorMsg notifies whichever listener was stored most
        // recently.
        @JvmField
        var onFunnyUserCenterListener: OnFunnyUserCenterListener? = null

        @JvmStatic
        fun getUserCenterController(
            activity: Activity
        ): FunnyUserCenterController {
            return FunnyUserCenterController(activity)
        }
    }

    constructor(
        activity: Activity,
        listener: OnFunnyUserCenterListener?
    ) : this(activity) {
        // Overwrites any earlier static listener, even when listener is null.
        onFunnyUserCenterListener = listener
    }

    suspend fun switchLoggedAccount(
        passId: String,
        callback: suspend (request: FunnyRequestResult) -> Unit
    ) {
        SwitchLoggedAccountTask(this, passId, callback).start()
    }

    suspend fun switchOtherAccount(listener: OnFunnyUserCenterListener?) {
        // Runs before the main-thread block, so the token cache is already empty when
        // onSwitchNewAccount is called.
        accessTokenCache.clear()
        // Inside this block the steps run in order: dismiss the center dialog, notify the
        // listener, stop the count timers, then return the logout result.
        withContext(Dispatchers.Main) {
            FunnyUserCenterDialog.dismissUserCenterDialog()
            listener?.onSwitchNewAccount()
            FunnyLoginManager.cancelAllCountTimers()
            FunnyLoginManager.returnLogoutResult()
        }
    }

    fun revokeAccessToken() {
        FunnyApi.revokeAccessToken(FunnyChannelManager.getFunnyAppId())
        FunnyLoginManager.cancelAllCountTimers()
    }

    fun startUserCenter() {
        // GlobalScope is not tied to the Activity, so this work keeps running after the Activity
        // finishes.
        GlobalScope.launch(Dispatchers.IO) {
            // Declared outside the main-thread block so that the task callback can dismiss this
            // same dialog later.
            var progressDialog: FunnyLoadingDialog? = null
            withContext(Dispatchers.Main) {
                progressDialog = FunnyLoadingDialog.getLoadingDialog()
                progressDialog?.show()
            }

            // On failure, a profile with the delete flag shows the account-limit text, any other
            // profile shows the open-failed text, and no profile shows the token-empty text. The
            // dialog is dismissed on success and failure alike.
            val startCenterTask = StartCenterTask(this@FunnyUserCenterController) { result ->
                if (!result.isSuccess()) {
                    if (result.funnyProfile != null) {
                        result.funnyProfile?.let {
                            if (it.isDeleteFlag()) {
                                withContext(Dispatchers.Main) {
                                    showErrorMsg(
                                        activity.getString(R.string.funny_account_limit)
                                    )
                                }
                            } else {
                                withContext(Dispatchers.Main) {
                                    showErrorMsg(
                                        activity.getString(R.string.funny_center_tip_view_open_user_center_failed)
                                    )
                                }
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            showErrorMsg(
                                activity.getString(R.string.funny_token_empty)
                            )
                        }

                    }
                }
                withContext(Dispatchers.Main) {
                    progressDialog?.dismiss()
                }
            }
            startCenterTask.start()
        }
    }

    private fun showErrorMsg(funnyMsg: String) {
        // Pressing the alert button reports the close to the shared listener and revokes the token
        // through FunnyLoginManager.
        FunnyTipsAlertView.callAlertView(
            activity,
            activity.getString(R.string.funny_center_tip_view_title),
            funnyMsg
        ) { _, _ ->
            onFunnyUserCenterListener?.onUserCenterClose()
            FunnyLoginManager.revokeAccessToken()
        }
    }

    /**
     * Unlike switchOtherAccount, this runs on the caller's thread and leaves the user-center
     * dialog open. It also reports a switch-logout result before stopping the timers.
     */
    fun logoutNoReport(listener: OnFunnyUserCenterListener?) {
        TrackDataManager.reportSwitchLogoutResult()
        FunnyLoginManager.cancelAllCountTimers()
        accessTokenCache.clear()
        listener?.onSwitchNewAccount()
        FunnyLoginManager.returnLogoutResult()
    }

    suspend fun startBindAccount(
        accessToken: InternalAccessToken,
        nickName: String?,
        callBack: (request: FunnyRequestResult) -> Unit
    ) {
        // The callback here is a plain function, whereas switchLoggedAccount takes a suspend
        // callback.
        BindAccountTask(this, accessToken, nickName, callBack).start()
    }

}
