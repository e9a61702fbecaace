/*
 * Singleton that builds the authentication config, params and redirect URI for login, and sends
 * login, logout, cancel and error results to every listener in FunnyApi.callbackMap. It also
 * manages a bound timer service. createHeartbeatTimerService binds it and, once connected, stores
 * the binder in timerBind and starts the heartbeat countdown. The cancel methods act through
 * timerBind, and unbindTimerService releases the shared connection. Logout paths end in
 * returnLogoutResult, which cancels timers and unbinds before notifying listeners, while
 * againLogin clears the cached token, restarts login and reports an error.
 */
package com.zaldetra.funnysdk.auth.internal

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.Toast

import com.zaldetra.funnysdk.FunnyApiError
import com.zaldetra.funnysdk.FunnyApiResponse
import com.zaldetra.funnysdk.R
import com.zaldetra.funnysdk.Scope
import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig
import com.zaldetra.funnysdk.auth.FunnyAuthenticationConfig
import com.zaldetra.funnysdk.auth.FunnyAuthenticationParams
import com.zaldetra.funnysdk.auth.FunnyRequestResult
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager
import com.zaldetra.funnysdk.bootstrap.TrackDataManager
import com.zaldetra.funnysdk.internal.AccessTokenCache
import com.zaldetra.funnysdk.user.center.ui.FunnyUserCenterDialog
import com.zaldetra.funnysdk.utils.FunnyLogKt.logDebug
import com.zaldetra.funnysdk.utils.FunnyTimerService
import com.zaldetra.funnysdk.utils.ParcelUtils

