/*
 * Reports a signed-in user's sex and birthday to the game through a registered callback, starting
 * from callFunnyPeopleDlg. For Google accounts it launches a separate callback activity. For other
 * accounts it fetches the profile on an IO coroutine and then returns the stored info, reports it
 * as disabled or failed, or shows the People dialog when the info is incomplete.
 * onPeopleAuthResult is the single place that builds a PeopleAuthResult and hands it to
 * iPeopleApiCallBack. Each branch also reports a status to TrackDataManager, except the Google and
 * dialog branches.
 */
package com.zaldetra.funnysdk.user.people

import android.content.ComponentName
import android.content.Intent
import android.widget.Toast
import com.zaldetra.funnysdk.Constants
import com.zaldetra.funnysdk.auth.internal.FunnyApi
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager
import com.zaldetra.funnysdk.bootstrap.TrackDataManager
import com.zaldetra.funnysdk.manager.FunnyAccountManager
import com.zaldetra.funnysdk.user.people.bean.PeopleAuthResult
import com.zaldetra.funnysdk.user.people.bean.PeopleAuthResultCode
import com.zaldetra.funnysdk.user.people.bean.PrivateInfo
import com.zaldetra.funnysdk.user.people.callback.IPeopleApiCallBack
import com.zaldetra.funnysdk.user.people.callback.IPeopleOperation
import com.zaldetra.funnysdk.user.people.ui.FunnyPeopleDialog
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FunnyPeopleApi {

    /**
     * Receives every result from onPeopleAuthResult; while it is null, results are dropped.
     */
    var iPeopleApiCallBack: IPeopleApiCallBack? = null
    /**
     * Target of revokeGoogleAccess; while it is unset, that call does nothing.
     */
    var iPeopleOperation: IPeopleOperation? = null
    /**
     * Boolean extra that startPeopleAuth sets to true on its intent.
     */
    const val INTENT_KEY_PEOPLE_ENABLE = "enablePeopleApi"

    /**
     * 用户中心 拉起People授权弹窗
     */
    @JvmStatic
    fun callFunnyPeopleDlg() {
        // Runs on a fire-and-forget GlobalScope coroutine, so the caller gets no handle to cancel
        // or await it, and results come back only through the callback.
        GlobalScope.launch(Dispatchers.IO) {
            TrackDataManager.reportGetAccountInfo(Constants.GetAccountStatus.START.code)
            if (FunnyAccountManager.getInstance().isGoogleLogin) {
                //谷歌登录账号的情况下，拉起谷歌授权回调Activity
                startPeopleAuth()
            } else {
                //非谷歌登录账号
                FunnyApi.getProfile().apply {
                    if (isSuccess) {
                        //获取用户信息接口请求成功
                        val privateInfo = this.responseData.privateInfo
                        // A missing privateInfo is treated as no authorization and reported with
                        // the DISABLED code.
                        if (privateInfo == null) {
                            // 用户信息为空，表示未被授权
                            onPeopleAuthResult(
                                success = false,
                                code = PeopleAuthResultCode.DISABLED.code
                            )
                            TrackDataManager.reportGetAccountInfo(Constants.GetAccountStatus.DISABLED.code)
                        } else {
                            //用户信息已完整，直接回传至游戏
                            if (privateInfo.isCompleted) {
                                onPeopleAuthResult(
                                    sex = privateInfo.sex,
                                    birthday = privateInfo.birthday
                                )
                                TrackDataManager.reportGetAccountInfo(Constants.GetAccountStatus.SUCCESS.code)
                            } else {
                                //用户信息不完整，拉起People授权弹窗
                                withContext(Dispatchers.Main) {
                                    // The incomplete case neither calls onPeopleAuthResult nor
                                    // reports a status here, and the dialog has to be shown on the
                                    // main thread.
                                    FunnyPeopleDialog.peopleDialog.show()
                                }
                            }
                        }
                    } else {
                        //获取用户信息接口请求失败
                        onPeopleAuthResult(
                            success = false,
                            code = errorData.httpResponseCode,
                            msg = errorData.message.toString()
                        )
                        TrackDataManager.reportGetAccountInfo(
                            Constants.GetAccountStatus.FAILED.code,
                            errorData.httpResponseCode,
                            errorData.message.toString()
                        )
                    }
                }
            }
        }
    }

    /**
     * 游戏侧拉起谷歌授权弹窗Activity
     */
    private fun startPeopleAuth() {
        // The target activity is named by a string within the host app's package, so it resolves
        // only if an activity with that class name is declared there.
        val activity = FunnyChannelManager.getActivity()
        try {
            val intent = Intent()
            intent.putExtra(INTENT_KEY_PEOPLE_ENABLE, true)
            val componentName =
                ComponentName(activity.packageName, "com.zaldetra.funnysdkgoogleplay.ui.GooglePlayCallbackActivity")
            intent.component = componentName
            activity.startActivity(intent)
        } catch (e: Throwable) {
            // Any failure to start it, such as the activity not being found, is shown to the user
            // as a toast with the exception text instead of being reported to the game.
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 通知游戏侧授权结果
     * @param sex 用户授权后返回的性别
     * @param birthday 用户授权后返回的生日
     * @param success true表示成功获取到用户信息，false表示失败
     * @param code 错误码
     * @param msg 错误信息
     */
    fun onPeopleAuthResult(
        sex: String? = "",
        birthday: String? = "",
        success: Boolean = true,
        code: Int = 0,
        msg: String = ""
    ) {
        // Called with no arguments, this reports success with an empty sex and birthday and code
        // 0; platform is null when there is no current account.
        val platform = FunnyAccountManager.getInstance().currentAccount?.platform
        val info = PrivateInfo()
        // Uppercased with a fixed locale, so male becomes MALE, and a null sex stays null.
        info.sex = sex?.uppercase(Locale.CHINA)
        info.birthday = birthday
        iPeopleApiCallBack?.onData(
            PeopleAuthResult(
                platform,
                info,
                success,
                code,
                msg
            )
        )
    }

    /**
     * 由游戏侧调用触发谷歌授权移除
     */
    fun revokeGoogleAccess() {
        iPeopleOperation?.revokeAccess()
    }
}
