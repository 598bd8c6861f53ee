/*
 * Screen with a titled action bar and one button that asks for the camera permission, then opens
 * BeautyPreviewActivity. The permission answer is handled on the main thread and is disposed at
 * ON_DESTROY, so no activity is started from a destroyed screen.
 */
package com.evdarex.sliao.ui.beauty.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.beauty.BeautyPreviewActivity;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.inject.ServiceLocator;
import dispose.AutoDisposeHelper;
import permission.MessageService;
import permission.PermissionRequest;
import schedulers.SchedulerProvider;

/**
 * The beauty entry of the mine page: it explains the video-call beauty effects and, once the
 * camera may be used, opens the live beauty preview where the effects are tuned.
 */
public class FUChatActivity extends BaseActivity {
    public CustomActionBar actionBar;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_fu_chat;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_beauty_title));
        // Each tap asks for the permission again, so the preview can still open on a later tap
        // after a refusal.
        findViewById(R.id.btn_beauty_preview).setOnClickListener(view -> openPreview());
    }

    public final void openPreview() {
        ServiceLocator.get(MessageService.class).requestPermissions(new PermissionRequest("CAMERA", true))
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(granted -> {
                    // A refused permission does nothing; an error from the request goes to the
                    // Logger, and the preview is not opened.
                    if (granted) {
                        startActivity(new Intent(this, BeautyPreviewActivity.class));
                    }
                }, ServiceLocator.get(Logger.class)::error);
    }
}
