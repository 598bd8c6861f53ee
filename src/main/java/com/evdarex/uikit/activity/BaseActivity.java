/*
 * Gives activities a fixed creation sequence and shared window behavior. onCreate first checks two
 * restart conditions: a crash marker touched within the last 4000 ms, or AutoSize not yet enabled.
 * Either one finishes the whole task and sets restarting, and subclasses and onDestroy then skip
 * their work. Otherwise the hooks run in order (initBeforeView, content layout, status bar color,
 * initWindow), and the shared CostTimer times each step. The dark-font flag is reapplied through
 * ImmersionBar on every resume, touches outside the focused view hide the keyboard, and resources
 * are density-adapted when DeviceUtils allows it.
 */
package com.evdarex.uikit.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import app.api.ActivityHandler;
import app.api.Logger;
import app.api.Observable;
import app.inject.ServiceLocator;
import app.util.CostTimer;
import app.util.TouchUtils;
import app.config.ColorResIds;
import app.config.AutoSizeHelper;

import com.gyf.immersionbar.ImmersionBar;

import utils.DeviceUtils;
import keyboard.KeyboardUtils;

import java.io.File;

import me.jessyan.autosize.AutoSizeCompat;

import storage.StoragePaths;

public abstract class BaseActivity extends AppCompatActivity {
    public static final String TAG = "BaseActivity";
    public static final String LIFECYCLE_TAG = BaseActivity.class.getSimpleName() + "Lifecycle";

    /**
     * Set at the start of onCreate from the ServiceLocator; it can be null, which is why the
     * logging calls below are guarded.
     */
    public Logger logger;
    /**
     * Also serves as the status bar dark-font flag that isStatusBarDarkFont returns; the default
     * true asks for dark icons.
     */
    public boolean immersionEnabled = true;
    /**
     * True once onCreate has finished the task early; ViewModelActivity and onDestroy read it to
     * skip setup and teardown for a screen that was never built.
     */
    public boolean restarting;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger = ServiceLocator.get(Logger.class);
        CostTimer.getInstance().start();
        // A recently modified crash marker means the app was restarted after a crash.
        long duration = System.currentTimeMillis() - new File(StoragePaths.getCrashFlagPath()).lastModified();
        // Example: a marker written 3000 ms ago gives a duration of 3000, which is inside the 4000
        // ms window, so the task is finished instead of building the screen.
        if (duration <= 4000L) {
            if (logger == null) {
                logger = ServiceLocator.get(Logger.class);
                if (logger != null) {
                    logger.warn(TAG, "Detect crash restart. Will finishAffinity. Class name: " + getClass().getName());
                }
            }
            // Set before finishAffinity so every later callback of this instance knows no view was
            // created.
            restarting = true;
            finishAffinity();
            return;
        }
        // AutoSize still disabled is treated as the splash screen never having run; after
        // finishing the task, ActivityHandler is handed this activity to start over.
        if (!AutoSizeHelper.getInstance().isEnabled()) {
            ServiceLocator.get(Logger.class).warn(TAG, "Detect splash activity not launched. Will finishAffinity, Then toSplash. Class name: " + getClass().getName());
            restarting = true;
            finishAffinity();
            ServiceLocator.get(ActivityHandler.class).handle(this);
            return;
        }
        CostTimer.getInstance().start();
        initBeforeView(savedInstanceState);
        if (logger != null) {
            logger.info(LIFECYCLE_TAG, getClass().getSimpleName() + " initBeforeView cost: " + CostTimer.getInstance().stop());
        }
        // initBeforeView may finish the activity; returning here avoids inflating a layout for a
        // closing screen.
        if (isFinishing()) {
            return;
        }
        // A layout id of zero or less means the subclass supplies its own content, so
        // setContentView is skipped.
        if (getContentLayoutId() > 0) {
            CostTimer.getInstance().start();
            setContentView(getContentLayoutId());
            if (logger != null) {
                logger.info(LIFECYCLE_TAG, getClass().getSimpleName() + " setContentView cost: " + CostTimer.getInstance().stop());
            }
        }
        // Runs after the content view exists and before initWindow, so a status bar placeholder
        // view can be found.
        applyStatusBarColor();
        CostTimer.getInstance().start();
        initWindow(savedInstanceState);
        if (logger != null) {
            logger.info(LIFECYCLE_TAG, getClass().getSimpleName() + " onViewCreated cost: " + CostTimer.getInstance().stop());
            logger.info(LIFECYCLE_TAG, getClass().getSimpleName() + " create cost: " + CostTimer.getInstance().stop());
        }
    }

    /**
     * Final so subclasses use onViewDestroyed instead; the hook is skipped when restarting because
     * onCreate never built the view.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!restarting) {
            CostTimer.getInstance().start();
            onViewDestroyed();
            logger.info(LIFECYCLE_TAG, getClass().getSimpleName() + " onDestroyView cost: " + CostTimer.getInstance().stop());
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event reaching this activity refreshes the shared Observable.
        ServiceLocator.get(Observable.class).refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the dark-font setting whenever the screen returns to the foreground, for
        // example after KeepStatusDialog has changed the bar.
        refreshStatusBar();
    }

    public int getWindowBackgroundRes() {
        // Zero makes initWindow fall back to ColorResIds.windowBackground.
        return 0;
    }

    public int getStatusBarColor() {
        // Only a positive value is used by applyStatusBarColor; zero or less leaves the status bar
        // as it is.
        return 0;
    }

    /**
     * Hook that runs before any content view exists; if it finishes the activity, onCreate stops
     * right after it.
     */
    public void initBeforeView(@Nullable Bundle savedInstanceState) {
    }

    public int getContentLayoutId() {
        return 0;
    }

    /**
     * Hook that runs after the content view; the default only sets the window background, so
     * overrides should call super to keep that.
     */
    public void initWindow(@Nullable Bundle savedInstanceState) {
        int backgroundRes = getWindowBackgroundRes();
        getWindow().setBackgroundDrawableResource(backgroundRes == 0 ? ColorResIds.windowBackground : backgroundRes);
    }

    public void onViewDestroyed() {

    }

    public boolean isStatusBarDarkFont() {
        return immersionEnabled;
    }

    public void setDarkFont(boolean darkFont) {
        immersionEnabled = darkFont;
        // Outside the resumed state the flag is only stored, and onResume applies it later.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            refreshStatusBar();
        }
    }

    public void refreshStatusBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(isStatusBarDarkFont())
                .init();
    }

    /**
     * Final so the color step in onCreate cannot be replaced; subclasses change it through
     * getStatusBarColor.
     */
    public final void applyStatusBarColor() {
        if (getStatusBarColor() > 0) {
            ImmersionBar.with(this)
                    .statusBarView(getStatusBarColor())
                    .init();
        }
    }

    /**
     * Hides the soft keyboard when a touch lands outside the focused view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getCurrentFocus may be null; TouchUtils decides whether the event counts as outside.
        View v = getCurrentFocus();
        if (TouchUtils.isTouchOutside(v, event)) {
            KeyboardUtils.hideSoftInput(this);
        }
        // The event is always dispatched normally, whether or not the keyboard was hidden.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Adapts the global screen density through AutoSize.
     */
    @Override
    public Resources getResources() {
        // The global density is converted on each call while adaptation is on, before the
        // resources are returned.
        if (DeviceUtils.isDensityAdapted()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        }
        return super.getResources();
    }
}
