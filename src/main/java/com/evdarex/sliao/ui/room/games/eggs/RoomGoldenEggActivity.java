/*
 * Runs an egg-smashing game screen with three SVGA egg pages in a ViewPager2, one for each hammer
 * type (0 golden, 1 silver, 2 copper). Swiping or tapping a tab changes the page, and
 * onPageSelected passes the type to SmashViewModel. The view model's LiveData then drive the
 * hammer count, balance, swipe lock, skip button and a state stream. That stream resets the egg,
 * jumps to a shown reward, or plays the smash animation, which calls continueSmash when it ends
 * unless busy was set in between. Each side dialog is keyed by a fragment tag so that only one
 * copy of it can be open.
 */
package com.evdarex.sliao.ui.room.games.eggs;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.opensource.svgaplayer.SVGACallback;
import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.dailyactivity.beans.GiftSaleInfoBean;
import com.evdarex.sliao.ui.widget.announcement.AnnouncementView;
import com.evdarex.sliao.ui.widget.announcement.SystemAnnouncementView;
import com.evdarex.uikit.activity.ToastViewModelActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.dialog.ConfirmDialog;
import app.inject.ServiceLocator;
import app.model2.EggSmashResult;
import app.navigation.AppNavigator;
import app.notify.RechargeManager;
import app.smash.SmashViewModel;
import app.user2.RoomManager;
import app.util.DataLoader;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen controller that also receives ConfirmDialog button callbacks and the buy-hammer dialog's
 * purchase and balance callbacks.
 */
