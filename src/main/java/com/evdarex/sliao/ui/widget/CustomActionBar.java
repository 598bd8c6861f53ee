/*
 * Title bar view that inflates its layout into itself when built and exposes the back icon, title,
 * menu text, left title and right icons for callers to fill in. By default the back icon finishes
 * the hosting Activity, and setBackClickListener replaces that. The show methods set a title and
 * attach click handlers to the menu text or the right icon. showMenu also hides the back icon,
 * while showStyleWithMenu keeps it.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiayueapp.love.R;

import app.util.ThrottleClickListener;

public class CustomActionBar extends LinearLayout {
    public View rootView;
    public ImageView backView;

    public ImageView headerImage;
    public ImageView headerImage2;
    public TextView titleView;        // title text
    public TextView menuView;
    public TextView leftTitleView;    // left title text

    public CustomActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated once per instance.
     */
    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);
    }

    public void initView(Context context) {

        // Inflating with this view as root attaches the layout to this LinearLayout and returns
        // the root, so rootView is the bar itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.app_widget_custom_actionbar, this);
        backView = rootView.findViewById(R.id.header_back);
        headerImage = rootView.findViewById(R.id.header_img);
        headerImage2 = rootView.findViewById(R.id.header_img2);
        titleView = rootView.findViewById(R.id.header_title);
        menuView = rootView.findViewById(R.id.header_menu);
        leftTitleView = rootView.findViewById(R.id.header_title_left);

        // Default back behaviour, which setBackClickListener overrides.
        backView.setOnClickListener(view -> onBackClick(view));
    }

    public void setActionBarBG(int color) {
        // rootView is this bar, so the whole bar is coloured.
        rootView.setBackgroundColor(color);
    }

    public void setStyle(String title) {
        // A null title keeps the current text.
        if (title != null) {
            titleView.setText(title);
        }
    }

    public void setStyleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setStyleNoBack(String title) {
        setStyle(title);
        backView.setVisibility(View.GONE);
    }

    public void showMenu(String menuText, ThrottleClickListener listener) {
        // The menu takes the back icon's place; the back view is hidden, not removed.
        backView.setVisibility(View.GONE);
        if (menuText != null) {
            menuView.setText(menuText);
        }
        menuView.setOnClickListener(listener);
    }

    public void setMenuStyleColor(int color) {
        menuView.setTextColor(color);
    }

    public void setLeftStyle(String leftTitle) {
        leftTitleView.setText(leftTitle);
    }

    public void setBackClickListener(ThrottleClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setBackIconResource(int ivId) {
        backView.setImageResource(ivId);
    }

    /**
     * Unlike showMenu, this leaves the back icon visible.
     */
    public void showStyleWithMenu(String title, String menuText, ThrottleClickListener listener) {
        setStyle(title);

        if (menuText != null) {
            menuView.setText(menuText);
        }
        menuView.setOnClickListener(listener);
    }

    public TextView getHeaderMenuText() {
        return menuView;
    }

    public ImageView getHeaderBack() {
        return backView;
    }

    /**
     * Makes the first right icon visible; nothing here hides it again.
     */
    public void showRightIcon(String title, int resId, ThrottleClickListener listener) {
        setStyle(title);
        headerImage.setVisibility(View.VISIBLE);
        headerImage.setImageResource(resId);
        headerImage.setOnClickListener(listener);
    }

    /**
     * The bar's context is cast to Activity, so the bar must be hosted in an Activity.
     */
    private void onBackClick(View v) {
        ((Activity) getContext()).finish();
    }
}
