/*
 * Contract for one Google step: init prepares it, start launches its screen, and onAuthResult
 * handles the returned result and returns a success flag.
 */
package com.zaldetra.funnysdkgoogleplay.ui.api;

import android.app.Activity;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

public interface Api {

    void init(@NotNull Activity activity);

    boolean onAuthResult(@NotNull Activity activity, int requestCode, int resultCode,
                         @NotNull Intent data);

    void start(@NotNull Activity activity);
}
