/*
 * Switches the user center to another locally cached account chosen by pass ID. start puts that
 * account's stored tokens into the controller's access token cache. A chain of suspend calls then
 * runs in order: verifyLimits, getProfile and, for mainland profiles only, getMinorInfo, each
 * running only if the step before it succeeded. The local account list is rewritten once the
 * profile loads. Results go to uiCallBack, the static user center listener, or both, and a
 * heartbeat timer may start at the end.
 */
package com.zaldetra.funnysdk.user.center.task

import com.zaldetra.funnysdk.FunnyApiResponse
import com.zaldetra.funnysdk.FunnyProfile
import com.zaldetra.funnysdk.R
import com.zaldetra.funnysdk.auth.FunnyRequestResult
import com.zaldetra.funnysdk.auth.entity.FunnyLocalAccountBean
import com.zaldetra.funnysdk.auth.entity.FunnyVerifyLimitsBean
import com.zaldetra.funnysdk.auth.internal.FunnyApi
import com.zaldetra.funnysdk.auth.internal.FunnyLoginManager
import com.zaldetra.funnysdk.auth.internal.FunnyWebLoginDialog
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager
import com.zaldetra.funnysdk.internal.InternalAccessToken
import com.zaldetra.funnysdk.manager.FunnyAccountManager
import com.zaldetra.funnysdk.user.center.FunnyUserCenterController
import com.zaldetra.funnysdk.user.center.ui.FunnyUserCenterDialog
import com.zaldetra.funnysdk.utils.ParcelUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * uiCallBack is passed down the chain as callback; since it is never null here, handleLoginResult
 * gives the final result to it rather than to the listener.
 */
