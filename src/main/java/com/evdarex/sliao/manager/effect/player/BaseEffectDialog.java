/*
 * Dialog base that ties effect playback to the dialog's start and stop, and holds the callback
 * that subclasses run when an effect ends. startPlayback calls stopPlayback first, so a restarted
 * dialog tears down earlier playback before it begins again.
 */
package com.evdarex.sliao.manager.effect.player;

import android.app.Activity;

public abstract class BaseEffectDialog extends com.evdarex.uikit.dialog.BaseEffectDialog {
    public final Runnable onFinished;

    public BaseEffectDialog(Activity activity, Runnable onFinished) {
        super(activity);
        this.onFinished = onFinished;
    }

    @Override
    public void onStart() {
        super.onStart();

        startPlayback();
    }

    @Override
    public void onStop() {
        super.onStop();

        stopPlayback();
    }

    public void startPlayback() {
        stopPlayback();
    }

    public void stopPlayback() {
    }
}
