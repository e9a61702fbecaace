package com.zaldetra.funnysdk.auth.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.utils.UIUtilsKt;

import java.net.URI;

public class FunnyAgreementDialog extends Dialog {
    private static Dialog dialog;
    private static Activity activity;
    private static WebView agreementWebView;

    public FunnyAgreementDialog(Context context) {
        super(context);
    }

    public void createDialog(Activity mActivity, String protocolUrl) {

        activity = mActivity;
        dialog = new Dialog(mActivity, R.style.FunnyDialogActivityTheme);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        UIUtilsKt.setGlobalDlgWindowFeature(dialog.getWindow());
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_agreement_webview, null, false);
        dialog.setContentView(view);
        agreementWebView = view.findViewById(R.id.agreementWebView);
        // Text zoom is fixed at 100 so that system font scaling does not resize the page. Mixed
        // HTTP content is blocked on API 21 and above.
        agreementWebView.getSettings().setTextZoom(100);
        agreementWebView.getSettings().setDomStorageEnabled(true);
        agreementWebView.getSettings().setJavaScriptEnabled(true);
        AgreementViewClient agreementViewClient = new AgreementViewClient();
        agreementWebView.setWebViewClient(agreementViewClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            agreementWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        agreementWebView .loadUrl(protocolUrl);
        dialog.setCancelable(true);
        // Showing a dialog for an activity that is finishing is skipped, because its window may
        // already be gone.
        if (dialog != null && !activity.isFinishing()) {
            dialog.show();
        }

    }
    public void dismissAgreementDialog() {
        // The static references are cleared only when the dialog is actually dismissed. If the
        // activity is finishing, they stay set.
        if (dialog != null && !activity.isFinishing()) {
            dialog.dismiss();
            agreementWebView = null;
            dialog = null;
        }
    }

    private class AgreementViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            try {
                URI uri = new URI(urlString);
                if (uri.getScheme().equals("funnyapp") && uri.getHost().equals("close")) {
                    dismissAgreementDialog();
                    return true;
                }

            } catch (Exception e1) {
                Log.e("FunnySdkLog", "协议页解析 Uri 数据错误\n"+e1.toString());
                return true;
            }
            return false;
        }
    }
}
