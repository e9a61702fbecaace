package com.zaldetra.funnysdk.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class UIUtilsKt {
    /**
     * A null window is accepted; both steps then do nothing.
     */
    public static final void setGlobalDlgWindowFeature(Window window) {
        if (window != null) {
            // 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, so the keyboard stays closed when the dialog
            // opens.
            window.setSoftInputMode(3);
        }
        hideBottomUIMenu(window);
    }

    public static final void hideBottomUIMenu(Window window) {
        View view;
        int numericalValue;
        // API 12 to 18 use the hide-navigation flag alone; API 11 and below return unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            // for earlier android version, navigation bar
            if (window != null) {
                view = window.getDecorView();
            } else {
                view = null;
            }
            if (view == null) {
                return;
            }
            numericalValue = 2;
        } else if (Build.VERSION.SDK_INT < 19) {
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
            // 4102 = 4096 + 4 + 2: immersive sticky, fullscreen and hide navigation.
            numericalValue = 4102;
        }
        view.setSystemUiVisibility(numericalValue);
    }
}
