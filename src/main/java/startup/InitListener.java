package startup;

import app.startup.RoomService;

/**
 * The voice and video engine that the Application hands to {@link AppInitializer#init}; the
 * managers reach it through {@link AppInitializer#getListener()}. Besides calls and the guessing
 * game it plays the room's background music.
 */
public interface InitListener extends RoomService, GuessTimer {

    void setMusicVolume(int volume);

    void playMusic(String filePath, boolean loopback, int cycle);

    void pauseMusic();

    void stopMusic();

    default void setVolume(int volume) {
        setMusicVolume(volume);
    }

    /**
     * Plays a music file or URL into the channel, {@code cycle} times.
     */
    default void play(String filePath, boolean loopback, int cycle) {
        playMusic(filePath, loopback, cycle);
    }

    default void pause() {
        pauseMusic();
    }

    default void stop() {
        stopMusic();
    }
}
