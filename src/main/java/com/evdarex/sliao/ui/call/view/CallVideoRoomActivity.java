/*
 * Runs the screen for a one-to-one video call and moves the call into a floating window when the
 * user leaves it. The call arguments are read from saved state or from the launch extras. They
 * pick one of three view models, and the model's LiveData streams drive the activity's buttons,
 * labels, avatars and video containers. The back key, the back button or onStop (with overlay
 * permission) call execBack. It marks the screen as minimized, shows a CallSessionHelper window
 * under the "CVIRA-1" or "CVIRAX-2" tag and moves the task back. The window's callbacks then move
 * the video into it, run a CallTimer on the static duration counter, and on dismiss put the video
 * back with echoVideoViews. initView must run before initViewModel, because initViewModel uses the
 * containers, videoFL and giftShowRGS that initView looks up.
 */
package com.evdarex.sliao.ui.call.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.api.Logger;
import app.api.StartStopCallback;
import app.beauty.EffectController;
import facemanager.FaceUnityManager;
import app.gamebox.BoxNoticeDialog;
import app.gamebox.GiftBoxDialog;
import app.gamebox.TreasureBoxRecordDialog;
import chat.ChatTargetManager;
import util.CommonUtil;
import text.StringFormatter;
import com.blankj.utilcode.util.ScreenUtils;
import app.dialog.ConfirmDialog;
import floatanim.DefaultAnimator;
import floatcallback.FloatCallbacks;
import floatenum.ShowPattern;
import floatenum.SidePattern;
import floatwindow.CallSessionHelper;
import app.rank.data.RankTip;
import app.rank.data.RankUserInfo;
import app.rank.data.RoomGameBanner;
import app.gift.effect.GiftEffectPlayer;
import app.chat.input.GiftDiscountController;
import app.chat.input.GiftNumInputDialog;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.notify.RechargeManager;
import app.user2.CallManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import schedulers.SchedulerProvider;
import functions.Consumers;
import dispose.AutoDisposeHelper;
import app.call2.CallTimer;
import app.call2.CloseListener;
import app.util.ActivityStarter;
import app.util.DensityUtils;
import app.util.DragTouchListener;
import app.util.ImageLoader;
import app.util.ThrottleClickListener;
import app.util.ViewUtil;
import app.im.message2.AgoraVoiceEngine;

import com.faceunity.nama.ui.FaceUnityView;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.gyf.immersionbar.ImmersionBar;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.IsFocusBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.sliao.ui.beauty.BeautyRenderer;
import com.evdarex.sliao.ui.call.model.CallDirectVideoRoomViewModel;
import com.evdarex.sliao.ui.call.model.CallMatchVideoRoomViewModel;
import com.evdarex.sliao.ui.call.model.CallRobotDirectVideoRoomViewModel;
import com.evdarex.sliao.ui.call.model.CallVideoRoomViewModel;
import com.evdarex.sliao.ui.main.MainActivity;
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

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Generic over the chosen view model type. It implements the listener interfaces of the dialogs it
 * shows, so those dialogs report back to this activity, and it is the position provider for the
 * gift effect player.
 */
