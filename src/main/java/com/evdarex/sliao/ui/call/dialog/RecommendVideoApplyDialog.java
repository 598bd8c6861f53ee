/*
 * Runs a full-screen, non-cancellable dialog for a recommended call order. It shows the peer's
 * portrait as a blurred background and as the left avatar, shows your own portrait on the right,
 * and counts the event's countdown down in whole seconds. onStart starts the sound, the vibration
 * and a cycling six-dot colour animation, binds data and subscribes to both repository clients,
 * and onStop undoes each of these. Data binding needs both the started flag and an event, so
 * whichever of show and setEvent comes second triggers refreshCallInfo. When the countdown ends
 * only the listener is told; the dialog does not dismiss itself.
 */
package com.evdarex.sliao.ui.call.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MoLiaoRecommendCallOrderReceivedEvent;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import app.api.FileTransferListener;
import app.holder.SelfUserInfoChangedEvent;
import app.holder.UserInfoMemoryCacheChangedEvent;
import app.inject.ServiceLocator;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;
import app.util.ImageLoader;
import app.util.VibrationHelper;

import text.StringFormatter;

import app.text.StringEmptyChecker;

import java.util.Collections;
import java.util.Iterator;

import org.greenrobot.eventbus.ThreadMode;

public class RecommendVideoApplyDialog extends BaseDialog {
    public ImageView backgroundImage;
    public ImageView leftAvatarView;
    public ImageView rightAvatarView;
    public TextView countdownText;
    public TextView tipText;
    public CountdownListener listener;
    /**
     * Filled in setupWindow and never null afterwards; applyPotColors writes every entry on each
     * tick.
     */
    public final View[] potViews = new View[6];
    /**
     * Indexed modulo its own length, so six colours cycle over the six dots; entry 0 is what dot 0
     * shows at rest.
     */
    public final int[] potColors = new int[]{-1, -855638017, -1191182337, -1879048193, 1476395007, 738197503};
    public final long potIntervalMillis = 200L;
    public MoLiaoRecommendCallOrderReceivedEvent event;
    public CountDownTimer potTimer;
    public CountDownTimer countdownTimer;
    /**
     * Zero means there is nothing to hand back in onStop; any other value came from playCallSound.
     */
    public int soundId;
    /**
     * Seeded from the event in refreshCallInfo and then overwritten by each timer tick, so it
     * always holds the latest remaining time.
     */
    public long remainingMillis;
    public TUser selfUser;
    public TUser peerUser;
    /**
     * Set only between onStart and onStop; the refresh and event handlers do nothing while it is
     * false, which keeps views and timers from being touched when the dialog is not showing.
     */
    public boolean started = false;

    /**
     * Invoked from the countdown's onFinish on the thread that created the timer; closing the
     * dialog is left to the implementer.
     */
    public interface CountdownListener {
        void onCountdownFinished(RecommendVideoApplyDialog dialog);
    }

    public RecommendVideoApplyDialog(Activity activity) {
        super(activity);
    }

    @Override
    public float getDimAmount() {
        return 1.0F;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_recommend_video_apply;
    }

    @Override
    public int getStatusBarViewId() {
        return R.id.vw_status;
    }

    @Override
    public int getWindowAnimations() {
        return 0;
    }

    @Override
    public int getWindowHeight() {
        return -1;
    }

