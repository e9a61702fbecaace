/*
 * Dialog that hosts a JavaScript-enabled WebView in a transparent window that cannot be cancelled.
 * A subclass calls onInit with the dialog, a JavaScript bridge and a WebViewClient. onInit
 * inflates the layout, configures the WebView and then sizes it through the base class.
 */
package com.zaldetra.funnysdk.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zaldetra.funnysdk.R
import com.zaldetra.funnysdk.bootstrap.FunnyJavaScriptKit
import com.zaldetra.funnysdk.utils.UIUtilsKt.setGlobalDlgWindowFeature

/**
 * 模态web dialog
 */
open class ModalWebDialog : FunnyBaseDialog {


     /**
      * Used to inflate the layout and to read the screen size and orientation in onInit.
      */
     var activity:Activity


    constructor(activity: Activity, themeResId: Int) : super(activity, themeResId) {

        this.activity = activity
    }

    protected fun onInit( dialog:Dialog,funnyJavaScriptKit:FunnyJavaScriptKit,webViewClient: WebViewClient) {

        val window = dialog.getWindow()

        // A transparent background means only the inflated layout is visible.
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        val contentView = LayoutInflater.from(activity).inflate(R.layout.dailog_web_modal_layout, null, false)

        dialog.setContentView(contentView)

       val loginWebView   = contentView.findViewById<View>(R.id.login_webView) as WebView

        loginWebView.webViewClient =  webViewClient

        loginWebView.settings.domStorageEnabled = true

        loginWebView.settings.javaScriptEnabled = true

        loginWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        loginWebView.settings.pluginState = WebSettings.PluginState.ON

        // Page scripts reach the bridge as window.FunnyJavaScriptKit; from API 17 only members
        // annotated with @JavascriptInterface are exposed.
        loginWebView.addJavascriptInterface(funnyJavaScriptKit, "FunnyJavaScriptKit")


        // mixedContentMode exists only from API 21; NEVER_ALLOW blocks HTTP resources on HTTPS
        // pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            loginWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        }

        // The back key and outside touches do not close it, so only dismiss does.
        dialog.setCancelable(false)

        setGlobalDlgWindowFeature(dialog.window)

       // Sizing needs the WebView's layout params, which its parent set during inflation.
       adaptiveScreenOrientationForWebView(activity ,loginWebView);

        setWebViewDefaultSetting(loginWebView);
     }
}
