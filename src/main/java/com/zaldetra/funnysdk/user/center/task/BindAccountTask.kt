/*
 * Binds the current account to the FUNNY channel through a chain of suspend steps started by
 * start. The access token is first exchanged with FunnyApi.sso2NativeToken, then limits are
 * checked with FunnyApi.verifyLimits, and the profile is fetched. Last, the account list is
 * updated. Each step calls the next only on success. On failure the chain stops and reports the
 * error on the main thread through uiCallBack, the shared onFunnyUserCenterListener, or both.
 */
package com.zaldetra.funnysdk.user.center.task

import com.zaldetra.funnysdk.FunnyApiResponse
import com.zaldetra.funnysdk.FunnyChannel
import com.zaldetra.funnysdk.FunnyProfile
import com.zaldetra.funnysdk.R
import com.zaldetra.funnysdk.auth.FunnyRequestResult
import com.zaldetra.funnysdk.auth.internal.FunnyApi
import com.zaldetra.funnysdk.auth.internal.FunnyLoginManager
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager
import com.zaldetra.funnysdk.bootstrap.TrackDataManager
import com.zaldetra.funnysdk.internal.InternalAccessToken
import com.zaldetra.funnysdk.manager.FunnyAccountManager
import com.zaldetra.funnysdk.user.center.FunnyUserCenterController
import com.zaldetra.funnysdk.user.center.ui.FunnyUserCenterDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Holds the token to bind, an optional nick name that is passed on to the account list, and the UI
 * callback that receives results from some of the steps.
 */
internal class BindAccountTask(
    userCenterController: FunnyUserCenterController,
    private val ossInternalAccessToken: InternalAccessToken?,
    private val nickName: String?,
    private val uiCallBack: (FunnyRequestResult) -> Unit
) : UserCenterTask(userCenterController) {

    override suspend fun start() {
        // ossInternalAccessToken must be set before start runs, because the !! throws if it is
        // null.
        val accessToken: String = ossInternalAccessToken!!.accessToken
        sso2NativeToken(
            accessToken,
            FunnyChannel.FUNNY,
            nickName
        )
    }

    private suspend fun sso2NativeToken(token: String?, newChannel: FunnyChannel, nickName: String?) {
        val activity = userCenterController.activity
        if (token == null) {
            withContext(Dispatchers.Main) {
                // The placeholder in the resource string is filled with the text "token is null".
                val errorMsg = String.format(
                    activity.getString(R.string.funny_operation_failed_try_later),
                    "token is null"
                )
                uiCallBack(FunnyRequestResult.internalError(errorMsg))
                FunnyUserCenterController.onFunnyUserCenterListener?.onBindResult(
                    FunnyRequestResult.internalError(errorMsg)
                )
            }
            return
        }

        // The app id from FunnyChannelManager is sent together with the token, and this result
        // decides whether the chain goes on.
        val sso2NativeTokenResult = FunnyApi.sso2NativeToken(
            FunnyChannelManager.getFunnyAppId(),
            token,
        )

        if (sso2NativeTokenResult.isSuccess()) {
            // result flag 1 = success, with status 1 and no error message
            TrackDataManager.reportOperationAccountData(
                1,
                newChannel,
                1,
                ""
            )
            verifyLimited(nickName)
        } else {
            // The listener hears of the failure on the main thread first, and the tracking report
            // after it runs back on the caller's dispatcher.
            withContext(Dispatchers.Main) {
                FunnyUserCenterController.onFunnyUserCenterListener?.onBindResult(
                    FunnyRequestResult.error(sso2NativeTokenResult)
                )
            }
            // result flag 0 = failure, with the server's status code and message
            TrackDataManager.reportOperationAccountData(
                0,
                newChannel,
                sso2NativeTokenResult.errorData!!.statusCode,
                sso2NativeTokenResult.errorData!!.message!!
            )
        }
    }

    private suspend fun verifyLimited(nickName: String?) {
        val verifyResult = FunnyApi.verifyLimits()

        if (!verifyResult.isSuccess()) {
            withContext(Dispatchers.Main) {
                uiCallBack(FunnyRequestResult.error(verifyResult))
                FunnyUserCenterController.onFunnyUserCenterListener?.onBindResult(FunnyRequestResult.error(verifyResult))
            }
            return
        }

        val retCode = verifyResult.responseData.retCode
        // Even a successful call stops the chain unless retCode is exactly 1; for example, a
        // retCode of 0 or null sends the response to uiCallBack as an error.
        if (retCode == null || retCode != 1) {
            withContext(Dispatchers.Main) {
                uiCallBack(FunnyRequestResult.error(verifyResult))
            }
            return
        }

        getProfileTask(nickName)
    }

    private suspend fun getProfileTask(nickName: String?) {
        val getProfileResult = requestProfile()
        if (!getProfileResult.isSuccess()) {
            withContext(Dispatchers.Main) {
                FunnyUserCenterController.onFunnyUserCenterListener?.onBindResult(
                    FunnyRequestResult.error(getProfileResult)
                )
            }
            return
        }

        handleBindSuccess(getProfileResult, nickName)
    }

    private suspend fun handleBindSuccess(
        getProfileResult: FunnyApiResponse<FunnyProfile>,
        nickName: String?
    ) {
        // Count timers in FunnyLoginManager are cancelled before the account list is updated with
        // the new profile.
        FunnyLoginManager.cancelAllCountTimers()
        val json = JSONObject()
        val profile = getProfileResult.responseData
        // The stored entry pairs the fetched profile with the access token from
        // getAccessTokenCache and the nick name given to the constructor.
        FunnyAccountManager.getInstance()
            .updateList(profile, getAccessTokenCache().getAccessToken(), nickName)
        withContext(Dispatchers.Main) {
            // The web side receives {"result":"success"} before the listener gets the profile
            // result built by buildProfileResult.
            json.put("result", "success")
            FunnyUserCenterDialog.noticeBindCompletedToWeb(json)
            FunnyUserCenterController.onFunnyUserCenterListener?.onBindResult(
                buildProfileResult(
                    getProfileResult
                )
            )
        }
    }
}
