/*
 * Shows one row of the room's gift combo banner (sender avatar and name, receiver, gift icon, a
 * digit-image counter and lottery overlays) and drives that row through its life with animators
 * and posted runnables. setGift resets the views and starts the slide-in. When the slide-in ends,
 * continueCombo restarts a 1700 ms slide-out timer and plays a count animation, whose end listener
 * calls continueCombo again while the gift's count differs from its combo count. When the timer
 * fires, the row slides back out and resetCombo reports onComboEnd. Each animator is built once
 * and reused, and each has a cancel flag that its end listener checks.
 */
package com.evdarex.sliao.ui.room.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.opensource.svgaplayer.SVGAImageView;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.xiayueapp.love.R;

import util.CommonUtil;
import text.StringFormatter;

import app.rank.data.GiftSend;

import dispose.AutoDisposeHelper;

import app.inject.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.api.Logger;

import schedulers.SchedulerProvider;

import com.uber.autodispose.android.ViewScopeProvider;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAVideoEntity;

import app.user2.SelfRepository;
import app.user2.ShopManager;

import app.util.DataLoader;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ViewUtil;

public class RoomGiftItem extends FrameLayout {

    /**
     * Maps each digit to its drawable for the combo counter; it is filled on the first
     * createComboNumberViews call and shared by every instance.
     */
    public static final Map<Integer, Integer> GIFT_NUMBER_IMAGES = new HashMap<>();

    /**
     * Same digit lookup for the lottery number, filled on the first createLotteryNumberViews call.
     */
    public static final Map<Integer, Integer> LOTTERY_NUMBER_IMAGES = new HashMap<>();

    private static final int DURATION_UP = 500;

    private static final int DURATION_LOTTERY = 1000;

    private static final int DURATION_LOTTERY_DELAY = 200;

    /**
     * Delay before the slide-out after the latest combo step: 500 + 1000 + 200 = 1700 ms,
     * restarted by each scheduleLotteryEnd call.
     */
    private static final int DURATION_LOTTERY_ANIM = DURATION_UP + DURATION_LOTTERY + DURATION_LOTTERY_DELAY;

    private static final int DURATION_STRETCH = 100;

    /**
     * Digit image height in dp; the same 19 is the vertical distance the old and new counter rows
     * travel when they swap.
     */
    private static final float GIFT_NUMBER_ORIGIN_HEIGHT = 19f;

    private static final float GIFT_NUMBER_ITEM_OFFSET = GIFT_NUMBER_ORIGIN_HEIGHT;

    /**
     * Horizontal offsets for the slide-in; the slide-out runs the same range backwards, and
     * resetViews parks the row at the slide-in end value.
     */
    private static final float UP_ANIMATION_START_VALUE = -231f;

    private static final float UP_ANIMATION_END_VALUE = 14f;

    private static final float DOWN_ANIMATION_START_VALUE = 14f;

    private static final float DOWN_ANIMATION_END_VALUE = -231f;

    /**
     * Life-cycle states in order: idle, sliding in and waiting for the first combo step, stepping
     * combos, sliding out.
     */
    private static final int STATE_IDLE = 0;

    private static final int STATE_COMBO_WAIT_TO_START = 1;

    private static final int STATE_COMBO_START = 2;

    private static final int STATE_COMBO_END = 3;

    /**
     * Read by continueCombo to tell the first step from later ones, and by resumeComboIfIdle.
     */
    public int state = STATE_IDLE;

    public ImageView senderAvatar, giftIcon;

    public TextView senderName, receiverName;

    public LinearLayout nowNumLayout, newNumLayout;

    public SVGAImageView diamondEffect;

    public ConstraintLayout lotteryLayout, smallLotteryLayout;

    public LinearLayout lotteryNumLayout;

    /**
     * Gift on show; set by setGift and read by every combo and lottery step.
     */
    public GiftSend gift;

    /**
     * Number last drawn into nowNumLayout by setComboShow.
     */
    public int comboCount;

    public ValueAnimator upAnimator, downAnimator;

