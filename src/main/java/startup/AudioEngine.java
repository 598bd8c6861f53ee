package startup;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Single;

/**
 * Base of the app's real-time voice and video engine: joining and leaving channels, microphone,
 * speaker, camera preview, the call's video views, background music and recording. It keeps the
 * registered listeners and the notify methods the engine implementation calls from its callbacks
 * (always on the main thread).
 */
public abstract class AudioEngine implements InitListener {

    /**
     * Engine events. Every method has an empty default, so a listener overrides only what it needs.
     */
    public interface Listener {
        /**
         * The remote user's video started to render.
         */
        default void onRemoteVideoStateChanged(int uid, int elapsed) {
        }

        default void onUserJoined(int uid, int elapsed) {
        }

        default void onRemoteVideoMuted(int uid, int muted) {
        }

        /**
         * Ids of the users speaking now (the signed-in user included).
         */
        default void onAudioVolume(List speakers) {
        }

        /**
         * The beauty preprocessor sees a face again.
         */
        default void onFaceDetected() {
        }

        /**
         * The beauty preprocessor no longer sees a face.
         */
        default void onFaceLost() {
        }

        default void onNoFaceTimeout() {
        }

        default void onUserOffline(int uid) {
        }

        /**
         * Background music: 1 playing, 2 paused, 3 stopped, 0 failed.
         */
        default void onAudioMixingStateChanged(int state, int reason) {
        }

        /**
         * The server removed this user from the channel.
         */
        default void onConnectionBanned() {
        }
    }

    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public abstract void setMusicVolume(int volume);

    public abstract void openVideo(Activity activity, ViewGroup localGroup, ViewGroup remoteGroup,
            ViewOutlineProvider outlineProvider);

    public abstract Single<Boolean> showRemoteVideo();

    public abstract void playMusic(String filePath, boolean loopback, int cycle);

    public abstract void startAudioRecording(String filePath);

    public abstract void startPreview();

    public abstract void stopMusic();

    public abstract void stopAudioRecording();

    public abstract void stopPreview();

    /**
     * Swaps the local and remote video views between the main and the floating group.
     */
    public abstract Single<Boolean> switchVideoViews();

    public abstract void switchCamera();

    public abstract void setAudienceRole();

    public abstract void setBroadcasterRole();

    public abstract void closeVideo();

    public abstract void muteMic();

    public abstract void useEarpiece();

    public abstract void useSpeaker();

    public abstract Single<Boolean> hideRemoteVideo();

    public abstract boolean isRemoteVideoHidden();

    public abstract boolean isRemoteVideoInMainView();

    public abstract Single<Boolean> joinVideoCall(String token, String channelName);

    public abstract Single<Boolean> joinAudioCall(String token, String channelName);

    public abstract Single<Boolean> leaveCurrentChannel();

    public abstract void unmuteMic();

    public abstract void pauseMusic();

    /**
     * Receives each recorded PCM frame; the result goes back to the engine. The base keeps the
     * frame as it is.
     */
    protected boolean handleRecordedAudio(byte[] audioData, int bytesPerSample, int channels, int samplesPerSec) {
        return true;
    }

    protected void notifyPreprocessorAttached() {
        for (Listener listener : listeners) {
            listener.onFaceDetected();
        }
    }

    protected void notifyPreprocessorDetached() {
        for (Listener listener : listeners) {
            listener.onFaceLost();
        }
    }

    protected void notifyAudioMixingState(int state, int reason) {
        for (Listener listener : listeners) {
            listener.onAudioMixingStateChanged(state, reason);
        }
    }

    protected void notifySpeakingUsers(List<Long> userIds) {
        List<Long> copy = new ArrayList<>(userIds);
        for (Listener listener : listeners) {
            listener.onAudioVolume(copy);
        }
    }

    protected void notifyConnectionBanned() {
        for (Listener listener : listeners) {
            listener.onConnectionBanned();
        }
    }

    protected void notifyRemoteVideoStarted(int uid, int elapsed) {
        for (Listener listener : listeners) {
            listener.onRemoteVideoStateChanged(uid, elapsed);
        }
    }

    protected void notifyUserJoined(int uid, int elapsed) {
        for (Listener listener : listeners) {
            listener.onUserJoined(uid, elapsed);
        }
    }

    protected void notifyUserOffline(int uid) {
        for (Listener listener : listeners) {
            listener.onUserOffline(uid);
        }
    }
}
