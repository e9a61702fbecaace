package com.zaldetra.funnysdk.user.center.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Toast

import com.zaldetra.funnysdk.FunnyApiResponseCode
import com.zaldetra.funnysdk.FunnyChannel
import com.zaldetra.funnysdk.R
import com.zaldetra.funnysdk.auth.internal.FunnyApi
import com.zaldetra.funnysdk.auth.internal.FunnyLoginManager
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager
import com.zaldetra.funnysdk.bootstrap.FunnyJavaScriptKit
import com.zaldetra.funnysdk.bootstrap.IWebDataCallback
import com.zaldetra.funnysdk.bootstrap.TrackDataManager
import com.zaldetra.funnysdk.internal.InternalAccessToken
import com.zaldetra.funnysdk.manager.FunnyAccountManager
import com.zaldetra.funnysdk.ui.FunnyBaseDialog
import com.zaldetra.funnysdk.user.center.FunnyUserCenterApi
import com.zaldetra.funnysdk.user.center.FunnyUserCenterController
import com.zaldetra.funnysdk.user.center.listener.OnFunnyUserCenterListener
import com.zaldetra.funnysdk.utils.appendUrlLang
import com.zaldetra.funnysdk.utils.JsUtilsKt.invokeWebJsMethod
import com.zaldetra.funnysdk.utils.FunnyLogKt.logDebug
import com.zaldetra.funnysdk.utils.FunnyLogKt.logError
import com.zaldetra.funnysdk.utils.UIUtilsKt.setGlobalDlgWindowFeature

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

/**
 * The dialog on screen is a second instance built inside createDialog, while the WebView client,
 * the JS interface and their coroutines belong to the instance on which createDialog was called.
 */
