/*
 * Runs a full-screen voice call screen. It reads the called user, entry type, user type and call
 * direction from the start extras or saved state, picks one of three call view models from the
 * user type and entry type, and binds that model's live data to the avatars, status text, timer
 * and the mute, hang-up and speaker controls. Mute and speaker clicks go back to the view model,
 * while hang-up, recharge, gift and box flows go through tagged dialog fragments that call back
 * through the listener interfaces the activity implements. When the user leaves the screen during
 * a call and overlays are allowed, it shows a draggable floating window and moves the task to the
 * background; a tap on that window reopens the call screen. The static matchTime counter carries
 * the latest call duration to the floating timer, and the hangupFlag and shouldFloat fields decide
 * whether onStop should float the call.
 */
package com.evdarex.sliao.ui.call.view;

import com.blankj.utilcode.util.ActivityUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.api.Logger;
import app.api.StartStopCallback;

import app.ui.listener.SingletonLists;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.IsFocusBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.sliao.ui.call.model.CallDirectLantaRenViewModel;
import com.evdarex.sliao.ui.call.model.CallMatchLantaRenViewModel;
import com.evdarex.sliao.ui.call.model.CallRobotDirectLantaRenViewModel;
import com.evdarex.sliao.ui.call.model.CallLantaRenViewModel;
import com.evdarex.sliao.ui.message.widget.DiscountView;
import com.evdarex.sliao.ui.room.games.box.RoomBoxDialog;
import com.evdarex.sliao.ui.room.widget.RoomGiftShow;
import com.evdarex.sliao.ui.widget.SendGiftDialog;
import com.evdarex.sliao.ui.widget.announcement.ChatAnnouncementView;
import com.evdarex.uikit.activity.LifecycleToastViewModelActivity;
import com.xiayueapp.love.R;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import app.dialog.ConfirmDialog;

import floatanim.DefaultAnimator;

import app.call2.FloatingCallTimer;

import floatcallback.FloatCallbacks;

import floatenum.ShowPattern;
import floatenum.SidePattern;

import floatwindow.CallSessionHelper;

import functions.Consumers;

import app.rank.data.RankUserInfo;
import app.rank.data.RankTip;
import app.rank.data.RoomGameBanner;

import app.gamebox.BoxNoticeDialog;
import app.gamebox.GiftBoxDialog;
import app.gamebox.TreasureBoxRecordDialog;

import app.chat.input.GiftDiscountController;
import app.chat.input.GiftNumInputDialog;

import app.gift.effect.GiftEffectPlayer;

import app.inject.ServiceLocator;

import java.util.concurrent.atomic.AtomicLong;

import app.navigation.AppNavigator;

import app.notify.RechargeManager;

import app.user2.SelfRepository;
import app.user2.MainRepository;

import dispose.AutoDisposeHelper;

import schedulers.SchedulerProvider;

import text.StringFormatter;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ThrottleClickListener;

/**
 * The type parameter is the call view model; the concrete class is chosen by getViewModelClass and
 * built by ViewModelFactory, and both must agree on the same userType and fromType branches.
 */
