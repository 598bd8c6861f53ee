/*
 * Click listener that opens a year-month-day picker for the start date of CoinDetailActivity's
 * history filter. Confirming passes the chosen date to updateStartDate, and cancelling passes
 * null, which clears it; either way the activity reloads. The calendar supplied by the activity is
 * the earliest selectable day, and the current time is the latest.
 */
package com.evdarex.sliao.ui.mine;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.util.ThrottleClickListener;

import com.evdarex.sliao.util.TimeUtils;



import java.util.Calendar;
import java.util.Date;

public class DateFilterListener implements ThrottleClickListener {
    public final CoinDetailActivity activity;
    public final Calendar calendar;
    public final TextView textView;

    public DateFilterListener(CoinDetailActivity activity, Calendar calendar, TextView textView) {
        this.activity = activity;
        this.calendar = calendar;
        this.textView = textView;
    }

    private void onStartDateSelected(Date date, View v) {
        activity.updateStartDate(date);
    }

    /** Clears the start date, as the picker's clear button does. */
    public static void onClearStartClick(DateFilterListener listener, View view) {
        listener.onStartDateCleared(view);
    }

    private void onStartDateCleared(View v) {
        activity.updateStartDate(null);
    }

    @Override
    public void onThrottleClick(View v) {
        // 直接使用 Builder 设置回调
        TimePickerView pvTime = new TimePickerBuilder(activity, (date, view) -> {
            // A new picker is built on each click, so it always starts from the label's current
            // text.
            onStartDateSelected(date, view);
        }).setType(new boolean[]{true, true, true, false, false, false}).setRangDate(calendar, Calendar.getInstance()).addOnCancelClickListener(
                clearView -> onStartDateCleared(clearView)
        ).build();
        // Preselects the start date already shown, or today when the label is empty.
        pvTime.setDate(TimeUtils.parseDateToCalendar(TextUtils.isEmpty(textView.getText().toString()) ? com.blankj.utilcode.util.TimeUtils.date2String(new Date(), "yyyy-MM-dd") : textView.getText().toString()));//设置默认选中
        pvTime.show();
    }
}
