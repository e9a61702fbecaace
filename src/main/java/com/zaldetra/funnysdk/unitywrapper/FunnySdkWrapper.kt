/*
 * Lets Unity call the native SDK by method name and sends the results back as JSON strings. Each
 * callMethod or callReturn stores its parameter and optional callback in fields, and matchMethod
 * then dispatches on the name. Only getCurrentAccessToken returns its result directly. The other
 * methods answer later, through listeners that read the shared taskId, parameter and
 * funnySdkCallback fields. setupSDK must come first, because it sets currentActivity and builds
 * the login and user center callback managers that later calls rely on.
 */
package com.zaldetra.funnysdk.unitywrapper

import android.app.Activity
import android.content.DialogInterface
import android.view.Gravity
import com.google.gson.Gson
import com.unity3d.player.UnityPlayer
import com.zaldetra.funnysdk.FunnyApiResponseCode
import com.zaldetra.funnysdk.FunnyCallbackManager
import com.zaldetra.funnysdk.auth.FunnyRequestResult
import com.zaldetra.funnysdk.auth.internal.FunnyApi
import com.zaldetra.funnysdk.auth.internal.FunnyWebLoginDialog
import com.zaldetra.funnysdk.auth.listener.OnFunnyLoginListener
import com.zaldetra.funnysdk.ui.FunnyTipsAlertView
import com.zaldetra.funnysdk.unitywrapper.listener.FunnySdkCallback
import com.zaldetra.funnysdk.unitywrapper.listener.FunnySdkListener
import com.zaldetra.funnysdk.unitywrapper.model.AccessTokenForUnity
import com.zaldetra.funnysdk.unitywrapper.model.AccessTokenForUnityWrapper
import com.zaldetra.funnysdk.unitywrapper.model.ErrorForUnity
import com.zaldetra.funnysdk.unitywrapper.model.FunnyUserProfile
import com.zaldetra.funnysdk.unitywrapper.model.LoginResultForUnity
import com.zaldetra.funnysdk.unitywrapper.model.NativeModel
import com.zaldetra.funnysdk.unitywrapper.model.NativeResult
import com.zaldetra.funnysdk.unitywrapper.model.PrivacyProfile
import com.zaldetra.funnysdk.unitywrapper.util.FunnyLogKt.logDebug
import com.zaldetra.funnysdk.unitywrapper.util.FunnyLogKt.logError
import com.zaldetra.funnysdk.unitywrapper.util.FunnyLogKt.logInfo
import com.zaldetra.funnysdk.unitywrapper.util.toast.FunnyToast
import com.zaldetra.funnysdk.user.center.FunnyUserCenterApi
import com.zaldetra.funnysdk.user.center.listener.OnFunnyUserCenterListener
import com.zaldetra.funnysdk.user.center.ui.FunnyUserCenterDialog
import com.zaldetra.funnysdk.user.people.FunnyPeopleApi
import com.zaldetra.funnysdk.user.people.bean.PeopleAuthResult
import com.zaldetra.funnysdk.user.people.callback.IPeopleApiCallBack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class FunnySdkWrapper {
    //    使用gson
    private val gson = Gson()
    /**
     * lateinit, so showAlert or openUserCenter called before setupSDK throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentActivity: Activity

    private lateinit var loginCallbackManager: FunnyCallbackManager
    /**
     * Built in setupSDK but registered only by openUserCenter, so reading it before setupSDK also
     * throws.
     */
    private lateinit var userCenterCallbackManager: FunnyCallbackManager

    private var funnySdkListener: FunnySdkListener? = null
    /**
     * Set by login and by the three-argument callMethod. The login and people listeners reply
     * through whichever callback was stored last.
     */
    private var funnySdkCallback: FunnySdkCallback? = null
    private var channelId: String? = null
    /**
     * Sent back in OnComplete so Unity can match a reply to its request. Login and
     * getPrivacyProfile both write this field, so if one starts while the other is pending, the
     * earlier reply carries the later task id.
     */
    private var taskId: String = ""

    /**
     * Raw JSON of the most recent call. Error replies pass it to sendErrorForUnityData.
     */
    private var parameter: String = ""

    /**
     * On success, sends NativeResult(true, login JSON) to the callback under taskId, posts the
     * access token through loginPost and closes the web login dialog. A cancel is reported with
     * code 3003. SERVER_ERROR and INTERNAL_ERROR forward the SDK status code and message; both use
     * !!, so a null errorData or message throws here.
     */
    private fun getLoginResult() {
        loginCallbackManager = FunnyCallbackManager(object : OnFunnyLoginListener {

            override fun onFunnyLoginResult(funnyLoginResult: FunnyRequestResult) {
                when (funnyLoginResult.responseCode) {
                    FunnyApiResponseCode.SUCCESS -> {
                        val loginResultForUnity = LoginResultForUnity.convertFunnyResult(funnyLoginResult)
                        val loginResultForUnityJson = gson.toJson(loginResultForUnity)
                        val nativeResult = NativeResult(true, loginResultForUnityJson)
                        // The safe call means no reply is sent if no callback has been stored yet.
                        funnySdkCallback?.OnComplete(taskId, gson.toJson(nativeResult))
                        val accessTokenForUnity = AccessTokenForUnity.convertFromFunnyLoginResult(funnyLoginResult)
                        val accessTokenForUnityJson = gson.toJson(accessTokenForUnity)
                        FunnyCallbackUtils.loginPost(accessTokenForUnityJson)

                        FunnyWebLoginDialog.dismissLoginWebViewDialog()
                        logDebug("\n登录成功:" + funnyLoginResult.funnyProfile.toString())
                    }
                    FunnyApiResponseCode.CANCEL -> {
                        FunnyCallbackUtils.sendErrorForUnityData(parameter, 3003, "The login was cancelled", funnySdkCallback)
                        logDebug("用户取消登录")
                        FunnyWebLoginDialog.dismissLoginWebViewDialog()
                    }
                    FunnyApiResponseCode.SERVER_ERROR -> {
                        FunnyCallbackUtils.sendErrorForUnityData(parameter, funnyLoginResult.errorData!!.statusCode, funnyLoginResult.errorData!!.message!!, funnySdkCallback)
                        logDebug("\n网络异常:" + funnyLoginResult.errorData!!.message)
                    }
                    FunnyApiResponseCode.INTERNAL_ERROR -> {
                        FunnyCallbackUtils.sendErrorForUnityData(parameter, funnyLoginResult.errorData!!.statusCode, funnyLoginResult.errorData!!.message!!, funnySdkCallback)
                        logDebug("\n内部错误:" + funnyLoginResult.errorData!!.message)
                    }
                    else -> logDebug(funnyLoginResult.errorData!!.message!!)
                }
            }

            // A logout raised by the SDK is posted to the registered listener, not to a task
            // callback.
            override fun onFunnyLogout() {
                FunnyCallbackUtils.logoutPost()
                logDebug("onFunnyLogout")
            }
        })
        FunnyApi.registerFunnyCallbackManager(loginCallbackManager)
    }

    /**
     * Only creates the manager. openUserCenter registers it on every open, and onUserCenterClose
     * unregisters all managers, so each open starts with a fresh registration.
     */
    private fun getUserCenterHandleResult() {
        userCenterCallbackManager = FunnyCallbackManager(object : OnFunnyUserCenterListener {

            override fun onSwitchNewAccount() {
                FunnyCallbackUtils.logoutPost()
                logDebug("切换新账号")
                FunnyUserCenterDialog.dismissUserCenterDialog()
            }

            // The new account's token goes out through switchOtherAccountPost, not through the
            // task callback.
            override fun onSwitchOtherAccount(funnyLoginResult: FunnyRequestResult) {
                val accessTokenForUnity = AccessTokenForUnity.convertFromFunnyLoginResult(funnyLoginResult)
                val accessTokenForUnityJson = gson.toJson(accessTokenForUnity)
                FunnyCallbackUtils.switchOtherAccountPost(accessTokenForUnityJson)
                logDebug("切换其他账号")
            }

            override fun onUserCenterClose() {
                FunnyCallbackUtils.closeUserCenterPost()
                FunnyUserCenterApi.unRegisterAllFunnyCallbackManager()
                logDebug("个人中心关闭")
            }

            override fun onUserCenterOpen() {
                FunnyCallbackUtils.openUserCenterPost()
                logDebug("个人中心打开")
            }

            // A failed bind is only logged; only success is posted to Unity.
            override fun onBindResult(funnyLoginResult: FunnyRequestResult) {
                if (funnyLoginResult.isSuccess) {
                    FunnyCallbackUtils.bindingPost(funnyLoginResult)
                } else {
                    logDebug(funnyLoginResult.errorData!!.message.toString())
                }
            }
        })
    }


    private fun addPeopleListener() {
        // FunnyPeopleApi holds a single callback, so this assignment replaces any earlier one. A
        // success reply carries the PrivacyProfile JSON; a failure carries the code and message
        // from the result.
        FunnyPeopleApi.iPeopleApiCallBack = object : IPeopleApiCallBack {
            override fun onData(peopleAuthResult: PeopleAuthResult) {
                if (peopleAuthResult.isSuccess) {
                    val privacyProfileJson = gson.toJson(PrivacyProfile.from(peopleAuthResult))
                    val nativeResult = NativeResult(true, privacyProfileJson)
                    funnySdkCallback?.OnComplete(taskId, gson.toJson(nativeResult))
                } else {
                    FunnyCallbackUtils.sendErrorForUnityData(parameter, peopleAuthResult.code, peopleAuthResult.msg, funnySdkCallback)
                }
                logInfo(peopleAuthResult.toString())
            }
        }
    }

//'-----------------------------------------------------------------------------------------------------------------'

    /**
     * 匹配方法
     */
    private fun matchMethod(method: String): String {
        // Unknown names are logged and produce "". Only getCurrentAccessToken yields a non-empty
        // string, so callReturn with any other name returns "".
        when (method) {
            "setupSDK" -> setupSDK()
            "login" -> login(parameter, funnySdkCallback)
            "logout" -> logout(parameter, funnySdkCallback)
            "openUserCenter" -> openUserCenter()
            "privacyProfile" -> getPrivacyProfile(parameter)
            "getProfile" -> getProfile(parameter, funnySdkCallback)
            "getCurrentAccessToken" -> return getCurrentAccessToken()
            "showAlert" -> showAlert(parameter)
            "showToast" -> showToast(parameter)
            else -> {
                logError("缺少方法:$method")

            }
        }
        return ""
    }

    /**
     * 获取当前的access_token
     */
    private fun getCurrentAccessToken(): String {
        // Runs synchronously on the caller's thread.
        val currentAccessToken = FunnyApi.getCurrentAccessToken()
        logDebug("currentAccessToken = $currentAccessToken")


        if (!currentAccessToken.isSuccess) {
            // On failure the error is wrapped as NativeResult(false, ErrorForUnity JSON). The !!
            // throws if the SDK message is null.
            val nativeResult = NativeResult(false, ErrorForUnity(currentAccessToken.errorData.statusCode, currentAccessToken.errorData.message!!).toJson())
            return nativeResult.toJson()
        }
        val unity = AccessTokenForUnity(
                currentAccessToken.responseData.tokenString,
                currentAccessToken.responseData.expiresInMillis)
        val jsonString = AccessTokenForUnityWrapper(unity).toAccessTokenWrapperJson()
        val nativeResult = NativeResult(true, jsonString)
        return nativeResult.toJson()
    }

    /**
     * 显示弹窗
     */
    private fun showAlert(parameter: String) {
        val nativeModel = NativeModel.create(parameter)
        // A missing key gives null, and casting null to String throws, as does any value that is
        // not a String.
        val title = nativeModel.parameters["title"] as String
        val content = nativeModel.parameters["content"] as String
        FunnyTipsAlertView.callAlertView(currentActivity, title, content, DialogInterface.OnClickListener { dialog, which -> logDebug("关闭提示框") })
    }

    /**
     * 显示toast
     */
    private fun showToast(parameter: String) {
        val nativeModel = NativeModel.create(parameter)
        val message = nativeModel.parameters["message"] as String
        // Must be a Double, otherwise the cast throws ClassCastException.
        val time = nativeModel.parameters["time"] as Double
        // Non-positive values fall back to the default: 0 or -5 becomes 2000.0 and then 2000. A
        // positive value is rounded, so 1500.6 becomes 1501.
        val timeInt = (if (time <= 0) 2000.0 else time).roundToInt()
        showToast(message, Gravity.CENTER, timeInt)
    }

    /**
     * 隐私信息
     */
    private fun getPrivacyProfile(parameter: String) {
        // Stores the parameter and task id for the people listener's onData reply. It does not set
        // a callback, so the reply uses whichever one was stored earlier.
        this.parameter = parameter
        val nativeModel = NativeModel.create(parameter)
        this.taskId = nativeModel.taskID
        FunnyPeopleApi.callFunnyPeopleDlg()
    }

    /**
     * 初始化sdk
     */
    private fun setupSDK() {

        // Must run before any other method. It captures the activity, registers the login and people
        // listeners and creates the user center one (registered on each openUserCenter).
        this.currentActivity = UnityPlayer.currentActivity
        // Activates the SDK with the captured activity before the listeners below are built.
        FunnyApi.activeFunnySdk(currentActivity)
        getLoginResult()
        getUserCenterHandleResult()
        addPeopleListener()
        logInfo("FunnySdkWrapper Version: $Funny_SDK_WRAPPER_VERSION")
    }

    /**
     * 登陆
     */
    private fun login(parameter: String, funnySdkCallback: FunnySdkCallback?) {
//        解析taskID
        this.funnySdkCallback = funnySdkCallback
        // The result arrives later in the login listener, which reads this taskId and callback.
        this.taskId = NativeModel.create(parameter).taskID
        FunnyApi.callFunnyLogin()
    }

    /**
     * 登出
     */
    private fun logout(parameter: String, funnySdkCallback: FunnySdkCallback?) {
        // The logout runs in a coroutine that is not awaited, so the true reply and logoutPost
        // below are sent before it finishes, whatever its outcome.
        GlobalScope.launch {
            FunnyApi.logout()
        }
        FunnyCallbackUtils.sendTrueOrFalseData(parameter, funnySdkCallback, true)
        FunnyCallbackUtils.logoutPost()
    }

    /**
     * 打开个人中心
     */
    private fun openUserCenter() {
        // Registration must happen before the call so the open, close and switch events reach the
        // listener.
        FunnyUserCenterApi.registerFunnyCallbackManager(userCenterCallbackManager)
        FunnyUserCenterApi.callFunnyUserCenter(currentActivity)
    }

    /**
     * 获取用户信息
     */
    private fun getProfile(parameter: String, funnySdkCallback: FunnySdkCallback?) {
        // Runs on the IO dispatcher, and both the error and the success replies switch to Main
        // before calling Unity. The task id is kept in a local value rather than the shared field,
        // so other calls cannot change it mid-flight.
        GlobalScope.launch(Dispatchers.IO) {
            val nativeModel = NativeModel.create(parameter)
            val taskID = nativeModel.taskID
            val profile = FunnyApi.getProfile()
            if (!profile.isSuccess) {
                withContext(Dispatchers.Main) {
                    // The !! throws inside the coroutine if the SDK message is null.
                    FunnyCallbackUtils.sendErrorForUnityData(parameter, profile.errorData.statusCode, profile.errorData.message!!, funnySdkCallback)
                }
            } else {
                val funnyProfile = FunnyUserProfile.convertFunnyProfile(profile.responseData)
                val jsonString = FunnyCallbackUtils.gson.toJson(funnyProfile)
                val nativeResult = NativeResult(true, jsonString).toJson()
                // With no callback, the profile is fetched but nothing is sent.
                funnySdkCallback?.let {
                    withContext(Dispatchers.Main) {
                        it.OnComplete(taskID, nativeResult)
                    }
                }
            }
        }
    }

    /**
     * 初始化listener
     */
    fun registerListener(funnySdkListener: FunnySdkListener) {
        // The listener is also handed to FunnyCallbackUtils, where the *Post calls in this class
        // send their events.
        FunnyCallbackUtils.registerSdkListener(funnySdkListener)
        this.funnySdkListener = funnySdkListener
    }
//'-----------------------------------------------------------------------------------------------------------------'

    fun callMethod(method: String) {
        // Reuses the parameter and callback left by earlier calls.
        matchMethod(method)
    }

    fun callMethod(method: String, parameter: String) {
        this.parameter = parameter
        matchMethod(method)
    }

    /**
     * Stores both values before dispatch, so login and logout receive this callback as an
     * argument, and the listeners reply through it later.
     */
    fun callMethod(method: String, parameter: String, funnySdkCallback: FunnySdkCallback) {
        this.parameter = parameter
        this.funnySdkCallback = funnySdkCallback
        matchMethod(method)
    }

    fun callReturn(method: String): String {
        return matchMethod(method)
    }

    /**
     * Overwrites the shared parameter, which later error replies also read.
     */
    fun callReturn(method: String, parameter: String): String {
        this.parameter = parameter
        return matchMethod(method)
    }


    companion object {
        private const val TAG = "FunnySdkWrapper"
        /**
         * Logged by setupSDK.
         */
        const val Funny_SDK_WRAPPER_VERSION = "v0.38"

        /**
         * Uses UnityPlayer.currentActivity directly, so it works without an instance or setupSDK.
         */
        fun showToast(text: String, gravity: Int, duration: Int) {
            val toastWindow = FunnyToast<FunnyToast<*>>(UnityPlayer.currentActivity)
            toastWindow.setDuration(duration).setGravity(gravity).setWindowAlpha(1f).setText(text).show()
        }
    }
}
