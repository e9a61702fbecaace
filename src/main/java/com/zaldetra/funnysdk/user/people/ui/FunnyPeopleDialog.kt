/*
 * Hosts a web profile form inside a modal dialog and bridges the page's JavaScript calls to native
 * code. show() finds the views, hides the WebView behind a spinner and loads the form.
 * funnyJavaScriptKit receives the page's callbacks: it answers token and config requests on
 * mainScope, opens a native birthday picker whose choice goes back through window.setBirthDay, and
 * closes the dialog on cancel or after a profile update. PeopleWebViewClient checks that the page
 * loaded, stops navigation and closes the dialog when the renderer dies. Every close path goes
 * through dismissPeopleDlg, which destroys the WebView before dismissing.
 */
package com.zaldetra.funnysdk.user.people.ui

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.zaldetra.funnysdk.Constants
import com.zaldetra.funnysdk.R
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager
import com.zaldetra.funnysdk.bootstrap.FunnyJavaScriptKit
import com.zaldetra.funnysdk.bootstrap.IWebDataCallback
import com.zaldetra.funnysdk.bootstrap.TrackDataManager
import com.zaldetra.funnysdk.ui.ModalWebDialog
import com.zaldetra.funnysdk.user.people.FunnyPeopleApi
import com.zaldetra.funnysdk.user.people.bean.PeopleAuthResultCode
import com.zaldetra.funnysdk.user.people.controller.FunnyPeopleController
import com.zaldetra.funnysdk.utils.appendUrlLang
import com.zaldetra.funnysdk.utils.JsUtilsKt.invokeWebJsMethod
import com.zaldetra.funnysdk.utils.FunnyLogKt.logWarn
import com.zaldetra.funnysdk.widget.pickerview.builder.TimePickerBuilder
import com.zaldetra.funnysdk.widget.pickerview.listener.OnTimeSelectListener
import com.zaldetra.funnysdk.widget.pickerview.view.TimePickerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FunnyPeopleDialog(activity: Activity) : ModalWebDialog(activity, R.style.FunnyDialogActivityTheme) {
    /**
     * Set again on each show() and set to null by dismissPeopleDlg, so callbacks that arrive after
     * closing reach a null view through the safe calls.
     */
    private var peopleWebView: WebView? = null
    private var progressbar: ProgressBar? = null
    private var funnyPeopleController: FunnyPeopleController? = null
    /**
     * Runs the bridge's coroutines. It is cancelled only in nextTime, after which any later launch
     * on it does not run.
     */
    private var mainScope: CoroutineScope = MainScope()

    override fun show() {
        // super.show() comes first so the dialog's content view exists before findViewById looks
        // up the WebView and progress bar.
        super.show()
        onInit(this, funnyJavaScriptKit, PeopleWebViewClient())
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        funnyPeopleController = FunnyPeopleController()
        peopleWebView = findViewById(R.id.login_webView)
        progressbar = findViewById(R.id.pb_extras_loading_progress)
        progressbar?.visibility = View.VISIBLE
        // The page stays invisible, with the spinner showing, until the page calls complete().
        peopleWebView?.alpha = 0f
        val url = "https://auth.sg.sdkvendor.example/user-info-form/".appendUrlLang(true)
        peopleWebView?.loadUrl(url)
    }

    private val funnyJavaScriptKit = FunnyJavaScriptKit(object : IWebDataCallback {
        override fun bindCompleted(data: String) {
            super.bindCompleted(data)
        }

        override fun authorize(type: String, flag: Boolean, methodName: String) {
                super.authorize(type, flag, methodName)
        }

        override fun nextTime(data: String) {
            // Cancelling first stops pending getTokenCode, getConfig and updateSuccess work from
            // touching the page while it is being closed.
            mainScope.cancel()
            FunnyPeopleApi.onPeopleAuthResult(null,null,false,PeopleAuthResultCode.CANCEL.code,"")
            TrackDataManager.reportGetAccountInfo(Constants.GetAccountStatus.CANCEL.code)
            dismissPeopleDlg()
        }

        override fun getTokenCode(jsonObject: JSONObject, methodName: String) {
            // The answer is sent back to the page through invokeWebJsMethod, under the caller's
            // methodName, on the main dispatcher.
            mainScope.launch(Dispatchers.Main) {
                invokeWebJsMethod(jsonObject, methodName, "getTokenCode", peopleWebView)
            }
        }

        override fun getConfig(jsonObject: JSONObject, methodName: String) {
            mainScope.launch(Dispatchers.Main) {
                invokeWebJsMethod(jsonObject, methodName, "getConfig", peopleWebView)
            }
        }

        override fun getWebTrackData(data: String) {
            val jsonObject = JSONObject(data)
            val event = jsonObject.optString("event")
            TrackDataManager.reportDefaultData(event,jsonObject)
        }

        override fun getWXInfo(data: String) {
            super.getWXInfo(data)
        }

        override fun updateSuccess(data: String) {
            mainScope.launch {
                withContext(Dispatchers.IO) {
                    // updateProfile runs on the IO dispatcher. Its completion callback only posts
                    // the dismiss, so it is safe whatever thread the callback uses.
                    funnyPeopleController?.updateProfile {
                        dismissPeopleDlg()
                    }
                }
            }
        }

        override fun complete() {
            // Reveals the page 200 ms after the page reports completion, swapping the spinner for
            // the WebView.
            uiHandler.postDelayed({
                peopleWebView?.alpha = 1f
                progressbar?.visibility = View.GONE
            },200)
        }

        override fun showDatePicker(date: String) {
            val jsonObject = JSONObject(date)
            val dateStr = jsonObject.optString("date")
            uiHandler.post{
                val pickerView: TimePickerView = TimePickerBuilder(context, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        // The chosen day is formatted as yyyy-MM-dd, for example 1990-05-12, and
                        // handed to the page's window.setBirthDay. Its return value goes to a
                        // callback that ignores it.
                        peopleWebView?.evaluateJavascript("javascript:window.setBirthDay('" + SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date) + "')", FunnyPeopleDatePickerValueCallback)
                    }
                })
                        .setTimeSelectChangeListener(FunnyPeopleDatePickerTimeListener) //年月日时分秒 的显示与否，不设置则默认全部显示
                        .setType(booleanArrayOf(true, true, true, false, false, false))
                        .isDialog(true) //是否显示为对话框样式
                        .setItemVisibleCount(8)
                        .setLineSpacingMultiplier(2.0f)
                        .isAlphaGradient(true)
                        .build()
                val dialog = pickerView.dialog
                // When the picker has no dialog, it keeps its own layout and window settings.
                if (dialog != null) {
                    val params = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM
                    )
                    // The container fills the width at the bottom of the screen, with no side
                    // margins.
                    params.leftMargin = 0
                    params.rightMargin = 0
                    pickerView.dialogContainerLayout.layoutParams = params
                    val dialogWindow = dialog.window
                    if (dialogWindow != null) {
                        dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                        dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                        dialogWindow.setDimAmount(0.5f)
                    }
                }
                // With an empty or absent date, the picker opens at its default date.
                if (!TextUtils.isEmpty(dateStr)){
                    val split: List<String> = dateStr.split("-")
                    if (split.size>=3){
                        try {
                            val calendar = Calendar.getInstance()
                            // Calendar months start at zero, so "1990-05-12" becomes set(1990, 4,
                            // 12). A non-numeric part throws, is logged, and the picker keeps its
                            // default date. Parts after the third are ignored.
                            calendar[split[0].toInt(),split[1].toInt()-1] = split[2].toInt()
                            pickerView.setDate(calendar)
                        }catch (e:Exception){
                            logWarn(e.toString())
                        }
                    }
                }
                pickerView.show()
            }
        }
    })

    internal inner class PeopleWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // evaluateJavascript returns the result as JSON, so only a boolean true arrives as the
            // string "true". A missing isLoaded function or any other value shows the error toast
            // and closes the dialog.
            view?.evaluateJavascript("javascript:isLoaded()", object : ValueCallback<String> {
                override fun onReceiveValue(value: String?) {
                    if (value != "true") {
                        Toast.makeText(
                                context,
                                context.getString(R.string.funny_load_page_error),
                                Toast.LENGTH_LONG
                        ).show()
                        dismissPeopleDlg()
                    }
                }
            })
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val uri = Uri.parse(url)
            // A null URL is left to the WebView. Every other URL is taken over (true), so the page
            // never navigates away. A host of "logout" also closes the dialog.
            if (url == null) return false
            if (uri.host == "logout") {
                dismissPeopleDlg()
            }
            return true
        }

        // Returning true keeps the app alive after this WebView's renderer dies; the dead page is
        // closed. Other WebViews get the default handling.
        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
            // After dismissPeopleDlg, peopleWebView is null, so no WebView matches and the default
            // handling applies.
            if (view == peopleWebView) {
                Toast.makeText(activity, activity.getString(R.string.funny_load_page_error), Toast.LENGTH_LONG).show()
                dismissPeopleDlg()
                return true
            }
            return super.onRenderProcessGone(view, detail)
        }
    }

    private fun dismissPeopleDlg() {
        // The steps are posted to uiHandler so that any callback can call this. The WebView is
        // destroyed and its field cleared before the dialog is dismissed.
        uiHandler.post {
            peopleWebView?.destroy()
            peopleWebView = null
            dismiss()
        }
    }

    companion object {
        @JvmStatic
        val peopleDialog: FunnyPeopleDialog
            get() {
                val activity = FunnyChannelManager.getActivity()
                return FunnyPeopleDialog(activity)
            }
    }
}
