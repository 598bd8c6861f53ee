// Stand-in for Android-PickerView's OptionsPickerView: up to three linked option wheels
// (NumberPickers) in a dialog; confirming reports the chosen indexes.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    public final OnOptionsSelectListener selectListener;
    public OnOptionsSelectChangeListener changeListener;
    public List<T> options1Items = new ArrayList<>();
    public List<List<T>> options2Items;
    public List<T> options3Items;
    public final int[] selected = new int[3];
    public NumberPicker[] wheels = new NumberPicker[0];

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener) {
        super(context);
        this.selectListener = selectListener;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = null;
    }

    /** Three independent wheels. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = null;
        List<List<T>> second = new ArrayList<>();
        second.add(options2Items);
        this.options2Items = options2Items == null ? null : second;
        this.options3Items = options3Items;
    }

    public void setSelectOptions(int option1) {
        selected[0] = option1;
    }

    public void setSelectOptions(int option1, int option2) {
        selected[0] = option1;
        selected[1] = option2;
    }

    public void setTitleText(String text) {
        title = text;
    }

    private List<T> secondList(int first) {
        if (options2Items == null || options2Items.isEmpty()) {
            return null;
        }
        return options2Items.size() == 1 && options3Items != null ? options2Items.get(0)
                : options2Items.get(Math.min(first, options2Items.size() - 1));
    }

    private static String[] labels(List<?> items) {
        String[] labels = new String[Math.max(items.size(), 1)];
        labels[0] = "";
        for (int index = 0; index < items.size(); index++) {
            Object item = items.get(index);
            labels[index] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return labels;
    }

    private static void fill(NumberPicker wheel, List<?> items, int value) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(items.size() - 1, 0));
        wheel.setDisplayedValues(labels(items));
        wheel.setValue(Math.min(value, wheel.getMaxValue()));
    }

    /**
     * The wheels are rebuilt on each show() from the lists and selected indexes at that moment, so
     * a later setPicker takes effect only at the next show, unlike the library, which updates its
     * wheels at once.
     */
    @Override
    protected View createContent() {
        LinearLayout row = new LinearLayout(context);
        List<List<?>> levels = new ArrayList<>();
        levels.add(options1Items);
        List<T> second = secondList(selected[0]);
        if (second != null) {
            levels.add(second);
        }
        // A third level is only ever one flat list, set by setNPicker, since this stub has no
        // linked three-level form like the library's three-list setPicker.
        if (options3Items != null) {
            levels.add(options3Items);
        }
        wheels = new NumberPicker[levels.size()];
        for (int level = 0; level < levels.size(); level++) {
            NumberPicker wheel = new NumberPicker(context);
            fill(wheel, levels.get(level), selected[level]);
            final int index = level;
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
                selected[index] = newValue;
                if (index == 0 && options3Items == null && wheels.length > 1) {
                    selected[1] = 0;
                    fill(wheels[1], secondList(newValue), 0);
                }
                if (changeListener != null) {
                    changeListener.onOptionsSelectChanged(selected[0], selected[1], selected[2]);
                }
            });
            wheels[level] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    @Override
    protected void confirm(View content) {
        if (selectListener != null) {
            selectListener.onOptionsSelect(selected[0], selected[1], selected[2], content);
        }
    }
}
