/*
 * Records the app's activities in creation order, through lifecycle callbacks on one Application,
 * as weak references in a static list. Lookups walk that list from its newest end and return the
 * newest live activity, or the live one created before a given activity. All access holds the
 * class lock, so the callbacks and the lookups see one consistent list. init has to run before
 * activities are created for the list to hold them all, and repeating it with the same Application
 * does nothing.
 */
package com.wellavio.android.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's activities in the order they were created (weakly held), so a screen can find
 * the one beneath it. init(Application) registers the tracking once per Application; it must run at start-up.
 */
public final class ActivityStackHelper {
    private static final List<WeakReference<Activity>> STACK = new ArrayList<>();
    private static Application registered;

    private ActivityStackHelper() {
    }

    public static synchronized void init(Application application) {
        // A null application does nothing; a different Application is registered as well, and its
        // activities join the same list.
        if (registered == application || application == null) {
            return;
        }
        registered = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                remove(activity);
            }
        });
    }

    private static synchronized void push(Activity activity) {
        // Removing first leaves each activity in the list once, at the newest end, even if it is
        // created twice.
        remove(activity);
        STACK.add(new WeakReference<>(activity));
    }

    private static synchronized void remove(Activity activity) {
        // Walks backwards so removing index i never shifts an entry still to be visited;
        // references whose activity has been collected are dropped on the way.
        for (int i = STACK.size() - 1; i >= 0; i--) {
            Activity a = STACK.get(i).get();
            if (a == null || a == activity) {
                STACK.remove(i);
            }
        }
    }

    /** The live activity created last, or null. */
    public static synchronized Activity getTopActivity() {
        for (int i = STACK.size() - 1; i >= 0; i--) {
            Activity a = STACK.get(i).get();
            // Finishing activities are skipped, so while a screen is closing itself the one below
            // it is returned.
            if (a != null && !a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /** The live activity created just before the given one, or null. */
    public static synchronized Activity getPreviousActivity(Activity activity) {
        int index = -1;
        for (int i = STACK.size() - 1; i >= 0; i--) {
            if (STACK.get(i).get() == activity) {
                index = i;
                break;
            }
        }
        // If the given activity is not in the list, index stays -1, this loop does not run and the
        // result is null.
        for (int i = index - 1; i >= 0; i--) {
            Activity a = STACK.get(i).get();
            if (a != null && !a.isFinishing()) {
                return a;
            }
        }
        return null;
    }
}
