/*
 * TrackDataManager builds analytics events for SDK page views, logins, account switches, logouts
 * and verification, and passes each one as a JSON string to FunnyBootstrap.reportEvent. initInfo
 * is expected to run first: it asks the server whether tracking is on and stores the answer in the
 * flag that every report except reportSDKInit checks before sending. Most reports write into one
 * shared JSONObject. reportDefaultData and reportSwitchNewAccount instead fill the caller's
 * object, and reportSDKInit builds a fresh one. reportPageLoadOpen sets currentTime, and the login
 * result reports send the time elapsed since then as duration.
 */
package com.zaldetra.funnysdk.bootstrap

import android.content.Context
import android.os.Build

import com.zaldetra.funnysdk.FunnyApiResponse
import com.zaldetra.funnysdk.FunnyChannel
import com.zaldetra.funnysdk.R
import com.zaldetra.funnysdk.auth.FunnyRequestResult
import com.zaldetra.funnysdk.auth.entity.FunnyLocalAccountBean
import com.zaldetra.funnysdk.auth.internal.FunnyApi
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager
import com.zaldetra.funnysdk.manager.FunnyAccountManager
import com.zaldetra.funnysdk.utils.DeviceID
import com.zaldetra.funnysdk.utils.ParcelUtils
import com.zaldetra.funnysdk.utils.ReportUtilsKt.getJsonObj4CommonParams
import com.zaldetra.funnysdk.utils.FunnyLogKt.logDebug
import com.zaldetra.funnysdk.utils.FunnyLogKt.logError

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

import java.util.UUID

/**
 * Every report writes into the one shared jsonObject below, so a key set by an earlier report
 * stays in later payloads until it is overwritten; error_code and error_msg are reset to 0 and ""
 * once the report that set them is sent.
 */
object TrackDataManager {
    /**
     * Only reportLoginResult reads this, sending it as is_register; nothing in this object assigns
     * it.
     */
    var isRegister = 0  //是否为注册 1:注册，0:登录
    /**
     * Stays false until initInfo gets a successful response; while false, each report except
     * reportSDKInit returns without sending.
     */
    private var isTrackEnable = false
    var webLoginMethodsString = ""
    /**
     * Sent as sdk_login_id by most reports; reportSDKInit sends its own random UUID instead of
     * this value.
     */
    var sdkLoginIdValue = ""
    /**
     * Seeded by init with real_package_name and sdk_version, then shared and mutated by every
     * report that does not take its own object.
     */
    private var jsonObject = JSONObject()
    /**
     * init copies this value into jsonObject once, so a later assignment reaches only
     * reportDefaultData payloads, not the shared object.
     */
    var sRealPackageName: String
    /**
     * If no page-load report has run yet, this is still 0 and the reported duration becomes the
     * full epoch milliseconds.
     */
    var currentTime : Long = 0
    var retCode = 0

    // Maps the account's platform (and, for own accounts, region and auth method) to the reported login_way code
    private fun getLoginWay(bean: FunnyLocalAccountBean? = null): Int {
        // With no bean, the current account is used; if that is null too, the when falls to 0.
        // Example: platform "zyq", Mainland meta-data "false", amr "pwd" gives 101.
        val loginAccount = bean ?: FunnyAccountManager.getInstance().getCurrentAccount()
        return when(loginAccount?.platform){
            "tw" -> 206
            "fb" -> 205
            "gp" -> 204
            "we" -> 202
            "qq" -> 203
            "zyq" ->{
                // The meta-data is compared as the strings "true" and "false"; any other result,
                // including a missing entry, yields 0.
                when (ParcelUtils.getMetaData(FunnyChannelManager.getActivity(), "com.zaldetra.funnysdk.Mainland")) {
                    "true" -> 103
                    "false" ->{
                        when(loginAccount.amr ){
                            "gu" -> 102
                            "pwd" -> 101
                            else -> 0
                        }
                    }
                   else ->  0
                }
            }
            else -> 0
        }

    }

    /**
     * Returns null with no current account; org.json put with a null value removes the key, so
     * sdk_open_id then drops out of the shared payload.
     */
    private fun getSdkOpenId(): String? {
        val loginAccount = FunnyAccountManager.getInstance().getCurrentAccount()
        return loginAccount?.passId
    }

    fun reportPageOpen(page: Int){
        if (!isTrackEnable) return
        // The page key stays in the shared object and is sent with every later shared-object
        // report.
        jsonObject.put("page", page)
        jsonObject.put("sdk_login_id", sdkLoginIdValue)
        FunnyBootstrap.reportEvent("sdk_page_open", jsonObject.toString())
    }