public class CallVideoRoomActivity<T extends CallVideoRoomViewModel> extends LifecycleToastViewModelActivity<T> implements RoomBoxDialog.RoomBoxDialogListener, GiftBoxDialog.Listener, ConfirmDialog.ConfirmDialogListener, SendGiftDialog.SendGiftListener, GiftNumInputDialog.GiftNumInputListener,
        GiftEffectPlayer.PositionProvider {

    /**
     * Each key is prefixed with the class name, so it will not clash with other extras.
     * onSaveInstanceState writes the same keys, so a restored bundle reads exactly like the launch
     * bundle.
     */
    public static final String ARG_USER = CallVideoRoomActivity.class.getName() + ".arg_user";
    public static final String ARG_FROM_TYPE = CallVideoRoomActivity.class.getName() + ".arg_from_type";
    public static final String ARG_USER_TYPE = CallVideoRoomActivity.class.getName() + ".arg_user_type";
    public static final String ARG_IS_CALL_OTHER = CallVideoRoomActivity.class.getName() + ".arg_is_call_other";

    /**
     * Builds the extras that initBeforeView reads. The values must be a pair that
     * getViewModelClass accepts: userType 0 with from 0, 1 or 2, or userType 1. Any other pair
     * throws an Error when the view model is created.
     */
    public static Bundle createArguments(TUser user, int from, int userType, boolean isCallOther) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        args.putInt(ARG_FROM_TYPE, from);
        args.putInt(ARG_USER_TYPE, userType);
        args.putBoolean(ARG_IS_CALL_OTHER, isCallOther);
        return args;
    }

    /**
     * Each dialog is shown under one of these tags, and each show method first looks the tag up so
     * the same dialog is never stacked twice.
     */
    public static final String FRAGMENT_TAG_PREFIX = CallVideoRoomActivity.class.getName() + "_";
    public static final String TAG_BOX = FRAGMENT_TAG_PREFIX + "box";
    public static final String TAG_BOX_CREATE = FRAGMENT_TAG_PREFIX + "box_create";
    public static final String TAG_BOX_RECORD = FRAGMENT_TAG_PREFIX + "box_record";
    public static final String TAG_BOX_NOTICE = FRAGMENT_TAG_PREFIX + "box_notice";
    public static final String TAG_ROOM_GIFT = FRAGMENT_TAG_PREFIX + "room_gift";
    public static final String TAG_SEND_GIFT_NUM_INPUT = FRAGMENT_TAG_PREFIX + "send_gift_num_input";
    public static final String TAG_NOT_ENOUGH_MONEY = FRAGMENT_TAG_PREFIX + "not_enough_money";
    public static final String TAG_CONFIRM_HANGUP = FRAGMENT_TAG_PREFIX + "confirm_hangup";

    /**
     * Filled in initBeforeView. The view model factory reads them, and the floating window uses
     * them to reopen this screen.
     */
    public TUser user;
    public int fromType;
    public int userType;
    public boolean isCallOther;
    public ImageView floatingBgIV; // 浮动 背景
    public RoundRectView avatarRRV; // 头像容器
    public ImageView fullBgIV; // 全屏 背景
    public ImageView otherAvatarIV;
    public ImageView avatarLeftIV;
    public ImageView avatarRightIV; // 右边 头像
    public TextView otherIdTV;
    public TextView userNameTV;
    public TextView focusInfoTV; // 是否关注信息
    public TextView otherStateTV; // 其他人的状态
    public TextView linkTimeTV; // 通话时长
    public ImageView muteIV;
    public TextView muteTV; // 静音文字
    public ImageView switchRemoteVideoIV; // 远程切换按钮
    public ImageView hangupIV; // 挂断
    public TextView hangupTV; // 挂断
    public ImageView cameraIV;
    public TextView cameraTV;
    public FrameLayout videoFL; // 视频背景
    public ViewGroup floatingVG; // 浮动视频
    public ViewGroup fullVG; // 全屏视频
    public LinearLayout gamesLL; // 游戏区域
    public LinearLayout rechargeLL; // 充值区域
    public ConstraintLayout giftCL;
    public ImageButton sendGiftIBtn;
    public DiscountView giftDiscountDV;
    public ImageView giftNewIV;
    public ImageButton backIBtn;
    public RoomGiftShow giftShowRGS;
    public CircleIndicator circleIndicator; // 指示器容器
    /**
     * Makes videoFL draggable. setFullScreenMode attaches it and detaches it as the remote-decoded
     * flag changes.
     */
    public DragTouchListener dragHelper;
    public Banner<RoomGameBanner, BannerImageAdapter<RoomGameBanner>> gamesBN;

    @Override
    public int getWindowBackgroundRes() {
        return android.R.color.black;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_video_chat;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);

        // Prefers the restored bundle over the intent extras. One of the two must be present,
        // because the reads below do not check for null.
        Bundle finalSavedInstance = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        user = finalSavedInstance.getParcelable(ARG_USER);
        fromType = finalSavedInstance.getInt(ARG_FROM_TYPE);
        userType = finalSavedInstance.getInt(ARG_USER_TYPE);
        isCallOther = finalSavedInstance.getBoolean(ARG_IS_CALL_OTHER);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        // Keeps the display awake for the whole call while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 初始化视图
        initView();
    }

    @Override
    public void initViewModel() {
        super.initViewModel();

        //处理关注主播
        if (user != null) {
            // Asks for the follow state of this one user. The answer is handled on the main thread
            // by onFocusStateLoaded, failures are only logged, and the subscription ends with the
            // activity lifecycle.
            SelfRepository.getInstance().fetchFocusStatus(Arrays.asList(user.getUserId())).observeOn(SchedulerProvider.mainThread()).as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(
                    this::onFocusStateLoaded, ServiceLocator.get(Logger.class)::error);
        }

        CallVideoRoomViewModel viewModel = (CallVideoRoomViewModel) getViewModel();
        // The floating window callbacks and echoVideoViews use this cached model, because they may
        // run when this screen is not in the foreground.
        viewModelCache = viewModel;
        // Gives the model both containers and the shared rounded outline, so it can attach the
        // local and remote video views.
        viewModel.setupVideoViews(this, floatingVG, fullVG, getRoundOutline());
        viewModel.getBooleanLiveData().observe(this, this::onRoomClosed);
        // Set only after the model and observers are wired. onStop uses it as the guard for
        // minimizing to home, and onRoomClosed clears it.
        inRoom = true;
        // The setter passed in, not the LiveData's name, decides which view changes. For example,
        // getCameraData drives the mute button through setMuteVisible, and getBeautyData drives
        // the hang-up button.
        viewModel.getPortraitData().observe(this, this::updateAvatars);
        viewModel.getVideoEnabledData().observe(this, this::setOtherIdVisible);
        viewModel.getShowNameData().observe(this, this::setOtherName);
        viewModel.getSpeakerData().observe(this, this::setOtherStateVisible);
        viewModel.getStatusTextData().observe(this, this::setOtherState);
        viewModel.getMicrophoneData().observe(this, this::setLinkTimeVisible);
        viewModel.getDurationData().observe(this, this::updateLinkTime);
        viewModel.getCameraData().observe(this, this::setMuteVisible);
        viewModel.getConnectedData().observe(this, this::updateMuteIcon);
        viewModel.getBeautyData().observe(this, this::setHangupVisible);
        viewModel.getFrontCameraData().observe(this, this::updateCameraVisible);
        viewModel.getNotEnoughMoneyEvent().observe(this, this::onNotEnoughMoney);
        viewModel.getPrimaryFlag().observe(this, this::setGamesVisible);
        viewModel.getSecondaryFlag().observe(this, this::setGiftVisible);
        viewModel.getRemoteDecodedData().observe(this, this::setFullScreenMode);
        viewModel.getNetworkQualityData().observe(this, this::updateFloatingShape);
        viewModel.getVideoOnData().observe(this, this::setBeautySelected);
        viewModel.getLocalPreviewData().observe(this, this::setSwitchVisible);
        viewModel.getRemoteJoinedData().observe(this, this::setFullBgVisible);
        viewModel.getVideoReadyData().observe(this, this::setFloatingBgVisible);

        RoomGiftShow giftShow = giftShowRGS;
        // Connects the gift display to the model's room event handler, so gift events received in
        // the room animate here.
        giftShow.setupGiftShow(this, this, viewModel.getRoomEventHandler());
        // Replaces the click listener set in initView. Both paths end in switchVideoViews.
        if (videoFL != null) {
            videoFL.setOnClickListener(view -> onSwitchVideoViewsClick(viewModel, view));
        } else {
            Log.e("videoFL", "videoFL is null");
        }
    }

    /**
     * Called from the floating window's show callback with the window's root view. It hides the
     * window's small container and then decides whether the video must be moved into the window.
     */
    public final void showVideoInFloatWindow(View view) {
        ViewGroup floatingVG = view.findViewById(R.id.fl_floating1);
        ViewGroup fullVG = view.findViewById(R.id.fl_full1);
        floatingVG.setVisibility(View.GONE);
        CallManager.getInstance().unmuteMic();
        AgoraVoiceEngine.CallViews callViews = AgoraVoiceEngine.getInstance().getCallViews();
        // True only when the engine has call views and its remote group is this window's full
        // container. In that case the video is already there, and the mic is muted instead of
        // rebinding.
        boolean isInMainScreen = callViews != null && callViews.remoteGroup() != null && fullVG.getId() == callViews.remoteGroup().getId();
        if (!isInMainScreen) {
            CallManager.getInstance().unmuteMic();
            // Rebinds the video into the window's two containers through the cached model, because
            // the window is not part of this activity's layout.
            viewModelCache.setupVideoViews(this, floatingVG, fullVG, getRoundOutline());
        } else {
            CallManager.getInstance().muteMic();
        }
    }

    @Override
    public Class<T> getViewModelClass() {
        // Must give the same mapping as ViewModelFactory.create. For example, userType 0 with
        // fromType 2 gives CallDirectVideoRoomViewModel, and userType 1 gives the robot model
        // whatever fromType is.
        switch (userType) {
            case 0: { // 真人
                switch (fromType) {
                    case 0: {
                        // The double cast through the raw Class type is needed to return a
                        // concrete class as Class<T>. It is unchecked.
                        return (Class<T>) (Class) CallMatchVideoRoomViewModel.class;
                    }
                    case 1:
                    case 2: {
                        return (Class<T>) (Class) CallDirectVideoRoomViewModel.class;
                    }
                    default: {
                        throw new Error("Wrong from type: " + fromType);
                    }
                }
            }
            case 1: {
                return (Class<T>) (Class) CallRobotDirectVideoRoomViewModel.class;
            }
            default: {
                throw new Error("Wrong user type: " + userType);
            }
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Reads the fields set in initBeforeView, so it only works after those arguments have been
        // loaded.
        return new ViewModelFactory(user, fromType, userType, isCallOther);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FLAG_SECURE stops the call window from appearing in screenshots, screen recordings and
        // the recent-apps thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a back key counts (repeat count 0). Without overlay permission
        // nothing is minimized, and the event is only logged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (canDrawOverlays()) {
                minimizeToMain();
            } else {
                Log.d("CVIRA-1", "onKeyDown: 没权限 集成父类");
            }
        }
        // Clears any pending minimize-to-main marker, so the onStop that follows a home press
        // minimizes to home.
        if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0) {
            returnToForeground = null;
        }
        // Returns false without calling super, so this override never consumes a key.
        return false;
    }

    /**
     * Flipped by onBeautyToggle. Its value decides whether the FaceUnity panel is visible.
     */
    public Boolean beautyOn = false; // 美颜是否处于开启状态
    public ImageButton beautyIBtn; // 美颜按钮
    public FaceUnityView faceUnityView;
    public BeautyRenderer beautyRenderer;
    public RoundOutlineProvider roundOutlineProvider = null;
    public EffectController effectController;
    public FaceUnityManager faceUnityManager;
    public boolean isFocused = false; //是否关注
    /**
     * Has three states. Null means no minimize was asked for. minimizeToMain sets it to true,
     * which keeps onStop from opening a second floating window. onResume and the home key put it
     * back to null.
     */
    public Boolean returnToForeground = null;
    public boolean inRoom = false; //是否在房间对话中
    public CallTimer callTimer;
    /**
     * execBack clears it when the call moves into a floating window, and the window's dismiss
     * callback sets it again. onViewDestroyed ends the call only while it is true.
     */
    public boolean isRoomScreenShown = true; //是否是打开通话界面状态，默认是true，在小屏时为false
    public String packageNameCache = ""; // package name 缓存
    public CallVideoRoomViewModel viewModelCache = null; //房间内viewModel的缓存
    /**
     * Touch state that isTapGesture keeps across one gesture in the floating window: the last
     * position, the distance moved on each axis and the time of the press.
     */
    public float lastTouchX = 0f, lastTouchY = 0f, movedX = 0f, movedY = 0f;
    public long touchDownTime = 0L;

    @Override
    public void onResume() {
        // Coming back to the full screen hides whichever floating window was opened, main or home.
        returnToForeground = null;
        if (CallSessionHelper.isShowing("CVIRA-1")) {
            CallSessionHelper.hide("CVIRA-1");
        }
        if (CallSessionHelper.isShowing("CVIRAX-2")) {
            CallSessionHelper.hide("CVIRAX-2");
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Minimizes to home only while the call is live, when no back-key minimize is already in
        // progress, and when overlays are allowed. Otherwise the call simply goes to the
        // background.
        if (inRoom && null == returnToForeground && canDrawOverlays()) {
            minimizeToHome();
        }
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Same hiding as onResume, for a restart after onStop.
        if (CallSessionHelper.isShowing("CVIRAX-2")) {
            CallSessionHelper.hide("CVIRAX-2");
        }
        if (CallSessionHelper.isShowing("CVIRA-1")) {
            CallSessionHelper.hide("CVIRA-1");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARG_USER, user);
        outState.putInt(ARG_FROM_TYPE, fromType);
        outState.putInt(ARG_USER_TYPE, userType);
        outState.putBoolean(ARG_IS_CALL_OTHER, isCallOther);
    }

    /**
     * Used by the videoFL listener in initViewModel. It takes the model as a parameter, so the
     * lambda holds that model directly.
     */
    public static void onSwitchVideoViewsClick(CallVideoRoomViewModel viewModel, View view) {
        viewModel.switchVideoViews();
    }

    /**
     * Outline with rounded corners for the video views. Its radius is fixed, and its size is taken
     * from the view's visible area on screen.
     */
    public static class RoundOutlineProvider extends ViewOutlineProvider {
        public final float radius;

        public RoundOutlineProvider(float radius) {
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect contentRect = new Rect();
            view.getGlobalVisibleRect(contentRect);
            // The rectangle starts at 0,0 and has the visible width and height. For example, a
            // 200x300 view that is fully on screen gets a 200x300 rounded outline. If the view is
            // partly off screen, the outline shrinks to the part that is showing.
            outline.setRoundRect(new Rect(0, 0, contentRect.right - contentRect.left - 0, contentRect.bottom - contentRect.top - 0), radius);
        }
    }

    /**
     * Creates the view model from the call arguments instead of with a no-argument constructor.
     * The mapping from userType and fromType must match getViewModelClass.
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

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass.cast throws ClassCastException if the provider asks for a class other
            // than the one built here. That is why getViewModelClass must return the same type.
            switch (userType) {
                case 0: { // 真人
                    switch (fromType) {
                        case 0: {
                            // The match model gets only the user. The direct model also gets
                            // isCallOther and fromType, which tells from value 1 apart from value
                            // 2.
                            return modelClass.cast(new CallMatchVideoRoomViewModel(user));
                        }
                        case 1:
                        case 2: {
                            return modelClass.cast(new CallDirectVideoRoomViewModel(user, isCallOther, fromType));
                        }
                        default: {
                            throw new Error("Wrong from type: " + fromType);
                        }
                    }
                }
                case 1: {
                    return modelClass.cast(new CallRobotDirectVideoRoomViewModel(user));
                }
                default: {
                    throw new Error("Wrong user type: " + userType);
                }
            }
        }
    }

    /**
     * Sets the marker before execBack, because moveTaskToBack leads to onStop. Without the marker,
     * onStop would also open the home floating window.
     */
    public final void minimizeToMain() {

        //返回小窗
        returnToForeground = true;
        // returnToMain runs only once the window reports it was created, so the main screen opens
        // after the floating video is in place.
        execBack("CVIRA-1", this::returnToMain);
    }

    public final void minimizeToHome() {
        // Uses its own tag, so the home window and the main window can be told apart and hidden
        // separately in onResume and onRestart.
        execBack("CVIRAX-2", CallVideoRoomActivity::returnHome);
    }

    public final void showBoxCreateDialog() {
        // showNow commits right away, so a second tap right after the first already finds the tag
        // and shows nothing.
        if (getSupportFragmentManager().findFragmentByTag(TAG_BOX_CREATE) == null) {
            GiftBoxDialog.newInstance(true).showNow(getSupportFragmentManager(), TAG_BOX_CREATE);
        }
    }

    public final void showBoxDialog() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_BOX) == null) {
            RoomBoxDialog.newInstance(true).showNow(getSupportFragmentManager(), TAG_BOX);
        }
    }

    public final void showBoxNoticeDialog() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_BOX_NOTICE) == null) {
            BoxNoticeDialog.newInstance().showNow(getSupportFragmentManager(), TAG_BOX_NOTICE);
        }
    }

    public final void showBoxRecordDialog(RankTip tip) {
        if (getSupportFragmentManager().findFragmentByTag(TAG_BOX_RECORD) == null) {
            TreasureBoxRecordDialog.newInstance(tip).showNow(getSupportFragmentManager(), TAG_BOX_RECORD);
        }
    }

    public final void showHangupConfirmDialog() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_CONFIRM_HANGUP) == null) {
            // onConfirm tells this dialog apart from the recharge dialog by its tag. Only this one
            // ends the call.
            ConfirmDialog.newInstance(true, getString(R.string.app_room_please_recharge), getString(R.string.app_call_room_dialog_hangup_content), getString(R.string.app_call_room_dialog_hangup_confirm), getString(R.string.app_call_room_dialog_hangup_cancel), null).showNow(getSupportFragmentManager(), TAG_CONFIRM_HANGUP);
        }
    }

    public final void showGiftNumInputDialog() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_SEND_GIFT_NUM_INPUT) == null) {
            GiftNumInputDialog.newInstance().showNow(getSupportFragmentManager(), TAG_SEND_GIFT_NUM_INPUT);
        }
    }

    public final void showNotEnoughMoneyDialog() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_NOT_ENOUGH_MONEY) == null) {
            ConfirmDialog.newInstance(true, getString(R.string.app_room_please_recharge), getString(R.string.app_call_room_dialog_not_enough_money), getString(R.string.app_call_room_dialog_not_enough_money_confirm), null, null).showNow(getSupportFragmentManager(), TAG_NOT_ENOUGH_MONEY);
        }
    }

    @Override
    public void onBoxCreated() {
        // Reloads the open box list after a box is created, so the new box shows up. If the list
        // is not open, nothing happens.
        RoomBoxDialog boxDialog = (RoomBoxDialog) getSupportFragmentManager().findFragmentByTag(TAG_BOX);
        if (boxDialog != null) {
            boxDialog.reload();
        }
    }

    @Override
    public void onUserPicked(RankTip tip) {
        showBoxRecordDialog(tip);
    }

    @Override
    public void onEncapsulate() {
        showBoxCreateDialog();
    }

    @Override
    public void onExplainClicked() {
        showBoxNoticeDialog();
    }

    @Override
    public void onExplainRequested() {
        showBoxNoticeDialog();
    }

    public void bindTargetUser() {
        // Needs a non-null user. It points ChatTargetManager at this call's peer, and the two
        // methods below clear that target again.
        ChatTargetManager.getInstance().setTargetUserId(user.getUserId());
    }

    public void unbindTargetUser() {
        ChatTargetManager.getInstance().setTargetUserId(null);
    }

    public void clearTargetUser() {
        ChatTargetManager.getInstance().setTargetUserId(null);
    }

    @Override
    public void onInsufficientBalance() {
        // A short balance and a locked box both start the same recharge flow, with no extra
        // argument.
        RechargeManager.getInstance().showRechargeFlow(null);
    }

    @Override
    public void onBoxLocked() {
        RechargeManager.getInstance().showRechargeFlow(null);
    }

    @Override
    public void onInsufficientCoins() {
        RechargeManager.getInstance().showRechargeFlow(null);
    }

    public void onConfirmRecharge(ConfirmDialog dialog) {
        // Acts only for the not-enough-money dialog, so the shared onConfirm can pass every dialog
        // through here.
        if (dialog.getTag().equals(TAG_NOT_ENOUGH_MONEY)) {
            AppNavigator.getInstance().toRecharge(this, user.getUserId());
        }
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        onConfirmRecharge(dialog);
        // Hang-up confirmed: the StartStopCallback is told to stop and the model's call-state
        // stream is subscribed to. Its items are ignored and errors are logged. When the stream
        // ends or is disposed at ON_DESTROY, doFinally calls clearCallRecord, which calls onStart
        // on the same callback.
        if (dialog.getTag().equals(TAG_CONFIRM_HANGUP)) {
            ServiceLocator.get(StartStopCallback.class).onStop();
            ((CallVideoRoomViewModel) getViewModel()).getCallStateData().observeOn(SchedulerProvider.mainThread()).doFinally(CallVideoRoomActivity::clearCallRecord).as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))).subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
        }
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
    }

    @Override
    public void onGiftSent(RankUserInfo badgeInfo) {
    }

    @Override
    public int[] getUserPosition(long userId) {
        // Offers no screen position for any user id.
        return null;
    }

    @Override
    public void onGiftNumSubmitted(GiftNumInputDialog dialog, int giftNum) {
        // Passes the entered count on to the open send-gift dialog. If that dialog has already
        // closed, the count is dropped.
        SendGiftDialog sendGiftDialog = (SendGiftDialog) getSupportFragmentManager().findFragmentByTag(TAG_ROOM_GIFT);
        if (sendGiftDialog != null) {
            sendGiftDialog.updateGiftNum(giftNum);
        }
    }

    @Override
    public void onPopupDismissed() {
        // When the popup is dismissed, the custom gift-count input opens.
        showGiftNumInputDialog();
    }

    private void onNotEnoughMoney(Void v) {
        showNotEnoughMoneyDialog();
    }

    private void updateMuteIcon(Boolean value) {
        // Connected to getConnectedData. True loads the mute2 icon, and false loads the plain mute
        // icon.
        ImageLoader.getInstance().loadImage(this, value ? R.mipmap.app_voice_chat_mute2 : R.mipmap.app_voice_chat_mute, muteIV, null);
    }

    /**
     * Static wrappers that take the activity explicitly and forward to its private click handlers.
     */
    public static void onMuteClick(CallVideoRoomActivity callVideoRoomActivity, View view) {
        callVideoRoomActivity.onMuteClick(view);
    }

    private void onMuteClick(View view) {
        ((CallVideoRoomViewModel) getViewModel()).refreshCallState();
    }

    public static void onCameraButtonClick(CallVideoRoomActivity callVideoRoomActivity, View view) {
        // The camera-button wrapper forwards to the video toggle, not to the camera switch.
        // onSwitchCameraClick is the wrapper that reaches the camera switch.
        callVideoRoomActivity.onSwitchRemoteVideoClick(view);
    }

    private void onSwitchRemoteVideoClick(View view) {
        ((CallVideoRoomViewModel) getViewModel()).toggleVideo();
    }

    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because this runs as the call task moves to the back,
        // so the main screen opens in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(MainActivity.createArguments(true, 2, -1));
        ActivityStarter.getInstance().startActivity(this, intent);
    }

    public final boolean canDrawOverlays() {
        // Before Android M the overlay permission is granted at install time, so true is returned
        // without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(getApplicationContext());
        }
        return true;
    }

    public static void returnHome() {
        // Runs as the home window's creation callback. It shows the tag only if it is not already
        // visible, which avoids a second show call.
        if (!CallSessionHelper.isShowing("CVIRAX-2")) {
            CallSessionHelper.show("CVIRAX-2");
        } else {
            Log.d("CVIRAX-2", "returnHome: 当前已显示");
        }
    }


    /**
     * The one portrait URL is used for both avatar views and both blurred backgrounds, full and
     * floating.
     */
    private void updateAvatars(String portrait) {
        ImageLoader.getInstance().loadAvatar(this, portrait, otherAvatarIV, null);
        ImageLoader.getInstance().loadAvatar(this, portrait, avatarLeftIV, null);
        ImageLoader.getInstance().loadBackground(this, portrait, fullBgIV, null);
        ImageLoader.getInstance().loadBackground(this, portrait, floatingBgIV, null);
    }

    private void setOtherIdVisible(Boolean value) {
        otherIdTV.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    private void setOtherName(String showName) {
        otherIdTV.setText(showName);
        userNameTV.setText(showName);
    }

    private void setOtherStateVisible(Boolean micOn) {
        otherStateTV.setVisibility(micOn ? View.VISIBLE : View.GONE);
    }

    private void setOtherState(String statusText) {
        otherStateTV.setText(statusText);
    }

    /**
     * Connected to getMicrophoneData, which shows or hides the call-time label.
     */
    private void setLinkTimeVisible(Boolean muted) {
        linkTimeTV.setVisibility(muted ? View.VISIBLE : View.GONE);
    }

    /**
     * Static, so the elapsed time outlives this activity instance. It is shared with the CallTimer
     * in the floating window, which keeps counting from the last value shown here.
     */
    public static final AtomicLong CALL_DURATION_MILLIS = new AtomicLong();

    public static AtomicLong getMatchTimeSeconds() {
        return CALL_DURATION_MILLIS;
    }

    private void updateLinkTime(Long durationMillis) {
        int min = 0;
        int seconds = 0;
        if (durationMillis != null) {
            // Publishes the raw milliseconds for the floating timer before formatting. For
            // example, 125000 gives temp 125, min 2 and seconds 5. A null duration resets the
            // counter and shows 0 and 0.
            getMatchTimeSeconds().set(durationMillis);
            int temp = (int) (durationMillis / 1000);
            min = temp / 60;
            seconds = temp - min * 60;
        } else {
            getMatchTimeSeconds().set(0);
        }
        linkTimeTV.setText(StringFormatter.format(getString(R.string.app_match_time), min, seconds));
    }

    /**
     * Connected to getCameraData. The mute icon and its label are shown or hidden together.
     */
    private void setMuteVisible(Boolean frontCamera) {
        if (frontCamera) {
            muteIV.setVisibility(View.VISIBLE);
            muteTV.setVisibility(View.VISIBLE);
        } else {
            muteIV.setVisibility(View.GONE);
            muteTV.setVisibility(View.GONE);
        }
    }

    /**
     * Connected to getBeautyData. The hang-up icon and its label always switch together.
     */
    private void setHangupVisible(Boolean localPreview) {
        if (localPreview) {
            hangupIV.setVisibility(View.VISIBLE);
            hangupTV.setVisibility(View.VISIBLE);
        } else {
            hangupIV.setVisibility(View.GONE);
            hangupTV.setVisibility(View.GONE);
        }
    }

    /**
     * Connected to getFrontCameraData. The camera-switch icon and its label switch together.
     */
    private void updateCameraVisible(Boolean frontCamera) {
        if (frontCamera) {
            cameraIV.setVisibility(View.VISIBLE);
            cameraTV.setVisibility(View.VISIBLE);
        } else {
            cameraIV.setVisibility(View.GONE);
            cameraTV.setVisibility(View.GONE);
        }
    }

    private void setGamesVisible(Boolean primary) {
        if (primary) {
            gamesLL.setVisibility(View.VISIBLE);
        } else {
            gamesLL.setVisibility(View.GONE);
        }
    }

    private void setGiftVisible(Boolean primary) {
        if (primary) {
            giftCL.setVisibility(View.VISIBLE);
        } else {
            giftCL.setVisibility(View.GONE);
        }
    }

    /**
     * Connected to getRemoteDecodedData. True makes the video frame draggable, hides the round
     * avatar and shows the floating container. False does the reverse.
     */
    private void setFullScreenMode(Boolean flag) {

        if (flag) {
            dragHelper.attach();
            avatarRRV.setVisibility(View.GONE); // 不显示 圆角头像
            floatingVG.setVisibility(View.VISIBLE);

        } else {
            dragHelper.detach();
            avatarRRV.setVisibility(View.VISIBLE);
            floatingVG.setVisibility(View.GONE);

        }
    }

    /**
     * Sizes the floating container from getNetworkQualityData: 0 gives 84dp and 1 gives 108dp. Any
     * other value only logs a warning and keeps the current size.
     */
    private void updateFloatingShape(Integer currentTab) {
        switch (currentTab) {
            case 0: {
                ViewUtil.setSize(floatingVG, DensityUtils.dpToPx(84.0F));
                break;
            }
            case 1: {
                ViewUtil.setSize(floatingVG, DensityUtils.dpToPx(108.0F));
                break;
            }
            default: {
                CommonUtil.warn("Wrong shape: " + currentTab);
                break;
            }
        }
    }

    private void setBeautySelected(Boolean serviceEnabled) {
        // Connected to getVideoOnData, which drives the selected state of the remote-video switch
        // icon.
        switchRemoteVideoIV.setSelected(serviceEnabled);
    }

    private void onFocusStateLoaded(IsFocusBean response) {
        isFocused = false;
        // One FocusBean with the flag set is enough to count as followed. A null or empty array
        // and null entries all count as not followed.
        if (response.getFocuses() != null && response.getFocuses().length > 0) {
            for (IsFocusBean.FocusBean focusBean : response.getFocuses()) {
                if (focusBean != null && focusBean.getIsFocus()) {
                    isFocused = true;
                    break;
                }
            }
        }
        // When followed, the follow-success text replaces the right avatar, which is the follow
        // button. Otherwise the avatar is shown again.
        if (isFocused) {
            focusInfoTV.setText(R.string.app_mine_focus_successful);
            focusInfoTV.setVisibility(View.VISIBLE);
            avatarRightIV.setVisibility(View.GONE);
        } else {
            focusInfoTV.setVisibility(View.GONE);
            avatarRightIV.setVisibility(View.VISIBLE);
        }
    }

    private void setSwitchVisible(Boolean val) {
        switchRemoteVideoIV.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    private void setFullBgVisible(Boolean val) {
        // 主屏幕 背景 显示隐藏
        fullBgIV.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    private void setFloatingBgVisible(Boolean val) {
        // 浮动屏幕 背景显示隐藏
        floatingBgIV.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    private void onFollowSuccess(Boolean response) {
        // The Boolean in the response is not read. Any success marks the user as followed and
        // switches the UI.
        isFocused = true;
        focusInfoTV.setText(R.string.app_mine_focus_successful);
        avatarRightIV.setVisibility(View.GONE);
        focusInfoTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // The call ends here only while the full call screen is shown. During a floating window
        // the view may be destroyed while the call keeps running.
        if (isRoomScreenShown) {
            CallVideoRoomViewModel viewModel = (CallVideoRoomViewModel) getViewModel();
            viewModel.endCall();
        }
    }

    private void onRoomClosed(Boolean flag) {
        // Any value from the model closes the screen. inRoom is cleared first, so the onStop that
        // comes with finish does not open a floating window.
        inRoom = false;
        finish();
    }

    public final void initBeauty() {
        // Wires the beauty panel to a fresh EffectController, applies the listed modes and
        // reapplies them. It also ties the release of FaceUnityManager to the renderer's surface
        // being destroyed.
        beautyRenderer = new BeautyRenderer();
        effectController = new EffectController(0);
        faceUnityView.bindDataFactory(effectController);
        effectController.changeMode(2);
        effectController.changeMode(3);
        effectController.changeMode(4);
        effectController.changeMode(5);
        effectController.reapply();
        Log.d("CVIRA-1", "美颜道具使用成功: ");
        faceUnityManager = FaceUnityManager.getInstance();
        beautyRenderer.setListener(new BeautyRenderer.SurfaceDestroyedListener() {
            @Override
            public void onSurfaceDestroyed() {
                faceUnityManager.release();
            }
        });
        Log.d("CVIRA-1", "initRoom: 美颜模块初始化成功!");

    }

    public final RoundOutlineProvider getRoundOutline() {
        // Created lazily and then shared, so setupVideoViews and echoVideoViews all get one
        // provider with a 6dp radius.
        if (roundOutlineProvider == null) {
            roundOutlineProvider = new RoundOutlineProvider(DensityUtils.dpToPx(6.0F));
        }
        return roundOutlineProvider;
    }

    /**
     * Called from initWindow. It looks up every view, sets the click listeners, starts the banner
     * config load and sets up beauty. initViewModel depends on what it sets.
     */
    public final void initView() {
        //视频容器
        videoFL = findViewById(R.id.fl_video);
        floatingVG = findViewById(R.id.fl_floating);
        floatingBgIV = findViewById(R.id.iv_floating_bg);
        fullVG = findViewById(R.id.fl_full);
        fullBgIV = findViewById(R.id.iv_full_bg);
        // 小窗口状态 头像
        avatarRRV = findViewById(R.id.rrv_avatar);
        otherAvatarIV = findViewById(R.id.iv_other_avatar);
        avatarLeftIV = findViewById(R.id.iv_avatar_left);
        // 右边头像
        avatarRightIV = findViewById(R.id.iv_avatar_right);
        // 静音
        muteIV = findViewById(R.id.iv_mute);
        // 切换远程视频
        switchRemoteVideoIV = findViewById(R.id.iv_switch_remote_video);
        // 挂断
        hangupIV = findViewById(R.id.iv_hangup);
        // 镜头切换
        cameraIV = findViewById(R.id.iv_camera);
        otherIdTV = findViewById(R.id.tv_other_id);
        userNameTV = findViewById(R.id.tv_u_name);
        // 关注文案
        focusInfoTV = findViewById(R.id.tv_focus_info);
        otherStateTV = findViewById(R.id.tv_other_state);
        // 与其他人 通话时间
        linkTimeTV = findViewById(R.id.tv_link_time);
        muteTV = findViewById(R.id.tv_mute);
        // 挂断
        hangupTV = findViewById(R.id.tv_hangup);
        // 镜头切换
        cameraTV = findViewById(R.id.tv_camera);
        // 游戏区域
        gamesLL = findViewById(R.id.ll_games);

        rechargeLL = findViewById(R.id.to_cz_ll);
        // ThrottleClickListener limits repeated taps. The recharge page opens only when the call
        // user is known.
        rechargeLL.setOnClickListener(new ThrottleClickListener() {

            @Override
            public void onThrottleClick(View v) {
                if (user != null) {
                    AppNavigator.getInstance().toRecharge(CallVideoRoomActivity.this, user.getUserId());
                }
            }
        });
        giftCL = findViewById(R.id.cl_gift);
        sendGiftIBtn = findViewById(R.id.ibtn_send_gift);
        giftDiscountDV = findViewById(R.id.dv_gift_discount);
        // 送礼折扣 新的左上角按钮
        giftNewIV = findViewById(R.id.iv_gift_new);

        giftShowRGS = findViewById(R.id.rgs_gift);
        gamesBN = findViewById(R.id.bn_games);
        backIBtn = findViewById(R.id.iv_back);
        backIBtn.setOnClickListener(this::onBackButtonClick);
        circleIndicator = findViewById(R.id.circle_indicator);
        // The drag area runs from below the status bar to the bottom of the screen, across its
        // full width.
        dragHelper = new DragTouchListener(videoFL, new RectF(0, ImmersionBar.getStatusBarHeight(this), ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()));
        // A first listener that initViewModel replaces with one that holds the model.
        // echoVideoViews replaces it again later.
        videoFL.setOnClickListener(this::onSwitchVideoViewsClick);
        muteIV.setOnClickListener(this::onMuteClick);
        hangupIV.setOnClickListener(this::onHangupBarClick);
        cameraIV.setOnClickListener(this::onCameraClick);
        switchRemoteVideoIV.setOnClickListener(this::onSwitchRemoteVideoClick);
        avatarRightIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                if (user != null) {
                    onFollow(user.getUserId());
                }
            }
        });
        faceUnityView = findViewById(R.id.fu_view);
        // Loads the hall config, or uses it if already loaded, for the games banner. It is
        // disposed at ON_DESTROY, so a late answer is not applied to a dead screen.
        MainRepository.getInstance().getHallConfigOrLoad().observeOn(SchedulerProvider.mainThread()).as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))).subscribe(this::setupGamesBanner, ServiceLocator.get(Logger.class)::error);
        // The discount controller takes over the send-gift button and opens the gift dialog
        // through onShowMoreClick.
        new GiftDiscountController(this, sendGiftIBtn, giftDiscountDV, giftNewIV, this::onShowMoreClick);
        ChatAnnouncementView announcementView = findViewById(R.id.cav_announcement);
        // Reads the cached config right away. A config must already be cached at this point,
        // because the next line calls into it.
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        announcementView.setContent(config.getChatTips());
        beautyIBtn = findViewById(R.id.iv_meiyan);
        faceUnityView = findViewById(R.id.fu_view);
        beautyIBtn.setOnClickListener(this::onBeautyToggle);
        // Needs faceUnityView, which was looked up just above.
        initBeauty();
    }

    private void setupGamesBanner(ConfigBean config) throws Exception {
        // Boolean.TRUE.equals treats a null smash flag the same as false, so the banner is hidden
        // in that case.
        boolean isActivate = config != null && Boolean.TRUE.equals(config.getSmash());
        if (!isActivate) {
            gamesBN.setVisibility(View.GONE);
            return;
        }

        gamesBN.setVisibility(View.VISIBLE);

        // The adapter gets the fixed list from RoomGameBanner.buildBanners. onBannerClick depends
        // on that list's order.
        gamesBN.setAdapter(new BannerImageAdapter<RoomGameBanner>(RoomGameBanner.buildBanners()) {
            @Override
            public void onBindView(BannerImageHolder holder, RoomGameBanner data, int position, int size) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().loadImage(CallVideoRoomActivity.this, data.getImageRes(), holder.imageView, null);
            }
        }, true).addBannerLifecycleObserver(this).setOrientation(Banner.HORIZONTAL).setIndicator(circleIndicator, false).setIndicatorNormalColor(Color.parseColor("#80FFFFFF")).setIndicatorSelectedColor(Color.parseColor("#FFFFFFFF")).setIndicatorWidth(DensityUtils.dpToPx(4.0F), DensityUtils.dpToPx(4.0F));
        gamesBN.setOnBannerListener(this::onBannerClick);
    }

    /**
     * Chooses the action by the banner's position, not by its data: 0 opens the golden egg game, 1
     * opens the box dialog, and any other position does nothing.
     */
    private void onBannerClick(RoomGameBanner data, int position) {
        switch (position) {
            case 0: {
                AppNavigator.getInstance().toRoomGoldenEggDefault(this, false);
                break;
            }
            case 1: {
                showBoxDialog();
                break;
            }
            default: {
                // do nothing
            }
        }
    }

    public static void onSwitchCameraClick(CallVideoRoomActivity callVideoRoomActivity, View view) {
        callVideoRoomActivity.onCameraClick(view);
    }

    private void onCameraClick(View view) {
        // Goes straight to the engine to switch the local camera, without going through the model.
        AgoraVoiceEngine.getInstance().switchCamera();
    }

    public static void onSwitchVideoViewsClick(CallVideoRoomActivity callVideoRoomActivity, View view) {
        callVideoRoomActivity.onSwitchVideoViewsClick(view);
    }

    private void onSwitchVideoViewsClick(View view) {
        ((CallVideoRoomViewModel) getViewModel()).switchVideoViews();
    }

    public static void onSwitchVideoViewsWithCachedModelClick(CallVideoRoomActivity callVideoRoomActivity, View view) {
        callVideoRoomActivity.onSwitchVideoViewsWithCachedModelClick(view);
    }

    private void onSwitchVideoViewsWithCachedModelClick(View view) {
        viewModelCache.switchVideoViews();
    }

    private void onBackButtonClick(View view) {
        // Minimizes the same way as the back key, but without checking the overlay permission
        // first.
        minimizeToMain();
    }

    public static void onEndCallClick(CallVideoRoomActivity callVideoRoomActivity, View view) {
        callVideoRoomActivity.onHangupBarClick(view);
    }

    private void onHangupBarClick(View view) {
        // 挂断按钮 挂断
        showHangupConfirmDialog();
    }

    public final void showSendGiftDialog() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_ROOM_GIFT) == null) {
            SendGiftDialog.newInstance(4, null, null).showNow(getSupportFragmentManager(), TAG_ROOM_GIFT);
        }
    }

    public static void onGiftClick(CallVideoRoomActivity callVideoRoomActivity, View view) {
        callVideoRoomActivity.onShowMoreClick(view);
    }

    private void onShowMoreClick(View view) {
        // 拉起送礼弹框
        showSendGiftDialog();
    }

    private void onBeautyToggle(View view) {
        // One tap both toggles the flag and shows or hides the FaceUnity panel, with the button
        // icon matching the new state.
        beautyOn = !beautyOn;
        if (beautyOn) {
            // 开启美颜
            faceUnityView.setVisibility(View.VISIBLE);
            beautyIBtn.setImageResource(R.drawable.app_iv_bfu_select);

        } else {
            faceUnityView.setVisibility(View.GONE);
            beautyIBtn.setImageResource(R.drawable.app_iv_bfu);
        }
    }

    /**
     * Called by the floating window's dismiss callback. It finds this screen's containers again
     * and moves the video back into them when needed.
     */
    public final void echoVideoViews() {
        super.initViewModel();
        floatingVG = findViewById(R.id.fl_floating);
        fullVG = findViewById(R.id.fl_full);
        if (fullVG != null && floatingVG != null) {
            Log.d("开始回显", "echoVideoView回显 floatingVG:" + floatingVG.getId() + " fullVG:" + fullVG.getId());
            boolean isInMainScreen;
            AgoraVoiceEngine.CallViews callViews = AgoraVoiceEngine.getInstance().getCallViews();
            // When the engine has no views, or its remote group is not this screen's full
            // container, the video still sits in the floating window and must be bound back here.
            if (callViews == null || callViews.remoteGroup() == null || fullVG.getId() != callViews.remoteGroup().getId()) {
                isInMainScreen = false;
            } else {
                isInMainScreen = true;
            }
            if (!isInMainScreen) {
                CallManager.getInstance().unmuteMic();
                viewModelCache.setupVideoViews(this, floatingVG, fullVG, getRoundOutline());
            } else {
                CallManager.getInstance().muteMic();
            }

            if (videoFL != null) {
                // Changes the frame click to the cached-model handler, so switching views uses the
                // model the floating window has been driving.
                videoFL.setOnClickListener(this::onSwitchVideoViewsWithCachedModelClick);
            }
        } else {
            Log.d("回显错误", "fullVG:" + (fullVG == null) + " floatingVG" + (floatingVG == null));
        }
    }

    /**
     * Builds and shows the floating call window under the given tag. onCreated runs only after the
     * window reports it was created and visible.
     */
    public final void showFloatingWindow(Runnable onCreated, String tag) {
        CallSessionHelper.with(this).setLayout(R.layout.app_fragment_float_video_window)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setTag(tag)
                .setDragEnable(true)
                .hasEditText(false)
                .setLocation(10, 200)
                .setGravity(Gravity.END)
                .setMatchParent(false, false)
                .setAnimator(new DefaultAnimator())
                .setFilter(this.getClass())
                .registerCallbacks(new FloatCallbacks() {
                    @Override
                    public void drag(View view, MotionEvent event) {

                    }

                    @Override
                    public void touchEvent(View view, MotionEvent event) {
                        // Acts only on release when isTapGesture returns false, meaning a short or
                        // still press. For example, a lift after 150 ms returns false and reopens
                        // the call. A 300 ms press with 30 px of movement returns true and is
                        // treated as a drag.
                        if (!isTapGesture(event)) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                packageNameCache = getPackageName();
                                // First brings the app's launch activity to the front, then opens
                                // the call screen again with the same arguments.
                                Intent intent = getPackageManager().getLaunchIntentForPackage(packageNameCache);
                                if (intent != null) {
                                    startActivity(intent);
                                }
                                AppNavigator.getInstance().toCallVideoRoom(CallVideoRoomActivity.this, user, fromType, userType, isCallOther);
                            }
                        }

                    }

                    @Override
                    public void dragEnd(View view) {
                    }

                    @Override
                    public void hide(View view) {
                        // Stops the timers but keeps the timer, so the show callback can start it
                        // again.
                        if (callTimer != null) {
                            callTimer.cancelTimers();
                        }
                    }

                    @Override
                    public void createdResult(boolean isShow, String floatTag, View view) {
                        // 界面创建
                        if (isShow) {
                            // Fills in the model if the window is created before initViewModel has
                            // cached it.
                            if (viewModelCache == null) {
                                viewModelCache = CallVideoRoomActivity.this.getViewModel();
                            }
                            // The timer draws into the window's view and counts from the shared
                            // CALL_DURATION_MILLIS, so the window's clock continues from where the
                            // call screen stopped.
                            callTimer = new CallTimer(view, new CloseListener() {
                                @Override
                                public void onClose() {
                                }
                            }, CALL_DURATION_MILLIS, tag);
                            if (onCreated != null) {
                                onCreated.run();
                            }
                        }
                    }

                    @Override
                    public void dismiss() {
                        // Puts the video back into the activity before the window is removed, then
                        // stops and drops the timer. It marks the full screen as shown again, so
                        // onViewDestroyed will end the call.
                        if (viewModelCache != null) {
                            echoVideoViews();
                        }
                        if (CallSessionHelper.isShowing(tag)) {
                            CallSessionHelper.dismiss(tag, true);
                        }
                        if (callTimer != null) {
                            callTimer.cancelTimers();
                            callTimer = null;
                        }
                        isRoomScreenShown = true;

                    }

                    @Override
                    public void show(View view) {
                        if (viewModelCache == null) {
                            viewModelCache = CallVideoRoomActivity.this.getViewModel();
                        }
                        // Moves the video into the window before the timer restarts.
                        showVideoInFloatWindow(view);
                        if (callTimer != null) {
                            callTimer.run();
                        }
                    }
                }).show();
    }

    public final void onFollow(long userId) {
        // If already followed, only the UI is refreshed and no request is sent. Otherwise
        // onFollowSuccess updates the UI when the request succeeds.
        if (isFocused) {
            focusInfoTV.setText(R.string.app_mine_focus_successful);
            avatarRightIV.setVisibility(View.GONE);
            focusInfoTV.setVisibility(View.VISIBLE);
        } else {
            SelfRepository.getInstance().fetchAndUpdateVoice(userId, 0).observeOn(SchedulerProvider.mainThread()).as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(this::onFollowSuccess, ServiceLocator.get(Logger.class)::error);
        }
    }

    // 按下超过200ms且累计移动超过20时返回true
    public final boolean isTapGesture(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A press resets both distances and the press time, so every gesture is measured
                // on its own.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                movedX = 0;
                movedY = 0;
                touchDownTime = System.currentTimeMillis();

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Adds the absolute step on each axis separately, so moving back and forth still
                // counts. For example, steps of +15 and -10 on x give movedX 25.
                movedX += Math.abs(event.getX() - lastTouchX);
                movedY += Math.abs(event.getY() - lastTouchY);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Example: a 250 ms press with movedX 25 returns true, and the same press with 10
                // and 10 returns false.
                if (System.currentTimeMillis() - touchDownTime > 200) {
                    return movedX > 20 || movedY > 20;
                } else {
                    return false;
                }
            }
            default:
                break;
        }
        return false;
    }

    /**
     * The onStart half of the StartStopCallback pair. It runs from doFinally after the hang-up
     * flow.
     */
    public static void clearCallRecord() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public final void execBack(String tag, Runnable runnable) {
        // If the window for this tag is already visible, nothing happens, including the runnable.
        if (CallSessionHelper.isShowing(tag)) {
            Log.d(tag, "execBack: 当前已在显示");
        } else {
            // Cleared before the window shows, so a view destroyed during the floating phase does
            // not end the call.
            isRoomScreenShown = false;
            // 先获取包名
            packageNameCache = this.getPackageName();
            showFloatingWindow(runnable, tag);
            // Passing isTaskRoot() means the task moves back only when this activity is the root
            // of its task. Otherwise the call has no effect.
            moveTaskToBack(isTaskRoot());
        }
    }
}
