// Stand-in for Android-PickerView's TimePickerView: a DatePicker in a dialog, limited to the
// range; confirming reports the chosen date.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    public final OnTimeSelectListener selectListener;
    public Calendar date = Calendar.getInstance();
    public Calendar startDate;
    public Calendar endDate;

    public TimePickerView(Context context, OnTimeSelectListener selectListener) {
        super(context);
        this.selectListener = selectListener;
    }

    public void setDate(Calendar date) {
        if (date != null) {
            this.date = date;
        }
    }

    @Override
    protected View createContent() {
        DatePicker picker = new DatePicker(context);
        if (startDate != null) {
            picker.setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            picker.setMaxDate(endDate.getTimeInMillis());
        }
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return picker;
    }

    @Override
    protected void confirm(View content) {
        DatePicker picker = (DatePicker) content;
        Calendar chosen = Calendar.getInstance();
        // clear() also zeroes the time of day, so the reported date is always midnight of the
        // chosen day, while the library's time picker can also offer hours, minutes and seconds.
        chosen.clear();
        chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        date = chosen;
        if (selectListener != null) {
            selectListener.onTimeSelect(chosen.getTime(), content);
        }
    }
}
