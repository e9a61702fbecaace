/*
 * Shows a login web page in a square card that resizes with orientation and moves up while the
 * soft keyboard is open. onCreate loads the page from the URL extra, then registers a
 * SoftKeyBoardListener whose show and hide callbacks edit the card's shared margin params, and
 * finally sizes the card for the current orientation. The WebView client finishes on a funnyapp
 * close link. When a page starting with intent begins loading, the client relaunches
 * FunnyAuthenticationActivity with that URL and finishes. The nested listener detects the keyboard
 * by comparing the window height with the bottom of the visible frame.
 */
package com.zaldetra.funnysdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.zaldetra.funnysdk.FunnyChannel;
import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.utils.UIUtilsKt;

import java.net.URI;
import java.net.URISyntaxException;

public class FunnyAuthenticationWebViewActivity extends Activity {
    private static String TAG = "WebView";
    private WebView webView;
    private CardView cardView;
    int keyBoardShowCount = 0;
    /**
     * Cached by AdaptiveScreenOrientationForWebView; the landscape keyboard offset reads
     * screenHeight from here.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Taken from the card once in viewInit and changed by both the sizing and the keyboard code,
     * so viewInit must run before either of them.
     */
    ViewGroup.MarginLayoutParams carViewMLP;

    private void AdaptiveScreenOrientationForWebView() {
        //Obtain the screen width and height.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        //Size and position cardView according to the orientation
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses a square side of width/1.05. For 1080x1920 that gives side 1028, left
            // margin (1080-1028)/2+20 = 46 and top margin (1920-1028)/2 = 446.
            p.width = (int) (screenWidth / 1.05);
            p.height = (int) (screenWidth / 1.05);
            carViewMLP.leftMargin = (screenWidth - p.width) / 2 + 20;
            carViewMLP.topMargin = (screenHeight - p.height) / 2;
        } else {
            // Landscape bases the side on height/1.1. For 1920x1080 that gives side 981, top
            // margin (1080-981)/2 = 49 and left margin (1920-981)/2+20 = 489.
            p.width = (int) (screenHeight / 1.1);
            p.height = (int) (screenHeight / 1.1);
            carViewMLP.topMargin = (screenHeight - p.height) / 2;
            carViewMLP.leftMargin = (screenWidth - p.width) / 2 + 20;
        }
        cardView.setLayoutParams(carViewMLP);
        cardView.setLayoutParams(p);
    }

    private void bindingKeyBoardEvent() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Portrait pins the card 100 px from the top while the keyboard is up.
                    carViewMLP.topMargin = 100;
                } else {
                    // Landscape lifts the card partly above the screen top; with card height 981
                    // and screen height 1080 the margin is -(265 + 49) = -314.
                    carViewMLP.topMargin = -((int) (cardView.getHeight() / 3.7) + (screenHeight - cardView.getHeight()) / 2);

                }
                cardView.setLayoutParams(carViewMLP);
            }

            @Override
            public void keyBoardHide(int height) {
                // Re-runs the normal sizing, which also resets the top margin changed by
                // keyBoardShow.
                AdaptiveScreenOrientationForWebView();
            }
        });
    }

    private void hideBottomUIMenu() {
        UIUtilsKt.hideBottomUIMenu(getWindow());
    }

    private void viewInit() {
        // The launching intent must carry extras holding a URL string, because getExtras() is
        // dereferenced directly.
        String URL = getIntent().getExtras().getString("URL");
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new loginViewClient());
        // Mixed content is blocked on API 21 and later, where the setting exists; JavaScript and
        // DOM storage stay on for the login page.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.loadUrl(URL);
        //Get cardView layout parameters
        cardView = (CardView) findViewById(R.id.cardView);
        carViewMLP = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called only when the activity handles the change itself rather than being recreated; it
        // resizes the card for the new orientation.
        AdaptiveScreenOrientationForWebView();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置图层
        setContentView(R.layout.activity_funnyauthentication_webview);
        //Hide nav bar
        hideBottomUIMenu();
        //viewInit the view
        viewInit();
        //Softboard event listening.
        bindingKeyBoardEvent();
        //Identify whether the current screen is in portrait or landscape mode.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            keyBoardShowCount = 1;
        }
        // Runs after viewInit and bindingKeyBoardEvent so cardView and its margin params already
        // exist.
        AdaptiveScreenOrientationForWebView();
    }


    private class loginViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                URI uri = new URI(url);
                String scheme = uri.getScheme();
                // Only funnyapp links are inspected, and of those only the close host finishes the
                // activity; returning false still lets the WebView load every URL itself.
                if (scheme.equals("funnyapp")) {
                    String host = uri.getHost();
                    switch (host) {
                        case "close":
                            finish();
                    }
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The URL becomes both the data and the login param of a FunnyAuthenticationActivity
            // launch with the FUNNY channel and the web view flag set, and this page then closes.
            if (url.startsWith("intent")) {
                //starting the activity from funny
                Intent intent1 = FunnyAuthenticationActivity.getLoginIntent(getApplicationContext(), url, FunnyWebLoginDialog.Companion.getNickName(),
                        FunnyChannel.FUNNY, true);
                // CLEAR_TOP removes any activities stacked above an existing
                // FunnyAuthenticationActivity in the task, such as this page.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                finish();
            }

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Logs each request at error level, then returns the default response so the WebView
            // loads it normally.
            Log.e("requestUrl:", request.toString());
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Each setListener call makes a new instance, which the layout listener it adds to the decor
     * view's tree observer keeps alive.
     */
    public static class SoftKeyBoardListener {
        private View rootView;// activity root layout view
        private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;// Soft keyboard service listener object
        private int lastVisibleHeight;// visible height at the last callback; the callbacks' layout changes leave it as it is

        // Set soft keyboard listener
        public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
            // The change listener is set right after construction; onGlobalLayout calls it without
            // a null check, so it must be set before the first layout pass.
            SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
            softKeyBoardListener.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener);
        }

        /**
         * activity constructor
         *
         * @param activity The activity you want to set a listener on
         */
        public SoftKeyBoardListener(Activity activity) {

            // get activity root view
            rootView = activity.getWindow().getDecorView();

            // Listen for global layout changes
            rootView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {

                            // Get the window's height: below the visible frame lie only the
                            // navigation bar and the keyboard
                            int screenHeight = rootView.getHeight();

                            //Compute the bottom of the visible frame
                            Rect r = new Rect();
                            rootView.getWindowVisibleDisplayFrame(r);
                            int visibleHeight = r.bottom;
                            // The first callback always proceeds because lastVisibleHeight starts
                            // at 0, and later callbacks act only when the frame bottom actually
                            // moves.
                            if (visibleHeight == lastVisibleHeight) {
                                return;
                            }
                            lastVisibleHeight = visibleHeight;

                            //Defined as keyboard visible when the difference exceeds 200
                            if (screenHeight - visibleHeight <= 200) {
                                onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight);
                            } else {
                                onSoftKeyBoardChangeListener.keyBoardShow(visibleHeight);
                            }
                        }
                    });
        }

        private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
            this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
        }

        /**
         * Soft keyboard interface monitoring
         */
        public interface OnSoftKeyBoardChangeListener {
            void keyBoardShow(int height);

            void keyBoardHide(int height);
        }
    }

}
