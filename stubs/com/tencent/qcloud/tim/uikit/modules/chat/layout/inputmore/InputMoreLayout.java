// Stand-in for the chat UI kit's InputMoreLayout: the input's "more" panel, a row of action
// buttons (icon and title) built in code.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class InputMoreLayout extends LinearLayout {

    public InputMoreLayout(Context context) {
        this(context, null);
    }

    public InputMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows the given actions, replacing any shown before. */
    public void init(List<InputMoreActionUnit> actions) {
        removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (InputMoreActionUnit action : actions) {
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            if (action.getTitleId() != 0) {
                item.setText(action.getTitleId());
            } else {
                item.setText(action.getTitle());
            }
            item.setOnClickListener(action.getOnClickListener() != null ? action.getOnClickListener()
                    : v -> action.onAction(null, 0));
            addView(item);
        }
    }
}