import java.util.Arrays
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object FunnyLoginManager {

    //定时服务的连接
    private var connection: ServiceConnection? = null

    @JvmStatic
    fun createConfig(context: Context?, loginMethods: String): FunnyAuthenticationConfig {
        // The Mainland manifest metadata value and loginMethods are concatenated as given into the
        // login page query string.
        val mainland = ParcelUtils.getMetaData(context, "com.zaldetra.funnysdk.Mainland")
        return FunnyAuthenticationConfig.Builder(
            FunnyChannelManager.getFunnyAppId(),
            FunnyDefaultEnvConfig.webPageUrl + FunnyDefaultEnvConfig.loginChooseMethodPath
                    + "?login_methods=" + loginMethods + "&isMainland=" + mainland,
            FunnyDefaultEnvConfig.apiServerBaseUri
        ).build()
    }

    @JvmStatic
    fun getAuthController():FunnyAuthenticationController?{
        //先只支持登录一个渠道的情况
        var controller:FunnyAuthenticationController?=null

        // Each entry overwrites controller, so with several entries the last one iterated wins; an
        // empty map returns null.
        FunnyApi.authControllerMap.forEach {
            controller=it.value.funnyAuthenticationController
        }

        return controller
    }

    @JvmStatic
    fun returnErrorLoginResult(e: String?) {
        FunnyApi.callbackMap.forEach {
            // e!! is evaluated per entry, so a null e throws NullPointerException only when at
            // least one callback is registered.
            it.value.onFunnyLoginListener.onFunnyLoginResult(FunnyRequestResult.internalError(e!!))
        }
    }

    /**
     * 渠道登录token失效，需要再次登录
     */
    @JvmStatic
    fun againLogin(context: Context?){
        val appId = FunnyChannelManager.getFunnyAppId()
        // context!! throws on a null context before the cache is touched; the cache is cleared
        // before FunnyApi.callFunnyLogin so the expired token is gone when login restarts.
        AccessTokenCache(context!!,appId).clear()
        FunnyApi.callFunnyLogin()
        Toast.makeText(context, context.getString(R.string.funny_token_expired), Toast.LENGTH_SHORT).show()
        // Listeners receive the same expiry text as an internal error result after the toast is
        // shown.
        returnErrorLoginResult(context.getString(R.string.funny_token_expired))
    }

    /**
     * 未成年限制弹框
     */
    @JvmStatic
    fun callMinorLimitsPage() {
        // Order: close the user center, start the asynchronous revoke, then notify logout at once;
        // a successful revoke later calls returnLogoutResult again, so listeners may receive
        // onFunnyLogout twice.
        FunnyUserCenterDialog.dismissUserCenterDialog()
        revokeAccessToken()
        returnLogoutResult()
        val passId = FunnyChannelManager.getPassId()
        val minorLimitUrl = FunnyDefaultEnvConfig.webPageUrl + FunnyDefaultEnvConfig.realNameLimitPagePath + "?pass_id=" + passId+"&hide_button=1"
        FunnyWebLoginDialog()
            .show(minorLimitUrl, isMinorLimit = true)
        TrackDataManager.reportPageOpen(404)
    }

    @JvmStatic
    fun createParams(): FunnyAuthenticationParams {
        // Fixed values: the literal nonce "nonce", only the NATIVE scope, and the US locale
        // whatever the device locale is.
        return FunnyAuthenticationParams.Builder()
            .nonce("nonce")
            .scopes(Arrays.asList(Scope.NATIVE))
            .uiLocale(Locale.US)
            .build()
    }

    @JvmStatic
    fun createRedirectUri(context: Context):String{
        return "intent://result#Intent;package="+ context.packageName+";scheme=funnyauth;end"
    }

    /**
     * 绑定定时服务，连接后开始心跳倒计时
     */
    @JvmStatic
    fun createHeartbeatTimerService(passId: String) {
        val activity = FunnyChannelManager.getActivity()
        // Assigning here replaces any earlier connection object, so unbindTimerService can only
        // unbind the latest one.
        connection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
            }

            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                // The cast throws ClassCastException if the service returns another binder type;
                // the countdown starts only after connection, using the activity and passId
                // captured when binding.
                timerBind = binder as FunnyTimerService.TimerBind
                startHeartbeatCountDownTimer(activity, passId)
            }

        }
        val serviceIntent = Intent(activity, FunnyTimerService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running; binding is asynchronous, so
        // timerBind is unchanged until onServiceConnected runs.
        activity.bindService(serviceIntent, connection as ServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Set only in onServiceConnected; until then the safe calls below on timerBind do nothing.
     */
    private var timerBind: FunnyTimerService.TimerBind? = null

    @JvmStatic
    private fun startHeartbeatCountDownTimer(activity: Activity, passId: String) {
        timerBind?.startHeartbeatCountDownTimer(activity, passId)
    }

    /**
     * 停止所有定时器
     */
    @JvmStatic
    fun cancelAllCountTimers() {
        // Only the minor countdown is cancelled here; returnLogoutResult calls
        // cancelHeartbeatCountTimer separately.
        timerBind?.cancelMinorCountTimer()
    }

    /**
     * 停止心跳定时器
     */
    @JvmStatic
    fun cancelHeartbeatCountTimer(){
        timerBind?.cancelHeartCountTimer()
    }

    /**
     * 解绑定时服务
     */
    @JvmStatic
    fun unbindTimerService(activity: Activity) {
        // The null check and the reset below make repeated calls do nothing instead of unbinding
        // the same connection twice.
        if (null != connection) {
            activity.unbindService(connection!!)
            connection = null
        }
    }

    /**
     * 退出登录
     */
    @JvmStatic
    fun revokeAccessToken() {
        val activity = FunnyChannelManager.getActivity()
        val appId = FunnyChannelManager.getFunnyAppId()
        val atCache = AccessTokenCache(activity, appId)
        // Only a cached token triggers the network revoke; otherwise the call just logs and
        // listeners receive no result.
        if (atCache.accessToken != null) {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    // The revoke request runs on the IO dispatcher, and results are delivered on
                    // the Main dispatcher so listeners are called on the main thread.
                    val response = FunnyApi.revokeAccessToken(appId)
                    withContext(Dispatchers.Main) {
                        if (response.isSuccess) {
                            // The cache is cleared only on success; on failure the token stays
                            // cached and listeners get an error built from response.errorData.
                            atCache.clear()
                            returnLogoutResult()
                        } else {
                            returnErrorLoginResult(response.errorData)
                        }
                    }
                }
            }
        } else {
            logDebug("logout but accessToken is null")
        }
    }

    @JvmStatic
    fun returnLoginResult(result: FunnyRequestResult){
        for(callback in FunnyApi.callbackMap.values){
            callback.onFunnyLoginListener.onFunnyLoginResult(result)
        }
    }

    @JvmStatic
    fun returnLogoutResult(){
        // Timers are cancelled and the service unbound before any listener hears of the logout.
        cancelAllCountTimers()
        cancelHeartbeatCountTimer()
        unbindTimerService(FunnyChannelManager.getActivity())
        for(callback in FunnyApi.callbackMap.values){
            callback.onFunnyLoginListener.onFunnyLogout()
        }
    }

    /**
     * Same as returnErrorLoginResult(String); e!! throws only if e is null and at least one
     * callback is registered.
     */
    @JvmStatic
    fun returnInternalErrorLoginResult(e: String?){
        for(callback in FunnyApi.callbackMap.values){
            callback.onFunnyLoginListener.onFunnyLoginResult(FunnyRequestResult.internalError(e!!))
        }
    }

    /**
     * Wraps the server response with FunnyRequestResult.error rather than internalError; a null
     * response throws once a callback exists.
     */
    @JvmStatic
    fun returnErrorLoginResult(errorResponse: FunnyApiResponse<*>?){
        for(callback in FunnyApi.callbackMap.values){
            callback.onFunnyLoginListener.onFunnyLoginResult(FunnyRequestResult.error(errorResponse!!))
        }
    }

    @JvmStatic
    fun returnErrorLoginResult(e: FunnyApiError?){
        for(callback in FunnyApi.callbackMap.values){
            callback.onFunnyLoginListener.onFunnyLoginResult(FunnyRequestResult.internalError(e!!))
        }
    }


    /**
     * Reports cancellation as a canceledError login result, not as a logout.
     */
    @JvmStatic
    fun returnCancelLoginResult(){
        for(callback in FunnyApi.callbackMap.values){
            callback.onFunnyLoginListener.onFunnyLoginResult(FunnyRequestResult.canceledError())
        }
    }



}
