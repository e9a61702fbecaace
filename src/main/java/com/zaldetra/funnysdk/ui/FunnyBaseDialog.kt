/*
 * Base dialog that lets subclasses size a WebView to the screen, fix its text zoom, and close from
 * any thread. dismiss goes through runOnUiThread, which runs the task at once on the main thread
 * and otherwise posts it to uiHandler. adaptiveScreenOrientationForWebView stores the display size
 * in the two screen fields and writes a square size into the WebView's FrameLayout params. The
 * nested SoftKeyBoardListener watches layout passes of the activity's decor view and reports
 * keyboard show or hide to a callback given through setListener.
 */
package com.zaldetra.funnysdk.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout

open class FunnyBaseDialog :Dialog{

    /**
     * Last display size in pixels, overwritten by adaptiveScreenOrientationForWebView on each
     * call.
     */
    private var screenHeight  = 0
    private var screenWidth  = 0

    constructor(context: Context, theme: Int):super(context, theme)

    /**
     * Bound to the main looper, so tasks posted here run on the UI thread.
     */
    public val uiHandler  =   Handler(Looper.getMainLooper())

    /**
     * Compares thread ids: on the main thread the task runs synchronously, while on any other
     * thread it is queued and runs later.
     */
    private fun runOnUiThread(task:Runnable) {
        if (Looper.getMainLooper().thread.getId() == Thread.currentThread().getId()) {

            task.run()

        } else {

            uiHandler.post(task)
        }
    }

    fun adaptiveScreenOrientationForWebView(activity:Activity, webView:WebView?)
    {
        // 获取屏幕的宽度和高度
        val displayMetrics  = DisplayMetrics()

        val windowManager :WindowManager = activity.getWindowManager()
        windowManager.getDefaultDisplay().getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
        // The WebView's params are cast to the FrameLayout type, so the view must sit inside a
        // FrameLayout.
        val layoutParams = webView?.getLayoutParams()  as FrameLayout.LayoutParams

        // 自适应WebView的大小
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            layoutParams.width = (screenWidth/1.25).toInt()
            layoutParams.height = (screenWidth/1.25).toInt()
        } else {
            // 横屏
            layoutParams.width = (screenHeight/1.25).toInt()
            layoutParams.height = (screenHeight/1.25).toInt()
        }

        // 应用新的布局参数
        webView.setLayoutParams(layoutParams)
    }

 /**
 * 隐藏弹窗
 */
  public override fun dismiss() {

     // Dialog dismissal has to run on the UI thread, so calls from worker threads are posted here.
     runOnUiThread(Runnable{

         super.dismiss()

      })

 }

    /**
     * 软键盘状态监听，调整视图
     */
    class SoftKeyBoardListener(activity: Activity) {

        private var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null

        private val rootView: View = activity.window.decorView

        /**
         * Registration happens in the constructor, so the check below runs on every later layout
         * pass of the window.
         */
        init {
            rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Below the visible frame's bottom lie only the navigation bar and, when shown,
                    // the keyboard; the status bar above it is not counted.
                    val displayHeight =  rootView.height


                    // Filled with the visible window area, whose bottom moves up when the keyboard
                    // covers part of the window.
                    val rect = Rect()
                    rootView.getWindowVisibleDisplayFrame(rect)
                    val visibleHeight = rect.bottom
                    // A gap over 200 px means the keyboard is shown. For example, a 2400 window
                    // visible down to 1500 gives 900, so keyBoardShow fires.
                    if (displayHeight - visibleHeight <= 200) {
                        onSoftKeyBoardChangeListener!!.keyBoardHide(displayHeight, visibleHeight)
                    } else {
                        onSoftKeyBoardChangeListener!!.keyBoardShow(displayHeight, visibleHeight)
                    }
                }
            })
        }

        companion object {
            fun setListener(
                activity: Activity,
                onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener
            ) {
                // Each call builds a new watcher, and each one adds its own observer to the decor
                // view.
                val softKeyBoardListener = SoftKeyBoardListener(activity)
                softKeyBoardListener.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener
            }
        }

        interface OnSoftKeyBoardChangeListener {
            fun keyBoardShow(displayHeight: Int,  visibleHeight: Int)
            fun keyBoardHide(displayHeight: Int, visibleHeight: Int)
        }
    }

    /**
     * Text zoom 100 keeps page text at 100% whatever the system font size is; a null WebView is
     * ignored.
     */
    public fun setWebViewDefaultSetting(webView:WebView?)
    {

          val settings  =  webView?.getSettings()

          settings?.setTextZoom(100);
    }
}
