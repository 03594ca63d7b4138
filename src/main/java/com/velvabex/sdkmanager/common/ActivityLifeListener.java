package com.velvabex.sdkmanager.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Counts the app's started activities: when the count falls to zero the app has gone to the
 * background and the hide callbacks run; when it rises from zero after that, the resume callbacks
 * run.
 */
public class ActivityLifeListener implements Application.ActivityLifecycleCallbacks {
    public interface Callback {
        void onResult();
    }

    /**
     * Linked sets hold each callback once, and callbacks run in the order they were registered.
     */
    private final Set<Callback> appHideCallbacks = new LinkedHashSet<>();
    private final Set<Callback> appResumeCallbacks = new LinkedHashSet<>();
    private int startedActivities = 0;
    private boolean hidden = false;

    /**
     * Made while the game's activity is being created, before it starts, so counting begins at
     * zero.
     */
    public ActivityLifeListener(Activity activity) {
    }

    public void registerAppHideCallback(Callback callback) {
        appHideCallbacks.add(callback);
    }

    public void unregisterAppHideCallback(Callback callback) {
        appHideCallbacks.remove(callback);
    }

    public void registerAppResumeCallback(Callback callback) {
        appResumeCallbacks.add(callback);
    }

    public void unregisterAppResumeCallback(Callback callback) {
        appResumeCallbacks.remove(callback);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Resume runs only after a hide. The first start after creation finds hidden false and
        // runs nothing.
        if (startedActivities == 1 && hidden) {
            hidden = false;
            for (Callback callback : appResumeCallbacks) {
                callback.onResult();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count reaches zero only once every started activity has stopped. Moving between two
        // of the app's activities keeps it above zero, because the next one starts before the last
        // one stops.
        startedActivities--;
        if (startedActivities == 0) {
            hidden = true;
            // A callback must not register or unregister during this loop, or the set's iterator
            // throws.
            for (Callback callback : appHideCallbacks) {
                callback.onResult();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
