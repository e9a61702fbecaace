/*
 * Bridges calls from page JavaScript into native code: each exposed method takes a string from the
 * page, usually JSON naming a page-side callback, and forwards the parsed values to
 * IWebDataCallback. getConfig gathers the stored user-center accounts and login methods, and
 * getTokenCode fetches the current access token off the main thread. The shared MainScope lets
 * complete and getTokenCode run work on the chosen dispatcher. The string return values are only
 * the method names; real results reach the page through the callback together with the
 * page-supplied callback name.
 */
package com.zaldetra.funnysdk.bootstrap

import android.webkit.JavascriptInterface

import com.google.gson.Gson

import com.zaldetra.funnysdk.auth.internal.FunnyApi
import com.zaldetra.funnysdk.auth.internal.FunnyLoginManager
import com.zaldetra.funnysdk.manager.FunnyAccountManager
import com.zaldetra.funnysdk.user.center.entity.FunnyUserCenterAccountBean
import com.zaldetra.funnysdk.utils.FunnyLogKt.logDebug
import com.zaldetra.funnysdk.utils.FunnyLogKt.logError
import com.zaldetra.funnysdk.utils.FunnyLogKt.logInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * 网页回调的方法
 */
class FunnyJavaScriptKit(private val callback: IWebDataCallback) {
    /**
     * Used by complete and getTokenCode; MainScope defaults to the main dispatcher, and each
     * launch here names its dispatcher explicitly.
     */
    private var mainScope: CoroutineScope = MainScope()

    /**
     * 第三方登录授权，把类型、是否绑定和回调名交给回调处理
     */
    @JavascriptInterface
    fun authorize(data: String) {
        // Malformed JSON, or a missing "type" or "callback" key, throws before anything is
        // forwarded.
        val jsonObject = JSONObject(data)
        val type = jsonObject.getString("type")
        val requestNativeCallback = jsonObject.getString("callback")
        // An absent or JSON-null "isBind" counts as false.
        val isBind =
            if (jsonObject.isNull("isBind")) false else jsonObject.getBoolean("isBind")
        callback.authorize(type, isBind, requestNativeCallback)
        logDebug("web_type = $data")
    }

    @JavascriptInterface
    fun bindCompleted(data: String) {
        callback.bindCompleted(data)
        logDebug("bindComplete=$data")
    }

    @JavascriptInterface
    fun complete(data: String) {
        // Bridge calls arrive on a WebView background thread, so complete is switched to the main
        // thread.
        mainScope.launch(Dispatchers.Main) {
            callback.complete()
        }
    }


    /**
     * 返回用户中心用到的配置：如登录方式的列表、绑定的帐号
     */
    @JavascriptInterface
    fun getConfig(data: String): String {
        val jsonObject = JSONObject(data)
        // Without a callback name nothing is sent back, yet "getConfig" is still returned.
        if (jsonObject.isNull("callback")) {
            logError("method callback is not found")
        } else {
            val nativeCallback: String = jsonObject.getString("callback")
            val accounts: List<FunnyUserCenterAccountBean> =
                FunnyAccountManager.getInstance().userCenterAccountList;
            val loginMethods: String = TrackDataManager.webLoginMethodsString
            val result = JSONObject().apply {
                // Gson output is reparsed into a JSONArray so accounts nest as an array rather
                // than a quoted string; an empty list gives [].
                put("accounts", JSONArray(Gson().toJson(accounts)))
                put("loginMethod", loginMethods)
            }
            callback.getConfig(result, nativeCallback)
        }
        logDebug("config=$data")
        return "getConfig"
    }

    /**
     * 获取tokenCode
     */
    @JavascriptInterface
    fun getTokenCode(data: String): String {
        val jsonObject = JSONObject(data)
        var nativeCallback = ""
        // A missing or null "callback" leaves the name empty, and the check below then skips the
        // token request entirely.
        if (!jsonObject.isNull("callback")) nativeCallback = jsonObject.getString("callback")
        if (nativeCallback != "") {
            mainScope.launch(Dispatchers.IO) {
                val result = FunnyApi.getCurrentAccessToken()
                val json = JSONObject()
                // Error handling hops to the main thread, while the success path calls
                // getTokenCode on the IO thread.
                if (!result.isSuccess) {
                    withContext(Dispatchers.Main) {
                        logError("refreshToken 错误" + result.errorData.message)
                        FunnyLoginManager.returnErrorLoginResult(result)
                    }
                } else {
                    json.put("token", result.responseData.getTokenString())
                    json.put("tokenCode", result.responseData)
                    callback.getTokenCode(json, nativeCallback)
                }
            }
        }
        logDebug("tokenCode=$data")
        return "getTokenCode"
    }

    /**
     * 把 nextTime 数据交给回调
     */
    @JavascriptInterface
    fun nextTime(data: String) {
        callback.nextTime(data)
        logInfo("nextTime")
    }

    /**
     * 接收微信信息的回调
     */
    @JavascriptInterface
    fun setWXInfo(data: String) {
        callback.getWXInfo(data)
        logDebug("nickName=$data")
    }

    /**
     * 显示日期选择框
     */
    @JavascriptInterface
    fun showDatePicker(data: String) {
        // Forwarded on the bridge thread, like the other plain forwarders below; only complete
        // switches threads.
        callback.showDatePicker(data)
    }

    /**
     * 网页收集的打点数据
     */
    @JavascriptInterface
    fun trackData(data: String): String {
        callback.getWebTrackData(data)
        logDebug("trackData=$data")
        return "trackData"
    }

    /**
     * 更新成功时的回调
     */
    @JavascriptInterface
    fun updateSuccess(data: String) {
        callback.updateSuccess(data)
        logInfo("updateSuccess")
    }
}