    @Throws(JSONException::class)
    fun reportPageLoadOpen(eventName: String, data: JSONObject){
        if (!isTrackEnable) return
        // The timer is reset before data is read, so it restarts even when getInt throws
        // JSONException for a missing login_way or agreed_policy.
        currentTime = System.currentTimeMillis()
        jsonObject.put("is_auto", 0)
        jsonObject.put("status", 1)
        jsonObject.put("login_way", data.getInt("login_way"))
        jsonObject.put("agreed_policy", data.getInt("agreed_policy"))
        jsonObject.put("sdk_login_id", sdkLoginIdValue)

        FunnyBootstrap.reportEvent(eventName, jsonObject.toString())
    }

    suspend fun reportSwitchResult(result: FunnyRequestResult?, action: Int, status: Int, bean: FunnyLocalAccountBean?){
        if (!isTrackEnable) return
        val activity = FunnyChannelManager.getActivity()
        // Taken from the current account before anything is written, so login_way describes the
        // account being switched from, while change_account_type comes from bean.
        val currentLoginWay = getLoginWay()
        if (result == null){
            jsonObject.put("sdk_open_id", bean?.passId)
            if(status == 0) { //失败
                jsonObject.put("error_code", FunnyApi.TOKEN_IS_INVALID)
                jsonObject.put("error_msg", activity.getString(R.string.funny_token_expired))
            }
        }else{
            val newLoginWay = getLoginWay(bean)
            jsonObject.put("sdk_open_id", getSdkOpenId())
            jsonObject.put("change_sdk_open_id", result.funnyProfile?.passId)
            jsonObject.put("change_account_type", newLoginWay)
        }
        jsonObject.put("login_way", currentLoginWay)
        jsonObject.put("action", action)
        jsonObject.put("status", status)
        // Only the send runs on the IO dispatcher; clearError runs afterwards, back on the
        // caller's context.
        withContext(Dispatchers.IO) {
            FunnyBootstrap.reportEvent("sdk_account_operation", jsonObject.toString())
        }
        clearError()
    }


    //处理business上报
    fun reportChannelLoginErrorData(status: Int, loginWay: Int){
        if (!isTrackEnable) return
        try{
            // Sends no error_code or error_msg of its own, so whatever values are already in the
            // shared object are sent.
            jsonObject.put("login_way", loginWay)
            jsonObject.put("login_from", 4)
            jsonObject.put("is_auto", 0)
            jsonObject.put("status", status)
            jsonObject.put("duration", System.currentTimeMillis() - currentTime)
            jsonObject.put("sdk_login_id", sdkLoginIdValue)

            FunnyBootstrap.reportEvent("sdk_login_result", jsonObject.toString())
        }catch (e: Exception){
            logError("Twitter 解析上报数据错误${e}")
        }

    }

    fun reportOperationAccountData(status: Int, funnyChannel: FunnyChannel, errorCode: Int, errorMsg: String){
        if (!isTrackEnable) return
        try{
            // Unlike getLoginWay, the FUNNY channel yields only 103 or 101, never 102.
            val loginWay = when(funnyChannel){
                FunnyChannel.FACEBOOK -> 205
                FunnyChannel.TWITTER -> 206
                FunnyChannel.GOOGLEPLAY -> 204
                FunnyChannel.FUNNY -> {
                    if (ParcelUtils.getMetaData(FunnyChannelManager.getActivity(), "com.zaldetra.funnysdk.Mainland") == "true"){
                        103
                    }else {
                        101
                    }
                }
                else -> 0
            }
            // Error fields are written only on failure; on success the values left by the last
            // clearError, 0 and "", are sent.
            if (status == 0){
                jsonObject.put("error_code", errorCode)
                jsonObject.put("error_msg", errorMsg)
            }
            jsonObject.put("login_way", loginWay)
            jsonObject.put("action", 1)
            jsonObject.put("status", status)
            jsonObject.put("sdk_login_id", sdkLoginIdValue)
            FunnyBootstrap.reportEvent("sdk_login_result", jsonObject.toString())
            clearError()
        }catch (e: Exception){
            logError("Twitter 解析上报数据错误${e.message}")
        }
    }

    fun initInfo(funnyAppId: String, function: (isEnable: Boolean)-> Unit){
        // The callback is invoked on an IO background thread, not the main thread, and receives
        // false when the request fails.
        GlobalScope.launch(Dispatchers.IO) {
            val result = FunnyApi.getTrackEnableRequest(funnyAppId)
            if (result.isSuccess){
                val enable = result.responseData.mEnable
                isTrackEnable = enable
                logDebug("track enable: ${isTrackEnable}")
                function(isTrackEnable)
            }else{
                logDebug("request track is failed!")
                function(false)
            }
        }

    }

