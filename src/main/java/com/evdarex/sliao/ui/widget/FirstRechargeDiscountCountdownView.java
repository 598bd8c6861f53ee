/*
 * Self-hiding countdown to a first-recharge discount deadline, shown as minutes and seconds. On
 * attach it works out the time left from a stored deadline and the server clock, starts a
 * CountDownTimer and registers for deadline-change events. On detach it stops the timer and
 * unregisters. Each new deadline restarts the countdown through startCountdown, which cancels any
 * running timer first, and the view hides itself once the time left reaches zero. Tapping it opens
 * the limited-time offer on the top Activity.
 */
package com.evdarex.sliao.ui.widget;

import com.blankj.utilcode.util.ActivityUtils;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.sliao.util.LimitedTimeOfferHelper;
import com.xiayueapp.love.R;

import app.holder.FirstRechargeDiscountDeadlineChangedEvent;
import org.greenrobot.eventbus.Subscribe;
import app.user2.ConfigManager;
import app.user2.SelfRepository;

import text.StringFormatter;

import org.greenrobot.eventbus.ThreadMode;

public class FirstRechargeDiscountCountdownView extends LinearLayout {
    public TextView countdownView;
    /**
     * Null when no countdown is running; only startCountdown creates it and only stopCountdown
     * clears it.
     */
    public CountDownTimer countDownTimer;

    public FirstRechargeDiscountCountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FirstRechargeDiscountCountdownView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public FirstRechargeDiscountCountdownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * The offer helper gets the top Activity, not this view's context.
     */
    public static void onCountdownClick(View view) {
        LimitedTimeOfferHelper.checkAndShowOffer(ActivityUtils.getTopActivity(), null, null, null);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.app_widget_first_recharge_discount_countdown_view, this, true);
        countdownView = findViewById(R.id.tv_countdown);
        setOnClickListener(view -> onCountdownClick(view));
    }

    public final void startCountdown(long remaining) {
        // Cancels any previous timer first, so two timers never write to the same text.
        stopCountdown();
        // Renders at once, so a zero or negative value hides the view without starting a timer.
        renderRemaining(remaining);
        if (remaining > 0) {
            // Ticks every 16 ms, but the shown text only changes when the whole number of seconds
            // drops.
            countDownTimer = new CountDownTimer(remaining, 16) {
                @Override
                public void onTick(long millisUntilFinished) {
                    renderRemaining(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // onTick may stop short of zero, so this final call hides the view.
                    renderRemaining(0);
                }
            };
            countDownTimer.start();
        }
    }

    public final void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public final void renderRemaining(long millisUntilFinished) {
        if (millisUntilFinished <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // For example, 125400 ms gives 125 s, that is 2 min and 5 s, shown as 2:05. Minutes are
        // not capped at 59, so 3725000 ms shows 62:05.
        long totalSeconds = millisUntilFinished / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds - minutes * 60;
        countdownView.setText(StringFormatter.format(
                "%1$d:%2$02d",
                minutes,
                seconds
        ));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor preview, the repositories and event registration are skipped.
        if (isInEditMode()) {
            return;
        }
        long deadlineMillis = SelfRepository.getInstance().getDiamondNum();
        // Time left is the stored value minus the server clock, both in milliseconds.
        long remaining = deadlineMillis - ConfigManager.getInstance().getServerTime();
        startCountdown(remaining);
        // Registers this view for the deadline event handler after the first render, so later
        // deadline changes restart the countdown.
        SelfRepository.getInstance().getClient().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) {
            return;
        }
        // Stopping the timer here keeps it from updating a detached view.
        stopCountdown();
        SelfRepository.getInstance().getClient().unregister(this);
    }

    /**
     * Delivered on the main thread, where the view and the new CountDownTimer are updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirstRechargeDiscountDeadlineChanged(FirstRechargeDiscountDeadlineChangedEvent event) {
        // Uses the same server clock as onAttachedToWindow, so a deadline already past hides the
        // view.
        long remaining = event.getDeadline() - ConfigManager.getInstance().getServerTime();
        startCountdown(remaining);
    }
}
