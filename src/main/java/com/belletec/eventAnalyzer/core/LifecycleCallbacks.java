/*
 * Pauses and resumes the Pausable items in the list as the app leaves and re-enters the
 * foreground, judged by a count of started activities. Items that are not Pausable are skipped.
 */
package com.belletec.eventAnalyzer.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;

/**
 * Counts started activities: when the last one stops, every Pausable item pauses; when one starts
 * again, they resume. The count starts at 1, for the activity that ran init.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final List<?> items;
    private int startedCount = 1;

    public LifecycleCallbacks(List<?> items) {
        this.items = items;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Resume runs only on the step from 0 to 1, not on every start.
        if (startedCount == 0) {
            for (Object item : items) {
                if (item instanceof Pausable) {
                    ((Pausable) item).resume();
                }
            }
        }
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop that arrives while the count is already 0 is ignored, so the count never goes
        // negative and pause cannot fire twice in a row.
        if (startedCount == 0) {
            return;
        }
        startedCount--;
        // Pause runs only when this stop takes the count from 1 to 0.
        if (startedCount == 0) {
            for (Object item : items) {
                if (item instanceof Pausable) {
                    ((Pausable) item).pause();
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