class FunnyUserCenterDialog(private var activity: Activity) :
    FunnyBaseDialog(activity, R.style.FunnyDialogActivityTheme) {

    /**
     * Set by createDialog and handed to channel authorization, logout and account switching, so it
     * must be set before the page can trigger any of them.
     */
    private var onFunnyUserCenterListener: OnFunnyUserCenterListener? = null
    /**
     * dismiss cancels this scope, so coroutines launched on it afterwards never run their bodies.
     */
    private var mainScope = MainScope()//协程，生命周期和dialog一致

    /**
     * Callbacks invoked by the page through FunnyJavaScriptKit; any work that touches the WebView
     * is moved onto Dispatchers.Main.
     */
    private val funnyJavaScriptKit: FunnyJavaScriptKit = FunnyJavaScriptKit(object : IWebDataCallback {
        override fun bindCompleted(data: String) {
            // The payload is parsed on IO, and its "callback" field is stored as the target for
            // later replies to the page.
            mainScope.launch(Dispatchers.IO) {
                val jsonObject = JSONObject(data)
                val result = jsonObject.optString("result")
                val callback = jsonObject.optString("callback")

                // "result" holds a JSON object encoded as a string, so it is parsed a second time
                // to read the token fields.
                val resultObject = JSONObject(result)
                val accessToken = resultObject.optString("access_token")
                // optLong yields 0 when expires_in is absent.
                val expiresIn = resultObject.optLong("expires_in")
                val refreshToken = resultObject.optString("refresh_token")
                webJsMethodName = callback

                // The current wall-clock time in milliseconds is stored with the token fields.
                val internalAccessToken =
                    InternalAccessToken(accessToken, expiresIn, System.currentTimeMillis(), refreshToken)
                // nickName comes from the companion and is set only by
                // callWebJs4ThirdPartAuthSuccess, so it stays empty unless a third-party
                // authorization succeeded first.
                FunnyUserCenterController.getUserCenterController(activity)
                    .startBindAccount(internalAccessToken, nickName) { result ->
                        val errorMessage = if (result.responseCode == FunnyApiResponseCode.INTERNAL_ERROR) {
                            result.errorData.errorCode.toString()
                        } else {
                            activity.getString(R.string.funny_operation_failed_try_later).format(result.errorData.errorCode)
                        }
                        Companion.showTipsModal(errorMessage, false)
                    }
            }
            // This logs as soon as the coroutine is launched, before the bind has finished.
            logDebug("bindCompleted")
        }

        override fun complete() {
            logDebug("FunnyJavaScriptKit complete")

        }

        override fun getWXInfo(nick: String) {
            logDebug("FunnyJavaScriptKit getWXInfo")

        }

        // optInt returns 0 when "action" is missing, so only an explicit action 5 counts as a
        // switch to a new account; everything else is reported under its event name.
        @Throws(JSONException::class)
        override fun getWebTrackData(data: String) {
            val jsonObject = JSONObject(data)
            val event = jsonObject.optString("event")
            val action = jsonObject.optInt("action")
            if (action == 5) {
                TrackDataManager.reportSwitchNewAccount(jsonObject)
            } else {
                TrackDataManager.reportDefaultData(event, jsonObject)
            }
        }

        // WebView calls are posted to Dispatchers.Main because a WebView must be used on the UI
        // thread.
        override fun getConfig(jsonObject: JSONObject, methodName: String) {
            mainScope.launch(Dispatchers.Main) {
                invokeWebJsMethod(jsonObject, methodName, "getConfig", userCenterWebView)
            }
        }

        // Only "twitter", "facebook" and "google" start an authorization; any other type leaves
        // channelType null, so nothing happens and the page gets no reply.
        override fun authorize(type: String, flag: Boolean, methodName: String) {
            val channelActivity = FunnyChannelManager.getActivity()
            // Stored so callWebJs4ThirdPartAuthSuccess and callWebJs4ThirdPartAuthFailed reply to
            // this callback.
            webJsMethodName = methodName

            var channelType: FunnyChannel? = null

            when (type) {
                "twitter" -> {
                    channelType = FunnyChannel.TWITTER
                }
                "facebook" -> {
                    channelType = FunnyChannel.FACEBOOK
                }
                "google" -> {
                    channelType = FunnyChannel.GOOGLEPLAY
                }
            }
            if (channelType != null) {
                FunnyChannelManager.authorize(channelType, channelActivity, onFunnyUserCenterListener)
            }
        }

        override fun getTokenCode(jsonObject: JSONObject, methodName: String) {
            // With an empty callback name nothing is sent back, and only an error is logged.
            if (methodName == "") {
                logError("method requestNativeCallback is not found")
            } else {
                mainScope.launch(Dispatchers.Main) {
                    invokeWebJsMethod(jsonObject, methodName, "getTokenCode", userCenterWebView)
                }

            }
        }
    })

    /**
     * Only the first call builds the shared dialog and WebView; later calls reuse them, load the
     * URL again when one is given, add the interface again, show the dialog and report
     * onUserCenterOpen.
     */
    fun createDialog(activity: Activity, userCenterUrl: String?, onFunnyUserCenterListener: OnFunnyUserCenterListener?) {
        this.activity = activity
        this.onFunnyUserCenterListener = onFunnyUserCenterListener
        if (funnyUserCenterDialog == null) {
            // Inside apply, window and setContentView act on the new instance, which is why the
            // keyboard listener and the WebView client are qualified with
            // this@FunnyUserCenterDialog.
            funnyUserCenterDialog = FunnyUserCenterDialog(activity).apply {
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                val view = LayoutInflater.from(activity).inflate(R.layout.dialog_user_center_webview, null, false)
                setContentView(view)
                // The layout must contain relativeLayout, or the non-null assertion throws.
                val relativeLayout: RelativeLayout = view.findViewById<RelativeLayout>(R.id.relativeLayout)!!

                // The view is stored in the shared companion field, so the companion helpers reach
                // this WebView from anywhere.
                userCenterWebView = view.findViewById(R.id.userCenterWebView)
                userCenterWebView?.settings?.domStorageEnabled = true
                userCenterWebView?.settings?.javaScriptEnabled = true
                userCenterWebView?.webViewClient = this@FunnyUserCenterDialog.UserCenterViewClient()
                // HTTPS pages load no HTTP subresources, which could reach the JS bridge
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    userCenterWebView?.settings?.mixedContentMode =
                        WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }
                setCancelable(false)
                this@FunnyUserCenterDialog.setSoftKeyBoardEvent(relativeLayout)
                setGlobalDlgWindowFeature(window)

                this@FunnyUserCenterDialog.setWebViewDefaultSetting(userCenterWebView)

            }
        }
        // A null URL keeps whatever page the reused WebView already shows.
        if (userCenterUrl != null) userCenterWebView?.loadUrl(userCenterUrl.appendUrlLang())
        // Page scripts reach the kit under the name FunnyJavaScriptKit.
        userCenterWebView?.addJavascriptInterface(funnyJavaScriptKit, "FunnyJavaScriptKit")
        funnyUserCenterDialog?.show()

        this.onFunnyUserCenterListener?.onUserCenterOpen()
    }


    /**
     * When the keyboard opens, the layout moves up by a negative top margin; when it closes, the
     * margin goes back to 0.
     */
    private fun setSoftKeyBoardEvent(relativeLayout: RelativeLayout) {
        //软件盘弹出事件
        val relativeLayoutMLP = relativeLayout.layoutParams as ViewGroup.MarginLayoutParams
        SoftKeyBoardListener.setListener(activity, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(displayHeight: Int, visibleHeight: Int) {
                //显示软件盘时，执行的方法
                var topMargin = relativeLayout.height
                val resources = activity.resources
                val configuration = resources.configuration

                // Portrait moves the layout by a sixth of its height and landscape by a third, so
                // 1800 px portrait and 900 px landscape both give a top margin of -300.
                topMargin = if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    topMargin / 6
                } else {
                    topMargin / 3
                }

                relativeLayoutMLP.topMargin = -topMargin
                relativeLayout.layoutParams = relativeLayoutMLP
            }

            override fun keyBoardHide(displayHeight: Int, visibleHeight: Int) {
                //隐藏软件盘时，执行的方法
                relativeLayoutMLP.topMargin = 0
                relativeLayout.layoutParams = relativeLayoutMLP
            }
        })
    }


    /**
     * An inner class, so it can use the outer instance's activity, listener and mainScope.
     */
    private inner class UserCenterViewClient : WebViewClient() {
        private val TAG = "UserCenterViewClient"
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }


        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url == null) return false

            val uri = Uri.parse(url)
            if (uri.scheme == "funnyapp") {

                when (uri.host) {
                    "logout" -> {
                        // Revocation runs in the background, so the dialog is dismissed before it
                        // completes.
                        revokeAccessToken()
                        dismissUserCenterDialog()
                        return true
                    }
                    "close" -> {
                        // While a tip shown with windowClose true is active, close requests are
                        // consumed but ignored.
                        if (closeWindow) return true
                        dismissUserCenterDialog()
                        return true
                    }
                    "switch" -> {
                        val path = uri.path
                        mainScope.launch(Dispatchers.IO) {
                            switchAccount(path, uri)
                        }

                        return true
                    }
                    "delete" -> {
                        // Any other path does nothing, but the URL is still consumed.
                        when (uri.path) {
                            "/account" -> {
                                revokeAccessToken()
                                dismissUserCenterDialog()
                                // The dialog's own listener is notified directly, in addition to
                                // the listeners dismissUserCenterDialog notifies.
                                onFunnyUserCenterListener?.onUserCenterClose()
                            }
                            "/local_account" -> {
                                // The first three characters of the query are dropped, so
                                // "id=12345" yields "12345"; a missing query throws.
                                val openId = uri.query!!.substring(3)
                                FunnyApi.deleteLocalAccount(openId)
                            }
                        }
                        return true
                    }
                    "logout_base" -> {
                        FunnyUserCenterController.getUserCenterController(activity)
                                .logoutNoReport(onFunnyUserCenterListener)
                        dismissUserCenterDialog()
                        return true
                    }
                }
                logDebug("$TAG shouldOverrideUrlLoading: host not match")
            } else {
                logDebug("$TAG shouldOverrideUrlLoading: scheme not match")
            }
            return false
        }


        /**
         * WebView 渲染进程崩溃时关闭用户中心弹窗
         */
        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
            // Returning true marks the crash as handled for the user center WebView; any other
            // WebView falls back to the default handling.
            if (view == userCenterWebView) {
                return if (closeWindow) true
                else {
                    dismissUserCenterDialog()
                    val message = activity.getString(R.string.funny_load_page_error)
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                    true
                }
            }
            return super.onRenderProcessGone(view, detail)
        }

    }

    /**
     * Paths other than "/new_account" and "/account" are ignored.
     */
    private suspend fun switchAccount(path: String?, uri: Uri) {
        when (path) {
            "/new_account" -> {
                FunnyUserCenterController.getUserCenterController(activity)
                        .switchOtherAccount(onFunnyUserCenterListener)
                return
            }
            "/account" -> {
                // The account held before the switch is passed to every tracking report: -1 before
                // the switch, then 1 on success or 0 on failure.
                val switchBeforeAccount = FunnyAccountManager.getInstance().currentAccount
                TrackDataManager.reportSwitchResult(null, 4, -1, switchBeforeAccount)
                // The account id comes from the query with its first three characters dropped, the
                // same as "/local_account".
                FunnyUserCenterController.getUserCenterController(activity).switchLoggedAccount(
                        uri.query!!.substring(3)
                ) { result ->
                    withContext(Dispatchers.Main) {
                        // On success the listener is notified and the page runs
                        // switchAccountSuccess; otherwise the page runs accountTokenExpired.
                        if (result.isSuccess()) {
                            onFunnyUserCenterListener?.onSwitchOtherAccount(result)
                            userCenterWebView?.loadUrl("javascript:switchAccountSuccess()")
                            TrackDataManager.reportSwitchResult(result, 4, 1, switchBeforeAccount)
                        } else {
                            userCenterWebView?.loadUrl("javascript:accountTokenExpired()")
                            TrackDataManager.reportSwitchResult(null, 4, 0, switchBeforeAccount)
                        }
                    }
                }
                // This runs once switchLoggedAccount returns.
                FunnyLoginManager.cancelAllCountTimers()

            }
        }
    }


    /**
     * The inner revokeAccessToken call binds to the controller received by apply, not to this
     * method, so it does not recurse.
     */
    private fun revokeAccessToken() {
        FunnyUserCenterController.getUserCenterController(activity).apply {
            mainScope.launch(Dispatchers.IO) {
                revokeAccessToken()
                // The logout result is sent on the main thread, after revocation has finished.
                withContext(Dispatchers.Main) { FunnyLoginManager.returnLogoutResult() }
            }
        }
    }


    /**
     * The scope is cancelled after the dialog is dismissed, which stops this instance's pending
     * coroutines.
     */
    override fun dismiss() {
        super.dismiss()
        mainScope.cancel()
    }

    /**
     * Static state shared by every instance and by Java callers through the JvmStatic functions.
     */
    companion object {
        /**
         * Set in createDialog and cleared in dismissUserCenterDialog; the lint warning is
         * suppressed because a static field holds a view.
         */
        @SuppressLint("StaticFieldLeak")
        var userCenterWebView: WebView? = null

        @SuppressLint("StaticFieldLeak")
        private var funnyUserCenterDialog: FunnyUserCenterDialog? = null
        /**
         * Set only by showTipsModal and reset to false by dismissUserCenterDialog.
         */
        private var closeWindow = false // 是否关闭当前window窗口
        /**
         * The page callback name from the latest bindCompleted or authorize call; it stays empty
         * until one of them arrives.
         */
        var webJsMethodName = ""

        /**
         * JSONObject.quote turns data into an escaped JavaScript string literal, and windowClose
         * is passed as the string 'true' or 'false'.
         */
        fun showTipsModal(data: String, windowClose: Boolean) {
            closeWindow = windowClose
            userCenterWebView?.loadUrl("javascript:showTipsModal(${JSONObject.quote(data)},'$windowClose')")
        }

        @JvmStatic
        fun callWebJs4ThirdPartAuthFailed(jsonObject: JSONObject) {
            // jsonObject is inserted through toString as a JavaScript object literal, and the
            // result is only logged.
            userCenterWebView?.evaluateJavascript("javascript:$webJsMethodName('authorize',$jsonObject)")
            { value -> logDebug("valueCallback=$value") }
        }


        /**
         * Holds the nickname from the latest successful third-party authorization until
         * bindCompleted uses it.
         */
        private var nickName = ""

        @JvmStatic
        fun callWebJs4ThirdPartAuthSuccess(nickName: String, jsonObject: JSONObject) {
            this.nickName = nickName
            userCenterWebView?.evaluateJavascript("javascript:$webJsMethodName('authorize',$jsonObject)")
            { value -> logDebug("valueCallback=$value") }
        }

        @JvmStatic
        fun dismissUserCenterDialog() {
            closeWindow = false
            if (funnyUserCenterDialog != null) {
                funnyUserCenterDialog?.dismiss()
                funnyUserCenterDialog = null
                userCenterWebView?.destroy()
                userCenterWebView = null
                FunnyUserCenterApi.getInstance().callbackMap.values.forEach {
                    it.onFunnyUserCenterListener.onUserCenterClose()
                }
            }
        }

        @JvmStatic
        fun noticeBindCompletedToWeb(jsonObject: JSONObject) {
            // This sends the bindCompleted notice to the same stored callback name.
            userCenterWebView?.evaluateJavascript("javascript:$webJsMethodName('bindCompleted',$jsonObject)")
            { value -> logDebug("valueCallback=$value") }
        }



        @JvmStatic
        fun switchAccountError(content: String, windowClose: Boolean) {
            showTipsModal(content, windowClose)
        }
    }

}
