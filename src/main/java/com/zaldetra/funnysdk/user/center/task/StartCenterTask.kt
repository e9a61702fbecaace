/*
 * Opens the user center web dialog only after the current access token and the user profile have
 * both been fetched successfully. start checks the token and then hands off to
 * startUserCenterTask. That method requests the profile and refreshes the account list with the
 * cached access token. It then either reports an error for a profile flagged as deleted, or builds
 * the page URL and shows the dialog on the main thread. Every path ends by passing exactly one
 * FunnyRequestResult to callBack.
 */
package com.zaldetra.funnysdk.user.center.task

import com.zaldetra.funnysdk.FunnyAccessToken
import com.zaldetra.funnysdk.FunnyApiResponse
import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig
import com.zaldetra.funnysdk.auth.FunnyRequestResult
import com.zaldetra.funnysdk.auth.internal.FunnyApi
import com.zaldetra.funnysdk.manager.FunnyAccountManager
import com.zaldetra.funnysdk.user.center.FunnyUserCenterController
import com.zaldetra.funnysdk.user.center.ui.FunnyUserCenterDialog
import com.zaldetra.funnysdk.utils.ParcelUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StartCenterTask(
    userCenterController: FunnyUserCenterController,
    private val callBack: suspend (FunnyRequestResult) -> Unit
) : UserCenterTask(userCenterController) {

    /**
     * Stops at the first failure: a failed token lookup is reported through callBack, and the
     * profile is never requested.
     */
    override suspend fun start() {
        val authResponse: FunnyApiResponse<FunnyAccessToken> = FunnyApi.getCurrentAccessToken()
        if (authResponse.isSuccess.not()) {
            val funnyRequestResult = FunnyRequestResult.error(authResponse)
            callBack.invoke(funnyRequestResult)

            return
        }

        startUserCenterTask()
    }

    suspend fun startUserCenterTask() {
        val profileFunnyApiResponse = requestProfile()
        if (profileFunnyApiResponse.isSuccess.not()) {
            val funnyRequestResult = FunnyRequestResult.error(profileFunnyApiResponse)
            callBack.invoke(funnyRequestResult)

            return
        }
        // The current account is read before updateList runs, so amr and platform come from the
        // reference obtained before the list is refreshed.
        val accessTokenCache = getAccessTokenCache()
        val activity = getUserCenterController().activity
        val currentAccountRead = FunnyAccountManager.getInstance().currentAccount
        val profile = profileFunnyApiResponse.responseData
        FunnyAccountManager.getInstance().updateList(profile, accessTokenCache.accessToken,null)
        val amr = currentAccountRead?.amr
        val platform = currentAccountRead?.platform
        val isMainland = ParcelUtils.getMetaData(activity, "com.zaldetra.funnysdk.Mainland")

        // A deleted profile is reported as an error built from the profile response and delivered
        // on the main thread, and no dialog is shown.
        if (profile.isDeleteFlag) {
            withContext(Dispatchers.Main) {
                val funnyRequestResult = FunnyRequestResult.error(profileFunnyApiResponse)
                callBack.invoke(funnyRequestResult)
            }
        } else{
            // When there is no current account, the string templates turn amr and platform into
            // the text null, so the query ends in &amr=null&platform=null.
            val homeUrl = FunnyDefaultEnvConfig.webPageUrl + FunnyDefaultEnvConfig.gameUserCenterPagePath + "?system=android&isMainland=" + isMainland + "&amr=$amr&platform="+ platform

            //切换到主线程
            withContext(Dispatchers.Main) {
                FunnyUserCenterDialog(activity).apply {
                    createDialog(activity, homeUrl, FunnyUserCenterController.onFunnyUserCenterListener)
                }
            }

            // This result is sent after the dialog has been created, back on the caller's
            // dispatcher, and carries only the profile response code.
            val funnyRequestResult = FunnyRequestResult.Builder().responseCode(profileFunnyApiResponse.responseCode).build()
            callBack.invoke(funnyRequestResult)
        }
    }
}
