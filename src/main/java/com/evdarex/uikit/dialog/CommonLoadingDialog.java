/*
 * A full-screen, non-cancelable loading dialog that keeps its spinner hidden for the first 500 ms
 * after each start. onStart hides the loading container and starts a one-shot CountDownTimer whose
 * finish shows it, so an operation shorter than that never shows the spinner. onStop cancels the
 * timer, so a stopped dialog does not reveal it later.
 */
package com.evdarex.uikit.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import uikit.LayoutResIds;
import uikit.ViewResIds;

public class CommonLoadingDialog extends KeepStatusDialog {
    public FrameLayout loadingView;
    /**
     * Created on first use and reused for each later start.
     */
    public CountDownTimer delayTimer;

    public CommonLoadingDialog(@NonNull Activity context) {
        super(context);
    }

    @Override
    public void onPreCreate(@Nullable Bundle savedInstanceState) {
        super.onPreCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setCancelable(false);
    }

    @Override
    public int getContentLayoutId() {
        return LayoutResIds.dialogLoading;
    }

    @Override
    public int getWindowWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getWindowHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getWindowAnimations() {
        return 0;
    }

    @Override
    public void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        // Found during onCreate, which runs before onStart, so hideLoading has a view to hide.
        loadingView = findViewById(ViewResIds.loadingContainer);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hiding on every start means a dialog shown again repeats the full delay instead of
        // keeping the old spinner.
        hideLoading();
        startDelayTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelDelayTimer();
    }

    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading view after a 500 ms delay.
     */
    public final void startDelayTimer() {
        // Cancels any pending run first, so a second start restarts the 500 ms count rather than
        // overlapping it.
        cancelDelayTimer();
        if (delayTimer == null) {
            // Length and interval are both 500 ms, so onTick has no work and onFinish shows the
            // spinner 500 ms after start.
            delayTimer = new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    showLoading();
                }
            };
        }
        delayTimer.start();
    }

    public final void cancelDelayTimer() {
        if (delayTimer != null) {
            delayTimer.cancel();
        }
    }
}
