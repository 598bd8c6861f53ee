/*
 * Shows an auto-greet intro dialog with two actions: the settings icon closes it and opens the
 * greet settings screen, and the OK button only closes it.
 */
package com.evdarex.sliao.ui.home.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.navigation.AppNavigator;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

public class AutoGreetIntroDialog extends BaseDialog {
    public AutoGreetIntroDialog(Activity ownerActivity) {
        super(ownerActivity);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_auto_greet_intro;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        ImageView settingView = findViewById(R.id.iv_setting);
        Button okButton = findViewById(R.id.btn_ok);

        settingView.setOnClickListener(this::onSettingClick);
        okButton.setOnClickListener(this::onOkClick);

    }

    private void onSettingClick(View view) {
        // Dismisses first, then navigates from the topmost activity that ActivityUtils reports
        // rather than from the dialog's owner activity.
        dismiss();
        AppNavigator.getInstance().toGreetSetting(ActivityUtils.getTopActivity());
    }

    private void onOkClick(View view) {
        dismiss();
    }
}
