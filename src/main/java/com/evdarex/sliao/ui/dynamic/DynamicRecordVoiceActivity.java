/*
 * Records a short voice clip through the shared VoiceRecorder singleton, lets the user replay it
 * with a MediaPlayer, and returns it to the caller. A record tap asks for microphone and storage
 * permission, then starts the recorder and a one-second CountDownTimer that counts elapsed
 * seconds. A second tap, or the timer running out, stops recording; the recorder's recorded
 * callback then fills filePath and voiceInfo. Submit returns voiceInfo as RESULT_OK under the
 * extra key the caller supplied. The recording flag and the timer are shared by these steps, and
 * onViewDestroyed stops everything and clears the singleton's listeners.
 */
package com.evdarex.sliao.ui.dynamic;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;

import app.api.Logger;
import dispose.AutoDisposeHelper;
import app.inject.ServiceLocator;
import app.model.ItemSummary;
import permission.MessageService;
import permission.PermissionRequest;
import record.VoiceRecorder;
import schedulers.SchedulerProvider;
import text.StringFormatter;
import app.util.ImageLoader;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import java.io.File;
import java.io.IOException;

public class DynamicRecordVoiceActivity extends BaseActivity {
    /**
     * This key names both the launch extra and the saved-state entry that hold the caller's result
     * key.
     */
    public static final String RETURN_DATA_KEY = DynamicRecordVoiceActivity.class.getName() + ".return_data";
    private CustomActionBar actionBar;
    private ImageView topImage;
    private ImageView okImage;

    private TextView durationText;

    private ImageView startRecordImage;
    private TextView startRecordText;
    private ImageView restartImage;
    private ImageView playImage;
    private ImageView submitImage;
    private Group recordCompleteGroup;

    /**
     * This is the extra name under which voiceInfo is put into the result intent; it is null if
     * the caller passed no arguments.
     */
    private String returnDataKey;
    private boolean recording = false;
    private CountDownTimer timer;
    /**
     * Counts whole seconds from timer ticks rather than measuring the audio; setRecordedFile
     * converts it to milliseconds.
     */
    private long durationSeconds;
    private MediaPlayer mediaPlayer;
    /**
     * Holds the path loaded into mediaPlayer; when null, no data source is set, and togglePlayback
     * uses it to choose between a first load, pause or resume, and a reload.
     */
    private String playingPath;

    private String filePath;
    private ItemSummary voiceInfo;

    public static Bundle buildArguments(String returnDataKey) {
        Bundle args = new Bundle();
        args.putString(RETURN_DATA_KEY, returnDataKey);
        return args;
    }

    /**
     * Registered as the recorder status listener; it ignores every status.
     */
    private static void onRecordStatus(int status) {
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_dynamic_record_voice;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        returnDataKey = bundle.getString(RETURN_DATA_KEY);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // The player is released first. The recorder is stopped only if a recording is active.
        // cancelTimer also clears recording. The singleton's listeners are then nulled so they no
        // longer refer to this activity.
        releasePlayer();
        if (recording) {
            VoiceRecorder.getInstance().stopRecording();
        }
        cancelTimer();
        VoiceRecorder.getInstance().setOnRecordedListener(null);
        VoiceRecorder.getInstance().setOnStatusListener(null);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        topImage = findViewById(R.id.iv_voice_top);
        okImage = findViewById(R.id.iv_record_ok);
        durationText = findViewById(R.id.tv_voice_duration);
        startRecordImage = findViewById(R.id.iv_start_record);
        startRecordText = findViewById(R.id.tv_start_record_context);
        restartImage = findViewById(R.id.iv_restart_record);
        playImage = findViewById(R.id.iv_play);
        submitImage = findViewById(R.id.iv_submit_record);
        recordCompleteGroup = findViewById(R.id.gp_record_complete);
        actionBar.setStyle(getString(R.string.app_activity_dynamic_release_record_voice_play));
        // The recorder callbacks are registered before any record tap is possible, so a finished
        // file always reaches setRecordedFile.
        registerRecorderCallbacks();

        durationText.setText(StringFormatter.format("%ds", 0));
        startRecordImage.setOnClickListener(this::onRecordClick);
        restartImage.setOnClickListener(this::onRestartClick);
        playImage.setOnClickListener(this::onPlayClick);
        submitImage.setOnClickListener(this::onSubmitClick);
    }

