/*
 * Listener contract for playback state changes, playback start and playback stop.
 */
package app.callback;

public interface PlayerEventListener {
    void onPlayStateChanged(boolean playWhenReady, int playbackState);

    void onPlayStarted();

    void onPlaybackStopped();
}
