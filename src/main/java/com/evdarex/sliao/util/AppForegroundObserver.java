/*
 * Writes a verbose log line whenever the app moves to the foreground or background, using the
 * utility library's app-status listener callbacks. Each line carries a tag made of the class name
 * plus "Lifecycle" and includes the activity. The logger is fetched from the service locator once,
 * when the object is built.
 */
package com.evdarex.sliao.util;

import android.app.Activity;

import com.blankj.utilcode.util.Utils;

import app.api.GuessModule;
import app.inject.ServiceLocator;

/**
 * Logs app lifecycle changes under one tag. onForeground and onBackground log the change
 * with the activity.
 */
public class AppForegroundObserver implements Utils.OnAppStatusChangedListener {
    public final static String TAG = AppForegroundObserver.class.getSimpleName() + "Lifecycle";
    public final GuessModule logger;
    public static AppForegroundObserver instance;

    /**
     * Builds the shared observer on the first call and returns the same object afterwards.
     */
    public static AppForegroundObserver getInstance() {
        if (instance == null) {
            instance = new AppForegroundObserver();
        }
        return instance;
    }

    public AppForegroundObserver() {
        logger = ServiceLocator.get(GuessModule.class);
    }

    @Override
    public void onForeground(Activity activity) {
        logger.verbose(TAG, "onForeground: " + activity);
    }

    @Override
    public void onBackground(Activity activity) {
        logger.verbose(TAG, "onBackground: " + activity);
    }
}
