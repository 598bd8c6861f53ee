package record;

import android.media.MediaRecorder;
import android.util.Log;

import com.blankj.utilcode.util.PathUtils;

import java.io.File;

/**
 * Records one voice clip at a time from the microphone into an AAC file under the cache
 * directory. When a recording stops, the recorded-listener gets the file; the status listener
 * hears each change (see the STATUS constants). The caller asks for the microphone permission
 * first.
 */
public class VoiceRecorder {
    public static final String TAG = "VoiceRecorder";

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RECORDING = 1;
    /**
     * The recorder could not start or stop cleanly; no file is delivered.
     */
    public static final int STATUS_ERROR = 2;

    public interface OnRecordedListener {
        void onRecorded(File file);
    }

    public interface OnStatusListener {
        void onStatus(int status);
    }

    public static volatile VoiceRecorder instance;

    public static VoiceRecorder getInstance() {
        if (instance == null) {
            synchronized (VoiceRecorder.class) {
                if (instance == null) {
                    instance = new VoiceRecorder();
                }
            }
        }
        return instance;
    }

    public MediaRecorder mediaRecorder;
    public File file;
    public OnRecordedListener recordedListener;
    public OnStatusListener statusListener;

    public void setOnRecordedListener(OnRecordedListener listener) {
        this.recordedListener = listener;
    }

    public void setOnStatusListener(OnStatusListener listener) {
        this.statusListener = listener;
    }

    public boolean isRecording() {
        return mediaRecorder != null;
    }

    /**
     * Starts a new clip; does nothing while one is being recorded.
     */
    public void startRecording() {
        if (mediaRecorder != null) {
            return;
        }
        file = new File(PathUtils.join(PathUtils.getCachePathExternalFirst(), "voice_" + System.currentTimeMillis() + ".m4a"));
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            mediaRecorder = recorder;
            notifyStatus(STATUS_RECORDING);
        } catch (Exception e) {
            Log.e(TAG, "startRecording", e);
            recorder.release();
            notifyStatus(STATUS_ERROR);
        }
    }

    /**
     * Ends the clip and hands its file to the recorded-listener; does nothing when idle.
     */
    public void stopRecording() {
        MediaRecorder recorder = mediaRecorder;
        if (recorder == null) {
            return;
        }
        mediaRecorder = null;
        boolean stopped;
        try {
            recorder.stop();
            stopped = true;
        } catch (RuntimeException e) {
            // Stopping right after the start leaves no valid data.
            Log.e(TAG, "stopRecording", e);
            stopped = false;
        }
        recorder.release();
        notifyStatus(stopped ? STATUS_IDLE : STATUS_ERROR);
        if (stopped && recordedListener != null) {
            recordedListener.onRecorded(file);
        }
    }

    private void notifyStatus(int status) {
        if (statusListener != null) {
            statusListener.onStatus(status);
        }
    }
}
