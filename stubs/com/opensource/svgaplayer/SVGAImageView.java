// Stand-in for SVGAPlayer's SVGAImageView: plays an entity's frames on a timer (nothing is drawn),
// reporting steps, repeats and the end to its callback; loops 0 plays until stopped.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SVGAImageView extends AppCompatImageView {
    public SVGAVideoEntity videoItem;
    public SVGACallback callback;
    public int loops;
    public int frame;
    public int loopCount;
    public boolean animating;
    private final Runnable tick = this::nextFrame;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        frame = 0;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        if (videoItem == null) {
            return;
        }
        removeCallbacks(tick);
        animating = true;
        loopCount = 0;
        frame = 0;
        step();
    }

    private long frameDelay() {
        return 1000L / Math.max(videoItem.getFPS(), 1);
    }

    private void step() {
        if (callback != null) {
            callback.onStep(frame, (frame + 1) / (double) Math.max(videoItem.getFrames(), 1));
        }
        postDelayed(tick, frameDelay());
    }

    private void nextFrame() {
        if (!animating || videoItem == null) {
            return;
        }
        frame++;
        if (frame >= videoItem.getFrames()) {
            loopCount++;
            if (loops > 0 && loopCount >= loops) {
                animating = false;
                frame = videoItem.getFrames() - 1;
                if (callback != null) {
                    callback.onFinished();
                }
                return;
            }
            frame = 0;
            if (callback != null) {
                callback.onRepeat();
            }
        }
        step();
    }

    /** Shows one frame, and plays on from it when play is set. */
    public void stepToFrame(int frame, boolean play) {
        removeCallbacks(tick);
        animating = false;
        this.frame = Math.max(frame, 0);
        if (play && videoItem != null) {
            animating = true;
            loopCount = 0;
            step();
        } else if (callback != null) {
            callback.onPause();
        }
    }

    public void stepToPercentage(double percentage, boolean play) {
        // With 24 frames, a percentage of 1.0 gives frame 24, one past the last; this stub does
        // not clamp it to frames - 1 as the library does.
        int frames = videoItem == null ? 0 : videoItem.getFrames();
        stepToFrame((int) (frames * percentage), play);
    }

    public void pauseAnimation() {
        stepToFrame(frame, false);
    }

    public void stopAnimation() {
        stopAnimation(false);
    }

    /** Stops; clear also drops the entity. */
    public void stopAnimation(boolean clear) {
        removeCallbacks(tick);
        boolean wasAnimating = animating;
        animating = false;
        if (clear) {
            videoItem = null;
        }
        if (wasAnimating && callback != null) {
            callback.onFinished();
        }
    }
}
