/*
 * Logs each fragment lifecycle event a FragmentManager reports, at verbose level, through the
 * GuessModule obtained from ServiceLocator. It also measures two durations: attach to create, and
 * create to view-created. Per-fragment timestamps go into weak-keyed maps: the attach and create
 * callbacks fill them, and the callback that follows reads them. Events arrive only after the
 * instance is registered as lifecycle callbacks with a FragmentManager.
 */
package com.evdarex.sliao.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.api.GuessModule;
import app.inject.ServiceLocator;

import java.util.WeakHashMap;

public class FragmentLifecycleLogger extends FragmentManager.FragmentLifecycleCallbacks {

    public static final String TAG = FragmentLifecycleLogger.class.getSimpleName() + "Lifecycle";

    /**
     * Weak keys let a destroyed fragment be collected even though no callback removes its entry.
     */
    public final WeakHashMap<Fragment, Long> attachedTimes = new WeakHashMap<>();
    public final WeakHashMap<Fragment, Long> createdTimes = new WeakHashMap<>();
    public final GuessModule logger;

    public static FragmentLifecycleLogger instance;

    /**
     * Created on the first call and reused afterwards; that first call runs the constructor, so
     * GuessModule must already be resolvable from ServiceLocator.
     */
    public static FragmentLifecycleLogger getInstance() {
        if (instance == null) {
            instance = new FragmentLifecycleLogger();
        }
        return instance;
    }

    public FragmentLifecycleLogger() {
        logger = ServiceLocator.get(GuessModule.class);
    }

    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        attachedTimes.put(f, System.currentTimeMillis());
        logger.v(TAG, f + " attached");
    }

    @Override
    public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        createdTimes.put(f, System.currentTimeMillis());
        logger.v(TAG, f + " created");
        // If this instance did not record the attach, for example because it was registered after
        // the fragment attached, the cost line is skipped.
        Long attachedTs = attachedTimes.get(f);
        if (attachedTs != null) {
            // Wall-clock difference in milliseconds; an attach at 1000 and a create at 1012 logs
            // 12.
            long createCost = System.currentTimeMillis() - attachedTs;
            logger.v(TAG, f + " create cost: " + createCost);
        }
    }

    @Override
    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
        logger.v(TAG, f + " viewCreated");
        Long createdTs = createdTimes.get(f);
        if (createdTs != null) {
            // Measured from the latest onFragmentCreated for this fragment, so the value spans
            // onCreateView and onViewCreated.
            long viewCreateCost = System.currentTimeMillis() - createdTs;
            logger.v(TAG, f + " createView and viewCreated cost: " + viewCreateCost);
        }
    }

    @Override
    public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
        logger.v(TAG, f + " started");
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        logger.v(TAG, f + " resumed");
    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
        logger.v(TAG, f + " paused");
    }

    @Override
    public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
        logger.v(TAG, f + " stopped");
    }

    @Override
    public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
        logger.v(TAG, f + " saveInstanceState");
    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        logger.v(TAG, f + " viewDestroyed");
    }

    @Override
    public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        logger.v(TAG, f + " destroyed");
    }

    @Override
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
        logger.v(TAG, f + " detached");
    }
}