    public AnimatorSet comboAnimator, newComboAnimator, lotteryAnimator;

    /**
     * Each flag is set just before its matching cancel, because Animator.cancel also delivers
     * onAnimationEnd; end listeners check the flag so a cancelled run does not chain into the next
     * step.
     */
    public boolean upCancelled, downCancelled, comboCancelled, newComboCancelled,
            diamondCancelled, lotteryCancelled;

    /**
     * Told of each shown count and of the end of the combo; calls are skipped while it is null.
     */
    public ComboListener listener;

    public TextView smallLotteryNum;

    /**
     * Posted by scheduleLotteryEnd and removed on every reschedule or cancel, so only the latest
     * combo step's timer slides the row out.
     */
    public final Runnable lotteryEndRunnable = this::startDownAnimation;

    /**
     * Posted by showSmallLottery to hide the small lottery badge 1000 ms later.
     */
    public final Runnable hideSmallLotteryRunnable = new Runnable() {
        @Override
        public void run() {
            smallLotteryLayout.setVisibility(GONE);
        }
    };

    public RoomGiftItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the layout into this frame and caches the child views; the diamond callback hides
     * the effect when playback finishes, unless stopDiamondEffect already cancelled it.
     */
    public final void initViews() {
        View.inflate(getContext(), R.layout.app_widget_room_gift_item, this);
        senderAvatar = findViewById(R.id.iv_sender_avatar);
        giftIcon = findViewById(R.id.iv_gift_icon);
        senderName = findViewById(R.id.tv_sender_name);
        receiverName = findViewById(R.id.tv_receiver_name);
        nowNumLayout = findViewById(R.id.ll_gift_now_num);
        newNumLayout = findViewById(R.id.ll_gift_new_num);
        diamondEffect = findViewById(R.id.svga_iv_diamond);
        lotteryLayout = findViewById(R.id.cl_lottery);
        lotteryNumLayout = findViewById(R.id.ll_lottery_num);
        smallLotteryLayout = findViewById(R.id.cl_small_lottery);
        smallLotteryNum = smallLotteryLayout.findViewById(R.id.tv_small_lottery_num);
        diamondEffect.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                if (!diamondCancelled) {
                    diamondEffect.setVisibility(GONE);
                }
            }

