/*
 * Logs how long each activity lifecycle step takes. Each pre-callback stamps the current time for
 * that activity, and the matching post-callback logs the milliseconds elapsed since. The plain
 * callbacks log every transition, record create and start times, and log the gaps from create to
 * start and from start to resume. On create, the tracker also logs the caller's name from the
 * intent, the intent itself, its extras and the activity stack, and attaches a fragment logger to
 * FragmentActivity instances. Timestamps are kept in WeakHashMaps keyed by activity, so they are
 * never removed explicitly. Pre and post callbacks are only delivered by the platform from API 29
 * on.
 */
package com.evdarex.sliao.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.util.ActivityStarter;

import java.util.WeakHashMap;

import logging.Logger;
import app.inject.ServiceLocator;
import com.blankj.utilcode.util.ActivityUtils;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Created by getInstance on first use. The field is public and not final, so other code can
     * read or replace it.
     */
    public static ActivityLifecycleTracker instance;

    public static final String TAG = ActivityLifecycleTracker.class.getSimpleName() + "Lifecycle";

    /**
     * Time each pre-callback fired, as System.currentTimeMillis, keyed weakly by activity and read
     * by the matching post-callback. Entries are overwritten on each new pre-callback, never
     * removed, so a post-callback measures from the latest stamp.
     */
    public final WeakHashMap<Activity, Long> preCreateTimes = new WeakHashMap<>();
    public final WeakHashMap<Activity, Long> preStartTimes = new WeakHashMap<>();
    public final WeakHashMap<Activity, Long> preResumeTimes = new WeakHashMap<>();
    public final WeakHashMap<Activity, Long> prePauseTimes = new WeakHashMap<>();
    public final WeakHashMap<Activity, Long> preStopTimes = new WeakHashMap<>();
    public final WeakHashMap<Activity, Long> preSaveStateTimes = new WeakHashMap<>();
    public final WeakHashMap<Activity, Long> preDestroyTimes = new WeakHashMap<>();

    /**
     * Stamped in onActivityCreated and read in onActivityStarted to log the create-to-start
     * interval.
     */
    public final WeakHashMap<Activity, Long> createTimes = new WeakHashMap<>();
    /**
     * Stamped in onActivityStarted and read in onActivityResumed to log the start-to-resume
     * interval.
     */
    public final WeakHashMap<Activity, Long> startTimes = new WeakHashMap<>();
    /**
     * Looked up once, when the tracker is constructed; the Logger returned at that moment is used
     * for the tracker's whole life.
     */
    public final Logger logger = ServiceLocator.get(Logger.class);

    public static ActivityLifecycleTracker getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
        }
        return instance;
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        // start is null when no pre-create stamp exists, for example if the tracker was registered
        // after this activity's pre-callback; nothing is logged then. Example: a pre stamp at 1000
        // ms and a post call at 1042 ms logs "create cost: 42".
        Long start = preCreateTimes.get(activity);
        if (start != null) {
            logger.verbose(TAG, activity + " create cost: " + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {
        Long start = preDestroyTimes.get(activity);
        if (start != null) {
            logger.verbose(TAG, activity + " destroyed cost: " + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void onActivityPostPaused(Activity activity) {
        Long start = prePauseTimes.get(activity);
        if (start != null) {
            logger.verbose(TAG, activity + " paused cost: " + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        Long start = preResumeTimes.get(activity);
        if (start != null) {
            logger.verbose(TAG, activity + " resumed cost: " + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
        Long start = preSaveStateTimes.get(activity);
        if (start != null) {
            logger.verbose(TAG, activity + " saveInstanceState cost: " + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        Long start = preStartTimes.get(activity);
        if (start != null) {
            logger.verbose(TAG, activity + " started cost: " + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        Long start = preStopTimes.get(activity);
        if (start != null) {
            logger.verbose(TAG, activity + " stopped cost: " + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        // Pre-callbacks only record the time; all logging of the cost happens in the
        // post-callbacks.
        preCreateTimes.put(activity, System.currentTimeMillis());
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        preDestroyTimes.put(activity, System.currentTimeMillis());
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        prePauseTimes.put(activity, System.currentTimeMillis());
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        preResumeTimes.put(activity, System.currentTimeMillis());
    }

    @Override
    public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {
        preSaveStateTimes.put(activity, System.currentTimeMillis());
    }

    @Override
    public void onActivityPreStarted(Activity activity) {
        preStartTimes.put(activity, System.currentTimeMillis());
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        preStopTimes.put(activity, System.currentTimeMillis());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The time is stamped before the log lines below are built, so the time spent writing them
        // counts toward the create-to-start interval that onActivityStarted reports.
        createTimes.put(activity, System.currentTimeMillis());

        logger.verbose(TAG, activity + " created");

        Intent intent = activity.getIntent();
        StringBuilder lastActivitySb = new StringBuilder();
        lastActivitySb.append("activity: ").append(activity.getClass().getName()).append(" created. ");
        lastActivitySb.append("From: ");
        if (intent == null) {
            lastActivitySb.append("unknown activity. ");
            lastActivitySb.append("Intent: ").append("null intent");
        } else {
            // The caller's name is read from the ActivityStarter.EXTRA_ACTIVITY_NAME extra. A null
            // or empty value is logged as "unknown activity".
            String lastActivityName = activity.getIntent().getStringExtra(ActivityStarter.EXTRA_ACTIVITY_NAME);
            if (TextUtils.isEmpty(lastActivityName)) {
                lastActivitySb.append("unknown activity. ");
            } else {
                lastActivitySb.append(lastActivityName).append(". ");
            }
            lastActivitySb.append("Intent: ").append(intent).append(". ");
            // getExtras returns null when the intent carries no extras, and StringBuilder then
            // appends the text "null".
            lastActivitySb.append("Extra: ").append(intent.getExtras());
        }
        logger.info(TAG, lastActivitySb.toString());
        logger.info(TAG, "Activity stack: " + ActivityUtils.getActivityList());
        // Passing true registers the callbacks recursively, so the fragment logger also sees child
        // fragments nested inside other fragments.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(FragmentLifecycleLogger.getInstance(), true);
        }

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logger.verbose(TAG, activity + " destroyed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logger.verbose(TAG, activity + " paused");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logger.verbose(TAG, activity + " resumed");
        // After a pause and resume without a new start, the last start stamp is still used, so
        // this value counts from the latest onActivityStarted.
        Long start = startTimes.get(activity);
        if (start != null) {
            logger.verbose(TAG, activity + " start resume cost: " + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        logger.verbose(TAG, activity + " saveInstanceState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startTimes.put(activity, System.currentTimeMillis());
        logger.verbose(TAG, activity + " started");
        Long start = createTimes.get(activity);
        if (start != null) {
            logger.verbose(TAG, activity + " create start cost: " + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logger.verbose(TAG, activity + " stopped");
    }
}
