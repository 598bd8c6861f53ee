package app.provider;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.Map;

import app.api.FileTransferListener;

/**
 * The app's sound player for short effects (message, call and match sounds). Each add call
 * starts a sound from a file, a raw resource or a Uri, looped when its flag is set, and returns
 * its id; setStatus stops the sound with that id. Id 0 means no sound was started.
 */
public class ActivityProvider implements FileTransferListener {

    public static final String TAG = "ActivityProvider";

    public static volatile ActivityProvider instance;

    public final Map<Integer, MediaPlayer> players = new HashMap<>();

    public int lastSoundId;

    public static ActivityProvider getInstance() {
        if (instance == null) {
            synchronized (ActivityProvider.class) {
                if (instance == null) {
                    instance = new ActivityProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the data source of a new player.
     */
    public interface SourceSetter {
        void setSource(MediaPlayer player) throws Exception;
    }

    @Override
    public synchronized int addFile(String filePath, boolean isUpload) {
        return play(player -> player.setDataSource(filePath), isUpload);
    }

    @Override
    public synchronized int addResource(int resourceId, boolean isUpload) {
        return play(player -> {
            try (AssetFileDescriptor descriptor = Utils.getApp().getResources().openRawResourceFd(resourceId)) {
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }
        }, isUpload);
    }

    @Override
    public synchronized int addUri(Uri path, boolean isUpload) {
        return play(player -> player.setDataSource(Utils.getApp(), path), isUpload);
    }

    /**
     * Stops and releases the sound with this id. An unknown id is ignored.
     */
    @Override
    public synchronized void setStatus(int status) {
        MediaPlayer player = players.remove(status);
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop: " + e.getMessage());
            }
            player.release();
        }
    }

    /**
     * Starts a player once it is prepared. A sound that is not looped releases its player when
     * it ends.
     */
    public final int play(SourceSetter sourceSetter, boolean looping) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            sourceSetter.setSource(player);
            player.setLooping(looping);
        } catch (Exception e) {
            Log.w(TAG, "sound not played: " + e.getMessage());
            player.release();
            return 0;
        }
        int soundId = ++lastSoundId;
        players.put(soundId, player);
        player.setOnPreparedListener(MediaPlayer::start);
        if (!looping) {
            player.setOnCompletionListener(finished -> setStatus(soundId));
        }
        player.setOnErrorListener((failed, what, extra) -> {
            setStatus(soundId);
            return true;
        });
        player.prepareAsync();
        return soundId;
    }
}
