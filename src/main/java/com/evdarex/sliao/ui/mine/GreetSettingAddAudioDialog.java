/*
 * A bottom dialog that records a voice greeting, lets the user replay or discard it, and uploads
 * it. The record button first asks for microphone and storage permissions. It then starts the
 * shared VoiceRecorder and a 60-second countdown. The recorder's callback, registered in
 * setupWindow, keeps a take of at least six seconds in the RecordingInfo and moves to the submit
 * stage. Playback reuses one MediaPlayer over that file. Either upload button sends the file
 * through AutoGreetManager, deletes the local copy, dismisses the dialog and hands the returned
 * audio bean to the listener. Detaching from the window stops recording, deletes any kept file and
 * releases the player.
 */
package com.evdarex.sliao.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import app.api.Logger;
import app.api.StartStopCallback;

import audio.AudioUtils;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.AudiosBean;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import dispose.AutoDisposeHelper;

import app.inject.ServiceLocator;

import java.io.IOException;

import app.model2.ExpiringItem;

import permission.MessageService;
import permission.PermissionRequest;

import record.VoiceRecorder;

import app.user2.AutoGreetManager;

import schedulers.SchedulerProvider;

import app.util.FileUtils;

import com.uber.autodispose.android.ViewScopeProvider;

/**
 * 招呼语设置的录制语音弹窗
 */
public class GreetSettingAddAudioDialog extends BaseDialog {

    /**
     * Minimum kept length in milliseconds; shorter takes are deleted in the recorded callback.
     */
    public final long minDuration = 6 * 1000;
    /**
     * Countdown length in milliseconds; when it runs out, onFinish stops recording without user
     * action.
     */
    public final long maxDuration = 60 * 1000;

    /**
     * Path and duration of the current kept take. The path is null until a take passes the
     * minimum, and null again after a delete.
     */
    public final RecordingInfo recording = new RecordingInfo();
    public ConstraintLayout idleLayout;
    public ConstraintLayout recordLayout;
    public ConstraintLayout submitLayout;
    public TextView durationText;
    public ImageView playButton;
    public Button addButton;

    /**
     * Created on the first countdown and reused afterwards; startCountdown cancels it and starts
     * it again.
     */
    public CountDownTimer countDownTimer;
    /**
     * Created on first playback and reset between plays so a new data source can be set on it.
     */
    public MediaPlayer mediaPlayer;
    public GreetSettingAddAudioDialog.AudioSelectListener listener;

    /**
     * Set on detach so that a recorded-file callback arriving afterwards deletes the file instead
     * of touching the views.
     */
    public boolean detached;

