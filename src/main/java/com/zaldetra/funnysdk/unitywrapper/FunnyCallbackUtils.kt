/*
 * Relays native SDK events and task results to the Unity side. A single FunnySdkListener is kept
 * in the companion's map under a random UUID key, so registerSdkListener must run before any Post
 * method, because each one looks the listener up by that key. Event methods send a fixed event
 * string, sometimes with a token or JSON payload. The send*Data methods instead read a task ID
 * from the parameter string and reply through a FunnySdkCallback with NativeResult JSON.
 */
package com.zaldetra.funnysdk.unitywrapper

import com.zaldetra.funnysdk.FunnyApiResponse
import com.zaldetra.funnysdk.auth.FunnyRequestResult
import com.zaldetra.funnysdk.unitywrapper.listener.FunnySdkCallback
import com.zaldetra.funnysdk.unitywrapper.listener.FunnySdkListener
import com.zaldetra.funnysdk.unitywrapper.model.ErrorForUnity
import com.zaldetra.funnysdk.unitywrapper.model.NativeModel
import com.zaldetra.funnysdk.unitywrapper.model.NativeResult

import com.google.gson.Gson

import java.util.HashMap
import java.util.UUID

class FunnyCallbackUtils {
    companion object {
        /**
         * Resolves to the companion itself; NONE mode applies no locking on first access.
         */
        val getInstance: FunnyCallbackUtils.Companion by lazy(LazyThreadSafetyMode.NONE) { FunnyCallbackUtils }

        /**
         * Stays empty until registerSdkListener replaces it with a UUID.
         */
        var key: String = ""
        var hashMap: HashMap<String, Any> = HashMap()
        var gson = Gson()

        var funnySdkListener: FunnySdkListener? = null

        private fun getListener(): FunnySdkListener {
            // Fetches the listener stored under the current key and caches it; the non-null cast
            // needs registerSdkListener to have stored an entry for that key.
            funnySdkListener = getInstance.hashMap[key] as FunnySdkListener
            return funnySdkListener as FunnySdkListener
        }

        var binding = "event.bind.finish"
        var login = "event.login"
        var logout = "event.logout"
        var openUserCenter = "event.open.userCenter"
        var closeUserCenter = "event.close.userCenter"
        var openActView = "event.open.actView"
        var closeActView = "event.close.actView"
        var switchAccount = "event.switch.account"

        //send account relation data.
        fun bindingPost(funnyLoginResult: FunnyRequestResult) {
            // The whole FunnyRequestResult is serialised, so the binding payload is that object's
            // JSON.
            val accessTokenJson = gson.toJson(funnyLoginResult)
            getListener().Post(binding, accessTokenJson)
        }

        //调用过User center api 的调用返回
        fun closeUserCenterPost() {
            getListener().Post(closeUserCenter)
        }

        //登陆回调
        fun loginPost() {
            getListener().Post(login)
        }

        fun loginPost(accessToken: String) {
            getListener().Post(login, accessToken)
        }

        //登出回调
        fun logoutPost() {
            getListener().Post(logout)
        }

        fun openUserCenterPost() {
            getListener().Post(openUserCenter)
        }

        //register on unity side. use it keep the instance.
        fun registerSdkListener(funnySdkListener: FunnySdkListener) {
            // A new UUID plus the cleared map leaves only the most recently registered listener
            // reachable.
            key = UUID.randomUUID().toString()
            getInstance.hashMap.clear()
            getInstance.hashMap[key] = funnySdkListener
        }

        fun sendErrorForUnityData(parameter: String, errorCode: Int, message: String, callback: FunnySdkCallback?) {
            // The task ID is read from the parameter string so the reply can be matched to its
            // request.
            val nativeModel = NativeModel.create(parameter)
            // The error JSON is nested as the payload of a result flagged false; nothing is sent
            // when callback is null.
            val jsonData = ErrorForUnity(errorCode, message).toJson()
            val resultData = NativeResult(false, jsonData).toJson()
            callback?.OnComplete(nativeModel.taskID, resultData)
        }

        fun sendSuccessData(parameter: String, funnyApiResponse: FunnyApiResponse<*>, funnySdkCallback: FunnySdkCallback) {
            val nativeModel = NativeModel.create(parameter)
            // The payload is the response data's toString(), so its format depends on that type.
            val jsonData = NativeResult(true, funnyApiResponse.getResponseData().toString()).toJson()
            funnySdkCallback.OnComplete(nativeModel.taskID, jsonData)
        }

        fun sendTrueOrFalseData(parameter: String, callback: FunnySdkCallback?, value: Boolean) {
            val nativeModel = NativeModel.create(parameter)
            // The Boolean is sent as the text true or false inside a result flagged as success.
            val jsonData = NativeResult(true, value.toString()).toJson()
            callback?.apply {
                OnComplete(nativeModel.taskID, jsonData)
            }
        }

        //other accounts
        fun switchOtherAccountPost(accessToken: String) {
            getListener().Post(switchAccount, accessToken)
        }
    }
}
