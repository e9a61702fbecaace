/*
 * Logs each activity lifecycle step and keeps the process-wide isForeground flag. Any resume sets
 * the flag, and a stop clears it only when the stopping activity is the last one resumed. A resume
 * also passes a focus callback to the activity. It opens the minor-limits page once when the
 * channel manager has flagged that the remaining time ended.
 */
package com.zaldetra.funnysdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaldetra.funnysdk.auth.internal.FunnyAuthenticationActivity;
import com.zaldetra.funnysdk.auth.internal.FunnyLoginManager;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;

import java.lang.ref.WeakReference;

public class FunnyActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Starts true and, being static, is shared by every instance of this callback.
     */
    public static boolean isForeground = true;

    /**
     * The activity resumed last, so that an older one stopping behind it leaves the flag alone.
     */
    private WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    private final String tag;

    public FunnyActivityLifecycleCallback(String tag) {
        this.tag = tag;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        FunnyLogKt.logDebug(activity.getClass().getSimpleName() + " : onCreate");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        FunnyLogKt.logDebug(activity.getClass().getSimpleName() + " : onDestroy");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        FunnyLogKt.logDebug(activity.getClass().getSimpleName() + " : onPause");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        FunnyLogKt.logDebug(activity.getClass().getSimpleName() + " : onResume");

        isForeground = true;
        resumedActivity = new WeakReference<>(activity);
        // Calls the activity's focus handler with true directly, whatever the window's actual
        // focus state.
        activity.onWindowFocusChanged(true);

        // The flag is reset after the page opens, so a later resume does not open it again until
        // something sets the flag once more.
        if (FunnyChannelManager.getRemainTimeEnd()) {
            FunnyLoginManager.callMinorLimitsPage();
            FunnyChannelManager.setRemainTimeEnd(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        FunnyLogKt.logDebug(activity.getClass().getSimpleName() + " : onActivitySaveInstanceState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        FunnyLogKt.logDebug(activity.getClass().getSimpleName() + " : onStart");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        FunnyLogKt.logDebug(activity.getClass().getSimpleName() + " : onStop");

        // Stopping the authentication activity never clears the flag.
        if(activity instanceof FunnyAuthenticationActivity) return;
        // An activity that stops after the next one has resumed leaves the app in the foreground.
        Activity resumed = resumedActivity.get();
        if (resumed != null && resumed != activity) return;

        // For example, A resumes and then B resumes: A stopping returns early, and B stopping
        // later clears the flag. A weak reference that has been cleared also lets the flag clear.
        isForeground = false;
    }

}
