/*
 * Tracks live activities and the app's foreground state in a single shared instance. That instance
 * receives both per-activity lifecycle callbacks and process-level start and stop events, and
 * forwards each event to the registered listeners. Created and resumed activities are added once
 * to a weak-reference stack and become the current reference. Paused, stopped and destroyed ones
 * are removed from the stack. getCurrentActivity returns the newest live stack entry, falling back
 * to the last current reference. Changes to the stack are synchronized on the instance.
 */
package com.torronex.gthkt.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityContext
        implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    private static final String TAG = "ActivityContext";
    /**
     * Copy-on-write, so a listener may unregister itself while a dispatch loop over this list is
     * running.
     */
    private static final List<LifecycleListener> mLifecycleListeners = new CopyOnWriteArrayList();
    private static ActivityContext sActivityContext = new ActivityContext();
    /**
     * Starts true, so the app counts as background until the first process-level onStart.
     */
    private boolean mIsInBackground = true;
    /**
     * Set on each onStop from the elapsed-realtime clock, which keeps counting during deep sleep.
     */
    private long mLastBackgroundTimeStamp;
    /**
     * Weak references, so being tracked here does not keep an activity alive. The newest entries
     * are at the end.
     */
    private List<WeakReference<Activity>> mActivityStack = new ArrayList();
    /**
     * The last created or resumed activity. It stays set after the activity leaves the stack and
     * is the fallback for getCurrentActivity.
     */
    private WeakReference<Activity> mCurrentActivityReference;

    private ActivityContext() {
    }

    public static void registerLifecycleListener(LifecycleListener lifecycleListener) {
        mLifecycleListeners.add(lifecycleListener);
    }

    public static void unRegisterLifecycleListener(LifecycleListener lifecycleListener) {
        mLifecycleListeners.remove(lifecycleListener);
    }

    public static ActivityContext getInstance() {
        return sActivityContext;
    }

    /**
     * Scans from newest to oldest and returns the first activity still reachable. For example,
     * with stack [A, B] where B was collected, A is returned.
     */
    public synchronized Activity getCurrentActivity() {
        for (int i = mActivityStack.size() - 1; i >= 0; i--) {
            WeakReference<Activity> activityWeakReference = mActivityStack.get(i);
            if (activityWeakReference.get() != null) {
                return activityWeakReference.get();
            }
        }
        // Reached when the stack is empty, for example right after the last activity paused. The
        // result may then be that paused activity, or null once it was collected.
        return mCurrentActivityReference == null ? null : mCurrentActivityReference.get();
    }

    /**
     * Returns the live list, not a copy, so it reflects later lifecycle changes.
     */
    public List<WeakReference<Activity>> getActivityStack() {
        return mActivityStack;
    }

    public boolean isAppOnForeground() {
        return !mIsInBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Recording comes before dispatch, so listeners that call getCurrentActivity already see
        // the new activity.
        checkAndCreateActivityReference(activity);
        for (LifecycleListener lifecycle : mLifecycleListeners) {
            lifecycle.onActivityCreate(activity, bundle);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        checkAndCreateActivityReference(activity);
        for (LifecycleListener lifecycle : mLifecycleListeners) {
            lifecycle.onActivityResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // An activity leaves the stack as soon as it pauses; a later resume adds it back.
        removeActivityReference(activity);
        for (LifecycleListener lifecycle : mLifecycleListeners) {
            lifecycle.onActivityPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        removeActivityReference(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivityReference(activity);
        for (LifecycleListener lifecycle : mLifecycleListeners) {
            lifecycle.onActivityDestroy(activity);
        }
    }

    /**
     * Process-level start event, separate from the per-activity onActivityStarted, which does
     * nothing.
     */
    @Override
    public void onStart(LifecycleOwner owner) {
        mIsInBackground = false;
        for (LifecycleListener lifecycle : mLifecycleListeners) {
            lifecycle.onForeground();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        mIsInBackground = true;
        mLastBackgroundTimeStamp = SystemClock.elapsedRealtime();
        for (LifecycleListener lifecycle : mLifecycleListeners) {
            lifecycle.onBackground();
        }
    }

    /**
     * Replaces the current reference only when it points to another activity. The activity is then
     * added to the stack unless an entry already holds it, so repeated create and resume calls
     * leave a single entry.
     */
    private synchronized void checkAndCreateActivityReference(Activity activity) {
        if (mCurrentActivityReference == null || mCurrentActivityReference.get() != activity) {
            mCurrentActivityReference = new WeakReference<>(activity);
        }
        for (WeakReference<Activity> activityReferent : mActivityStack) {
            if (activityReferent.get() == activity) {
                return;
            }
        }
        mActivityStack.add(new WeakReference<>(activity));
    }

    /**
     * One pass removes every entry for this activity and also every entry whose activity has been
     * collected. A null activity changes nothing.
     */
    private synchronized void removeActivityReference(Activity activity) {
        if (activity == null) {
            return;
        }
        final Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> activityReferent = iterator.next();
            if (activityReferent != null) {
                final Activity activityInStack = activityReferent.get();
                if (activityInStack == activity || activityInStack == null) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Every callback has an empty default, so implementers override only the events they need.
     */
    public interface LifecycleListener {
        default void onActivityCreate(Activity activity, Bundle bundle) {
        }

        default void onActivityResume(Activity activity) {
        }

        default void onActivityPause(Activity activity) {
        }

        default void onActivityDestroy(Activity activity) {
        }

        default void onForeground() {
        }

        default void onBackground() {
        }
    }
}
