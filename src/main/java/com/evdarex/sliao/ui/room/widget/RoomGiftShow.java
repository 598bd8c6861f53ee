/*
 * Hosts the room's gift banner and full-screen gift effects and connects them to a
 * GiftShowViewModel. setupGiftShow must run once before use. It sizes the status-bar spacer,
 * builds a GiftPanel over the three RoomGiftItem rows and a GiftEffectPlayer over the effect
 * views, then observes the view model with the activity as lifecycle owner. Each gift send entry
 * goes to the row with the same index, and each effect record goes to the player.
 */
package com.evdarex.sliao.ui.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Observer;

import com.gyf.immersionbar.ImmersionBar;
import com.xiayueapp.love.R;

import app.rank.data.GiftRecord;
import app.rank.data.GiftSend;

import app.gift.effect.GiftEffectPlayer;
import app.gift.effect.GiftPanel;

import java.util.List;

import live.ObservableData;

import app.util.ViewUtil;

import viewmodel.GiftShowViewModel;

public class RoomGiftShow extends FrameLayout {

    /**
     * Null until setupGiftShow runs, as is effectManager.
     */
    public GiftPanel giftManager;

    public GiftEffectPlayer effectManager;

    public RoomGiftShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.app_widget_room_gift_show, this);
    }

    public void setupGiftShow(ComponentActivity activity,
                              GiftEffectPlayer.PositionProvider provider,
                              GiftShowViewModel viewModel) {
        ViewUtil.setHeight(findViewById(R.id.vw_status), ImmersionBar.getStatusBarHeight(activity));
        // Panel callbacks are forwarded to the view model, and the rows are passed in seat order 0
        // to 2.
        giftManager = new GiftPanel(activity,
                new GiftPanel.GiftActionListener() {
                    @Override
                    public void onGiftSent(int gift) {
                        viewModel.onGiftSent(gift);
                    }

                    @Override
                    public void onGiftCountChanged(int gift, int count) {
                        viewModel.onGiftCountChanged(gift,count);
                    }
                },
                new RoomGiftItem[]{
                        findViewById(R.id.rgi_gift1),
                        findViewById(R.id.rgi_gift2),
                        findViewById(R.id.rgi_gift3),
                });
        effectManager = new GiftEffectPlayer(
                activity,
                provider,
                viewModel::onEffectEvent,
                findViewById(R.id.svga_iv_normal_effect),
                findViewById(R.id.svga_iv_box_effect),
                findViewById(R.id.iv_box_effect),
                findViewById(R.id.iv_box_effect_bg),
                findViewById(R.id.svga_iv_face_mask_effect),
                findViewById(R.id.cl_face_mask_effect_avatar),
                findViewById(R.id.iv_face_mask_effect_avatar),
                findViewById(R.id.iv_face_mask_effect_face_mask)
        );
        List<ObservableData> sends = viewModel.getGiftSends();
        for (int i = 0, n = sends.size(); i < n; i++) {
            // Copies i into a final local so that each observer keeps its own seat index.
            final int seat = i;
            sends.get(i)
                    .observe(activity, (Observer<GiftSend>) gift -> onGiftRowChanged(seat, gift));
        }
        viewModel.getEffects()
                .observe(activity, this::onEffectReceived);
    }

    /**
     * Hands the latest gift for a seat to the panel together with that seat's index.
     */
    private void onGiftRowChanged(int seat, GiftSend sends) {
        giftManager.bindGift(sends, seat);
    }

    private void onEffectReceived(GiftRecord gift) {
        effectManager.play(gift);
    }
}