    public GreetSettingAddAudioDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_greet_setting_add_audio;
    }

    @Override
    public int getWindowWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        idleLayout = findViewById(R.id.cl_idle);
        recordLayout = findViewById(R.id.cl_record);
        submitLayout = findViewById(R.id.cl_submit);
        ImageView startBtn = findViewById(R.id.iv_start);
        durationText = findViewById(R.id.tv_duration);
        ImageView stopBtn = findViewById(R.id.iv_stop);
        playButton = findViewById(R.id.iv_play);
        ImageView deleteBtn = findViewById(R.id.iv_rerecord);
        ImageView submitBtn = findViewById(R.id.iv_submit);
        addButton = findViewById(R.id.btn_add);

        startBtn.setOnClickListener(this::onRecordClick);

        stopBtn.setOnClickListener(this::onStopClick);

        playButton.setOnClickListener(this::togglePlayback);

        deleteBtn.setOnClickListener(this::onDeleteClick);

        // Both upload buttons pass the submit icon as the anchor, so each upload subscription is
        // disposed together with that view.
        submitBtn.setOnClickListener(v -> onUploadClick(submitBtn, v));

        // This variant returns early when no take is kept, so pressing add in the idle stage does
        // nothing.
        addButton.setOnClickListener(v -> onUploadWithLoadingClick(submitBtn, v));

        // The recorder is a singleton, so this replaces any listener set on it before. Example: a
        // 4500 ms take is below 6000, so it is deleted, a message is logged and the idle stage
        // returns; a 12000 ms take is stored and the submit stage is shown.
        VoiceRecorder.getInstance().setOnRecordedListener(file -> {
            String filePath = file.getAbsolutePath();
            if (detached) {
                FileUtils.delete(filePath);
                return;
            }

            long duration = AudioUtils.getDuration(filePath);
            if (duration < minDuration) {
                FileUtils.delete(filePath);
                ServiceLocator.get(Logger.class).info(getContext().getString(R.string.app_activity_dynamic_record_voice_submit_time_short));
                showStage(0);
            } else {
                recording.setFilePath(filePath);
                recording.setDuration(duration);
                showStage(2);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is set before stopping so that the recorder callback, if it fires for this
        // stop, discards the file.
        detached = true;
        stopRecording();
        // Removes a take that was kept but never uploaded.
        FileUtils.delete(recording.getFilePath());
        releasePlayer();
    }

    private void requestRecordPermissions(View anchor) {
        // Both permissions are requested together. The emitted result isn't inspected, so any
        // emission starts recording, while an error is only logged. The subscription ends at the
        // activity's ON_DESTROY, and the cast requires the dialog's activity to be a
        // ComponentActivity.
        ServiceLocator.get(MessageService.class)
                .request(
                        new PermissionRequest("MICROPHONE", true),
                        new PermissionRequest("STORAGE", true)
                )
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from((ComponentActivity) activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
                    startRecording();
                }, ServiceLocator.get(Logger.class)::error);
    }

    // 0: 空闲, 1: 录制中, 2: 待提交
    public final void showStage(int stage) {
        // Each stage shows exactly one of the three layouts, and the add button is hidden only
        // while recording. Any value other than 0, 1 or 2 leaves every visibility unchanged.
        switch (stage) {
            case 0:
                idleLayout.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.GONE);
                submitLayout.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                idleLayout.setVisibility(View.GONE);
                recordLayout.setVisibility(View.VISIBLE);
                submitLayout.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                break;
            case 2:
                idleLayout.setVisibility(View.GONE);
                recordLayout.setVisibility(View.GONE);
                submitLayout.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Starts the recorder, then the elapsed-time display, then switches to the recording layout.
     */
    public final void startRecording() {
        VoiceRecorder.getInstance().startRecording();
        startCountdown();
        showStage(1);
    }

    public final void stopRecording() {
        // The countdown is cancelled first so that a manual stop doesn't leave it running to
        // trigger another stop later. The recorder callback then picks the next stage.
        cancelCountdown();
        VoiceRecorder.getInstance().stopRecording();
    }

    @SuppressLint("SetTextI18n")
    public final void startCountdown() {
        // Cancelling before start makes a reused timer count from the full 60 seconds again.
        cancelCountdown();

        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(maxDuration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows elapsed whole seconds: with 57000 ms left, (60000 - 57000) / 1000
                    // gives "3s".
                    durationText.setText((int) (maxDuration - millisUntilFinished) / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    stopRecording();
                }
            };
        }

        // Resets the label so the previous take's count isn't left on screen.
        durationText.setText("0s");
        countDownTimer.start();
    }

    public final void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Static forwarders like this one let outside code trigger the private click handlers.
     */
    public static void invokeOnPlayClick(GreetSettingAddAudioDialog greetSettingAddAudioDialog, View anchor) {
        greetSettingAddAudioDialog.togglePlayback(anchor);
    }

    private void togglePlayback(View anchor) {
        // A tap while playing stops playback; otherwise the take plays again from its start.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stopPlayback();
        } else {
            startPlayback();
        }
    }

    public final void startPlayback() {
        // Resetting returns an existing player to its idle state, which MediaPlayer requires
        // before setDataSource can be called again.
        stopPlayback();

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Registered once, when the player is created; it restores the play icon when the take
            // finishes.
            mediaPlayer.setOnCompletionListener(player -> {
                playButton.setImageResource(R.mipmap.app_icon_record_play);
            });
        }
        try {
            mediaPlayer.setDataSource(recording.getFilePath());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Preparation runs asynchronously, and playback begins only once it completes.
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mediaPlayer.prepareAsync();

        playButton.setImageResource(R.mipmap.app_icon_record_reset);
    }

    public final void stopPlayback() {
        // With no player created yet, only the icon is reset.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
        playButton.setImageResource(R.mipmap.app_icon_record_play);
    }

    public final void releasePlayer() {
        // Stops and resets before release so the icon also returns to play.
        stopPlayback();

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    public static void invokeOnStopClick(GreetSettingAddAudioDialog greetSettingAddAudioDialog, View anchor) {
        greetSettingAddAudioDialog.onStopClick(anchor);
    }

    private void onStopClick(View anchor) {
        stopRecording();
    }

    public static void invokeOnRecordClick(GreetSettingAddAudioDialog greetSettingAddAudioDialog, View anchor) {
        greetSettingAddAudioDialog.onRecordClick(anchor);
    }

    private void onRecordClick(View anchor) {
        // Recording starts only after the permission request emits.
        requestRecordPermissions(anchor);
    }

    public static void invokeOnDeleteClick(GreetSettingAddAudioDialog greetSettingAddAudioDialog, View anchor) {
        greetSettingAddAudioDialog.onDeleteClick(anchor);
    }

    private void onDeleteClick(View anchor) {
        // Playback stops before its source file is deleted.
        stopPlayback();

        FileUtils.delete(recording.getFilePath());
        // Clearing the info makes the add button return early and keeps teardown from deleting the
        // file again.
        recording.setFilePath(null);
        recording.setDuration(0L);
        showStage(0);
    }

    public static void invokeOnUploadClick(GreetSettingAddAudioDialog greetSettingAddAudioDialog, ImageView anchor, View v) {
        greetSettingAddAudioDialog.onUploadClick(anchor, v);
    }

    /**
     * The StartStopCallback calls bracket the upload: onStop shows the loading dialog, and onStart
     * in doFinally hides it, so it also runs on error or disposal. The subscription is tied to the
     * anchor view's lifecycle.
     */
    private void onUploadClick(ImageView anchor, View v) {
        stopPlayback();

        ServiceLocator.get(StartStopCallback.class).onStop();
        // Sends the current path and duration. On success the local copy is deleted and the dialog
        // dismissed before the listener gets the uploaded audio bean. Errors are only logged, and
        // the dialog stays open.
        AutoGreetManager.getInstance().uploadAudioFile(new ExpiringItem(recording.getFilePath(), recording.getDuration()))
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                .as(AutoDisposeHelper.autoDispose(ViewScopeProvider.from(anchor)))
                .subscribe(audioBean -> {
                    FileUtils.delete(recording.getFilePath());
                    dismiss();
                    if (listener != null) {
                        listener.onAudioSelected(this, audioBean);
                    }
                }, ServiceLocator.get(Logger.class)::error);
    }

    public static void invokeOnUploadWithLoadingClick(GreetSettingAddAudioDialog greetSettingAddAudioDialog, ImageView anchor, View v) {
        greetSettingAddAudioDialog.onUploadWithLoadingClick(anchor, v);
    }

    private void onUploadWithLoadingClick(ImageView anchor, View v) {
        // No kept take means nothing to upload.
        if (recording.getFilePath() == null) {
            return;
        }
        stopPlayback();

        ServiceLocator.get(StartStopCallback.class).onStop();
        // Same upload flow as the submit icon: success deletes the file, dismisses the dialog and
        // notifies the listener; errors are only logged.
        AutoGreetManager.getInstance().uploadAudioFile(new ExpiringItem(recording.getFilePath(), recording.getDuration()))
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                .as(AutoDisposeHelper.autoDispose(ViewScopeProvider.from(anchor)))
                .subscribe(audioBean -> {
                    FileUtils.delete(recording.getFilePath());
                    dismiss();
                    if (listener != null) {
                        listener.onAudioSelected(this, audioBean);
                    }
                }, ServiceLocator.get(Logger.class)::error);
    }

    public void setListener(GreetSettingAddAudioDialog.AudioSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the dialog and the audio bean returned by a successful upload.
     */
    public interface AudioSelectListener {
        void onAudioSelected(GreetSettingAddAudioDialog dialog, AudiosBean.AudioBean audio);
    }

    /**
     * Mutable holder for the current take; duration is in the same milliseconds as minDuration.
     */
    public static class RecordingInfo {
        public String filePath;
        public long duration;

        public long getDuration() {
            return duration;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
