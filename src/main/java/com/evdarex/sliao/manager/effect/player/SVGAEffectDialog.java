/*
 * Dialog that loads an SVGA animation from effectUrl off the main thread, plays it once in
 * svgaView, and runs onFinished when it ends or when the load fails. The stopped flag and the load
 * Disposable let stopPlayback abandon a pending load and halt a running animation without
 * reporting completion.
 */
package com.evdarex.sliao.manager.effect.player;

import android.os.Bundle;

import app.util.DataLoader;

import schedulers.SchedulerProvider;

import io.reactivex.disposables.Disposable;

import com.opensource.svgaplayer.SVGAImageView;
import com.xiayueapp.love.R;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class SVGAEffectDialog extends BaseEffectDialog {
 
    
    public String effectUrl;


    public SVGAImageView svgaView;

    /**
     * Set by stopPlayback, so a finish callback arriving after stop is ignored.
     */
    public boolean stopped;
    public Disposable loadDisposable;

    protected SVGAEffectDialog() {
        super(null,null);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_effect_svga;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        svgaView = findViewById(R.id.svgaiv_effect);
    }

    @Override
    public void startPlayback() {
        super.startPlayback();

        stopped = false;
        // The result is delivered on the main thread before it touches the view. The Disposable is
        // kept so stopPlayback can drop a load still in flight.
        loadDisposable = DataLoader.loadUrlAsync(effectUrl)
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(this::onVideoLoaded, this::onLoadFailed);
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        
        stopped = true;
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }

        svgaView.stopAnimation(true);
    }

    private void onVideoLoaded(SVGAVideoEntity videoItem) throws Exception {
        // Cleared because the load has completed and nothing is left to dispose.
        loadDisposable = null;

        svgaView.setVideoItem(videoItem);
        // A single loop means onFinished fires after one playthrough.
        svgaView.setLoops(1);
        svgaView.startAnimation();
        svgaView.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                if (!stopped) {
                    onFinished.run();
                }
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void onPause() {

            }
        });
    }

    private void onLoadFailed(Throwable throwable) throws Exception {
        loadDisposable = null;

        // A failed load ends the effect at once, so whoever waits on onFinished is not left
        // hanging.
        onFinished.run();
    }
}