public final class CallLantaRenActivity<T extends CallLantaRenViewModel> extends LifecycleToastViewModelActivity<T> implements
        RoomBoxDialog.RoomBoxDialogListener, GiftBoxDialog.Listener, ConfirmDialog.ConfirmDialogListener, SendGiftDialog.SendGiftListener, GiftNumInputDialog.GiftNumInputListener, GiftEffectPlayer.PositionProvider {
    /**
     * Extra keys are prefixed with the class name. newArguments writes these four keys,
     * onSaveInstanceState writes the same keys again, and initBeforeView reads them back from
     * either source.
     */
    public static final String ARG_USER = CallLantaRenActivity.class.getName() + ".arg_user";
    public static final String ARG_FROM_TYPE = CallLantaRenActivity.class.getName() + ".arg_from_type";
    public static final String ARG_USER_TYPE = CallLantaRenActivity.class.getName() + ".arg_user_type";
    public static final String ARG_IS_CALL_OTHER = CallLantaRenActivity.class.getName() + ".arg_is_call_other";
    /**
     * Static and shared by every instance and by the FloatingCallTimer built in showFloatWindow.
     * updateMatchTime stores the raw duration in milliseconds here and resets it to 0 when the
     * duration is null, so the floating window can keep counting after the activity goes to the
     * background.
     */
    public static final AtomicLong matchTime = new AtomicLong();

    /**
     * Each show method below creates its dialog only when no fragment with its tag exists, so
     * repeated clicks never stack copies. onConfirm and onRechargeConfirm also use these tags to
     * tell the two ConfirmDialogs apart.
     */
    public static final String TAG_PREFIX = CallLantaRenActivity.class.getName() + "_";
    public static final String boxTag = TAG_PREFIX + "box";
    public static final String boxCreateTag = TAG_PREFIX + "box_create";
    public static final String boxRecordTag = TAG_PREFIX + "box_record";
    public static final String boxNoticeTag = TAG_PREFIX + "box_notice";
    public static final String roomGiftTag = TAG_PREFIX + "room_gift";
    public static final String sendGiftNumTag = TAG_PREFIX + "send_gift_num_input";
    public static final String notEnoughMoneyTag = TAG_PREFIX + "not_enough_money";
    public static final String confirmHangupTag = TAG_PREFIX + "confirm_hangup";
    public ImageView backgroundImage;
    public ImageView otherAvatarImage;
    public ImageView muteImage;
    public ImageView hangupImage;
    public ImageView speakerImage;
    public ImageView giftNewImage;
    public ImageView leftAvatarImage;
    public ImageView rightAvatarImage;
    public TextView otherIdText;
    public TextView linkStateText;
    public TextView linkTimeText;
    public TextView muteText;
    public TextView hangupText;
    public TextView speakerText;
    public TextView userNameText;
    public ImageButton backButton;
    public TextView focusInfoText;
    public LinearLayout gamesLayout;
    public LinearLayout rechargeLayout;
    public ConstraintLayout giftLayout;
    public ImageButton sendGiftButton;
    public RoomGiftShow giftShowView;
    public DiscountView discountView;
    public CircleIndicator bannerIndicator;
    public Banner<RoomGameBanner, BannerImageAdapter<RoomGameBanner>> gamesBanner;
    public TUser user;
    public int fromType;
    public int userType;
    public boolean isCallOther;
    /**
     * Created in createdResult once the floating view exists, started by the show callback,
     * stopped by hide, and stopped and cleared by dismiss.
     */
    public FloatingCallTimer floatWindow = null;
    /**
     * Per-gesture state for isDragGesture. ACTION_DOWN resets it and ACTION_MOVE accumulates into
     * it.
     */
    public float touchStartX = 0, touchStartY = 0;
    public float totalMoveX = 0, totalMoveY = 0;
    public long touchDownTime = 0;
    /**
     * While null, onStop may float the call. enterFloatWindow sets it to TRUE so the onStop caused
     * by moving the task back does not float a second time. onResume and the Home key reset it to
     * null.
     */
    public Boolean hangupFlag = null;
    /**
     * Stays false until initViewModel runs, and onCloseRequested sets it back to false before
     * finish, so a call that is ending is never floated from onStop.
     */
    public boolean shouldFloat = false;
    /**
     * Set by updateFocusState and onFollowSucceeded. followUser reads it to skip the network
     * request when the user is already followed.
     */
    public boolean isFocused = false;

    /**
     * Builds the start extras. The keys must match what initBeforeView reads, because a fresh
     * start has no saved state and relies on these extras alone.
     */
    public static Bundle newArguments(TUser user, int fromType, int userType, boolean isCallOther) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_USER, user);
        arguments.putInt(ARG_FROM_TYPE, fromType);
        arguments.putInt(ARG_USER_TYPE, userType);
        arguments.putBoolean(ARG_IS_CALL_OTHER, isCallOther);
        return arguments;
    }

    /**
     * Used as the doFinally action of the hang-up stream in onConfirm. It resolves
     * StartStopCallback and calls its onStart, after onConfirm called onStop on the same callback
     * before the stream began.
     */
    public static void stopCallService() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * The emitted value is ignored. Any success shows the followed text and hides the follow
     * avatar, the same UI that followUser shows when the user is already followed.
     */
    private void onFollowSucceeded(Boolean follower) throws Exception {
        isFocused = true;
        focusInfoText.setText(R.string.app_mine_focus_successful);
        rightAvatarImage.setVisibility(View.GONE);
        focusInfoText.setVisibility(View.VISIBLE);
    }

    /**
     * Static forwarders that take the activity explicitly. The handleMuteClick, handleHangupClick
     * and handleSpeakerClick helpers below follow the same pattern for their click handlers.
     */
    public static void handleFloatClick(CallLantaRenActivity callLantaRenActivity, View view) {
        callLantaRenActivity.onFloatClick(view);
    }

    private void onFloatClick(View view) {
        enterFloatWindow();
    }

    /**
     * Does not call super, so the system back action never finishes the activity. The back key is
     * handled in onKeyDown instead.
     */
    @Override
    public void onBackPressed() {
        Log.d("onKeyDown", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings and blanks its
        // recent-apps thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Returns false for every key, so events still reach default handling. A first back press, one
     * with a repeat count of 0, floats the call only when overlay permission is granted; without
     * permission it only logs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            // 有无悬浮窗权限
            if (canDrawOverlays()) {
                enterFloatWindow();
            } else {
                Log.d("", "onKeyDown: 没权限 集成父类");
            }
        }
        // 按home键
        if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0 ) {
            hangupFlag = null;
        }
        return false;
    }
    /**
     * Coming back to the call screen means the floating copy is not needed, so the window tagged
     * with the empty-string key is hidden if it is showing.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (CallSessionHelper.isShowing("")) {
            CallSessionHelper.hide("");
        }
        if (CallSessionHelper.isShowing("")) {
            CallSessionHelper.hide("");
        }
    }
    /**
     * Resets hangupFlag so the next onStop can float the call again, and hides any floating window
     * before the base class resumes.
     */
    @Override
    public void onResume() {
        hangupFlag = null;
        if (CallSessionHelper.isShowing("")) {
            CallSessionHelper.hide("");
        }
        if (CallSessionHelper.isShowing("")) {
            CallSessionHelper.hide("");
        }
        super.onResume();
    }

    /**
     * Saves the same four values under the start-extra keys, so initBeforeView restores them after
     * recreation exactly as it would from the extras.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARG_USER, user);
        outState.putInt(ARG_FROM_TYPE, fromType);
        outState.putInt(ARG_USER_TYPE, userType);
        outState.putBoolean(ARG_IS_CALL_OTHER, isCallOther);
    }

    /**
     * All three conditions must hold. For example, pressing Home during an active call with
     * overlay permission gives shouldFloat true and hangupFlag null, so the call floats. After
     * enterFloatWindow, hangupFlag is TRUE and nothing happens. After a close request, shouldFloat
     * is false and nothing happens.
     */
    @Override
    public void onStop() {
        if (shouldFloat && hangupFlag == null && canDrawOverlays()) {
            tryEnterFloatWindow();
        }
        super.onStop();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_voice_chat;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    /**
     * Uses saved state when there is any and falls back to the intent extras otherwise, so a fresh
     * start must carry extras or the reads below fail. The four fields feed getViewModelClass and
     * the view model factory.
     */
    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        user = savedInstanceState.getParcelable(ARG_USER);
        fromType = savedInstanceState.getInt(ARG_FROM_TYPE);
        userType = savedInstanceState.getInt(ARG_USER_TYPE);
        isCallOther = savedInstanceState.getBoolean(ARG_IS_CALL_OTHER);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        backgroundImage = findViewById(R.id.iv_bg);
        otherAvatarImage = findViewById(R.id.iv_other_avatar);
        leftAvatarImage = findViewById(R.id.iv_avatar_left);
        rightAvatarImage = findViewById(R.id.iv_avatar_right);
        muteImage = findViewById(R.id.iv_mute);
        hangupImage = findViewById(R.id.iv_hangup);
        speakerImage = findViewById(R.id.iv_speaker);
        backButton = findViewById(R.id.iv_back);
        // The back button floats the call directly; unlike the back key in onKeyDown, it does not
        // check canDrawOverlays first.
        backButton.setOnClickListener(this::onFloatClick);
        otherIdText = findViewById(R.id.tv_other_id);
        linkStateText = findViewById(R.id.tv_link_state);
        linkTimeText = findViewById(R.id.tv_link_time);
        userNameText = findViewById(R.id.tv_u_name);
        focusInfoText = findViewById(R.id.tv_focus_info);
        muteText = findViewById(R.id.tv_mute);
        hangupText = findViewById(R.id.tv_hangup);
        speakerText = findViewById(R.id.tv_speaker);
        gamesLayout = findViewById(R.id.ll_games);
        rechargeLayout = findViewById(R.id.to_cz_ll);
        // A throttled listener opens recharge for the called user's id and does nothing when no
        // user was passed.
        rechargeLayout.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                if (user != null) {
                    AppNavigator.getInstance().toRecharge(CallLantaRenActivity.this, user.getUserId());
                }
            }
        });
        giftLayout = findViewById(R.id.cl_gift);
        sendGiftButton = findViewById(R.id.ibtn_send_gift);
        discountView = findViewById(R.id.dv_gift_discount);
        giftNewImage = findViewById(R.id.iv_gift_new);
        giftShowView = findViewById(R.id.rgs_gift);
        gamesBanner = findViewById(R.id.bn_games);
        bannerIndicator = findViewById(R.id.circle_indicator);
        muteImage.setOnClickListener(this::onMuteClick);
        hangupImage.setOnClickListener(this::onHangupClick);
        speakerImage.setOnClickListener(this::onSpeakerClick);
        // Observes the hall config on the main thread until ON_DESTROY. setupBanner decides from
        // it whether the games banner appears, and errors only reach the logger.
        MainRepository.getInstance().getHallConfigOrLoad()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::setupBanner, ServiceLocator.get(Logger.class)::error);
        // Wires the send-gift button, discount badge and new-gift image together; a click on the
        // send button reaches onSendGiftClick.
        new GiftDiscountController(this, sendGiftButton, discountView, giftNewImage, this::onSendGiftClick);
        // The right avatar acts as the follow button. It is hidden once the user is followed, as
        // updateFocusState and onFollowSucceeded show.
        rightAvatarImage.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                if (user != null) {
                    followUser(user.getUserId());
                }
            }
        });
        // Asks for the follow state of the single called user. updateFocusState then chooses
        // between the followed text and the follow button.
        if (user != null) {
            SelfRepository.getInstance().fetchFocusStatus(SingletonLists.singletonList(user.getUserId()))
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(this::updateFocusState, ServiceLocator.get(Logger.class)::error);
        }
        // Reads the cached hall config synchronously, so the announcement view gets its chat tips
        // here without waiting for the async load above.
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        ((ChatAnnouncementView) findViewById(R.id.cav_announcement)).setContent(config.getChatTips());
    }

    /**
     * Only three combinations are valid. userType 0 with fromType 0 gives the match model,
     * userType 0 with fromType 1 gives the direct model, and userType 1 gives the robot model
     * whatever fromType is; for example, userType 1 with fromType 0 still gives the robot model.
     * Any other value throws an Error.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<T> getViewModelClass() {
        switch (userType) {
            case 0:
                switch (fromType) {
                    case 0:
                        return (Class<T>) (Class) CallMatchLantaRenViewModel.class;
                    case 1:
                        return (Class<T>) (Class) CallDirectLantaRenViewModel.class;
                    default:
                        throw new Error("Wrong from type: " + fromType);
                }
            case 1:
                return (Class<T>) (Class) CallRobotDirectLantaRenViewModel.class;
            default:
                throw new Error("Wrong user type: " + userType);
        }
    }

    /**
     * Every observer is bound to this activity's lifecycle, and each live data value drives
     * exactly one view setter below.
     */
    @Override
    public void initViewModel() {
        super.initViewModel();
        CallLantaRenViewModel viewModel = getViewModel();
        // A close request switches floating off and finishes. shouldFloat becomes true only after
        // this observer is registered.
        viewModel.getBooleanLiveData().observe(this, this::onCloseRequested);
        shouldFloat = true;
        viewModel.getPortraitData().observe(this, this::loadBackground);
        viewModel.getThumbnailData().observe(this, this::loadAvatars);
        viewModel.getShowNameData().observe(this, this::setOtherId);
        viewModel.getSpeakingData().observe(this, this::setLinkStateVisible);
        viewModel.getStatusTextData().observe(this, this::setLinkState);
        viewModel.getMicEnabledData().observe(this, this::setLinkTimeVisible);
        viewModel.getDurationData().observe(this, this::updateMatchTime);
        viewModel.getJoinedData().observe(this, this::setMuteVisible);
        viewModel.getConnectedData().observe(this, this::updateMuteIcon);
        viewModel.getHandsFreeData().observe(this, this::setHangupVisible);
        viewModel.getRecordingData().observe(this, this::setSpeakerVisible);
        viewModel.getLockedData().observe(this, this::updateSpeakerIcon);
        viewModel.getNotEnoughMoneyEvent().observe(this, this::onInsufficientBalance);
        viewModel.getPrimaryFlag().observe(this, this::setGamesVisible);
        viewModel.getSecondaryFlag().observe(this, this::setGiftVisible);
        // Passes this activity as both host and PositionProvider, together with the view model's
        // room event handler, to the gift display.
        giftShowView.setupGiftShow(this, this, viewModel.getRoomEventHandler());
    }

    /**
     * Hands the fields read in initBeforeView to the factory, which must branch exactly as
     * getViewModelClass does.
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return new ViewModelFactory(user, fromType, userType, isCallOther);
    }

    /**
     * The emitted value is ignored. Clearing shouldFloat first keeps the onStop that follows
     * finish from floating the call.
     */
    private void onCloseRequested(Boolean all) {
        shouldFloat = false;
        finish();
    }

    /**
     * Dispatches by position only and ignores the banner data. Position 0 opens the golden egg
     * page, position 1 opens the box dialog, and any other position does nothing.
     */
    private void onBannerClick(RoomGameBanner banner, int position) {
        if (position == 0) {
            AppNavigator.getInstance().toRoomGoldenEggDefault(CallLantaRenActivity.this, false);
        } else if (position == 1) {
            showBoxDialog();
        }
    }

    /**
     * showNow commits the fragment transaction immediately, so a second call straight after the
     * first already finds the tag and creates nothing.
     */
    public final void showGiftDialog() {
        if (getSupportFragmentManager().findFragmentByTag(boxCreateTag) == null) {
            GiftBoxDialog.newInstance(true).showNow(getSupportFragmentManager(), boxCreateTag);
        }
    }

    private void onSendGiftClick(View view) {
        showRoomGiftDialog();
    }

    /**
     * Opened from the send-gift button. Its number popup leads to onPopupDismissed, and the number
     * entered there comes back through onGiftNumSubmitted.
     */
    public final void showRoomGiftDialog() {
        if (getSupportFragmentManager().findFragmentByTag(roomGiftTag) == null) {
            SendGiftDialog.newInstance(4, null, null).showNow(getSupportFragmentManager(), roomGiftTag);
        }
    }

    public final void showBoxDialog() {
        if (getSupportFragmentManager().findFragmentByTag(boxTag) == null) {
            RoomBoxDialog.newInstance(true).showNow(getSupportFragmentManager(), boxTag);
        }
    }

    public final void showBoxNoticeDialog() {
        if (getSupportFragmentManager().findFragmentByTag(boxNoticeTag) == null) {
            BoxNoticeDialog.newInstance().showNow(getSupportFragmentManager(), boxNoticeTag);
        }
    }

    public final void showRecordDialog(RankTip userRank) {
        if (getSupportFragmentManager().findFragmentByTag(boxRecordTag) == null) {
            TreasureBoxRecordDialog.newInstance(userRank).showNow(getSupportFragmentManager(), boxRecordTag);
        }
    }

    /**
     * Has both a confirm and a cancel button. Confirm reaches onConfirm, which ends the call, and
     * cancel reaches onCancel, which does nothing.
     */
    public final void showHangupDialog() {
        if (getSupportFragmentManager().findFragmentByTag(confirmHangupTag) == null) {
            ConfirmDialog.newInstance(
                    true,
                    getString(R.string.app_room_please_recharge),
                    getString(R.string.app_call_room_dialog_hangup_content),
                    getString(R.string.app_call_room_dialog_hangup_confirm),
                    getString(R.string.app_call_room_dialog_hangup_cancel),
                    null
            ).showNow(getSupportFragmentManager(), confirmHangupTag);
        }
    }

    /**
     * The cancel text is null, so only the confirm button carries a label. Confirm reaches
     * onRechargeConfirm through onConfirm and opens recharge.
     */
    public final void showNotEnoughMoneyDialog() {
        if (getSupportFragmentManager().findFragmentByTag(notEnoughMoneyTag) == null) {
            ConfirmDialog.newInstance(
                    true,
                    getString(R.string.app_room_please_recharge),
                    getString(R.string.app_call_room_dialog_not_enough_money),
                    getString(R.string.app_call_room_dialog_not_enough_money_confirm),
                    null,
                    null
            ).showNow(getSupportFragmentManager(), notEnoughMoneyTag);
        }
    }

    public final void showSendGiftNumDialog() {
        if (getSupportFragmentManager().findFragmentByTag(sendGiftNumTag) == null) {
            GiftNumInputDialog.newInstance().showNow(getSupportFragmentManager(), sendGiftNumTag);
        }
    }

    private void loadBackground(String url) {
        ImageLoader.getInstance().loadBlurImage(this, url, backgroundImage, 4, 8, null);
    }

    /**
     * The same thumbnail URL fills both the large avatar and the left avatar. The large avatar's
     * drawable later becomes the floating window's bitmap.
     */
    private void loadAvatars(String url) {
        ImageLoader.getInstance().loadAvatar(this, url, otherAvatarImage, null);
        ImageLoader.getInstance().loadAvatar(this, url, leftAvatarImage, null);
    }

    /**
     * Writes the same text into both the id label and the name label.
     */
    private void setOtherId(String id) {
        otherIdText.setText(id);
        userNameText.setText(id);
    }

    private void setLinkStateVisible(Boolean visible) {
        linkStateText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setLinkState(String state) {
        linkStateText.setText(state);
    }

    private void setLinkTimeVisible(Boolean visible) {
        linkTimeText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Converts milliseconds to minutes and seconds. For example, 125000 ms gives secTime 125, min
     * 2 and sec 5, formatted through app_match_time. A null duration shows 0 and 0 and resets
     * matchTime to 0.
     */
    private void updateMatchTime(Long time) {
        int min = 0;
        int sec = 0;
        if (time != null) {
            matchTime.set(time);
            int secTime = (int) (time / 1000);
            min = secTime / 60;
            sec = secTime - min * 60;
        } else {
            matchTime.set(0L);
        }
        linkTimeText.setText(StringFormatter.format(getString(R.string.app_match_time), min, sec));
    }

    public static void handleMuteClick(CallLantaRenActivity callLantaRenActivity, View view) {
        callLantaRenActivity.onMuteClick(view);
    }

    /**
     * Only asks the view model to toggle. The icon changes later through the observed data and
     * updateMuteIcon.
     */
    private void onMuteClick(View view) {
        getViewModel().observeMicToggle();
    }

    private void setMuteVisible(Boolean visible) {
        if (visible) {
            muteImage.setVisibility(View.VISIBLE);
            muteText.setVisibility(View.VISIBLE);
        }else{
            muteImage.setVisibility(View.GONE);
            muteText.setVisibility(View.GONE);
        }
    }

    /**
     * A true value shows the mute2 icon and false shows the plain mute icon.
     */
    private void updateMuteIcon(Boolean mute) {
        ImageLoader.getInstance().loadImage(this, mute ? R.mipmap.app_voice_chat_mute2 : R.mipmap.app_voice_chat_mute, muteImage, null);
    }

    public static void handleHangupClick(CallLantaRenActivity callLantaRenActivity, View view) {
        callLantaRenActivity.onHangupClick(view);
    }

    private void onHangupClick(View view) {
        showHangupDialog();
    }

    private void setHangupVisible(Boolean visible) {
        if (visible) {
            hangupImage.setVisibility(View.VISIBLE);
            hangupText.setVisibility(View.VISIBLE);
        }else{
            hangupImage.setVisibility(View.GONE);
            hangupText.setVisibility(View.GONE);
        }
    }

    public static void handleSpeakerClick(CallLantaRenActivity callLantaRenActivity, View view) {
        callLantaRenActivity.onSpeakerClick(view);
    }

    /**
     * Only asks the view model to toggle. The icon follows through the observed data and
     * updateSpeakerIcon.
     */
    private void onSpeakerClick(View view) {
        getViewModel().observeSeatToggle();
    }

    private void setSpeakerVisible(Boolean visible) {
        if (visible) {
            speakerImage.setVisibility(View.VISIBLE);
            speakerText.setVisibility(View.VISIBLE);
        }else{
            speakerImage.setVisibility(View.GONE);
            speakerText.setVisibility(View.GONE);
        }
    }

    /**
     * A true value shows the speakerphone2 icon and false shows the plain speakerphone icon.
     */
    private void updateSpeakerIcon(Boolean on) {
        ImageLoader.getInstance().loadImage(this, on ? R.mipmap.app_voice_chat_on_speakerphone2 : R.mipmap.app_voice_chat_on_speakerphone, speakerImage, null);
    }

    /**
     * The event carries no value; each emission opens the not-enough-money dialog, which is
     * created only once while it is open.
     */
    private void onInsufficientBalance(Void v) {
        showNotEnoughMoneyDialog();
    }

    /**
     * Boolean.TRUE.equals treats a null config and a null or false smash value alike, hiding the
     * banner and leaving it without an adapter or click listener.
     */
    private void setupBanner(ConfigBean config) throws Exception {
        boolean showBox = config != null && Boolean.TRUE.equals(config.getSmash());//是否有砸蛋
        if (!showBox) {
            gamesBanner.setVisibility(View.GONE);
            return;
        }
        gamesBanner.setVisibility(View.VISIBLE);
        // Each item from RoomGameBanner.buildBanners has its image resource loaded with fit-center
        // scaling.
        gamesBanner.setAdapter(new BannerImageAdapter<RoomGameBanner>(RoomGameBanner.buildBanners()) {
            @Override
            public void onBindView(BannerImageHolder holder, RoomGameBanner data, int position, int size) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().loadImage(CallLantaRenActivity.this, data.getImageRes(), holder.imageView, null);
            }
        }, true)
                .addBannerLifecycleObserver(this)
                .setOrientation(Banner.HORIZONTAL)
                .setIndicator(bannerIndicator, false)
                .setIndicatorNormalColor(Color.parseColor("#80FFFFFF"))
                .setIndicatorSelectedColor(Color.parseColor("#FFFFFFFF"))
                .setIndicatorWidth(DensityUtils.dpToPx(4.0F), DensityUtils.dpToPx(4.0F));
        // Clicks go to onBannerClick, which dispatches by position.
        gamesBanner.setOnBannerListener(this::onBannerClick);
    }

    /**
     * A locked box, insufficient coins and insufficient balance all start the same recharge flow
     * with a null argument.
     */
    @Override
    public void onBoxLocked() {
        RechargeManager.getInstance().showRechargeFlow(null);
    }

    @Override
    public void onGiftSent(RankUserInfo info) {
    }

    @Override
    public void onInsufficientCoins() {
        RechargeManager.getInstance().showRechargeFlow(null);
    }

    /**
     * Reloads the open box dialog so a newly created box appears in it. If the box dialog is
     * closed, nothing happens.
     */
    @Override
    public void onBoxCreated() {
        RoomBoxDialog dialog = (RoomBoxDialog) getSupportFragmentManager().findFragmentByTag(boxTag);
        if (dialog != null) {
            dialog.reload();
        }
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        // One listener serves both dialogs; the not-enough-money one leads to recharge.
        onRechargeConfirm(dialog);
        // Hang-up branch. StartStopCallback.onStop is called first, then the call state stream is
        // subscribed until ON_DESTROY. Its values are ignored, and whether the stream completes,
        // fails or is disposed, doFinally runs stopCallService.
        if (dialog.getTag().equals(confirmHangupTag)) {
            ServiceLocator.get(StartStopCallback.class).onStop();
            getViewModel().getCallStateData()
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(CallLantaRenActivity::stopCallService)
                    .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(Consumers.noOp(), ServiceLocator.get(Logger.class)::error);
        }
    }

    @Override
    public void onInsufficientBalance() {
        RechargeManager.getInstance().showRechargeFlow(null);
    }

    /**
     * Opens the box creation dialog under boxCreateTag. Its creation result comes back through
     * onBoxCreated.
     */
    @Override
    public void onEncapsulate() {
        showGiftDialog();
    }

    /**
     * Opens the treasure box record dialog for the picked user.
     */
    @Override
    public void onUserPicked(RankTip userRank) {
        showRecordDialog(userRank);
    }

    /**
     * The room box dialog's explain request opens the same notice dialog that onExplainClicked
     * opens.
     */
    @Override
    public void onExplainRequested() {
        showBoxNoticeDialog();
    }

    /**
     * Forwards the entered number to the open send-gift dialog. If that dialog has already closed,
     * the number is dropped.
     */
    @Override
    public void onGiftNumSubmitted(GiftNumInputDialog dialog, int num) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(roomGiftTag);
        if (fragment != null) {
            ((SendGiftDialog) fragment).updateGiftNum(num);
        }
    }

    @Override
    public int[] getUserPosition(long userId) {
        return null;
    }

    /**
     * Dismissing the gift popup opens the number input dialog, whose result reaches
     * onGiftNumSubmitted.
     */
    @Override
    public void onPopupDismissed() {
        showSendGiftNumDialog();
    }

    @Override
    public void onExplainClicked() {
        showBoxNoticeDialog();
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
    }

    /**
     * Acts only for the not-enough-money dialog and needs a non-null user to build the recharge
     * route.
     */
    public void onRechargeConfirm(ConfirmDialog dialog) {
        if (dialog.getTag().equals(notEnoughMoneyTag)) {
            AppNavigator.getInstance().toRecharge(this, user.getUserId());
        }
    }

    /**
     * Static, and used as the onEnter action of tryEnterFloatWindow. It shows the window under the
     * empty-string key when that window is not showing.
     */
    public static void resetFloatFlag() {
        if (!CallSessionHelper.isShowing("")) {
            CallSessionHelper.show("");
        }
    }

    private void setGamesVisible(Boolean visible) {
        if (visible) {
            gamesLayout.setVisibility(View.VISIBLE);
        }else{
            gamesLayout.setVisibility(View.GONE);
        }
    }

    private void setGiftVisible(Boolean visible) {
        if (visible) {
            giftLayout.setVisibility(View.VISIBLE);
        }else{
            giftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The onEnter action of enterFloatWindow. After the floating window is created, the main
     * screen is opened while the call keeps running in the background.
     */
    private void openFloatWindow() {
        AppNavigator.getInstance().toMain(CallLantaRenActivity.this);
    }

    /**
     * Sets hangupFlag before floating, so the onStop caused by moving the task back skips
     * tryEnterFloatWindow.
     */
    public final void enterFloatWindow() {
        hangupFlag = Boolean.TRUE;
        runIfFloatAllowed("", this::openFloatWindow);
    }

    /**
     * The onStop path. It leaves hangupFlag untouched and re-shows the window through
     * resetFloatFlag once the window is created.
     */
    public final void tryEnterFloatWindow() {
        runIfFloatAllowed("", CallLantaRenActivity::resetFloatFlag);
    }

    // 悬浮窗未显示时才创建，并把当前任务退到后台
    public final void runIfFloatAllowed(String key, Runnable onEnter) {
        // An already showing window with this key stops everything, so no second window is built
        // and the task stays where it is.
        if (CallSessionHelper.isShowing(key)) {
            return;
        }
        showFloatWindow(onEnter, key);
        // Because nonRoot is passed as isTaskRoot(), the task moves to the back only when this
        // activity is the task's root; otherwise the call returns false and nothing moves.
        moveTaskToBack(isTaskRoot());
    }

    /**
     * Before API 23, overlay permission is granted at install, so true is returned without asking
     * the system.
     */
    public final boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(getApplicationContext());
        }
        return true;
    }

    /**
     * When the user is already followed, this only shows the followed state again and sends no
     * request. Otherwise fetchAndUpdateVoice is called for the user id with 0. Success goes to
     * onFollowSucceeded, and errors are only logged, so the follow button stays visible.
     */
    public final void followUser(long userId) {
        if (isFocused) {
            focusInfoText.setText(R.string.app_mine_focus_successful);
            rightAvatarImage.setVisibility(View.GONE);
            focusInfoText.setVisibility(View.VISIBLE);
            return;
        }
        SelfRepository.getInstance().fetchAndUpdateVoice(userId, 0)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onFollowSucceeded, ServiceLocator.get(Logger.class)::error);
    }

    //是否有移动，有移动，就消费事件
    public final boolean isDragGesture(MotionEvent event) {
        // Motion adds up as absolute steps, so back-and-forth movement counts fully. For example,
        // 15 px right then 15 px back gives totalMoveX 30. A 100 ms swipe of 50 px still counts as
        // a tap, because the hold time is too short.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                totalMoveX = 0;
                totalMoveY = 0;
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // 按下超过200ms且累计移动超过20视为拖动
                if (System.currentTimeMillis() - touchDownTime > 200 && (totalMoveX > 20 || totalMoveY > 20)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                totalMoveX += Math.abs(event.getX() - touchStartX);
                totalMoveY += Math.abs(event.getY() - touchStartY);
                touchStartX = event.getX();
                touchStartY = event.getY();
                break;
        }

        return false;
    }

    // 显示通话悬浮窗
    public final void showFloatWindow(Runnable onEnter,String key) {
        // Builds a draggable floating window that sits at the horizontal edge at offset 10, 200
        // with END gravity and is tagged with the given key. The window's callbacks below drive
        // the timer and the tap that reopens the call.
        CallSessionHelper.with(CallLantaRenActivity.this)
                .setLayout(R.layout.app_fragment_float_window)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setTag(key)
                //是否能拖动
                .setDragEnable(true)
                .hasEditText(false)
                .setLocation(10, 200)
                .setGravity(Gravity.END)
                .setMatchParent(false, false)
                .setAnimator(new DefaultAnimator())
                .setFilter(CallLantaRenActivity.class)
                .registerCallbacks(new FloatCallbacks() {
                    @Override
                    public void drag(View v, MotionEvent event) {
                        Log.d("move", "" + event.getAction());
                    }

                    @Override
                    public void touchEvent(View imageView, MotionEvent event) {

                        // Only an ACTION_UP that isDragGesture does not treat as a drag counts as
                        // a tap. The app's launch intent brings its task forward first, then the
                        // call screen reopens for the same user and isCallOther from the current
                        // top activity.
                        if (!isDragGesture(event) && event.getAction() == MotionEvent.ACTION_UP) {

                            Log.i("", "" + event.getAction());
                            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                            if (null != intent) {
                                //把用户原先的task启动起来。
                                startActivity(intent);
                            }
                            //重新打开通话页
                            AppNavigator.getInstance().toCallLantaRen(ActivityUtils.getTopActivity(), user,
                                1, 0, isCallOther);
                        }
                    }

                    @Override
                    public void dragEnd(View imageView) {
                        Log.d("move", "移动窗口结束~");
                    }

                    @Override
                    public void createdResult(boolean w, String k, View clickView) {
                        // Runs only when the first argument is true. The large avatar's current
                        // bitmap, or null when it has no drawable yet, and the shared matchTime go
                        // to the floating timer. onEnter runs only after this, so a window that
                        // fails to be created neither opens the main screen nor re-shows itself.
                        if (w) {
                            Drawable drawable = otherAvatarImage.getDrawable();
                            Bitmap bitmap = null;
                            if (drawable != null) {
                                bitmap = ((BitmapDrawable)drawable).getBitmap();
                            }
                            floatWindow = new FloatingCallTimer(clickView, bitmap,
                                    matchTime, "");
                            if (onEnter != null) {
                                onEnter.run();
                            }
                        }
                    }

                    @Override
                    public void show(View view) {
                        // Showing starts the floating timer, and hiding stops its timers without
                        // discarding it, so it can be run again on the next show.
                        if (floatWindow != null) {
                            floatWindow.run();//开启悬浮窗定时
                        }
                    }

                    @Override
                    public void hide(View view) {
                        if (floatWindow != null) {
                            floatWindow.cancelTimers();
                        }
                    }

                    @Override
                    public void dismiss() {
                        // Stops and drops the timer, then dismisses the window by key if it is
                        // still showing, so the next showFloatWindow builds a fresh timer.
                        if (floatWindow != null) {
                            floatWindow.cancelTimers();
                            floatWindow = null;
                        }
                        if (CallSessionHelper.isShowing(key)) {
                            CallSessionHelper.dismiss(key, true);
                        }
                    }
                })
                .show();
    }

    /**
     * Any entry whose isFocus is true marks the user as followed. For example, the entries null,
     * false and true give followed. A null or empty array, or one with no true entry, shows the
     * follow button instead.
     */
    private void updateFocusState(IsFocusBean bean) throws Exception {
        isFocused = false;
        if (bean.getFocuses() != null && bean.getFocuses().length > 0) {
            for (IsFocusBean.FocusBean focusBean : bean.getFocuses()) {
                if (focusBean != null && focusBean.getIsFocus() == true) {
                    isFocused = true;
                    break;
                }
            }
        }
        if (isFocused) {
            focusInfoText.setText(R.string.app_mine_focus_successful);
            focusInfoText.setVisibility(View.VISIBLE);
            rightAvatarImage.setVisibility(View.GONE);
        }else{
            focusInfoText.setVisibility(View.GONE);
            rightAvatarImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the same view model that getViewModelClass names, from the same userType and fromType
     * branches. Only the direct model receives isCallOther; the match and robot models get only
     * the user. modelClass.cast throws if the requested class differs from the one built.
     */
    public static class ViewModelFactory implements ViewModelProvider.Factory {
        public final TUser user;
        public final int fromType;
        public final int userType;
        public final boolean isCallOther;

        public ViewModelFactory(TUser user, int fromType, int userType, boolean isCallOther) {
            this.user = user;
            this.fromType = fromType;
            this.userType = userType;
            this.isCallOther = isCallOther;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            switch (userType) {
                case 0:
                    switch (fromType) {
                        case 0:
                            return modelClass.cast(new CallMatchLantaRenViewModel(user));
                        case 1:
                            return modelClass.cast(new CallDirectLantaRenViewModel(user, isCallOther));
                        default:
                            throw new Error("Wrong from type: " + fromType);
                    }
                case 1:
                    return modelClass.cast(new CallRobotDirectLantaRenViewModel(user));
                default:
                    throw new Error("Wrong user type: " + userType);
            }
        }
    }
}
