// Stand-in for android-gif-drawable's GifDrawable, whose native library does not load on the JVM
// host: shows the first frame, decoded with BitmapFactory, as a still image. start() runs the one
// frame; with a finite loop count the loops end at once on the main looper and the listeners hear it.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends BitmapDrawable implements Animatable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable loopsEnded = this::endLoops;
    private int loopCount;
    private boolean running;

    /** Decodes the resource's first frame; IOException when it is not an image. */
    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
        if (getBitmap() == null) {
            throw new IOException("not an image: " + res.getResourceName(id));
        }
    }

    @Override
    public void start() {
        running = true;
        if (loopCount > 0) {
            MAIN.post(loopsEnded);
        }
    }

    @Override
    public void stop() {
        running = false;
        MAIN.removeCallbacks(loopsEnded);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** 0 loops forever. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /** A still frame: every position shows it. */
    public void seekTo(int position) {
    }

    public void seekToFrame(int frameIndex) {
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    private void endLoops() {
        running = false;
        for (int loop = 0; loop < loopCount; loop++) {
            for (AnimationListener listener : listeners) {
                listener.onAnimationCompleted(loop);
            }
        }
    }
}