public class RoomGoldenEggActivity extends ToastViewModelActivity<SmashViewModel>
        implements ConfirmDialog.ConfirmDialogListener, RoomGoldenEggsBuyHammerDialog.BuyHammerListener {

    /**
     * Used both as an intent extra key and as a saved-state key, so the same reads in
     * initBeforeView serve a fresh launch and a recreation.
     */
    public static final String SHOW_NOTICE_KEY = RoomGoldenEggActivity.class.getName() + ".is_show_notice";
    public static final String HAMMER_TYPE_KEY = RoomGoldenEggActivity.class.getName() + ".hammer_type";
    /**
     * Prefix for the fragment tags below, keeping them distinct from other screens' tags so
     * findFragmentByTag matches only this screen's dialogs.
     */
    public static final String KEY_PREFIX = RoomGoldenEggActivity.class.getName() + "_";
    public static final String CRASH_RESULT_TAG = KEY_PREFIX + "egg_today_crash_result";
    public static final String EXPLAIN_TAG = KEY_PREFIX + "egg_explain";
    public static final String REWARD_RECORD_TAG = KEY_PREFIX + "egg_reward_record";
    public static final String TODAY_RANK_TAG = KEY_PREFIX + "egg_today_rank";
    public static final String NOT_ENOUGH_HAMMER_TAG = KEY_PREFIX + "egg_not_enough_hammer";
    public static final String BUY_HAMMER_TAG = KEY_PREFIX + "egg_buy_hammer";

    /**
     * When true, the two announcement views are attached in onResume and detached in onPause, so
     * they run only while the screen is in front.
     */
    public boolean showNotice;
    /**
     * Starting page read from the launch or saved arguments; swipes do not update it, which is why
     * onSaveInstanceState reads the pager's current item instead.
     */
    public int hammerType;
    /**
     * Set true by resetEggView and showEggReward, and set false just before a smash animation
     * starts; the animation's onFinished continues the smash only if it is still false.
     */
    public boolean busy = false;
    /**
     * Stays null until the gift-sale fetch succeeds, and until then exchange clicks do nothing.
     */
    public GiftSaleInfoBean giftSaleInfo;
    /**
     * Non-null only while a reward scale animation is running; the end listener and
     * cancelScaleAnimation both clear it.
     */
    public AnimatorSet animatorSet;

    public ImageView returnIcon;
    public ImageView hammerIcon;
    public TextView hammerNumText;
    public LinearLayout addHammerLayout;
    public TextView balanceText;
    public ImageView exchangeIcon;

    public Button explainButton;
    public Button recordButton;
    public Button todayRankButton;
    public Button rewardButton;

    public Button goldenHammerButton;
    public Button silverHammerButton;
    public Button copperHammerButton;

    public SystemAnnouncementView systemNoticeView;
    public AnnouncementView announcementView;

    public ViewPager2 eggPager;
    public BaseQuickAdapter<String, BaseViewHolder> eggAdapter;
    public Button onceButton;
    public Button tenButton;
    public Button hundredButton;
    public Button skipButton;

    public ConstraintLayout crashEggLayout;

    /**
     * Builds the extras that initBeforeView reads: whether announcements show and which hammer
     * page (0 to 2) opens first.
     */
    public static Bundle createArguments(boolean isShowNotice, int hammerType) {
        Bundle args = new Bundle();
        args.putBoolean(SHOW_NOTICE_KEY, isShowNotice);
        args.putInt(HAMMER_TYPE_KEY, hammerType);
        return args;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_room_golden_egg;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state takes priority over the launch extras, so after recreation the page the user
        // was last on is restored.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        showNotice = args.getBoolean(SHOW_NOTICE_KEY);
        hammerType = args.getInt(HAMMER_TYPE_KEY);
    }

    @SuppressLint("CheckResult")
    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);

        returnIcon = findViewById(R.id.iv_return);
        hammerIcon = findViewById(R.id.iv_hammer_icon);
        hammerNumText = findViewById(R.id.tv_hammer_num);
        addHammerLayout = findViewById(R.id.ll_add_hammer);
        balanceText = findViewById(R.id.tv_balance);
        exchangeIcon = findViewById(R.id.iv_exchange);

        explainButton = findViewById(R.id.btn_eggs_explain);
        recordButton = findViewById(R.id.btn_eggs_record);
        todayRankButton = findViewById(R.id.btn_eggs_today_rank);
        rewardButton = findViewById(R.id.btn_eggs_reward);

        goldenHammerButton = findViewById(R.id.btn_golden_hammer);
        silverHammerButton = findViewById(R.id.btn_silver_hammer);
        copperHammerButton = findViewById(R.id.btn_copper_hammer);

        systemNoticeView = findViewById(R.id.sacv_notice);
        announcementView = findViewById(R.id.acv_notice);

        eggPager = findViewById(R.id.vp_egg);
        onceButton = findViewById(R.id.btn_once);
        tenButton = findViewById(R.id.btn_ten);
        hundredButton = findViewById(R.id.btn_hundred);
        skipButton = findViewById(R.id.btn_skip);

        crashEggLayout = findViewById(R.id.cl_crash_egg);

        // Every control forwards to an onXxxClick method below.
        returnIcon.setOnClickListener(this::onReturnClick);
        addHammerLayout.setOnClickListener(this::onAddHammerClick);

        explainButton.setOnClickListener(this::onExplainClick);
        rewardButton.setOnClickListener(this::onRewardClick);
        recordButton.setOnClickListener(this::onRecordClick);
        todayRankButton.setOnClickListener(this::onTodayRankClick);
        exchangeIcon.setOnClickListener(this::onExchangeClick);

        goldenHammerButton.setOnClickListener(this::onGoldenTabClick);
        silverHammerButton.setOnClickListener(this::onSilverTabClick);
        copperHammerButton.setOnClickListener(this::onCopperTabClick);

        skipButton.setOnClickListener(this::onSkipClick);

        onceButton.setOnClickListener(this::onOnceClick);
        tenButton.setOnClickListener(this::onTenClick);
        hundredButton.setOnClickListener(this::onHundredClick);

        // Each item is an asset path to an SVGA egg. Binding cancels any earlier load still held
        // in the view's tag before it starts a new one, so a rebound holder cannot be handed a
        // stale animation.
        eggAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.app_item_room_golden_egg) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, String s) {
                SVGAImageView svgaImageView = holder.getView(R.id.svga_iv_egg);
                Disposable disposable = (Disposable) svgaImageView.getTag(R.id.app_tag_view_disposable);
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                disposable = DataLoader.fetchAndParse(s)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.<SVGAVideoEntity>autoDisposable(AndroidLifecycleScopeProvider.from(RoomGoldenEggActivity.this)))
                        .subscribe(videoItem -> {
                            svgaImageView.setVideoItem(videoItem);
                            // One loop, stopped at frame 0: the egg sits whole until showEggResult
                            // starts it.
                            svgaImageView.setLoops(1);
                            svgaImageView.stepToFrame(0, false);
                        }, ServiceLocator.get(Logger.class)::error);
                // The subscription is kept on the view so that the next bind of this holder can
                // dispose it.
                svgaImageView.setTag(R.id.app_tag_view_disposable, disposable);
            }
        };
        eggPager.setAdapter(eggAdapter);
        eggPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // The smash buttons work only when the pager is idle, so a smash cannot begin
                // mid-swipe while getEggView would resolve a page that is still moving.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    onceButton.setEnabled(true);
                    tenButton.setEnabled(true);
                    hundredButton.setEnabled(true);
                } else {
                    onceButton.setEnabled(false);
                    tenButton.setEnabled(false);
                    hundredButton.setEnabled(false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Page index equals hammer type. Both the tab and icon display and the view
                // model's selection follow the page.
                switch (position) {
                    case 1:
                        setHammerType(1);
                        getViewModel().selectHammerType(1);
                        break;
                    case 0:
                        setHammerType(0);
                        getViewModel().selectHammerType(0);
                        break;
                    case 2:
                        setHammerType(2);
                        getViewModel().selectHammerType(2);
                        break;
                }
            }
        });

        // With only three pages, this keeps every egg page laid out, so getViewByPosition can find
        // the views of whichever page is current.
        eggPager.setOffscreenPageLimit(3);
        List<String> eggList = new ArrayList<>();
        // List order fixes the page-to-hammer mapping used by onPageSelected and setHammerType.
        eggList.add("animations/room_svga_egg0.svga");
        eggList.add("animations/room_svga_egg1.svga");
        eggList.add("animations/room_svga_egg2.svga");

        eggAdapter.setList(eggList);
        observeGiftSale();
    }

    @Override
    public Class<SmashViewModel> getViewModelClass() {
        return SmashViewModel.class;
    }

    @Override
    public void initViewModel() {
        super.initViewModel();

        SmashViewModel vm = getViewModel();
        // While smashing is not allowed, swiping is turned off; the tab clicks check the same
        // value and show a toast instead.
        vm.getCanSmashData().observe(this, this::setPagerInputEnabled);
        vm.getSmashEnabledData().observe(this, this::setCrashLayoutVisible);
        vm.getMultiHitData().observe(this, this::setSkipVisible);

        vm.getScoreData().observe(this, this::showHammerNum);
        vm.getCoinsData().observe(this, this::showBalance);
        vm.getGiftsData().observe(this, this::showCrashResultDialog);
        // Moves to the view model's remembered type first. The call at the end of this method then
        // moves to hammerType from the arguments, and if that differs, onPageSelected passes it to
        // the view model.
        eggPager.setCurrentItem(vm.getHammerType(), false);

        // The state stream is observed only after the first layout pass, so the current page's egg
        // and reward views exist when the handlers look them up. The listener removes itself, so
        // the observer is registered once.
        eggPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vm.getStateData().observe(RoomGoldenEggActivity.this, this::handleAnimationState);
                eggPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Status 0 resets the egg, 1 jumps straight to the shown reward, and 2 plays the smash
            // animation. Any other value throws an Error.
            private void handleAnimationState(SmashViewModel.SmashState asi) {
                switch (asi.getStatus()) {
                    case 1:
                        showEggReward(asi.getResult());
                        break;
                    case 2:
                        showEggResult(asi.getResult());
                        break;
                    case 0:
                        resetEggView();
                        break;
                    default:
                        throw new Error("Wrong AnimationState: " + asi.getStatus());
                }
            }
        });
        eggPager.setCurrentItem(hammerType, false);
    }

    private void setPagerInputEnabled(Boolean canSmash) {
        eggPager.setUserInputEnabled(canSmash);
    }

    private void setCrashLayoutVisible(Boolean iSmashEnabled) {
        crashEggLayout.setVisibility(iSmashEnabled ? View.VISIBLE : View.GONE);
    }

    private void setSkipVisible(Boolean isMultiHit) {
        skipButton.setVisibility(isMultiHit ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("CheckResult")
    public final void observeGiftSale() {
        // The request is disposed on ON_DESTROY, so a late reply cannot touch views after the
        // activity is gone.
        RoomManager.getInstance().fetchGiftSaleInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::updateGiftSale, ServiceLocator.get(Logger.class)::error);
    }

    private void updateGiftSale(GiftSaleInfoBean data) throws Exception {
        giftSaleInfo = data;
        // State 0 hides the exchange entry. States 1 and 2 have click actions in onExchangeClick;
        // any other non-zero state shows the icon but a click does nothing.
        exchangeIcon.setVisibility(data.getState() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_NOTICE_KEY, showNotice);
        // Stores the visible page rather than the hammerType field, because swipes change the page
        // without updating the field.
        outState.putInt(HAMMER_TYPE_KEY, eggPager.getCurrentItem());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coins are reloaded on every resume, so the balance is current after returning from
        // another screen such as recharge.
        getViewModel().loadCoins();
        if (showNotice) {
            systemNoticeView.attach();
            announcementView.attach();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (showNotice) {
            systemNoticeView.detach();
            announcementView.detach();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting sets busy, so an animation that finishes after the screen stops does not call
        // continueSmash.
        resetEggView();
    }

    //返回
    void onReturnClick(View view) {
        finish();
    }

    //补充锤子
    void onAddHammerClick(View view) {
        showBuyHammerDialog();
    }

    //跳过
    void onSkipClick(View view) {
        // Tells the view model to end the current run of smashes.
        getViewModel().finishSmash();
    }

    //单次
    void onOnceClick(View view) {
        SmashViewModel vm = getViewModel();
        // The score is the hammer count shown in the header. For example, with 7 hammers a single
        // smash starts, but ten or a hundred opens the not-enough-hammer dialog.
        Long score = vm.getScoreData().getValue();
        if (score < 1) {
            showNotEnoughHammerDialog();
        } else {
            vm.startSmash(1);
        }
    }

    //十次
    void onTenClick(View view) {
        SmashViewModel vm = getViewModel();
        Long score = vm.getScoreData().getValue();
        if (score < 10) {
            showNotEnoughHammerDialog();
        } else {
            vm.startSmash(10);
        }
    }

    //百次
    void onHundredClick(View view) {
        SmashViewModel vm = getViewModel();
        Long score = vm.getScoreData().getValue();
        if (score < 100) {
            showNotEnoughHammerDialog();
        } else {
            vm.startSmash(100);
        }
    }

    void onExplainClick(View view) {
        showExplainDialog();
    }

    void onRewardClick(View view) {
        // Opens the result dialog with a null list instead of a fresh smash result.
        showCrashResultDialog(null);
    }

    void onRecordClick(View view) {
        showRewardRecordDialog();
    }

    void onTodayRankClick(View view) {
        showTodayRankDialog();
    }

    //兑换
    void onExchangeClick(View view) {
        // State 2 opens the knapsack screen and state 1 opens the sale's web page.
        if (giftSaleInfo != null) {
            if (giftSaleInfo.getState() == 2) {
                AppNavigator.getInstance().toKnapsackMelnoLin(this);
            } else if (giftSaleInfo.getState() == 1) {
                AppNavigator.getInstance().toWeb(this, giftSaleInfo.getUrl());
            }
        }
    }

    void onGoldenTabClick(View view) {
        //动画中，请勿切换
        Boolean canSmash = getViewModel().getCanSmashData().getValue();
        if (canSmash) {
            eggPager.setCurrentItem(0);
        } else {
            ServiceLocator.get(Logger.class).showShort(R.string.app_room_games_smash_switch);
        }
    }

    void onSilverTabClick(View view) {
        //动画中，请勿切换
        Boolean canSmash = getViewModel().getCanSmashData().getValue();
        if (canSmash) {
            eggPager.setCurrentItem(1);
        } else {
            ServiceLocator.get(Logger.class).showShort(R.string.app_room_games_smash_switch);
        }
    }

    void onCopperTabClick(View view) {
        //动画中，请勿切换
        Boolean canSmash = getViewModel().getCanSmashData().getValue();
        if (canSmash) {
            eggPager.setCurrentItem(2);
        } else {
            ServiceLocator.get(Logger.class).showShort(R.string.app_room_games_smash_switch);
        }
    }

    private void showHammerNum(Long hammer) {
        // The score stream is shown as the number of hammers owned.
        hammerNumText.setText(String.valueOf(hammer));
    }

    private void showBalance(Long gold) {
        balanceText.setText(String.valueOf(gold));
    }

    @Override
    public void onHammerPurchased() {
    }

    @Override
    public void onInsufficientBalance() {
        // Starts the recharge flow when the buy-hammer dialog reports too little balance.
        RechargeManager.getInstance().showRechargeFlow(null);
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        //补充锤子的dialog
        if (dialog.getTag().equals(NOT_ENOUGH_HAMMER_TAG)) {
            showBuyHammerDialog();
        }
        dialog.dismiss();
    }

    public final void showNotEnoughHammerDialog() {
        // showNow adds the fragment at once, so a second quick tap finds the tag and shows no
        // duplicate. The same pattern guards every show method below.
        if (getSupportFragmentManager().findFragmentByTag(NOT_ENOUGH_HAMMER_TAG) == null) {
            ConfirmDialog dialog = ConfirmDialog.newInstance(true, getString(R.string.app_dialog_common_buy_hammer), getString(R.string.app_dialog_common_buy_hammer_context), null, null, null);
            dialog.showNow(getSupportFragmentManager(), NOT_ENOUGH_HAMMER_TAG);
        }
    }

    public final void showCrashResultDialog(ArrayList<ConfigBean.GiftBean> list) {
        if (getSupportFragmentManager().findFragmentByTag(CRASH_RESULT_TAG) == null) {
            // The dialog takes the view model's current hammer type, which follows the visible
            // page.
            GoldenEggResultDialogFragment.newInstance(list, getViewModel().getHammerType()).showNow(getSupportFragmentManager(), CRASH_RESULT_TAG);
        }
    }

    public final void showRewardRecordDialog() {
        if (getSupportFragmentManager().findFragmentByTag(REWARD_RECORD_TAG) == null) {
            PrizeRewardDialog.newInstance(getViewModel().getHammerType()).showNow(getSupportFragmentManager(), REWARD_RECORD_TAG);
        }
    }

    public final void showBuyHammerDialog() {
        if (getSupportFragmentManager().findFragmentByTag(BUY_HAMMER_TAG) == null) {
            RoomGoldenEggsBuyHammerDialog.newInstance(getViewModel().getHammerType()).showNow(getSupportFragmentManager(), BUY_HAMMER_TAG);
        }
    }

    public final void showTodayRankDialog() {
        if (getSupportFragmentManager().findFragmentByTag(TODAY_RANK_TAG) == null) {
            TodayRankDialog.newInstance(getViewModel().getHammerType()).showNow(getSupportFragmentManager(), TODAY_RANK_TAG);
        }
    }

    public final void showExplainDialog() {
        if (getSupportFragmentManager().findFragmentByTag(EXPLAIN_TAG) == null) {
            GoldenEggExplainDialog.newInstance().showNow(getSupportFragmentManager(), EXPLAIN_TAG);
        }
    }

    /**
     * Damped sine easing: the 2^(-10t) factor shrinks the swing, 0.15 is its period as a share of
     * the duration, and the c/4 shift makes t=0 give sin(-π/2)+1 = 0. At t=1 the value is about 1
     * + 0.00098 × 0.5 ≈ 1.0005, so the icon overshoots and wobbles, then settles at full size.
     */
    public static float bounceEase(float elapsedTime) {
        double c = 0.15; //震荡系数
        double s = c / 4.0f;
        return (float) (Math.pow(2.0f, -10.0F * elapsedTime)
                * Math.sin(2.0f * Math.PI * (elapsedTime - s) / c) + 1.0f);
    }

    public final void startScaleAnimation(View view) {
        // Ends any earlier set first, so at most one reward scale animation runs at a time.
        cancelScaleAnimation();
        animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setInterpolator(RoomGoldenEggActivity::bounceEase);
        // The icon grows from 0 to full size over 3 seconds using bounceEase.
        animatorSet.setDuration(3000);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatorSet = null;
            }
        });
        animatorSet.start();
    }

    public final void showEggReward(EggSmashResult.GiftItem.GiftSelection gift) {
        // Marks the egg busy so that the earlier smash animation's onFinished does not continue
        // the run, then jumps the egg to its last (broken) frame.
        busy = true;
        SVGAImageView eggView = getEggView();
        eggView.stepToPercentage(1.0, false);

        cancelScaleAnimation();

        ImageView rewardImageView = getRewardIcon();
        if (gift != null) {
            // With a gift, its icon is loaded and shown; with no gift, the icon slot is cleared
            // and hidden.
            ImageLoader.getInstance().load(this, gift.getGift().getIcon(), rewardImageView, 0, null);
            rewardImageView.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.getInstance().clear(this, rewardImageView);
            rewardImageView.setVisibility(View.INVISIBLE);
        }
    }

    public final void showEggResult(EggSmashResult.GiftItem.GiftSelection gift) {
        // Stops any earlier reveal and hides the icon first. The icon is loaded here but stays
        // hidden until the animation reaches frame 20.
        resetEggView();

        SVGAImageView eggView = getEggView();
        ImageView rewardImageView = getRewardIcon();
        if (gift != null) {
            ImageLoader.getInstance().load(this, gift.getGift().getIcon(), rewardImageView, 0, null);
        } else {
            ImageLoader.getInstance().clear(this, rewardImageView);
        }

        // A one-element array serves as a mutable flag the anonymous callback can change, so the
        // reveal runs only once even though onStep fires on every frame.
        boolean[] rewardStarted = new boolean[]{false};
        eggView.setCallback(new SVGACallback() {
            @Override
            public void onStep(int frameIndex, double percentage) {
                if (frameIndex >= 20 && !rewardStarted[0]) {
                    rewardStarted[0] = true;
                    if (gift != null) {
                        rewardImageView.setVisibility(View.VISIBLE);
                        startScaleAnimation(rewardImageView);
                    }
                }
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onFinished() {
                // Continues to the next smash only if neither a reset nor showEggReward has set
                // busy since this animation started.
                boolean restart = !busy;
                if (restart) {
                    getViewModel().continueSmash();
                }
            }
        });
        // Cleared after resetEggView set it, so only this run's finish can lead to continueSmash.
        busy = false;
        eggView.startAnimation();
    }

    public final void cancelScaleAnimation() {
        if (animatorSet != null) {
            animatorSet.end();
            animatorSet = null;
        }
    }

    public final void resetEggView() {
        // Setting busy blocks any running animation's onFinished from continuing, and the egg
        // returns to its whole first frame with the reward hidden.
        busy = true;
        getEggView().stepToFrame(0, false);
        cancelScaleAnimation();
        getRewardIcon().setVisibility(View.INVISIBLE);
    }

    public final void setHammerType(int type) {
        // Marks the matching tab as selected and swaps the header hammer icon; a type outside 0 to
        // 2 changes nothing.
        switch (type) {
            case 0:
                goldenHammerButton.setSelected(true);
                silverHammerButton.setSelected(false);
                copperHammerButton.setSelected(false);
                ImageLoader.getInstance().loadResource(this, R.mipmap.app_room_games_egg_golden_buy_hammer, hammerIcon, null);
                break;
            case 1:
                goldenHammerButton.setSelected(false);
                silverHammerButton.setSelected(true);
                copperHammerButton.setSelected(false);
                ImageLoader.getInstance().loadResource(this, R.mipmap.app_room_games_egg_silver_buy_hammer, hammerIcon, null);
                break;
            case 2:
                goldenHammerButton.setSelected(false);
                silverHammerButton.setSelected(false);
                copperHammerButton.setSelected(true);
                ImageLoader.getInstance().loadResource(this, R.mipmap.app_room_games_egg_copper_buy_hammer, hammerIcon, null);
                break;
        }
    }

    public final SVGAImageView getEggView() {
        // Looks the view up in the holder of the current page, so it depends on that page having
        // been bound; the offscreen limit and the delayed state observer are there for that.
        return (SVGAImageView) eggAdapter.getViewByPosition(eggPager.getCurrentItem(), R.id.svga_iv_egg);
    }

    public final ImageView getRewardIcon() {
        return (ImageView) eggAdapter.getViewByPosition(eggPager.getCurrentItem(), R.id.iv_get_reward);
    }
}