    @Override
    public int getWindowWidth() {
        return -1;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        this.backgroundImage = this.findViewById(R.id.iv_bg);
        this.leftAvatarView = this.findViewById(R.id.iv_avatar_left);
        this.rightAvatarView = this.findViewById(R.id.iv_avatar_right);
        this.countdownText = this.findViewById(R.id.tv_countdown);
        this.tipText = this.findViewById(R.id.tv_tip);
        this.potViews[0] = this.findViewById(R.id.vw_pot_00);
        this.potViews[1] = this.findViewById(R.id.vw_pot_01);
        this.potViews[2] = this.findViewById(R.id.vw_pot_02);
        this.potViews[3] = this.findViewById(R.id.vw_pot_03);
        this.potViews[4] = this.findViewById(R.id.vw_pot_04);
        this.potViews[5] = this.findViewById(R.id.vw_pot_05);
        this.setCancelable(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        if (this.started && this.event != null) {
            this.selfUser = event.getData();
            this.bindSelfAvatar();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.started = true;
        this.playCallSound();
        VibrationHelper.vibrate(new long[]{0L, 1000L, 1000L, 2000L, 2000L, 1000L}, 1);
        this.startPotAnimation();
        this.refreshCallInfo();
        SelfRepository.getInstance().getClient().register(this);
        UserInfoRepository.getInstance().getClient().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.started = false;
        if (this.soundId != 0) {
            ServiceLocator.get(FileTransferListener.class).setStatus(this.soundId);
            this.soundId = 0;
        }

        VibrationHelper.cancelVibration();
        this.stopPotAnimation();
        this.cancelCountdown();
        SelfRepository.getInstance().getClient().unregister(this);
        UserInfoRepository.getInstance().getClient().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        if (this.started && this.event != null) {
            Iterator iterator = event.getData().iterator();

            while(iterator.hasNext()) {
                TUser user = (TUser)iterator.next();
                if (user.getUserId() == this.event.getUser().getUserId()) {
                    this.peerUser = user;
                    this.bindPeerInfo();
                    break;
                }
            }

        }
    }

    public MoLiaoRecommendCallOrderReceivedEvent getEvent() {
        return this.event;
    }

    /**
     * While the dialog is showing, a new event restarts the countdown from that event's full
     * countdown value; before show it only stores the event.
     */
    public void setEvent(MoLiaoRecommendCallOrderReceivedEvent event) {
        this.event = event;
        this.refreshCallInfo();
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * The cache lookup may yield null for an uncached peer, which bindPeerInfo tolerates; the
     * cache event fills it in later. Each call restarts the countdown from the event's full value,
     * for example 15000 ms shows "15s" at once.
     */
    public final void refreshCallInfo() {
        if (this.started && this.event != null) {
            this.selfUser = SelfRepository.getInstance().getSelfUser();
            this.bindSelfAvatar();
            this.peerUser = UserInfoRepository.getInstance().getCachedUsers(Collections.singletonList(this.event.getUser().getUserId())).get(0);
            this.bindPeerInfo();
            this.remainingMillis = this.event.getCountdown();
            this.refreshCountdownText();
            this.startCountdown();
        }
    }

    public final void bindSelfAvatar() {
        if (this.selfUser != null) {
            ImageLoader.getInstance().loadImage(this.getContext(), this.selfUser.getPortrait(), this.rightAvatarView, null);
        }
    }

    public final void bindPeerInfo() {
        if (this.peerUser != null) {
            ImageLoader.getInstance().loadBlurImage(this.getContext(), this.peerUser.getPortrait(), this.backgroundImage, 4, 8, null);
            ImageLoader.getInstance().loadImage(this.getContext(), this.peerUser.getPortrait(), this.leftAvatarView, null);
        }
    }

    /**
     * Cancelling first guarantees a single ticking timer, so repeated refreshes do not stack
     * callbacks.
     */
    public final void startCountdown() {
        this.cancelCountdown();
        this.countdownTimer = new CountDownTimer(this.remainingMillis, 1000L) {
            @Override
            public void onFinish() {
                RecommendVideoApplyDialog.this.remainingMillis = 0L;
                RecommendVideoApplyDialog.this.refreshCountdownText();
                if (RecommendVideoApplyDialog.this.listener != null) {
                    RecommendVideoApplyDialog.this.listener.onCountdownFinished(RecommendVideoApplyDialog.this);
                }

            }

            @Override
            public void onTick(long millisUntilFinished) {
                RecommendVideoApplyDialog.this.remainingMillis = millisUntilFinished;
                RecommendVideoApplyDialog.this.refreshCountdownText();
            }
        };
        this.countdownTimer.start();
    }

    public final void cancelCountdown() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }

    }

    public final void refreshCountdownText() {
        // Integer division truncates, so a tick at 14999 ms shows "14s" and anything under 1000 ms
        // shows "0s".
        int seconds = (int)(this.remainingMillis / 1000L);
        this.countdownText.setText(StringFormatter.format("%ds", seconds));
        this.tipText.setText(StringFormatter.format(this.getContext().getString(R.string.app_dialog_recommend_video_apply_tip), seconds));
    }

    /**
     * Because stopPotAnimation cancels but keeps the timer, the null check is true only on the
     * first call; later calls restart the same timer, and the offset begins again at zero.
     */
    public final void startPotAnimation() {
        this.stopPotAnimation();
        if (this.potTimer == null) {
            // Runs indefinitely, shifting the dot colors one step every 200 ms
            this.potTimer = new CountDownTimer(Long.MAX_VALUE, 200L) {
                @Override
                public void onFinish() {
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // The offset counts elapsed ticks. After 1000 ms, millisUntilFinished is
                    // Long.MAX_VALUE - 1000 and the offset is 5.
                    int offset = (int)((Long.MAX_VALUE - millisUntilFinished) / 200L);
                    RecommendVideoApplyDialog.this.applyPotColors(offset);
                }
            };
        }

        this.potTimer.start();
    }

    public final void stopPotAnimation() {
        if (this.potTimer != null) {
            this.potTimer.cancel();
        }

        this.applyPotColors(0);
    }

    /**
     * Dot i takes colour (offset + i) mod 6. At offset 1, dot 0 gets colour 1 and dot 5 gets
     * colour 0, and offset 6 looks the same as offset 0.
     */
    public final void applyPotColors(int offset) {
        int count = this.potViews.length;

        for(int i = 0; i < count; ++i) {
            View pot = this.potViews[i];
            pot.setBackgroundColor(this.potColors[(offset + i) % this.potColors.length]);
        }

    }

    /**
     * Reads the "CallSound" preferences: "flagcall" (default true) enables sound and "call" holds
     * a URI string. If parsing or registering that URI throws, the stored URI is cleared so later
     * calls go straight to the bundled resource. With the flag false, soundId keeps its value,
     * which is 0 after an onStop.
     */
    public final void playCallSound() {
        SharedPreferences sp = Utils.getApp().getSharedPreferences("CallSound", Context.MODE_PRIVATE);
        boolean isCall = sp.getBoolean("flagcall", true);
        String callUrl = sp.getString("call", "");
        if (isCall) {
            if (!StringEmptyChecker.isEmpty(callUrl)) {
                try {
                    Uri uri = Uri.parse(callUrl);
                    this.soundId = ServiceLocator.get(FileTransferListener.class).addUri(uri, true);
                } catch (Exception e) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("call", "");
                    editor.apply();
                    this.soundId = ServiceLocator.get(FileTransferListener.class).addResource(R.raw.app_sound_call_direct_bg, true);
                }
            } else {
                this.soundId = ServiceLocator.get(FileTransferListener.class).addResource(R.raw.app_sound_call_direct_bg, true);
            }
        }

    }
}
