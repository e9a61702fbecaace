/*
 * Sets up a dialog window so the soft keyboard stays hidden and, depending on API level, hides the
 * navigation bar through the decor view's system UI flags. setGlobalDlgWindowFeature sets the
 * input mode first and then always calls hideBottomUIMenu. A null window skips both steps without
 * throwing.
 */
package com.zaldetra.funnysdk.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class UIUtilsKt {
    public static final void setGlobalDlgWindowFeature(Window window) {
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        hideBottomUIMenu(window);
    }

    public static final void hideBottomUIMenu(Window window) {
        View view;
        int flags;
        // API 12 to 18 use the hide-navigation flag alone; API 11 and below return unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // for earlier android version, navigation bar
            if (window != null) {
                view = window.getDecorView();
            } else {
                view = null;
            }
            if (view == null) {
                return;
            }
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        } else {
            // for new api, navigation bar
            if (window != null) {
                view = window.getDecorView();
            } else {
                view = null;
            }
            if (view == null) {
                return;
            }
            // From API 19, sticky immersive mode lets a swipe show the bars briefly before they
            // hide again, and FULLSCREEN also hides the status bar.
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // The value replaces the view's whole system UI visibility rather than adding to the flags
        // already set.
        view.setSystemUiVisibility(flags);
    }
}
