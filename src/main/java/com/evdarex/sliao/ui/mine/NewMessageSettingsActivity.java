/*
 * Screen with four toggles for how new messages are announced, each started from the current
 * NotifyManager value and writing changes back to it through bindToggle. Sound and vibration
 * changes are also sent to the server. The local setting is written first, and a failed send is
 * only logged, so the local value stays changed either way.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;

import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.ui.widget.IosLikeToggleButton;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import api.UserSettingsApi;
import app.api.Logger;
import app.inject.ServiceLocator;
import app.user2.NotifyManager;

/**
 * How new messages announce themselves: the message notice itself, its sound, vibration and the
 * banner on top. The choices are kept in the user's settings; sound and vibration also go to the
 * server.
 */
public class NewMessageSettingsActivity extends BaseActivity {
    public CustomActionBar actionBar;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_new_message_settings;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_new_message_settings_title));
        NotifyManager notifyManager = NotifyManager.getInstance();
        // Method references bind to the single NotifyManager instance fetched above, so every
        // toggle reads and writes that same object.
        bindToggle(R.id.tb_message_notify, notifyManager.isMsgNotifyOpen(), notifyManager::setMsgNotifyEnabled);
        bindToggle(R.id.tb_message_show, notifyManager.isShowEnabled(), notifyManager::setShowEnabled);
        bindToggle(R.id.tb_message_sound, notifyManager.isSoundEnabled(), enabled -> {
            notifyManager.setSoundEnabled(enabled);
            // The success value is discarded. Only errors are handled, by passing them to the
            // Logger from ServiceLocator.
            UserSettingsApi.updateSoundEnabled(enabled).subscribe(result -> { }, ServiceLocator.get(Logger.class)::error);
        });
        bindToggle(R.id.tb_message_vibrate, notifyManager.isVibrateEnabled(), enabled -> {
            notifyManager.setVibrateEnabled(enabled);
            UserSettingsApi.updateVibrateEnabled(enabled).subscribe(result -> { }, ServiceLocator.get(Logger.class)::error);
        });
    }

    /**
     * Shared by all four toggles: it finds the view, shows the stored state, then attaches the
     * listener.
     */
    private void bindToggle(int id, boolean checked, IosLikeToggleButton.OnToggleChangedListener listener) {
        IosLikeToggleButton toggle = findViewById(id);
        if (checked) {
            toggle.setChecked();
        } else {
            toggle.setUnchecked();
        }
        // The listener is attached only after the initial state is set, so showing the stored
        // value cannot reach the setter.
        toggle.setOnToggleChanged(listener);
    }
}
