/*
 * Shows a non-cancellable invite dialog whose confirm button is an SVGA animation loaded from
 * assets. Loading starts in onStart, results are delivered on the main thread, and the video is
 * played once parsed; load errors go to the Logger. onStop disposes any load still in progress, so
 * the work is bound to the dialog's visible period.
 */
package com.evdarex.sliao.ui.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGAImageView;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import app.api.Logger;
import io.reactivex.disposables.Disposable;
import app.inject.ServiceLocator;
import com.opensource.svgaplayer.SVGAVideoEntity;
import schedulers.SchedulerProvider;
import app.util.DataLoader;

public class MainInvitationFriendDialog extends BaseDialog {
    public ImageView closeView;
    /**
     * Holds the load that is in progress; it is cleared by doFinally or by onStop.
     */
    public Disposable loadDisposable;
    public SVGAImageView svgaView;
    /**
     * Static entry point that forwards to the private close handler for the given dialog.
     */
    public static void handleCloseClick(MainInvitationFriendDialog mainInvitationFriendDialog, View v) {
        mainInvitationFriendDialog.onCloseClick(v);
    }

    private void onCloseClick(View v) {
        // The close icon is the only control here that dismisses, because the dialog is not
        // cancellable.
        dismiss();
    }

    public static void handleConfirmClick(MainInvitationFriendDialog mainInvitationFriendDialog, View v) {
        mainInvitationFriendDialog.onConfirmClick(v);
    }

    private void onConfirmClick(View v) {
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_main_invatation_friend;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        closeView = findViewById(R.id.iv_close);
        svgaView = findViewById(R.id.svga_confirm);
        closeView.setOnClickListener(this::onCloseClick);
        svgaView.setOnClickListener(this::onConfirmClick);
        // Back presses and outside taps do not close it.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so reopening the dialog loads and plays the animation again.
        loadDisposable = DataLoader
                .fetchAndParse("animations/main_invatation_btn.svga")
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::onLoadFinished)
                .subscribe(this::onLoadSuccess, ServiceLocator.get(Logger.class)::error);
    }

    private void onLoadSuccess(SVGAVideoEntity msg) throws Exception {
        svgaView.setVideoItem(msg);
        svgaView.startAnimation();
    }

    private void onLoadFinished() throws Exception {
        // doFinally also runs on dispose, so the reference is cleared however the load ends.
        loadDisposable = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops a parse still running so that it cannot call back into a stopped dialog.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    protected MainInvitationFriendDialog() {
        super(null);
    }
}
