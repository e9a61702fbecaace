/*
 * Shows the SDK's login page in a modal WebView dialog and connects the page's JavaScript to the
 * native login flow. The dialog and its WebView live in companion fields, so static helpers can
 * push results into the page, load limit pages or tear everything down from any caller once show()
 * has created them. Page scripts call into a FunnyJavaScriptKit callback that forwards to
 * FunnyWebLoginController and TrackDataManager. The nested WebViewClient intercepts intent and
 * funnyapp URLs to close, log out, delete, switch account, or verify an activation code or real
 * name. Verification results come back as URLs that are loaded into the same WebView on the main
 * thread.
 */
package com.zaldetra.funnysdk.auth.internal

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.view.WindowManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.zaldetra.funnysdk.FunnyAccessToken
import com.zaldetra.funnysdk.FunnyCredential
import com.zaldetra.funnysdk.FunnyProfile
import com.zaldetra.funnysdk.R
import com.zaldetra.funnysdk.Scope
import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig
import com.zaldetra.funnysdk.auth.FunnyRequestResult
import com.zaldetra.funnysdk.auth.listener.ILoginWebViewInterface
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager
import com.zaldetra.funnysdk.auth.ui.FunnyAgreementDialog
import com.zaldetra.funnysdk.bootstrap.FunnyJavaScriptKit
import com.zaldetra.funnysdk.bootstrap.IWebDataCallback
import com.zaldetra.funnysdk.bootstrap.TrackDataManager
import com.zaldetra.funnysdk.internal.InternalAccessToken
import com.zaldetra.funnysdk.ui.ModalWebDialog
import com.zaldetra.funnysdk.utils.appendUrlLang
import com.zaldetra.funnysdk.utils.JsUtilsKt.invokeWebJsMethod
import com.zaldetra.funnysdk.utils.FunnyLogKt.logDebug
import com.zaldetra.funnysdk.utils.FunnyLogKt.logInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class FunnyWebLoginDialog : ModalWebDialog(FunnyChannelManager.getActivity(), R.style.FunnyDialogActivityTheme) {
    companion object {
        /**
         * The single dialog on screen: show() builds it only while this is null, and
         * dismissLoginWebViewDialog() clears it, so these fields never hold more than one at a
         * time.
         */
        @SuppressLint("StaticFieldLeak") private var funnyWebLoginDialog : FunnyWebLoginDialog?=null
        /**
         * WebView found inside that dialog; every helper uses safe calls, so they do nothing while
         * it is null.
         */
        @SuppressLint("StaticFieldLeak") var loginWebView:WebView? = null
        /**
         * Page-side JS function that is called with 'authorize' and the message JSON as its two
         * arguments.
         */
        var webJsMethodName:String="";
        /**
         * Written by getWXInfo and callWebJs4ThirdPartAuthSuccess (the in-page authorize path
         * passes ""), then sent as verifyMethod to verifyLimits.
         */
        var nickName = ""
        /**
         * Decides in closeDlg whether closing cancels the countdown timers or reports a login
         * cancel; show() and overloadUrl() both overwrite it.
         */
        private var sMinorLimit = false

        /**
         * The credential is attached only when a token is given, so a null token yields a result
         * with just the profile and the fixed nonce; the scopes are used only inside that
         * credential.
         */
        fun buildLoginResult(funnyProfile: FunnyProfile?, tokenResult: InternalAccessToken?, scopes: List<Scope>): FunnyRequestResult {
            val builder = FunnyRequestResult.Builder()
                .nonce("nonce")
                .funnyProfile(funnyProfile)
            if (tokenResult != null) {
                builder.funnyCredential(FunnyCredential(
                    FunnyAccessToken(
                        tokenResult.accessToken,
                        tokenResult.expiresInMillis,
                        tokenResult.issuedClientTimeMillis,
                    ),
                    scopes
                ))
            }
            return builder.build()
        }

        @JvmStatic
        fun callWebJs4ThirdPartAuthFailed(message: JSONObject) {
            // Runs evaluateJavascript on the caller's thread without switching, and WebView calls
            // must come from its UI thread, so callers need to be on the main thread.
            if (loginWebView != null) {
                loginWebView?.evaluateJavascript("javascript:${webJsMethodName}('authorize',$message)") { s ->
                    logDebug("valueCallback=$s")
                }
            }
        }

        @JvmStatic
        fun callWebJs4ThirdPartAuthSuccess(wxNickName: String, message: JSONObject) {
            nickName = wxNickName
            // A new MainScope moves the call onto the main thread, which lets this be called from
            // any thread; the WebView is checked again once the call runs there.
            MainScope().launch(Dispatchers.Main) {
                if (loginWebView != null) {
                    loginWebView?.evaluateJavascript("javascript:${webJsMethodName}('authorize',$message)") { s ->
                        logDebug("valueCallback=$s")
                    }
                }
            }

        }

        @JvmStatic
        fun dismissLoginWebViewDialog() {
            // Dismisses first and then destroys the WebView; nulling both fields lets the next
            // show() build a fresh dialog.
            if (funnyWebLoginDialog != null) {
                funnyWebLoginDialog!!.dismiss()
                loginWebView?.destroy()
                loginWebView = null
                funnyWebLoginDialog = null
            }
        }

        @JvmStatic
        fun overloadUrl(url: String? ,passId:String, unblockTime:Long, isMinor: Boolean) {
            // Set even when url matches no case below, in which case nothing is loaded.
            sMinorLimit = isMinor
            when (url) {
                "realName" -> {
                    loginWebView?.loadUrl("${FunnyDefaultEnvConfig.webPageUrl}${FunnyDefaultEnvConfig.realNameAuthenticationPagePath}?pass_id=$passId".appendUrlLang())
                }
                "white" -> {
                    loginWebView?.loadUrl("${FunnyDefaultEnvConfig.webPageUrl}${FunnyDefaultEnvConfig.whiteListLimitPath}?pass_id=$passId".appendUrlLang())
                }
                "minorLimit" -> {
                    loginWebView?.loadUrl("${FunnyDefaultEnvConfig.webPageUrl}${FunnyDefaultEnvConfig.realNameLimitPagePath}?pass_id=$passId".appendUrlLang())
                }
                "accountBlock" -> {
                    // For example, passId "p" and unblockTime 3600 load the block page with
                    // "?pass_id=p&unblock_time=3600", and appendUrlLang then adds the language.
                    loginWebView?.loadUrl("${FunnyDefaultEnvConfig.webPageUrl}${FunnyDefaultEnvConfig.blockLimitPath}?pass_id=$passId&unblock_time=$unblockTime".appendUrlLang())
                }
                "activeCode" -> {
                    loginWebView?.loadUrl("${FunnyDefaultEnvConfig.webPageUrl}${FunnyDefaultEnvConfig.activeCodePagePath}?pass_id=$passId".appendUrlLang())
                }
            }
        }
    }

    /**
     * JS-to-native bridge for the page. Calls that touch loginWebView are posted through mainScope
     * to the main thread, so they stop once dismiss() cancels that scope.
     */
    private val funnyJavaScriptKit = FunnyJavaScriptKit(object : IWebDataCallback {
        override fun getTokenCode(message: JSONObject, methodName: String) {           // 获取code, idToken
            mainScope.launch(Dispatchers.Main) {
                invokeWebJsMethod(message, methodName, "getTokenCode", loginWebView)
            }
        }
        override fun getConfig(message: JSONObject, methodName: String) {
            mainScope.launch(Dispatchers.Main) {
                invokeWebJsMethod(message, methodName, "getConfig", loginWebView)
            }
        }
        override fun getWXInfo(message: String) {
            val msgObject = JSONObject(message)
            // getString throws a JSONException if the payload has no "nickname" key.
            nickName = msgObject.getString("nickname")
        }

        override fun authorize(message: String, success: Boolean, methodName: String) {
            // Stores the start time for TrackDataManager, then hands the payload to the
            // controller, whose result JSON is sent back to the page's authorize handler.
            TrackDataManager.currentTime = System.currentTimeMillis()
            funnyLoginController.loginAuthentic(message, methodName) {
                callWebJs4ThirdPartAuthSuccess("", it)
            }
        }


        override fun bindCompleted(msg: String) {
            logDebug("FunnyJavaScriptKit bindCompleted")
        }


        override fun getWebTrackData(data:String){
            val messageObject = JSONObject(data)
            val eventParam = messageObject.getString("event")
            // "sdk_start_login" goes through the page-load report. "sdk_login_result" is sent only
            // when retCode is 1 or -1 and is dropped otherwise. Any other event is always reported
            // with the default data.
            when (eventParam) {
                "sdk_start_login" -> {
                    TrackDataManager.reportPageLoadOpen(eventParam, messageObject)
                }
                "sdk_login_result" -> {
                    if(TrackDataManager.retCode == 1 || TrackDataManager.retCode==-1){
                        TrackDataManager.reportDefaultData(eventParam, messageObject)
                    }
                }
                else -> {
                    TrackDataManager.reportDefaultData(eventParam, messageObject)
                }
            }
        }

        override fun complete() {
            finishAuthPageCallBack?.invoke()
            // 延缓页面加载时间，让webView显示初始页面
            if (isCanShowDlg()){
                uiHandler.postDelayed({
                    loginWebView?.alpha = 1f
                }, 200)
            }
            logDebug("js complete call back")
        }
    })

    private var iLoginWebViewInterface : ILoginWebViewInterface? = null
    /**
     * Refreshed in init and in each show(), so isCanShowDlg() checks whichever activity
     * FunnyChannelManager returned most recently.
     */
    private var outActivity: Activity = FunnyChannelManager.getActivity()
    private var funnyLoginController = FunnyWebLoginController(outActivity.application)
    private var mainScope = MainScope()
    /**
     * The language-tagged login URL from the last show(), reloaded when the page asks to switch to
     * a new account.
     */
    private var overloadUrl = ""
    /**
     * Called when the page reports it is ready, when the render process dies, or when the page
     * fails its isLoaded() check.
     */
    private var finishAuthPageCallBack:(()->Unit)?=null
    private var startLoadingTime:Long=0

    /**
     * Shared exit for the page's close link and for render crashes: minor-limit flows cancel the
     * timers and never call onLoginCancel.
     */
    private fun closeDlg(){
        dismissLoginWebViewDialog()
        if (sMinorLimit) {
            // 取消所有的定时器
            FunnyLoginManager.cancelAllCountTimers()
        } else {
            iLoginWebViewInterface?.onLoginCancel()
        }
    }

    fun isCanShowDlg(): Boolean {
        return !outActivity.isFinishing
    }

    init {
        outActivity = FunnyChannelManager.getActivity()
    }
    override fun dismiss() {
        super.dismiss()
        // Cancels this instance's coroutines, including pending verifyLimits jobs, so their
        // results are not loaded after closing.
        mainScope.cancel()
    }

    /**
     * Stores the callbacks and flag first so that handlers firing during the load already see
     * them.
     */
    fun show(limitsUrl: String = "", loginUrl: String = "", cancelCallback: ILoginWebViewInterface? = null, isMinorLimit: Boolean = false, finishAuthPageCallback: (()->Unit)? =  null){
        // 记录loadWebView的时间
        startLoadingTime = System.currentTimeMillis()
        logInfo("TimeAnalise - start loading webview: $startLoadingTime")
        outActivity = FunnyChannelManager.getActivity()
        finishAuthPageCallBack = finishAuthPageCallback
        sMinorLimit = isMinorLimit
        iLoginWebViewInterface = cancelCallback

        // The dialog is built once and is given this instance's JS kit and client, so page
        // callbacks read the fields of the instance that first called show(). Later calls reuse it
        // and only load a new URL.
        if (funnyWebLoginDialog==null){
            funnyWebLoginDialog = FunnyWebLoginDialog()
            this.onInit(funnyWebLoginDialog!!, funnyJavaScriptKit, FunnyLoginWebViewClient())
            loginWebView = funnyWebLoginDialog?.findViewById<WebView>(R.id.login_webView) as WebView
            funnyWebLoginDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        val encodeWebUrl = loginUrl.appendUrlLang()
        // A non-empty limitsUrl is loaded instead of the login page, but overloadUrl still keeps
        // the login URL for a later switch.
        loadUrl(limitsUrl,encodeWebUrl)
        overloadUrl = encodeWebUrl
        if (isCanShowDlg()) {
            // Starts hidden so the page appears only after complete() restores the alpha.
            loginWebView?.alpha = 0f
            funnyWebLoginDialog?.show()
        }
    }

    private fun loadUrl(
        limitsUrl: String,
        encodeWebUrl: String
    ) {
        if (limitsUrl.isNotEmpty()) {
            loginWebView?.loadUrl(limitsUrl.appendUrlLang())
        } else {
            loginWebView?.loadUrl(encodeWebUrl)
        }
    }

    inner class FunnyLoginWebViewClient : WebViewClient(){
        /**
         * Returning true stops the WebView from loading the URL. The logout and delete branches
         * return false after tearing the dialog down.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val uri: Uri = Uri.parse(url)
            if (url?.startsWith("intent") == true) {
                // Intent URLs are never loaded in the page; the controller starts the login from
                // them with the current activity.
                funnyLoginController.startLogin(url, outActivity)
                return true
            } else if ("funnyapp" == uri.scheme) {
                // 关闭网页
                if (uri.host == "close") {
                    closeDlg()
                    return true
                }

                // 退出登录
                if (uri.host == "logout") {
                    dismissLoginWebViewDialog()
                    return false
                }

                //删除账号
                if (uri.host == "delete") {
                    if (uri.path == "/revoke") {
                        funnyLoginController.revokeDeleteAccount()
                    }
                    dismissLoginWebViewDialog()
                    return false
                }

                // 打开协议界面
                if (uri.host == "open_view") {
                    // Everything after the first 4 characters of the query is used as the
                    // agreement type; a URL with no query fails at the !!.
                    val agreementType = uri.query!!.substring(4)
                    val funnyAgreementDialog = FunnyAgreementDialog(outActivity)
                    funnyAgreementDialog.createDialog(outActivity, agreementType)
                    return true
                }

                // 账户管理 -> 切换账户
                if (uri.host == "switch") {
                    // Only /new_account is handled: it revokes the token and reloads the saved
                    // login URL. Other paths fall through to the later checks.
                    when(uri.path){
                        "/new_account"->{
                            TrackDataManager.reportPageOpen(101)
                            FunnyLoginManager.revokeAccessToken()
                            loginWebView?.loadUrl(overloadUrl)
                            return true
                        }
                    }
                }

                // 验证激活码
                if (uri.host == "active" && uri.path!!.contains("/account")) {
                    // Everything after the first 12 characters of the query is used as the
                    // activation code.
                    val inputCode = uri.query!!.substring(12)
                    // The check runs on the IO dispatcher, and the URL it returns is loaded back
                    // on the main thread.
                    mainScope.launch(Dispatchers.IO) {
                        funnyLoginController.verifyLimits("activeCode", token = inputCode, verifyMethod = nickName) { overloadUrl ->
                            withContext(Dispatchers.Main) {
                                loginWebView?.loadUrl(overloadUrl)
                            }
                        }
                    }
                    return true
                }

                if (uri.host == "realname-authentification") {
                    // Missing parameters arrive as null and are passed to verifyLimits unchanged.
                    val idCard = uri.getQueryParameter("id_card")
                    val realname = uri.getQueryParameter("realname")
                    mainScope.launch(Dispatchers.IO) {
                        funnyLoginController.verifyLimits(
                            verifyType = "realName",
                            cardId = idCard,
                            realName = realname,
                            verifyMethod = nickName
                        ) { overloadUrl ->
                            withContext(Dispatchers.Main) {
                                loginWebView?.loadUrl(overloadUrl)
                            }
                        }
                    }
                    return true
                }
            }
            return false
        }

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
            // Handled only for the login WebView: returning true tells the system the crash was
            // dealt with, so the app keeps running after the dialog closes. Other WebViews get the
            // default handling.
            if (view === loginWebView) {
                finishAuthPageCallBack?.invoke()
                closeDlg()
                Toast.makeText(
                    outActivity,
                    outActivity.getString(R.string.funny_load_page_error) + " PG",
                    Toast.LENGTH_LONG
                ).show()
                return true
            }
            return super.onRenderProcessGone(view, detail)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // evaluateJavascript returns a JSON-encoded value, so anything but the string "true",
            // such as "null" when isLoaded is undefined, shows the error toast and tears the
            // dialog down.
            view?.evaluateJavascript("javascript:isLoaded()") {
                if (it != "true"){
                    Toast.makeText(outActivity, outActivity.getString(R.string.funny_load_page_error), Toast.LENGTH_LONG).show()
                    finishAuthPageCallBack?.invoke()
                    dismissLoginWebViewDialog()
                }
            }
        }
    }
}