    @Throws(JSONException::class)
    fun reportDefaultData(eventName: String, jsonObject: JSONObject){
        if (!isTrackEnable) return
        jsonObject.put("real_package_name", sRealPackageName)
        jsonObject.put("sdk_version", "0.2.0")
        jsonObject.put("sdk_login_id", sdkLoginIdValue)
        FunnyBootstrap.reportEvent(eventName, jsonObject.toString())
    }

    fun reportSDKInit(context: Context){
        // Runs whether or not tracking is enabled and ignores the shared object; the UUID is
        // regenerated on every call and not stored in sdkLoginIdValue.
        val jsonObjectNew = getJsonObj4CommonParams().apply {
            put("sdk_login_id", UUID.randomUUID().toString())
            put("imei", DeviceID.getIMEI(context))
            put("android_id", DeviceID.getAndroidID(context))
            put("gaid", DeviceID.getGAID(context))
            put("api_level", Build.VERSION.SDK_INT)
        }
        FunnyBootstrap.reportEvent("sdk_init", jsonObjectNew.toString())
    }

    /**
     * The defaults match the cleared state, so a success call sends error_code 0 and error_msg "".
     */
    fun reportGetAccountInfo(status: Int, errorCode: Int = 0, errorMsg: String = ""){
        if (!isTrackEnable) return
        jsonObject.put("sdk_open_id", getSdkOpenId())
        jsonObject.put("login_way", getLoginWay())
        jsonObject.put("status", status)
        jsonObject.put("error_code", errorCode)
        jsonObject.put("error_msg", errorMsg)
        FunnyBootstrap.reportEvent("sdk_get_account_info", jsonObject.toString())
        clearError()
    }

    @Throws(JSONException::class)
    fun reportSwitchNewAccount(jsonObject: JSONObject){
        if (!isTrackEnable) return
        jsonObject.put("sdk_open_id", getSdkOpenId())
        jsonObject.put("login_way", getLoginWay())
        FunnyBootstrap.reportEvent("sdk_account_operation", jsonObject.toString())
    }

    fun reportSwitchLogoutResult(){
        if (!isTrackEnable) return
        val currentLoginWay = getLoginWay()
        jsonObject.put("sdk_open_id", FunnyAccountManager.getInstance().getCurrentAccount()?.passId)
        jsonObject.put("login_way", currentLoginWay)
        // Action 2 with a fixed status 1; clearError is not called here.
        jsonObject.put("action", 2)
        jsonObject.put("status", 1)
        FunnyBootstrap.reportEvent("sdk_account_operation", jsonObject.toString())
    }

    fun reportLoginResult(response: FunnyApiResponse<*>, status: Int, passId: String, loginWay: Int, isAuto: Int){
        if (!isTrackEnable) return

        jsonObject.put("sdk_open_id", passId)
        // For automatic logins the passed loginWay is ignored. For example, isAuto 1 with a
        // current "fb" account sends 205 even if 101 was passed.
        val newLoginWay = if (isAuto != 0) getLoginWay() else loginWay
        jsonObject.put("login_way", newLoginWay)
        jsonObject.put("is_auto", isAuto)
        jsonObject.put("is_register", isRegister)
        jsonObject.put("status", status)
        if (status == 0){ //失败
            jsonObject.put("error_code", response.errorData.statusCode)
            jsonObject.put("error_msg", response.errorData.message)
        }else{
            jsonObject.put("sdk_open_id", passId)
        }
        jsonObject.put("duration", System.currentTimeMillis() - currentTime)
        jsonObject.put("sdk_login_id", sdkLoginIdValue)

        FunnyBootstrap.reportEvent("sdk_login_result", jsonObject.toString())
        clearError()
    }

    fun reportVerifyResult(response: FunnyApiResponse<*>?, eventName: String, verifyReason: Int, status: Int){
        if (!isTrackEnable) return
        jsonObject.put("status", status)
        if(status == 0){ //失败
            // Callers passing status 0 must supply a non-null response, or the !! throws
            // NullPointerException.
            jsonObject.put("error_code", response!!.errorData.statusCode)
            jsonObject.put("error_msg", response.errorData.message)
        }
        // Only reason 402 writes verify_reason and code_type; once written they remain in the
        // shared object for later reports.
        if(verifyReason == 402){
            jsonObject.put("verify_reason", verifyReason)
            jsonObject.put("code_type", 2)
        }
        jsonObject.put("sdk_login_id", sdkLoginIdValue)

        FunnyBootstrap.reportEvent(eventName, jsonObject.toString())
        clearError()
    }

    private fun clearError() {
        jsonObject.put("error_code", 0)
        jsonObject.put("error_msg", "")
    }

    /**
     * Runs on first access to the object, before any report reads jsonObject.
     */
    init {
        sRealPackageName = ""
        jsonObject.put("real_package_name", sRealPackageName)
        jsonObject.put("sdk_version", "0.2.0")
    }


}
