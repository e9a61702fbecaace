/*
 * Single shared entry point that sends Google calls to a login handler and a people handler, both
 * held in static fields. init must come first: it initialises the login handler and then the
 * people handler, and the static flag makes any later call only log. A login result returns the
 * login handler's success flag, so the caller can decide whether to go on to the people step. A
 * people result returns nothing.
 */
package com.zaldetra.funnysdkgoogleplay.ui;

import android.app.Activity;
import android.content.Intent;

import com.zaldetra.funnysdk.utils.FunnyLogKt;
import com.zaldetra.funnysdkgoogleplay.ui.api.Api;
import com.zaldetra.funnysdkgoogleplay.ui.api.GoogleLoginApi;
import com.zaldetra.funnysdkgoogleplay.ui.api.GooglePeopleApi;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class GoogleApiManager {
    public static final GoogleApiManager INSTANCE = new GoogleApiManager();
    private static boolean isInit = false;
    private static Api googlePeopleApi = new GooglePeopleApi();
    private static final Api googleLoginApi = new GoogleLoginApi();

    private GoogleApiManager() {}

    public final void init(@NotNull Activity activity) {
        // Each public method throws through the Kotlin null check when given a null activity or
        // intent.
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (isInit) {
            FunnyLogKt.logInfo("Google API init had done");
        } else {
            // The flag is set before the handlers run, so if one of them throws, the flag stays
            // set and a retry only logs.
            isInit = true;
            googleLoginApi.init(activity);
            googlePeopleApi.init(activity);
        }
    }

    public final boolean onLoginAuthResult(@NotNull Activity activity, int requestCode,
                                           int resultCode, @NotNull Intent data) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(data, "data");
        return googleLoginApi.onAuthResult(activity, requestCode, resultCode, data);
    }

    public final void onPeopleAuthResult(@NotNull Activity activity, int requestCode,
                                         int resultCode, @NotNull Intent data) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(data, "data");
        googlePeopleApi.onAuthResult(activity, requestCode, resultCode, data);
    }

    public final void startGoogleAuth(@NotNull Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        googleLoginApi.start(activity);
    }

    public final void startPeopleApi(@NotNull Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        googlePeopleApi.start(activity);
    }
}