            @Override
            public void onStep(int i, double v) {

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onPause() {

            }
        });
    }

    /**
     * Runs one combo step. Only the first step after the slide-in, while state is still waiting,
     * passes true, so the old and new counts are compared; later steps just pulse the current
     * count. Each step pushes the slide-out back by restarting the 1700 ms timer.
     */
    public final void continueCombo() {
        //变换状态
        boolean needPlus = state == STATE_COMBO_WAIT_TO_START;
        state = STATE_COMBO_START;
        scheduleLotteryEnd();
        handleComboResult(needPlus);
    }

    /**
     * With save true and a positive combo count, the old combo count slides out as the new count
     * slides in. With save true and no combo count, nothing animates: the listener gets comboCount
     * at once and the next step runs directly if the counts still differ. With save false the
     * current count pulses.
     */
    public final void handleComboResult(boolean save) {
        // Also strips the listeners that the start methods add on every run, so old listeners do
        // not pile up on the reused sets.
        cancelComboAnimations();
        if (save) {
            if (gift.getComboCount() > 0) {
                startNewComboAnimation();
                dispatchLottery();
            } else {
                dispatchLottery();
                if (listener != null) {
                    listener.onComboChanged(comboCount);
                }
                if (gift.getCount() != gift.getComboCount()) {
                    continueCombo();
                }
            }
        } else {
            startComboAnimation();
            dispatchLottery();
        }
    }

    /**
     * A level of 0 or below means no lottery, so nothing is shown.
     */
    public final void dispatchLottery() {
        int lottery = gift.getLevel();
        if (lottery > 0) {
            handleLuckyGift(lottery);
        }
    }

    /**
     * Redraws the counter with the gift's count, then scales it from 0 to 1.5 and back to 1, 100
     * ms each, 200 ms in all.
     */
    public final void startComboAnimation() {
        final int currentCount = gift.getCount();
        setComboShow(currentCount);
        if (comboAnimator == null) {
            comboAnimator = new AnimatorSet();
            ValueAnimator stretchAnimator = ValueAnimator.ofFloat(0f, 1.5f);
            stretchAnimator.addUpdateListener(update -> animateNowNumScaleIn(update));
            stretchAnimator.setDuration(DURATION_STRETCH);

            ValueAnimator backAnimator = ValueAnimator.ofFloat(1.5f, 1f);
            backAnimator.addUpdateListener(update -> animateNowNumScaleOut(update));
            backAnimator.setDuration(DURATION_STRETCH);

            comboAnimator.play(stretchAnimator).before(backAnimator);
        }
        // A new listener is added on every run; handleComboResult removed the previous one first.
        // The count captured at start is the one reported.
        comboAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!comboCancelled) {
                    if (listener != null) {
                        listener.onComboChanged(currentCount);
                    }
                    // Keeps stepping while count and combo count differ; when they match, the loop
                    // stops until resumeComboIfIdle or another caller runs continueCombo.
                    if (gift.getCount() != gift.getComboCount()) {
                        continueCombo();
                    }
                }
            }
        });
        comboCancelled = false;
        comboAnimator.start();
    }

    /**
     * Puts the gift's combo count in the current row and its count in the hidden new row. Over 100
     * ms the current row then moves up by 19 while the new row moves from 19 to 0, both at once.
     */
    public final void startNewComboAnimation() {
        final int currentCount = gift.getCount();
        setComboShow(gift.getComboCount());
        newNumLayout.setVisibility(VISIBLE);
        setNewComboShow(currentCount);
        if (newComboAnimator == null) {
            newComboAnimator = new AnimatorSet();
            ValueAnimator nowNumAnimator = ValueAnimator.ofFloat(0, -GIFT_NUMBER_ITEM_OFFSET);
            nowNumAnimator.addUpdateListener(update -> animateNowNumOffset(update));
            nowNumAnimator.setDuration(DURATION_STRETCH);

            ValueAnimator newNumAnimator = ValueAnimator.ofFloat(GIFT_NUMBER_ITEM_OFFSET, 0);
            newNumAnimator.addUpdateListener(update -> animateNewNumOffset(update));
            newNumAnimator.setDuration(DURATION_STRETCH);

            newComboAnimator.play(nowNumAnimator).with(newNumAnimator);
        }
        // On a normal end the rows swap back: the current row takes the new count at offset 0, and
        // the new row is hidden again at 19, ready for the next swap.
        newComboAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!newComboCancelled) {
                    newNumLayout.setVisibility(GONE);
                    setComboShow(currentCount);
                    ViewUtil.setVerticalOffset(nowNumLayout, 0f);
                    ViewUtil.setVerticalOffset(newNumLayout, GIFT_NUMBER_ITEM_OFFSET);
                    if (listener != null) {
                        listener.onComboChanged(currentCount);
                    }
                    if (gift.getCount() != gift.getComboCount()) {
                        continueCombo();
                    }
                }
            }
        });
        newComboCancelled = false;
        newComboAnimator.start();
    }

    /**
     * Records count in comboCount and rebuilds the current row with one image per digit, each 19
     * dp high with a 1 dp start margin.
     */
    private void setComboShow(int count) {
        comboCount = count;
        nowNumLayout.removeAllViews();
        for (ImageView view : createComboNumberViews(count, getContext())) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(GIFT_NUMBER_ORIGIN_HEIGHT));
            params.setMarginStart(DensityUtils.dpToPx(1f));
            nowNumLayout.addView(view, params);
        }
    }

    /**
     * Builds the same digit row for the incoming number, without touching comboCount.
     */
    private void setNewComboShow(int count) {
        newNumLayout.removeAllViews();
        for (ImageView view : createComboNumberViews(count, getContext())) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(GIFT_NUMBER_ORIGIN_HEIGHT));
            params.setMarginStart(DensityUtils.dpToPx(1f));
            newNumLayout.addView(view, params);
        }
    }

    /**
     * Lottery digits fill the layout's height instead of a fixed 19 dp, and have no margin.
     */
    private void setLottery(int lottery) {
        lotteryNumLayout.removeAllViews();
        for (ImageView view : createLotteryNumberViews(lottery, getContext())) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lotteryNumLayout.addView(view, params);
        }
    }

    private void setSmallLottery(int lottery) {
        smallLotteryNum.setText(String.valueOf(lottery));
    }

    /**
     * Splits combo into decimal digits from the lowest up and inserts each at the front, so 305
     * gives images for 3, 0, 5 in that order. Any value below 10, including 0, gives one image. A
     * negative value gives a negative remainder, which has no entry, so requireNonNull throws.
     */
    public static List<ImageView> createComboNumberViews(int combo, Context context) {
        if (GIFT_NUMBER_IMAGES.isEmpty()) {
            GIFT_NUMBER_IMAGES.put(0, R.mipmap.app_room_gift_number_0);
            GIFT_NUMBER_IMAGES.put(1, R.mipmap.app_room_gift_number_1);
            GIFT_NUMBER_IMAGES.put(2, R.mipmap.app_room_gift_number_2);
            GIFT_NUMBER_IMAGES.put(3, R.mipmap.app_room_gift_number_3);
            GIFT_NUMBER_IMAGES.put(4, R.mipmap.app_room_gift_number_4);
            GIFT_NUMBER_IMAGES.put(5, R.mipmap.app_room_gift_number_5);
            GIFT_NUMBER_IMAGES.put(6, R.mipmap.app_room_gift_number_6);
            GIFT_NUMBER_IMAGES.put(7, R.mipmap.app_room_gift_number_7);
            GIFT_NUMBER_IMAGES.put(8, R.mipmap.app_room_gift_number_8);
            GIFT_NUMBER_IMAGES.put(9, R.mipmap.app_room_gift_number_9);
        }
        List<ImageView> result = new ArrayList<>();
        while (true) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(Objects.requireNonNull(GIFT_NUMBER_IMAGES.get(combo % 10)));
            result.add(0, imageView);
            if (combo < 10) {
                return result;
            }
            combo /= 10;
        }
    }

    /**
     * Uses the same digit split as createComboNumberViews with the lottery images; 12 yields
     * images for 1 then 2.
     */
    public static List<ImageView> createLotteryNumberViews(int lottery, Context context) {
        if (LOTTERY_NUMBER_IMAGES.isEmpty()) {
            LOTTERY_NUMBER_IMAGES.put(0, R.mipmap.app_room_gift_lottery_num_0);
            LOTTERY_NUMBER_IMAGES.put(1, R.mipmap.app_room_gift_lottery_num_1);
            LOTTERY_NUMBER_IMAGES.put(2, R.mipmap.app_room_gift_lottery_num_2);
            LOTTERY_NUMBER_IMAGES.put(3, R.mipmap.app_room_gift_lottery_num_3);
            LOTTERY_NUMBER_IMAGES.put(4, R.mipmap.app_room_gift_lottery_num_4);
            LOTTERY_NUMBER_IMAGES.put(5, R.mipmap.app_room_gift_lottery_num_5);
            LOTTERY_NUMBER_IMAGES.put(6, R.mipmap.app_room_gift_lottery_num_6);
            LOTTERY_NUMBER_IMAGES.put(7, R.mipmap.app_room_gift_lottery_num_7);
            LOTTERY_NUMBER_IMAGES.put(8, R.mipmap.app_room_gift_lottery_num_8);
            LOTTERY_NUMBER_IMAGES.put(9, R.mipmap.app_room_gift_lottery_num_9);
        }
        List<ImageView> result = new ArrayList<>();
        while (true) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(Objects.requireNonNull(LOTTERY_NUMBER_IMAGES.get(lottery % 10)));
            result.add(0, imageView);
            if (lottery < 10) {
                return result;
            }
            lottery /= 10;
        }
    }

    /**
     * Marks the row as waiting, then moves it from -231 to 14 over 500 ms. The listener is
     * attached once, when the animator is built, and the first combo step runs only if the slide
     * was not cancelled.
     */
    public final void startUpAnimation() {
        state = STATE_COMBO_WAIT_TO_START;
        // Cancelling with the flag set means the end callback of an interrupted run does not start
        // a combo step before the restart.
        cancelUpAnimation();
        if (upAnimator == null) {
            upAnimator = ValueAnimator.ofFloat(UP_ANIMATION_START_VALUE, UP_ANIMATION_END_VALUE);
            upAnimator.addUpdateListener(update -> animateUpTranslation(update));
            upAnimator.setDuration(DURATION_UP);
            upAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!upCancelled) {
                        continueCombo();
                    }
                }
            });
        }
        upCancelled = false;
        upAnimator.start();
    }

    /**
     * Clears the previous lottery and shows the new digits. It scales them from 2 to 1 over 200
     * ms, then holds for 1000 ms, so the layout hides 1200 ms after start unless cancelled.
     */
    public final void startLotteryAnimation(int lottery) {
        cancelLotteryAnimation();
        lotteryLayout.setVisibility(VISIBLE);
        setLottery(lottery);
        if (lotteryAnimator == null) {
            lotteryAnimator = new AnimatorSet();
            ValueAnimator showAnimator = ValueAnimator.ofFloat(2, 1);
            showAnimator.addUpdateListener(update -> animateLotteryScaleIn(update));
            showAnimator.setDuration(DURATION_STRETCH * 2);

            // Has no update listener; it only keeps the layout up for 1000 ms after the scale-in.
            ValueAnimator dismissAnimator = ValueAnimator.ofFloat(0f, 1f);
            dismissAnimator.setDuration(DURATION_LOTTERY);
            lotteryAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!lotteryCancelled) {
                        lotteryLayout.setVisibility(GONE);
                    }
                }
            });
            lotteryAnimator.play(dismissAnimator).after(showAnimator);
        }
        lotteryCancelled = false;
        lotteryAnimator.start();
    }

    public final void removeLotteryEndCallback() {
        removeCallbacks(lotteryEndRunnable);
    }

    /**
     * Removing the callback first means only the latest step's timer survives, so the row leaves
     * 1700 ms after the last call.
     */
    public final void scheduleLotteryEnd() {
        removeLotteryEndCallback();
        postDelayed(lotteryEndRunnable, DURATION_LOTTERY_ANIM);
    }

    /**
     * Run by the lottery end timer: marks the row as ending, hides the big lottery and slides from
     * 14 back to -231 over 500 ms. resetCombo runs only if that slide was not cancelled.
     */
    public final void startDownAnimation() {
        state = STATE_COMBO_END;
        cancelDownAnimation();
        lotteryLayout.setVisibility(GONE);
        if (downAnimator == null) {
            downAnimator = ValueAnimator.ofFloat(DOWN_ANIMATION_START_VALUE, DOWN_ANIMATION_END_VALUE);
            downAnimator.addUpdateListener(update -> animateDownTranslation(update));
            downAnimator.setDuration(DURATION_UP);
            downAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!downCancelled) {
                        resetCombo();
                    }
                }
            });
        }
        downCancelled = false;
        downAnimator.start();
    }

    /**
     * Returns to idle and tells the listener the combo is over; the views stay as they are until
     * the next setGift calls resetViews.
     */
    public final void resetCombo() {
        state = STATE_IDLE;
        if (listener != null) {
            listener.onComboEnd();
        }
    }

    /**
     * Stops everything and restores the rest layout. The counter is unscaled and empty, the
     * counter rows sit at offsets 0 and 19, the row is at the slide-in end offset, and the lottery
     * views are hidden and reset.
     */
    public final void resetViews() {
        state = STATE_IDLE;
        cancelAllAnimations();
        nowNumLayout.setScaleX(1);
        nowNumLayout.setScaleY(1);
        nowNumLayout.removeAllViews();
        newNumLayout.removeAllViews();
        ViewUtil.setHorizontalOffset(this, UP_ANIMATION_END_VALUE);
        ViewUtil.setVerticalOffset(nowNumLayout, 0f);
        ViewUtil.setVerticalOffset(newNumLayout, GIFT_NUMBER_ITEM_OFFSET);
        newNumLayout.setVisibility(GONE);
        lotteryLayout.setScaleX(1);
        lotteryLayout.setScaleY(1);
        lotteryLayout.setAlpha(1f);
        lotteryLayout.setVisibility(GONE);
        lotteryNumLayout.removeAllViews();
        smallLotteryLayout.setVisibility(GONE);
    }

    /**
     * Removes the slide-out timer first so it cannot fire afterwards, then stops every animator,
     * the small badge timer and the diamond effect.
     */
    public final void cancelAllAnimations() {
        removeLotteryEndCallback();
        cancelUpAnimation();
        cancelDownAnimation();
        cancelComboAnimations();
        cancelLotteryAndSmall();
        stopDiamondEffect();
    }

    public final void cancelUpAnimation() {
        if (upAnimator != null) {
            upCancelled = true;
            upAnimator.cancel();
        }
    }

    public final void cancelDownAnimation() {
        if (downAnimator != null) {
            downCancelled = true;
            downAnimator.cancel();
        }
    }

    public final void cancelLotteryAnimation() {
        if (lotteryAnimator != null) {
            lotteryCancelled = true;
            lotteryAnimator.cancel();
        }
        lotteryNumLayout.removeAllViews();
        lotteryLayout.setVisibility(GONE);
    }

    /**
     * Listeners are removed before cancel, so the end callback that cancel triggers cannot start
     * another step.
     */
    public final void cancelComboAnimations() {
        if (newComboAnimator != null) {
            newComboAnimator.removeAllListeners();
            newComboCancelled = true;
            newComboAnimator.cancel();
        }
        if (comboAnimator != null) {
            comboAnimator.removeAllListeners();
            comboCancelled = true;
            comboAnimator.cancel();
        }
    }

    public final void cancelLotteryAndSmall() {
        cancelLotteryAnimation();
        hideSmallLottery();
    }

    /**
     * The big lottery shows when the level reaches the configured minimum or the gift is
     * anonymous. The diamond effect plays only when the sender's user id equals the signed-in
     * user's. The small badge shows for every positive level, so with a minimum of 10 a level 5
     * named gift shows only the badge.
     */
    public final void handleLuckyGift(int lottery) {
        if (lottery >= CommonUtil.resolveConfig(ShopManager.getInstance()
                .getLocalConfig()).getLuckyGiftMinLottery() ||
                gift.isAnonymous()) {
            startLotteryAnimation(lottery);
            //diamond
            SelfInfo.SelfInfoData data = SelfRepository.getInstance().getSelfInfo();
            if (data != null && gift.getSender().getUserId() == data.getUserId()) {
                playDiamondEffect();
            }
        }
        showSmallLottery(lottery);
    }

    /**
     * Plays only when it is not already running and the video item loaded in onAttachedToWindow
     * has produced a drawable; it restarts from frame 0 each time.
     */
    public final void playDiamondEffect() {
        if (!diamondEffect.isAnimating() &&
                diamondEffect.getDrawable() != null) {
            diamondEffect.setVisibility(VISIBLE);
            diamondCancelled = false;
            diamondEffect.stepToFrame(0, false);
            diamondEffect.startAnimation();
        }
    }

    /**
     * Setting diamondCancelled keeps the finish callback from acting on this stop.
     */
    public final void stopDiamondEffect() {
        diamondEffect.setVisibility(GONE);
        diamondCancelled = true;
        diamondEffect.stopAnimation();
    }

    /**
     * Restarts the badge: drops any pending hide, shows the number and hides it again 1000 ms
     * later.
     */
    public final void showSmallLottery(int lottery) {
        hideSmallLottery();
        smallLotteryLayout.setVisibility(VISIBLE);
        setSmallLottery(lottery);
        postDelayed(hideSmallLotteryRunnable, 1000);
    }

    public final void hideSmallLottery() {
        removeCallbacks(hideSmallLotteryRunnable);
        smallLotteryLayout.setVisibility(GONE);
    }

    private void animateUpTranslation(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        ViewUtil.setHorizontalOffset(this, value);
    }

    private void animateDownTranslation(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        ViewUtil.setHorizontalOffset(this, value);
    }

    private void animateNowNumScaleIn(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        nowNumLayout.setScaleX(value);
        nowNumLayout.setScaleY(value);
    }

    private void animateNowNumScaleOut(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        nowNumLayout.setScaleX(value);
        nowNumLayout.setScaleY(value);
    }

    /**
     * Offsets come from the paired animators in startNewComboAnimation.
     */
    private void animateNowNumOffset(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        ViewUtil.setVerticalOffset(nowNumLayout, value);
    }

    private void animateNewNumOffset(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        ViewUtil.setVerticalOffset(newNumLayout, value);
    }

    private void animateLotteryScaleIn(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        lotteryLayout.setScaleX(value);
        lotteryLayout.setScaleY(value);
    }

    /**
     * Loads the diamond SVGA file each time the row is attached, except in layout preview. Results
     * are handled on the provided scheduler, the subscription is disposed through the view's
     * scope, and load errors go to the logger.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        DataLoader
                .fetchAndParse("animations/room_svga_lucky_gift_lottery_item.svga")
                .observeOn(SchedulerProvider.get())
                .as(AutoDisposeHelper.bind(ViewScopeProvider.from(RoomGiftItem.this)))
                .subscribe(this::playVideo, ServiceLocator.get(Logger.class)::error);
    }

    private void playVideo(SVGAVideoEntity videoItem) throws Exception {
        diamondEffect.setVideoItem(videoItem);
    }

    /**
     * Stops all animations and removes the pending runnables, so none of them run on a detached
     * view.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAllAnimations();
    }

    /**
     * Resets the row first. For a non-null gift it fills the sender, receiver and icon and starts
     * the slide-in; null leaves the row reset and idle. The starting number is the combo count
     * when positive, else the count, which is the old value the first step animates from.
     */
    public void setGift(GiftSend giftSend) {
        gift = giftSend;
        resetViews();
        if (gift != null) {
            ImageLoader.getInstance().load(getContext(), gift.getSender().getPortrait(),
                    senderAvatar, R.mipmap.app_tx_moren, null);
            senderName.setText(gift.getSender().getShowName());
            TUser receiverUser = gift.getReceiver();
            // A missing receiver is shown with the all-mic text.
            receiverName.setText(StringFormatter.format(
                    getContext().getString(R.string.app_room_send_user_all_mic),
                    receiverUser == null ? getContext().getString(R.string.app_room_send_gift_all_mic) :
                            receiverUser.getShowName()
                    ));
            ImageLoader.getInstance().load(getContext(), gift.getGift().getIcon(),
                    giftIcon, 0, null);
            if (gift.getComboCount() > 0) {
                setComboShow(gift.getComboCount());
            } else {
                setComboShow(gift.getCount());
            }
            startUpAnimation();
        }
    }

    public void setListener(ComboListener listener) {
        this.listener = listener;
    }

    /**
     * Restarts the step loop when the row is in the combo state but neither count animation is
     * running, such as after the loop stopped because the counts matched.
     */
    public void resumeComboIfIdle() {
        if (state == STATE_COMBO_START
                && (newComboAnimator == null || !newComboAnimator.isRunning())
                && (comboAnimator == null || !comboAnimator.isRunning())) {
            continueCombo();
        }
    }

    /**
     * Callbacks to the row's owner: onComboChanged gets each number shown, and onComboEnd comes
     * after the slide-out.
     */
    public interface ComboListener {
        void onComboEnd();

        void onComboChanged(int currentNumber);
    }
}
