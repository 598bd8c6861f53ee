/*
 * Reads the file path and duration from the intent extras, plays the file through a MediaPlayer
 * that exists only while playing, and on submit hands the file and duration to ShopManager.
 * Whether mediaPlayer is null is the play state: togglePlayback creates and starts it, and
 * releasePlayer frees it and resets the button text. releasePlayer runs on a second tap, on
 * completion, on a playback error and when the view is destroyed. The rerecord button only
 * finishes, returning without a result.
 */
package com.evdarex.sliao.ui.mine;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import java.io.IOException;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.upload.MediaFile;
import app.user2.SelfRepository;
import app.user2.ShopManager;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;

/**
 * Plays back a recorded voice signature and submits it: the file is uploaded and its URL reported
 * as the user's voice. RESULT_OK tells the recording screen that the voice was submitted.
 */
public class VoiceSubmitActivity extends BaseActivity {
    public static final String EXTRA_PATH = VoiceSubmitActivity.class.getName() + ".path";
    public static final String EXTRA_DURATION = VoiceSubmitActivity.class.getName() + ".duration";

    public String path;
    /**
     * In milliseconds.
     */
    public long duration;
    public CustomActionBar actionBar;
    public TextView playView;
    public MediaPlayer mediaPlayer;

    /**
     * Builds the extras this screen reads in initBeforeView.
     */
    public static Bundle createArguments(String path, long duration) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PATH, path);
        bundle.putLong(EXTRA_DURATION, duration);
        return bundle;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_voice_submit;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        path = bundle.getString(EXTRA_PATH);
        // getLong returns 0 when the extra is absent.
        duration = bundle.getLong(EXTRA_DURATION);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        playView = findViewById(R.id.tv_play);
        actionBar.setStyle(getString(R.string.app_voice_submit_title));
        TextView durationText = findViewById(R.id.tv_duration);
        // The shown seconds are duration divided by 1000 in whole steps; for example, 7500 shows
        // 7.
        durationText.setText(getString(R.string.app_voice_identify_duration, duration / 1000));
        playView.setOnClickListener(view -> togglePlayback());
        findViewById(R.id.tv_rerecord).setOnClickListener(view -> finish());
        findViewById(R.id.btn_submit).setOnClickListener(view -> submit());
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        releasePlayer();
    }

    public final void togglePlayback() {
        // A tap while playing stops and releases the player instead of restarting it.
        if (mediaPlayer != null) {
            releasePlayer();
            return;
        }
        mediaPlayer = new MediaPlayer();
        // Releasing on completion means the next tap starts again from the beginning with a new
        // player.
        mediaPlayer.setOnCompletionListener(player -> releasePlayer());
        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks until the player is ready, so start can follow directly.
            mediaPlayer.prepare();
            mediaPlayer.start();
            playView.setText(R.string.app_voice_submit_stop);
        } catch (IOException | RuntimeException e) {
            ServiceLocator.get(Logger.class).error(e);
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The text is reset even when no player existed, so callers need not check first.
        playView.setText(R.string.app_voice_submit_play);
    }

    public final void submit() {
        // Without a current self user, submit does nothing and shows no message.
        TUser self = SelfRepository.getInstance().getSelfUser();
        if (self == null) {
            return;
        }
        // Success logs the message, sets the result and closes; a failure is only logged and keeps
        // the screen open for another try.
        ShopManager.getInstance().getReports(new MediaFile(path), duration)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> {
                    ServiceLocator.get(Logger.class).info(getString(R.string.app_voice_submit_success));
                    setResult(RESULT_OK);
                    finish();
                }, ServiceLocator.get(Logger.class)::error);
    }
}
