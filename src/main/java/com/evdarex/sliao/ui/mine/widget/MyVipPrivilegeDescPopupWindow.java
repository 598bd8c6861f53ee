/*
 * Shows a popup with an optional bold title above body text, both capped at 200dp wide. The view
 * fields are looked up in onViewCreated, and the fluent setters write to them and return the popup
 * for chaining.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.DensityUtils;

import com.xiayueapp.love.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * 我的vip的特权说明弹窗
 */
public class MyVipPrivilegeDescPopupWindow extends BasePopupWindow {

    public TextView contentView;
    public TextView titleView;

    /**
     * setupPopup installs the layout here, and the setters depend on the fields that onViewCreated
     * fills in.
     */
    public MyVipPrivilegeDescPopupWindow(Context context) {
        super(context);
        setupPopup();
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        this.contentView = contentView.findViewById(R.id.tv_content);
        this.titleView = contentView.findViewById(R.id.tv_title);

        // Capping both widths makes longer text wrap instead of stretching the popup.
        this.contentView.setMaxWidth(DensityUtils.dpToPxWithContext(getContext(), 200));
        this.titleView.setMaxWidth(DensityUtils.dpToPxWithContext(getContext(), 200));
    }

    public final void setupPopup() {
        setContentView(createPopupById(R.layout.app_widget_my_vip_privilege_desc_popup));
        setBackground(0);
    }

    public MyVipPrivilegeDescPopupWindow setContent(String s) {
        contentView.setText(s);
        return this;
    }

    public MyVipPrivilegeDescPopupWindow setContentSize(float sizeSp) {
        contentView.setTextSize(sizeSp);
        return this;
    }

    /**
     * A null title hides the title view entirely; any other value shows it in bold.
     */
    public MyVipPrivilegeDescPopupWindow setTitle(@Nullable String s) {
        if (s != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(s);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            titleView.setVisibility(View.GONE);
        }
        return this;
    }

    public MyVipPrivilegeDescPopupWindow setTitleSize(float sizeSp) {
        titleView.setTextSize(sizeSp);
        return this;
    }
}
