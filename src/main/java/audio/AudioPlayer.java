package audio;

import android.media.MediaPlayer;

/**
 * Plays one short audio clip at a time (voice greetings and voice messages). Starting a clip
 * stops the one before; the callback learns whether the clip played to its end.
 */
public class AudioPlayer {

    /** Told once when a clip ends: true when it played to the end, false on error or stop. */
    public interface CompletionCallback {
        void onComplete(Boolean success);
    }

    public static AudioPlayer instance;

    public MediaPlayer mediaPlayer;
    public CompletionCallback callback;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public synchronized boolean isPlaying() {
        return mediaPlayer != null;
    }

    /** Plays the file or URL at path. */
    public synchronized void play(String path, CompletionCallback callback) {
        stop();
        this.callback = callback;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnCompletionListener(mp -> finish(mp, true));
        player.setOnErrorListener((mp, what, extra) -> {
            finish(mp, false);
            return true;
        });
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            finish(player, false);
        }
    }

    /** Stops the clip that is playing, if any; its callback gets false. */
    public synchronized void stop() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // Not started yet.
            }
            finish(player, false);
        }
    }

    private synchronized void finish(MediaPlayer player, boolean success) {
        if (player != mediaPlayer) {
            return;
        }
        CompletionCallback ended = callback;
        mediaPlayer = null;
        callback = null;
        player.release();
        if (ended != null) {
            ended.onComplete(success);
        }
    }
}