class SwitchLoggedAccountTask(
    userCenterController: FunnyUserCenterController,
    private val passId: String,
    private val uiCallBack: suspend (FunnyRequestResult) -> Unit
) : UserCenterTask(userCenterController) {
    override suspend fun start() {
        // 取消所有定时任务
        FunnyLoginManager.cancelAllCountTimers()
        // 根据passId查找本地缓存的accessToken
        val localAccount =
            FunnyAccountManager.getInstance().getLocalAccountByPassId(passId)
        // 缓存AccessTokenBean
        val accessToken = InternalAccessToken(localAccount.accessToken,
            localAccount.expiresInMillis, localAccount.issuedClientTimeMillis, localAccount.refreshToken)
        // The token must be cached before verifyLimited runs, because getProfileTask reads it back
        // from this cache with a non-null assertion.
        userCenterController.accessTokenCache.saveAccessToken(accessToken)
        verifyLimited(localAccount)
    }

    /**
     * 校验token是否过期
     */
    private suspend fun verifyLimited(bean: FunnyLocalAccountBean) {
        // If the request fails, the error goes to both uiCallBack and the listener, and the switch
        // stops.
        val verifyLimitsResponse = FunnyApi.verifyLimits()
        if (!verifyLimitsResponse.isSuccess) {
            withContext(Dispatchers.Main) {
                uiCallBack.invoke(FunnyRequestResult.error(verifyLimitsResponse))
                FunnyUserCenterController.onFunnyUserCenterListener?.onSwitchOtherAccount(
                    FunnyRequestResult.error(verifyLimitsResponse)
                )
            }
            return
        }
        val limitsBean = verifyLimitsResponse.responseData
        val retCode = limitsBean.retCode
        // A successful request still ends the switch unless retCode is exactly 1, and a null
        // retCode counts as expired. Only uiCallBack is told in that case, not the listener.
        if (retCode == null || retCode != 1) {
            // token过期,返回前台取消本次loading
            withContext(Dispatchers.Main) {
                uiCallBack.invoke(FunnyRequestResult.internalError("token expired"))
            }
        } else {//token没有过期,继续执行getProfile逻辑
            getProfileTask(verifyLimitsResponse, uiCallBack,bean)
        }
    }

    /**
     * 获取用户信息
     */
    private suspend fun getProfileTask(
        response: FunnyApiResponse<FunnyVerifyLimitsBean>,
        callback: (suspend (FunnyRequestResult) -> Unit)?,
        bean: FunnyLocalAccountBean
    ) {
        // The verifyLimits response is passed along so that its data can later supply the pass ID
        // for the heartbeat.
        val profileResponse = FunnyApi.getProfile()
        val profile = profileResponse.responseData
        if (profileResponse.isSuccess) {
            val accessTokenCache = userCenterController.accessTokenCache
            val accessBean = accessTokenCache.accessToken
            // The non-null assertion depends on start having saved a token into this cache earlier
            // in the same task.
            val accessToken = accessBean!!.accessToken
            //若本地已有该token对应的账号，先删除
            val localPassId =
                FunnyAccountManager.getInstance().queryPassIdWithToken(accessToken)
            // An empty string means no local account holds this token. Otherwise that entry is
            // deleted before updateList writes the account again from the fresh profile.
            if (localPassId != "") {
                FunnyAccountManager.getInstance().deleteLocalAccountForCurrentLogin(localPassId)
            }
            // The nickname comes from the cached local account, not from the fetched profile.
            FunnyAccountManager.getInstance()
                .updateList(profile, accessTokenCache.accessToken, bean.nickName)
            handleSwitchSuccess(response, profileResponse, callback)
        } else {
            withContext(Dispatchers.Main) {
                callback?.invoke(FunnyRequestResult.error(profileResponse))
                FunnyUserCenterController.onFunnyUserCenterListener?.onSwitchOtherAccount(
                    FunnyRequestResult.error(profileResponse)
                )
            }
        }
    }

    private suspend fun handleSwitchSuccess(
        response: FunnyApiResponse<FunnyVerifyLimitsBean>,
        profileResponse: FunnyApiResponse<FunnyProfile>,
        callback: (suspend (FunnyRequestResult) -> Unit)?,
    ) {
        val bean = response.responseData
        // 取消所有定时任务
        FunnyLoginManager.cancelAllCountTimers()
        val jsonObject = JSONObject()
        if (!response.isSuccess) {
            //校验接口失败
            withContext(Dispatchers.Main) {
                response.errorData.let {
                    val code = it.errorCode
                    withContext(Dispatchers.Main) {
                        jsonObject.put("result", "failure")
                        jsonObject.put("error", code)
                        FunnyUserCenterDialog.noticeBindCompletedToWeb(jsonObject)
                        FunnyUserCenterController.onFunnyUserCenterListener?.onBindResult(
                            FunnyRequestResult.error(profileResponse)
                        )
                    }
                }
            }
            return
        }
        val result = buildProfileResult(profileResponse)
        val profile = profileResponse.responseData
        // Only mainland profiles go through the minor check. Others hand the result straight to
        // callback, with no listener call and no heartbeat.
        if (profile.mainland) {
            getMinorInfo(bean, result, callback)
        } else {
            callback?.invoke(result)
        }
    }

    private suspend fun getMinorInfo(
        bean: FunnyVerifyLimitsBean,
        result: FunnyRequestResult,
        callback: (suspend (FunnyRequestResult) -> Unit)?
    ) {
        val funnyApiResponse = FunnyApi.getMinorInfo()
        // Everything after the request runs on the main dispatcher, including the dialog and the
        // listener calls.
        withContext(Dispatchers.Main) {
            // On failure the listener still gets the profile result, but callback is not invoked
            // and no heartbeat starts here.
            if (!funnyApiResponse.isSuccess) {
                FunnyUserCenterController.onFunnyUserCenterListener?.onSwitchOtherAccount(
                    result
                )
                return@withContext
            }
            val minorBean = funnyApiResponse.responseData
            val remainTime = minorBean.remainTime
            val isLimiting = minorBean.minorFlag
            // Accounts that are not minors log in. Minors log in only while remainTime is above
            // zero, so a minor with remainTime 0 gets the tips dialog instead.
            if (!isLimiting) {
                // bean.passId is the pass ID from the verifyLimits response, not the passId given
                // to the constructor.
                handleLoginResult(callback, result, bean.passId)
            } else {
                if (remainTime > 0) { //在可登录游戏的时间范围内
                    handleLoginResult(callback, result, bean.passId)
                } else {
                    val activity = userCenterController.activity
                    val tips = activity.getString(R.string.funny_minor_tips)
                    // After the tips dialog, the listener still receives the profile result, but
                    // callback is not invoked.
                    FunnyUserCenterDialog.switchAccountError(tips, true)
                    FunnyUserCenterController.onFunnyUserCenterListener?.onSwitchOtherAccount(
                        result
                    )
                }
            }
        }
    }

    private suspend fun handleLoginResult(
        callback: (suspend (FunnyRequestResult) -> Unit)?,
        result: FunnyRequestResult,
        passId: String
    ) {
        // callback and the listener are alternatives: the listener receives the result only when
        // no callback was passed.
        if (callback == null) {
            FunnyUserCenterController.onFunnyUserCenterListener?.onSwitchOtherAccount(result)
        } else {
            callback.invoke(result)
        }
        // The web login dialog is dismissed after the result is delivered, whichever receiver got
        // it.
        FunnyWebLoginDialog.dismissLoginWebViewDialog()
        val activity = FunnyChannelManager.getActivity()
        // The heartbeat depends on this manifest meta-data value being "true", separately from the
        // profile's mainland flag checked in handleSwitchSuccess.
        val meta = ParcelUtils.getMetaData(activity, "com.zaldetra.funnysdk.Mainland")
        if (meta == "true") {
            // Earlier count timers were cancelled in start and again in handleSwitchSuccess before
            // this heartbeat starts for the new pass ID.
            FunnyLoginManager.createHeartbeatTimerService(passId)
        }
    }
}
