/*
 * Watches every activity of the application through one lifecycle callback and cancels the toast
 * when its own activity is finishing or destroyed.
 */
package com.zaldetra.funnysdk.unitywrapper.util.toast;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Ties a toast to its activity: when that activity is paused while finishing, or destroyed, the
 * toast is cancelled (which unregisters this callback). Registered in show, unregistered in cancel.
 */
public final class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private final FunnyToast<?> toast;
    private final Activity activity;

    public ActivityLifecycle(FunnyToast<?> toast, Activity activity) {
        this.toast = toast;
        this.activity = activity;
    }

    public void register() {
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void unregister() {
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Callbacks arrive for all activities in the app, so the identity check limits them to
        // this toast's activity; a pause without isFinishing, such as another activity coming on
        // top, keeps the toast.
        if (this.activity == activity && activity.isFinishing()) {
            toast.cancel();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroy cancels even when the activity was not finishing at its pause, for example on a
        // configuration change.
        if (this.activity == activity) {
            toast.cancel();
        }
    }
}
