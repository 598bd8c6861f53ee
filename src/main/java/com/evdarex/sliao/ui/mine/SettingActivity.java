/*
 * Wires each settings row in initWindow to an AppNavigator destination; the rows keep no state of
 * their own. The youth mode row branches on whether ConfigManager already holds a stored value.
 * Logout first passes a confirm dialog, then runs LoginManager, and opens the login screen only
 * after that stream emits.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.view.View;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.user2.ConfigManager;
import app.user2.LoginManager;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;

/**
 * The settings hub: account and security, new-message and notification settings, the block and
 * stealth lists, youth mode, about us, and logging out.
 */
public class SettingActivity extends BaseActivity {
    public CustomActionBar actionBar;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_setting;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_setting_title));
        // Each row is plain navigation, and the lambda passes this activity as the launching
        // context.
        findViewById(R.id.tv_setting_account).setOnClickListener(view -> AppNavigator.getInstance().toAccountSettings(this));
        findViewById(R.id.tv_setting_new_message).setOnClickListener(view -> AppNavigator.getInstance().toNewMessageSettings(this));
        findViewById(R.id.tv_setting_notification).setOnClickListener(view -> AppNavigator.getInstance().toNotificationSettings(this));
        findViewById(R.id.tv_setting_block_list).setOnClickListener(view -> AppNavigator.getInstance().toMyBlockList(this));
        findViewById(R.id.tv_setting_stealth_list).setOnClickListener(view -> AppNavigator.getInstance().toMyYingShengkList(this));
        findViewById(R.id.tv_setting_youth_mode).setOnClickListener(this::onYouthModeClick);
        findViewById(R.id.tv_setting_about).setOnClickListener(view -> AppNavigator.getInstance().toAboutUs(this));
        findViewById(R.id.btn_logout).setOnClickListener(view -> showLogoutDialog());
    }

    /**
     * With a youth-mode password already set the lock screen opens; otherwise one is set first.
     */
    private void onYouthModeClick(View view) {
        if (ConfigManager.getInstance().hasSavedAccount()) {
            AppNavigator.getInstance().toYouthMode(this);
        } else {
            AppNavigator.getInstance().toSetYouthModePwdEmpty(this);
        }
    }

    /**
     * A fresh dialog is built on each tap. Cancel only dismisses it; confirm dismisses it first
     * and then starts logout, so the dialog is gone before any navigation.
     */
    public final void showLogoutDialog() {
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setTitleText(getString(R.string.app_common_dialog_title));
        dialog.setContentText(getString(R.string.app_setting_logout_confirm));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onCancel(CommonWhiteDialog whiteDialog) {
                whiteDialog.dismiss();
            }

            @Override
            public void onConfirm(CommonWhiteDialog whiteDialog) {
                whiteDialog.dismiss();
                logout();
            }
        });
        dialog.show();
    }

    /**
     * LoginManager.retryLogin runs the full logout (server logout included); the login screen
     * then replaces the whole task.
     */
    public final void logout() {
        // The result is observed on the main thread because the success handler starts an
        // activity. AutoDispose drops the subscription if this screen's lifecycle ends first, and
        // then no navigation happens. An error is only logged, and the user stays on this screen.
        LoginManager.getInstance().retryLogin()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(done -> AppNavigator.getInstance().toLoginDefault(this), ServiceLocator.get(Logger.class)::error);
    }
}
