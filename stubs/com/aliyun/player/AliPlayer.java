// Stand-in for the Aliyun player's AliPlayer: no media. prepare() checks that the source can be
// opened (a readable file, or an HTTP address that answers) and then reports prepared (and starts
// when autoplay is on) or an error; start() of a non-looping player reports completion at once.
// Callbacks come on the main looper.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class AliPlayer implements IPlayer {
    /** The error code reported for a source that cannot be opened. */
    public static final int ERROR_CODE_OPEN_FAILED = 0x20030001;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public OnPreparedListener onPreparedListener;
    public OnCompletionListener onCompletionListener;
    public OnErrorListener onErrorListener;
    public UrlSource dataSource;
    public Surface surface;
    public boolean loop;
    public boolean autoPlay;
    public boolean prepared;
    public boolean playing;
    public boolean released;
    public long position;
    public float volume = 1f;
    public ScaleMode scaleMode = ScaleMode.SCALE_ASPECT_FIT;

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setDataSource(UrlSource source) {
        dataSource = source;
        prepared = false;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void prepare() {
        final UrlSource source = dataSource;
        new Thread(() -> {
            final boolean openable = source != null && canOpen(source.getUri());
            MAIN.post(() -> {
                if (released || source != dataSource) {
                    return;
                }
                if (!openable) {
                    if (onErrorListener != null) {
                        ErrorInfo error = new ErrorInfo();
                        error.setCode(ERROR_CODE_OPEN_FAILED);
                        error.setMsg("cannot open " + (source == null ? null : source.getUri()));
                        onErrorListener.onError(error);
                    }
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                if (autoPlay) {
                    start();
                }
            });
        }, "aliplayer-prepare").start();
    }

    private static boolean canOpen(String uri) {
        if (uri == null || uri.isEmpty()) {
            return false;
        }
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                try {
                    return connection.getResponseCode() < 400;
                } finally {
                    connection.disconnect();
                }
            }
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            return new File(path).canRead();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores playing, but position never advances here; with loop on, playing stays true until
     * pause, stop or release and no completion is ever posted.
     */
    public void start() {
        if (!prepared || released) {
            return;
        }
        playing = true;
        if (!loop) {
            MAIN.post(() -> {
                if (playing && !released) {
                    playing = false;
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion();
                    }
                }
            });
        }
    }

    /** Redraws the current frame (nothing to draw here). */
    public void redraw() {
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        position = 0;
    }

    /**
     * Only stores the position and ignores the mode; nothing is sought, unlike the real player,
     * which moves playback to that point.
     */
    public void seekTo(long position, SeekMode mode) {
        this.position = position;
    }

    /**
     * Only sets the released flag, which drops pending prepare and completion posts, whereas the
     * real player also frees its playback resources.
     */
    public void release() {
        released = true;
        playing = false;
    }
}