    private void requestPermissionsAndRecord() {
        // The permission service emits a single Boolean for both requests; it is handled on the
        // main thread, and errors are logged.
        ServiceLocator.get(MessageService.class).requestPermissions(new PermissionRequest("MICROPHONE", true), new PermissionRequest("STORAGE", true))
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onPermissionResult, ServiceLocator.get(Logger.class)::error);
    }

    private void onPermissionResult(Boolean granted) throws Exception {
        // On a null or false result nothing happens, and the button stays in its start state.
        if (!Boolean.TRUE.equals(granted)) {
            return;
        }
        startRecording();
    }

    private void setRecordedFile(File file) {
        filePath = file.getAbsolutePath();
        ItemSummary info = new ItemSummary();
        info.setDescription(file.getName());
        info.setTitle(file.getAbsolutePath());
        // The duration is stored in milliseconds from the second counter as it stands when the
        // recorder calls back, for example 12 s becomes 12000. The title holds the absolute path
        // and the description holds the bare file name.
        info.setTimestamp(durationSeconds * 1000);
        voiceInfo = info;
    }

    private void registerRecorderCallbacks() {
        VoiceRecorder.getInstance().setOnRecordedListener(this::setRecordedFile);
        VoiceRecorder.getInstance().setOnStatusListener(DynamicRecordVoiceActivity::onRecordStatus);
    }

    private void startRecording() {
        // Switches the button to its stop state before recording starts; the icon is set directly
        // and again through ImageLoader.
        startRecordText.setText(R.string.app_activity_dynamic_record_voice_stop);
        startRecordImage.setImageResource(R.mipmap.app_icon_record_reset);
        ImageLoader.getInstance().load(this, R.mipmap.app_icon_record_reset, startRecordImage, null);

        VoiceRecorder.getInstance().startRecording();
        // The timer is started after the recorder, and startCountdownTimer is what sets recording
        // to true.
        startCountdownTimer();
    }

    private void onRecordClick(View v) {
        if (recording) {
            // A clip shorter than 6 counted seconds is discarded: the recorder stops, the timer is
            // cancelled and the UI resets. For example, a tap at 5 s is discarded, while a tap at
            // 6 s goes to the complete state.
            if (durationSeconds < 6) {
                ServiceLocator.get(Logger.class).info(getString(R.string.app_activity_dynamic_record_voice_submit_time_short));
                VoiceRecorder.getInstance().stopRecording();
                cancelTimer();
                resetRecordUi();
            } else {
                showCompleteUi();
            }
        } else {
            requestPermissionsAndRecord();
        }
    }

    private void onRestartClick(View v) {
        // Only the UI is reset and the player released; the next record tap starts a new
        // recording.
        resetRecordUi();
    }

    private void onPlayClick(View v) {
        // Playback is possible only after the recorder has delivered a file through
        // setRecordedFile.
        if (filePath != null) {
            togglePlayback(filePath, playImage);
        }
    }

    /**
     * Static entry point that forwards to the private onSubmitClick.
     */
    public static void callOnSubmitClick(DynamicRecordVoiceActivity dynamicRecordVoiceActivity, View v) {
        dynamicRecordVoiceActivity.onSubmitClick(v);
    }

    private void onSubmitClick(View v) {
        // A null filePath means no recorded file has arrived yet, so a message is shown and the
        // screen stays open.
        if (filePath == null) {
            ServiceLocator.get(Logger.class).info(getString(R.string.app_room_dialog_more_operation_tips_voice_no));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(returnDataKey, voiceInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void startCountdownTimer() {
        cancelTimer();
        // Starts at -1 so the immediate first tick shows 0s.
        durationSeconds = -1;
        recording = true;
        // The timer runs for 31 s and ticks every 1000 ms, starting with an immediate tick. The
        // counter rises about once a second, and onFinish adds one more and completes the clip on
        // its own, so a clip lasts about 30 s at most.
        int millisInFuture = 31000;
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ++durationSeconds;
                durationText.setText(StringFormatter.format("%ds", durationSeconds));
            }

            @Override
            public void onFinish() {
                ++durationSeconds;
                showCompleteUi();
            }
        };
        timer.start();
    }

    private void showCompleteUi() {
        // Used both for a manual stop at 6 s or more and for the timer finishing; it hides the
        // record button and shows the restart, play and submit group.
        recordCompleteGroup.setVisibility(View.VISIBLE);
        startRecordImage.setVisibility(View.GONE);
        startRecordText.setVisibility(View.GONE);
        okImage.setVisibility(View.VISIBLE);
        VoiceRecorder.getInstance().stopRecording();
        cancelTimer();
    }

    private void cancelTimer() {
        // recording is cleared even when no timer exists, so this also acts as the not-recording
        // switch; nulling timer makes repeated calls do nothing.
        recording = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void resetRecordUi() {
        startRecordText.setText(R.string.app_activity_dynamic_record_voice_start);
        recordCompleteGroup.setVisibility(View.GONE);
        okImage.setVisibility(View.GONE);
        startRecordImage.setVisibility(View.VISIBLE);
        startRecordText.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().load(this, R.mipmap.app_icon_record_stop, startRecordImage, null);
        recording = false;
        // Only the displayed counter goes back to 0s; durationSeconds itself is reset when
        // startCountdownTimer next runs.
        durationText.setText(StringFormatter.format("%ds", 0));
        releasePlayer();
    }

    private void onPlayerPrepared(ImageView playImageView, MediaPlayer mediaPlayer) {
        // Runs after prepareAsync finishes: it starts playback and switches to the icon used while
        // playing.
        mediaPlayer.start();
        playImageView.setImageResource(R.mipmap.app_icon_record_reset);
    }

    private static boolean onPlayerError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false makes MediaPlayer call the completion listener after an error, so the
        // play icon is restored.
        return false;
    }

    private static void onPlayerCompletion(ImageView playImageView, MediaPlayer mediaPlayer) {
        // The player keeps its data source, so the next tap on the same path takes the start()
        // branch and plays again from the beginning.
        playImageView.setImageResource(R.mipmap.app_icon_record_play);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        // The fields are nulled even when no player existed, so the next togglePlayback creates a
        // new player and loads the path again.
        mediaPlayer = null;
        playingPath = null;
    }

    private void togglePlayback(String path, ImageView playImageView) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(DynamicRecordVoiceActivity::onPlayerError);
            // The listeners are attached only when the player is created, so they keep the
            // ImageView passed on that first call.
            mediaPlayer.setOnPreparedListener(mediaPlayer -> onPlayerPrepared(playImageView, mediaPlayer));
            mediaPlayer.setOnCompletionListener(mediaPlayer -> onPlayerCompletion(playImageView, mediaPlayer));
        }
        try {
            // Same path: pause or resume. Different path: reset and reload. No path yet: first
            // load, with onPlayerPrepared starting playback once it is ready.
            if (playingPath != null) {
                if (playingPath.equals(path)) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playImageView.setImageResource(R.mipmap.app_icon_record_play);
                    } else {
                        mediaPlayer.start();
                        playImageView.setImageResource(R.mipmap.app_icon_record_reset);
                    }
                } else {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepareAsync();
                    playingPath = path;
                    playImageView.setImageResource(R.mipmap.app_icon_record_play);
                }
            } else {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                playingPath = path;
            }
        } catch (IOException e) {
            // An IOException from setDataSource is only printed; on a first load playingPath then
            // stays null, so the next tap tries the load again.
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only the result key is saved; recording progress and the recorded file are not kept
        // across recreation.
        bundle.putString(RETURN_DATA_KEY, returnDataKey);
    }
}
