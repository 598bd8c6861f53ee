/*
 * Drives the shared VoiceRecorder singleton through a recording flag, a CountDownTimer and a
 * durationSeconds counter. onRecordClick either stops the current take or asks MessageService for
 * microphone and storage permission and then starts one. stopRecording leaves recording true only
 * for a long enough take, and onRecorded uses that flag to decide whether the recorder's file
 * opens the submit screen. onViewDestroyed unregisters the listener, stops any live take and
 * cancels the timer.
 */
package com.evdarex.sliao.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import java.io.File;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.mine.click.VoiceIdentifyRecordClickListener;
import app.mine.click.VoiceIdentifyRerecordClickListener;
import app.navigation.AppNavigator;
import dispose.AutoDisposeHelper;
import permission.MessageService;
import permission.PermissionRequest;
import record.VoiceRecorder;
import schedulers.SchedulerProvider;

/**
 * Records the voice signature: the record button starts a take and stops it, the second button
 * throws the take away. A kept take (at least MIN_SECONDS long) goes on to VoiceSubmitActivity;
 * once it is submitted there, this screen closes too.
 */
public class VoiceIdentifyActivity extends BaseActivity {
    /**
     * Request code for the submit screen, matched again in onActivityResult.
     */
    public static final int REQUEST_SUBMIT = 1001;
    /**
     * Both limits are whole seconds, compared against the counter the timer's ticks fill in.
     */
    public static final int MIN_SECONDS = 5;
    public static final int MAX_SECONDS = 30;

    public CustomActionBar actionBar;
    public TextView durationText;
    public TextView recordText;
    public boolean recording;
    public long durationSeconds;
    public CountDownTimer timer;

    /**
     * Static entries for the click listeners: dispatchRecordClick and onIdentifyClick both forward
     * to onRecordClick, and dispatchRerecordClick forwards to resetRecording.
     */
    public static void dispatchRecordClick(VoiceIdentifyActivity activity, View view) {
        activity.onRecordClick();
    }

    public static void onIdentifyClick(VoiceIdentifyActivity activity, View view) {
        activity.onRecordClick();
    }

    public static void dispatchRerecordClick(VoiceIdentifyActivity activity, View view) {
        activity.resetRecording();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_voice_identify;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        durationText = findViewById(R.id.tv_duration);
        recordText = findViewById(R.id.tv_record);
        actionBar.setStyle(getString(R.string.app_voice_identify_title));
        recordText.setOnClickListener(new VoiceIdentifyRecordClickListener(this));
        findViewById(R.id.tv_rerecord).setOnClickListener(new VoiceIdentifyRerecordClickListener(this));
        // The recorder reports each finished file to onRecorded.
        VoiceRecorder.getInstance().setOnRecordedListener(this::onRecorded);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // The listener is unregistered before a live take is stopped, and the timer is cancelled
        // last.
        VoiceRecorder.getInstance().setOnRecordedListener(null);
        if (recording) {
            recording = false;
            VoiceRecorder.getInstance().stopRecording();
        }
        cancelTimer();
    }

    public final void onRecordClick() {
        if (recording) {
            stopRecording();
        } else {
            // Both permissions are requested together, and a take starts only when granted is
            // true; a denial changes nothing on screen. The subscription is bound to ON_DESTROY,
            // so the pause that a permission dialog can cause does not dispose it.
            ServiceLocator.get(MessageService.class).requestPermissions(new PermissionRequest("MICROPHONE", true), new PermissionRequest("STORAGE", true))
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(granted -> {
                        if (granted) {
                            startRecording();
                        }
                    }, ServiceLocator.get(Logger.class)::error);
        }
    }

    private void startRecording() {
        recording = true;
        // The counter starts again from 0 for each take.
        durationSeconds = 0;
        durationText.setText(getString(R.string.app_voice_identify_duration, 0));
        recordText.setText(R.string.app_voice_identify_stop);
        VoiceRecorder.getInstance().startRecording();
        // The take stops by itself after MAX_SECONDS.
        timer = new CountDownTimer(MAX_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed whole seconds: at millisUntilFinished 24000 this gives (30000 - 24000) /
                // 1000 = 6.
                durationSeconds = (MAX_SECONDS * 1000L - millisUntilFinished) / 1000;
                durationText.setText(getString(R.string.app_voice_identify_duration, durationSeconds));
            }

            @Override
            public void onFinish() {
                // Set explicitly because the ticks can stop short of the full length.
                durationSeconds = MAX_SECONDS;
                stopRecording();
            }
        };
        timer.start();
    }

    /**
     * A take shorter than MIN_SECONDS is thrown away; the recorder then reports its file to
     * onRecorded, which is ignored while nothing is recording.
     */
    private void stopRecording() {
        cancelTimer();
        // A stop after the tick that set 4 gives 4 < 5, so the take is dropped; after the tick for
        // 5 it is kept. A stop before the first tick counts as 0.
        boolean keep = durationSeconds >= MIN_SECONDS;
        // For a kept take, recording stays true until onRecorded takes the file.
        recording = keep;
        VoiceRecorder.getInstance().stopRecording();
        if (!keep) {
            ServiceLocator.get(Logger.class).info(getString(R.string.app_voice_identify_too_short));
            // recording is already false here, so resetRecording only resets the timer, counter
            // and texts, without stopping the recorder a second time.
            resetRecording();
        }
    }

    private void onRecorded(File file) {
        if (!recording) {
            return;
        }
        recording = false;
        recordText.setText(R.string.app_voice_identify_start);
        // The file path and durationSeconds go to the submit screen; REQUEST_SUBMIT ties its
        // result back to onActivityResult.
        AppNavigator.getInstance().toVoiceSubmit(this, file.getAbsolutePath(), durationSeconds, REQUEST_SUBMIT);
    }

    /**
     * Works from any state: with a live take it stops the recorder, and with none it only resets
     * the timer, the counter and both texts.
     */
    public final void resetRecording() {
        if (recording) {
            recording = false;
            VoiceRecorder.getInstance().stopRecording();
        }
        cancelTimer();
        durationSeconds = 0;
        durationText.setText(getString(R.string.app_voice_identify_duration, 0));
        recordText.setText(R.string.app_voice_identify_start);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            // Set to null so that a second cancelTimer call does nothing.
            timer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the submit screen, keeps this screen open to
        // record again.
        if (requestCode == REQUEST_SUBMIT && resultCode == RESULT_OK) {
            finish();
        }
    }
}
