// Stand-in for the chat UI kit's TitleBarLayout: a title bar built in code, with a back icon, a
// middle title in a group the app may fill, and a right title, icon and container.
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

public class TitleBarLayout extends FrameLayout implements ITitleBarLayout {
    public final ImageView leftIcon;
    public final TextView leftTitle;
    public final LinearLayout middleGroup;
    public final TextView middleTitle;
    public final LinearLayout rightGroup;
    public final TextView rightTitle;
    public final ImageView rightIcon;
    public final LinearLayout rightContent;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    /**
     * Builds its views in code and passes attrs only to FrameLayout, unlike the kit, which
     * inflates its own layout file.
     */
    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMinimumHeight(height);
        LinearLayout leftGroup = new LinearLayout(context);
        leftGroup.setGravity(Gravity.CENTER_VERTICAL);
        leftIcon = new ImageView(context);
        leftTitle = new TextView(context);
        leftGroup.addView(leftIcon, new LinearLayout.LayoutParams(height, height));
        leftGroup.addView(leftTitle);
        leftGroup.setOnClickListener(view -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
        addView(leftGroup, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.START | Gravity.CENTER_VERTICAL));
        middleGroup = new LinearLayout(context);
        middleGroup.setGravity(Gravity.CENTER);
        middleTitle = new TextView(context);
        middleTitle.setTextSize(17);
        middleGroup.addView(middleTitle);
        addView(middleGroup, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.CENTER));
        rightGroup = new LinearLayout(context);
        rightGroup.setGravity(Gravity.CENTER_VERTICAL);
        rightContent = new LinearLayout(context);
        rightContent.setGravity(Gravity.CENTER_VERTICAL);
        rightTitle = new TextView(context);
        rightIcon = new ImageView(context);
        rightGroup.addView(rightContent);
        rightGroup.addView(rightTitle);
        rightGroup.addView(rightIcon, new LinearLayout.LayoutParams(height, height));
        addView(rightGroup, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        ((View) leftIcon.getParent()).setOnClickListener(listener);
    }

    /**
     * Only the right title and icon get the listener, so taps on views in rightContent do not fire
     * it, unlike the kit, which sets it on the whole right group.
     */
    public void setOnRightClickListener(View.OnClickListener listener) {
        rightTitle.setOnClickListener(listener);
        rightIcon.setOnClickListener(listener);
    }

    public void setTitle(String title, ITitleBarLayout.POSITION position) {
        switch (position) {
            case LEFT:
                leftTitle.setText(title);
                break;
            case RIGHT:
                rightTitle.setText(title);
                break;
            default:
                middleTitle.setText(title);
                break;
        }
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public TextView getLeftTitle() {
        return leftTitle;
    }

    public LinearLayout getMiddleGroup() {
        return middleGroup;
    }

    public TextView getMiddleTitle() {
        return middleTitle;
    }

    public TextView getRightTitle() {
        return rightTitle;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    /** A container left of the right title where the app adds its own views. */
    public LinearLayout getRightContent() {
        return rightContent;
    }
}
