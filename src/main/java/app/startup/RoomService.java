package app.startup;

import io.reactivex.Single;
import startup.AudioEngine;

/**
 * The voice and video engine as a one-to-one call uses it: join and leave the call's channel,
 * switch the microphone and the speaker, and follow the peer through {@link Listener}.
 */
public interface RoomService {

    /**
     * Engine events of a call.
     */
    interface Listener extends AudioEngine.Listener {
    }

    void addListener(AudioEngine.Listener listener);

    void removeListener(AudioEngine.Listener listener);

    Single<Boolean> joinAudioCall(String token, String channelName);

    Single<Boolean> leaveCurrentChannel();

    void muteMic();

    void unmuteMic();

    void startPreview();

    void stopPreview();

    void useSpeaker();

    void useEarpiece();

    /**
     * Joins the call's voice channel; emits true once joined.
     */
    default Single<Boolean> joinChannel(String token, String channelName) {
        return joinAudioCall(token, channelName);
    }

    default Single<Boolean> leaveChannel() {
        return leaveCurrentChannel();
    }

    default void enableMicrophone() {
        unmuteMic();
    }

    default void disableMicrophone() {
        muteMic();
    }

    /**
     * A voice call has no camera: its camera switch is the speaker.
     */
    default void enableCamera() {
        useSpeaker();
    }

    default void disableCamera() {
        useEarpiece();
    }
}
