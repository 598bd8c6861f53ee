/*
 * Screen that shows whether the system allows the app's notifications, and holds the toggle for
 * incoming-call notices. Tapping the system row opens the system notification settings. The on/off
 * text is filled in onResume rather than once in initWindow. The call toggle reads and writes
 * NotifyManager directly and does not depend on the system state.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.ui.widget.IosLikeToggleButton;
import com.evdarex.sliao.util.NotificationChecker;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.user2.NotifyManager;
import app.util.PermissionSettingsHelper;

/**
 * Whether the system lets the app post notifications (with a way to the system settings), and
 * whether incoming calls are announced.
 */
public class NotificationSettingsActivity extends BaseActivity {
    public CustomActionBar actionBar;
    public TextView systemStateView;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_notification_settings;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        // Kept in a field because onResume writes to it every time the screen comes back.
        systemStateView = findViewById(R.id.tv_system_notify_state);
        actionBar.setStyle(getString(R.string.app_notification_settings_title));
        // Only opens the system page. Any change made there shows up through onResume, not through
        // this listener.
        findViewById(R.id.ll_system_notify).setOnClickListener(view -> PermissionSettingsHelper.openNotificationSettings());
        IosLikeToggleButton callToggle = findViewById(R.id.tb_call_notify);
        // The stored state is applied before the listener is attached, so restoring it does not
        // call setCallNotifyEnabled.
        if (NotifyManager.getInstance().isCallNotifyOpen()) {
            callToggle.setChecked();
        } else {
            callToggle.setUnchecked();
        }
        callToggle.setOnToggleChanged(NotifyManager.getInstance()::setCallNotifyEnabled);
    }

    /**
     * The system state is read again on return from the system settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the label changes here. Nothing in this screen alters the system permission itself.
        systemStateView.setText(NotificationChecker.areNotificationsOn(this)
                ? R.string.app_notification_settings_on : R.string.app_notification_settings_off);
    }
}
