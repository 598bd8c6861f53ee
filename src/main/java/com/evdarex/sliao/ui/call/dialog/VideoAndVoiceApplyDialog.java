/*
 * Shows an incoming voice or video call request with the caller's profile, a cost tip, and a
 * cancel countdown, and reports the user's choice through OnActionListener. setupWindow binds the
 * views and sets viewReady, and setCallOrder supplies the order; refreshContent only draws once
 * both have happened, so either call order works. refreshContent fills the type icons, reads the
 * caller from the user cache and restarts the countdown from the server-time gap. refreshUserInfo
 * may start a price fetch followed by a coupon fetch, and the chain ends in showTip. onStart
 * starts ringtone, vibration and cache-event registration, and onStop undoes each of them.
 */
package com.evdarex.sliao.ui.call.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import schedulers.SchedulerProvider;

import com.blankj.utilcode.util.Utils;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.event.MoLiaoCallOrderReceivedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.PriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CouponInfo;
import app.api.FileTransferListener;
import app.api.Logger;
import app.common.DicUtils;
import app.holder.UserExtendInfoMemoryCacheChangedEvent;
import app.holder.UserInfoMemoryCacheChangedEvent;
import app.inject.ServiceLocator;
import app.model2.DicSelections;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;
import app.util.ImageLoader;
import app.util.VibrationHelper;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import res.DrawableResHelper;
import com.blankj.utilcode.util.StringUtils;

import util.CommonUtil;
import text.StringFormatter;

import app.text.StringEmptyChecker;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dispose.AutoDisposeHelper;

import java.util.Collections;
import java.util.List;

/**
 * Each handler reaches the listener only when one is set; with no listener, taps and the timeout
 * do nothing beyond updating the text.
 */
public class VideoAndVoiceApplyDialog extends BaseDialog {
    public TextView tipPriceView;

    public ImageView typeIconView;
    public ImageView avatarView;
    public TextView nameView;
    public ImageView authView;
    public ImageView vipView;
    public TextView infoView;
    public TextView signView;
    public TextView cancelTextView;
    public Button cancelButton;
    public Button confirmButton;
    public ImageView sendWayView;
    public TextView genderView;

    public TUserExtendInfo userExtendInfo;
    public TUser user;
    //是否初始化
    public boolean viewReady = false;

    /**
     * Id given at construction; refreshUserInfo passes it to the price fetch, while the cached
     * caller is looked up from callOrder's user.
     */
    public long userId;
    /**
     * Handle from the sound service; 0 means nothing is playing, and onStop stops the sound only
     * when it is non-zero.
     */
    public int soundId;
    public MoLiaoCallOrderReceivedEvent callOrder;
    public OnActionListener listener;

    /**
     * Time left before the timeout, in milliseconds, kept current by the timer's ticks and read by
     * updateCountdownText.
     */
    public long remainingMillis;
    /**
     * Null whenever no countdown is running; cancelCountdown and onFinish both reset it.
     */
    public CountDownTimer countDownTimer;

    public MoLiaoCallOrderReceivedEvent getCallOrder() {
        return callOrder;
    }

    public VideoAndVoiceApplyDialog(Activity activity, long userId) {
        super(activity);
        this.userId = userId;
    }

    /**
     * Redraws at once if the views are already bound; otherwise setupWindow draws later.
     */
    public void setCallOrder(MoLiaoCallOrderReceivedEvent callOrder) {
        this.callOrder = callOrder;
        refreshContent();
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Draws nothing until the views are bound and an order is set. Each call re-reads the caller
     * from the cache and restarts the countdown, so a cache event that lands here also resets the
     * timer from the current server time.
     */
    public final void refreshContent() {
        if (viewReady && callOrder != null) {
            switch (callOrder.getType()) {
                case 1:
                    sendWayView.setImageResource(R.mipmap.app_send_way_11);
                    typeIconView.setImageResource(R.mipmap.app_match_video_and_voice_apply_voice_icon);
                    break;
                case 2:
                    sendWayView.setImageResource(R.mipmap.app_send_way_22);
                    typeIconView.setImageResource(R.mipmap.app_match_video_and_voice_apply_video_icon);
                    break;
                default:
                    CommonUtil.reportError("Wrong type: " + callOrder.getType());
                    break;
            }

            // Takes the first entry of a one-id lookup; the code below copes with that entry being
            // null.
            user = UserInfoRepository.getInstance().getCachedUsers(Collections.singletonList(callOrder.getUser().getUserId())).get(0);
            userExtendInfo = UserInfoRepository.getInstance().getCachedExtendInfos(Collections.singletonList(callOrder.getUser().getUserId())).get(0);
            refreshUserInfo();

            // Floors the remaining time at 1 ms so the timer always starts. Example: end 30000 ms
            // past the server time gives 30000, which shows 30s; an order already past its end
            // gives 1, so onFinish fires almost at once.
            remainingMillis = Math.max(1, callOrder.getEndTime() - ConfigManager.getInstance().getServerTime());
            updateCountdownText();
            startCountdown();

            // Gender 0 and 1 get their own icon, background and colour. Any other value hides the
            // view. A caller not cached yet arrives later through the cache event.
            if (user != null) {
            if (user.getGender() == 0) {
                Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nv);
                // Uses the minimum width for both bounds, so the icon is drawn square.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                genderView.setCompoundDrawables(drawable, null, null, null);
                genderView.setBackgroundResource(R.drawable.app_user_home_sex_bg);
                genderView.setTextColor(Color.parseColor("#FE909A"));
            } else if (user.getGender() == 1 ) {
                Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nan);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                genderView.setCompoundDrawables(drawable, null, null, null);
                genderView.setBackgroundResource(R.drawable.app_user_home_sex_nan_bg);
                genderView.setTextColor(Color.parseColor("#88BCF3"));
            } else {
                genderView.setVisibility(View.GONE);
            }
            // A missing birthday hides the view even when the gender branch above has styled it.
            if (user.getBirthday() != null) {
                genderView.setText(StringFormatter.format(StringUtils.getString(R.string.app_user_home_room_age),user.getAge()));
            }else {
                genderView.setVisibility(View.GONE);
            }
            }
        }
    }

    /**
     * Fills the profile views and the info line, then may start the price lookup that leads to the
     * cost tip.
     */
    public final void refreshUserInfo() {
        if (user != null) {
            ImageLoader.getInstance().load(getContext(), user.getPortrait(),
                    avatarView, null);
            nameView.setText(user.getShowName());
            authView.setVisibility(user.getIsCertified() ?
                    View.VISIBLE : View.GONE);
            vipView.setVisibility(user.isVip() ?
                    View.VISIBLE : View.GONE);
            signView.setText(user.getSign());
            signView.setVisibility(!TextUtils.isEmpty(user.getSign()) ?
                    View.VISIBLE : View.GONE);
        }
        // The separator check is always false for the first part, so the age never gets a leading
        // " | ".
        StringBuffer info = new StringBuffer();
        if (user != null) {
            if (!TextUtils.isEmpty(info)) {
                info.append(" | ");
            }
            Integer age = user.getAge();
            // A null age is shown as 0.
            info.append(StringFormatter.format(getActivity().getString(R.string.app_common_format_age), age != null ?
                    age : 0));
        }
        if (userExtendInfo != null) {
            // Adds the gender name from the extended attributes after the age, with " | " between
            // them, when the dictionary holds one.
            DicSelections dicSelections = DicUtils.buildDicSet(userExtendInfo.getAttributes());
            if (dicSelections != null) {
                if (dicSelections.getGenderDic() != null) {
                    if (!TextUtils.isEmpty(info)) {
                        info.append(" | ");
                    }
                    info.append(dicSelections.getGenderDic().getName());
                }
            }
        }
        infoView.setText(info);
        // The price lookup runs only when the signed-in user has gender 1 and the caller has
        // gender 0; in every other case the tip view keeps its layout text.
        TUser mainUser = SelfRepository.getInstance().getSelfUser();
        if (mainUser != null) {
            if (mainUser.getGender()==1 && user != null && user.getGender() == 0) {
                // Results are delivered on the main thread and dropped once the activity reaches
                // ON_DESTROY; the cast needs the host activity to be a LifecycleOwner.
                MainRepository.getInstance()
                        .fetchPrice(userId)
                        .observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from((LifecycleOwner) super.getActivity(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::onPriceLoaded, ServiceLocator.get(Logger.class)::error);
            }
        }


    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_video_and_voice_apply_xiangsi;
    }

    /**
     * Binds views and click handlers before setting viewReady, because refreshContent and both
     * event handlers touch these views once the flag is true.
     */
    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        Log.e("TAGdialog", "-----VideoAndVoiceApplyDialog-->");
        typeIconView = findViewById(R.id.iv_type_icon);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_user_name);
        authView = findViewById(R.id.iv_is_authentication);
        vipView = findViewById(R.id.iv_is_vip);
        infoView = findViewById(R.id.tv_user_info);
        signView = findViewById(R.id.tv_user_sign);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        tipPriceView = findViewById(R.id.tip_price);
        genderView = findViewById(R.id.tv_sex);
        cancelTextView = findViewById(R.id.tv_cancel);
        sendWayView = findViewById(R.id.tv_send_way);
        cancelButton.setOnClickListener(this::onCancelClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
        sendWayView.setOnClickListener(this::onSendWayClick);
        cancelTextView.setOnClickListener(this::onCancelTextClick);
        // The dialog cannot be dismissed by back or outside touch; it closes only through the
        // listener's handling of cancel, confirm or timeout.
        setCancelable(false);
        viewReady = true;
        refreshContent();

    }

    /**
     * Keeps both prices, then fetches the caller's coupon data; the tip is built only after both
     * fetches succeed, and a coupon failure clears it through onPriceError.
     */
    private void onPriceLoaded(PriceBean priceBean) throws Exception {

        Integer videoPrice = priceBean.getVideo();
        Integer voicePrice = priceBean.getVoice();
        SelfRepository.getInstance()
                .fetchCouponInfo(user.getUserId())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from((LifecycleOwner) activity)))
                .subscribe((couponInfo)->{
                    showCostTip(voicePrice,videoPrice,couponInfo);
                },this::onPriceError);
    }

    /**
     * Picks one tip in this order: free coupon minutes, VIP-free text, discounted price, full
     * price. Type 1 uses the voice price and type 2 the video price; any other type leaves the
     * cost at 0.
     */
    private void showCostTip(Integer voicePrice,  Integer videoPrice, CouponInfo couponInfo) throws Exception  {
        if (null != couponInfo){
            // Coupon branch. A missing or non-positive discount is written back into couponInfo as
            // 1.0, so the cost equals the full price.
            if (couponInfo.getCanUseCoupon() !=null && couponInfo.getCanUseCoupon() > 0){
                Double type1Cost=0.0;
                if (couponInfo.getDiscount() == null || couponInfo.getDiscount() <= 0.0){
                    couponInfo.setDiscount(1.0);
                }
                switch (callOrder.getType()){
                    case 1:
                        // Example: voice price 100 and discount 0.8 give 80.0, shown as 80 after
                        // intValue.
                        type1Cost=voicePrice*couponInfo.getDiscount();
                        break;
                    case 2:
                        type1Cost =videoPrice*couponInfo.getDiscount();
                        break;
                }
                // The count of coupon minutes appears twice in the tip, as the free period and as
                // the point after which the cost applies.
                Integer remainderTime = couponInfo.getCanUseCoupon();

                // The cost is cut to an int before formatting, so fractions are dropped rather
                // than rounded.
                String costText = StringFormatter.format("(%s)", StringFormatter.format(Utils.getApp().getString(R.string.app_activity_recharge_setting_show_input_voice),type1Cost.intValue()));
                showTip("本次通话免费"+remainderTime + "分钟"+ ","+remainderTime+"分钟后"+costText);
            }else {
                if (couponInfo.getVipFree() !=null && couponInfo.getVipFree() > 0){
                    // Strips every "(" and ")" from the resource text before adding it to the tip.
                    String vipFree = Utils.getApp().getString(R.string.app_vip_free_call_txt).replace("(","").replace(")","");
                    showTip("本次通话将由"+vipFree);
                }else {
                    // Discounted price. Example: price 1 and discount 0.5 give 0.5, intValue 0, so
                    // the free text is shown instead of a cost.
                    if ( couponInfo.getDiscount()!=null && couponInfo.getDiscount() > 0.0 ){
                        Double type1Cost =0.0;
                        switch (callOrder.getType()){
                            case 1:
                                type1Cost = voicePrice*couponInfo.getDiscount();
                                String voiceCostText = StringFormatter.format("(%s)", StringFormatter.format(Utils.getApp().getString(R.string.app_activity_recharge_setting_show_input_voice),type1Cost.intValue()));
                                if (type1Cost.intValue()==0){
                                    showTip("本次通话免费");
                                }else {
                                    showTip("本次通话将消耗"+voiceCostText);
                                }
                                break;
                            case 2:
                                type1Cost = videoPrice*couponInfo.getDiscount();
                                String videoCostText = StringFormatter.format("(%s)", StringFormatter.format(Utils.getApp().getString(R.string.app_activity_recharge_setting_show_input_voice),type1Cost.intValue()));
                                if (type1Cost.intValue()==0){
                                    showTip("本次通话免费");
                                }else {
                                    showTip("本次通话将消耗"+videoCostText);
                                }
                                break;
                        }
                    }else {
                        // No usable discount: the full price is used, and a price of 0 shows the
                        // free text.
                        double type1Cost=0.0;
                        switch (callOrder.getType()){
                            case 1:
                                type1Cost= ((double) voicePrice) *1.0;
                                String voiceCostText = StringFormatter.format("(%s)", StringFormatter.format(Utils.getApp().getString(R.string.app_activity_recharge_setting_show_input_voice),(int)type1Cost));
                                if (type1Cost==0.0){
                                    showTip("本次通话免费");
                                }else {
                                    showTip("本次通话将消耗"+voiceCostText);
                                }
                                break;
                            case 2:
                                type1Cost=videoPrice*1.0;
                                String videoCostText = StringFormatter.format("(%s)", StringFormatter.format(Utils.getApp().getString(R.string.app_activity_recharge_setting_show_input_voice),(int)type1Cost));
                                if (type1Cost==0.0){
                                    showTip("本次通话免费");
                                }else {
                                    showTip("本次通话将消耗"+videoCostText);
                                }
                                break;
                        }
                    }
                }
            }

            // A non-empty tips field leaves the tip chosen above in place; a null or empty one
            // clears the tip view.
            if (couponInfo.getTips() !=null && !StringEmptyChecker.isEmpty(couponInfo.getTips())) {

            }else {
                showTip("");
            }
        }else {
            showTip("");
        }

    }
    /**
     * Logs the failure and clears the tip so no stale price stays on screen.
     */
    private void onPriceError(Throwable throwable) throws Exception {
        Logger logger = ServiceLocator.get(Logger.class);
        logger.error(throwable);
        showTip("");
    }

    /**
     * Static entry points let code outside the class trigger the same handlers as the buttons.
     */
    public static void invokeCancelClick(VideoAndVoiceApplyDialog videoAndVoiceApplyDialog, View view) {
        videoAndVoiceApplyDialog.onCancelClick(view);
    }

    private void onCancelClick(View view) {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    public static void invokeSendWayClick(VideoAndVoiceApplyDialog videoAndVoiceApplyDialog, View view) {
        videoAndVoiceApplyDialog.onSendWayClick(view);
    }

    /**
     * The send-way icon raises the same confirm event as the confirm button.
     */
    private void onSendWayClick(View view) {
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    public static void invokeConfirmClick(VideoAndVoiceApplyDialog videoAndVoiceApplyDialog, View view) {
        videoAndVoiceApplyDialog.onConfirmClick(view);
    }

    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    public static void invokeCancelTextClick(VideoAndVoiceApplyDialog videoAndVoiceApplyDialog, View view) {
        videoAndVoiceApplyDialog.onCancelTextClick(view);
    }

    private void onCancelTextClick(View view) {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    /**
     * Plays only when the "flagcall" preference is true, which it is by default. Without a stored
     * sound path the bundled ringtone is used. The stored id is released in onStop.
     */
    public final void playRingtone() {
        SharedPreferences sp = Utils.getApp().getSharedPreferences("CallSound", Context.MODE_PRIVATE);
        boolean flag = sp.getBoolean("flagcall", true);
        String path = sp.getString("call", "");
        if (flag) {
            if (StringEmptyChecker.isEmpty(path)) {
                soundId = ServiceLocator.get(FileTransferListener.class).addResource(R.raw.app_sound_call_direct_bg
                        , true);
            } else {
                // A path that makes the sound service throw is erased from the preferences, so
                // later calls go straight to the bundled sound, and this call falls back to it.
                try {
                    Uri uri = Uri.parse(path);
                    soundId = ServiceLocator.get(FileTransferListener.class).addUri(uri, true);
                } catch (Exception e) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("call", "");
                    editor.apply();

                    soundId = ServiceLocator.get(FileTransferListener.class).addResource(R.raw.app_sound_call_direct_bg
                            , true);
                }
            }
        }
    }

    /**
     * The vibration pattern is passed together with 1, the index the helper receives for
     * repeating.
     */
    @Override
    public void onStart() {
        super.onStart();
        playRingtone();
        VibrationHelper.vibrate(new long[]{0, 1000, 1000, 2000, 2000, 1000}, 1);
        // Registration is needed for the two @Subscribe handlers below; onStop undoes it.
        UserInfoRepository.getInstance().getClient().register(this);
    }

    /**
     * Stops the timer first so onTimeout cannot fire after the dialog leaves the screen, then
     * releases the sound and vibration.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelCountdown();
        if (soundId != 0) {
            ServiceLocator.get(FileTransferListener.class).setStatus(soundId);
            soundId = 0;
        }
        VibrationHelper.cancelVibration();
        UserInfoRepository.getInstance().getClient().unregister(this);
    }

    /**
     * Takes the first entry matching the caller's id and refreshes only the profile views; the
     * countdown is left running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserExtendInfoMemoryCacheChanged(UserExtendInfoMemoryCacheChangedEvent event) {
        if (!viewReady || callOrder == null) {
            return;
        }
        List<TUserExtendInfo> extendInfos = event.getData();
        for (TUserExtendInfo userExtendInfo : extendInfos) {
            if (userExtendInfo.getUserId() == callOrder.getUser().getUserId()) {
                this.userExtendInfo = userExtendInfo;
                refreshUserInfo();
                return;
            }
        }
    }

    /**
     * On a match, calls refreshContent, which re-reads the caller from the cache, restyles the
     * gender view and restarts the countdown from the server time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        if (!viewReady || callOrder == null) {
            return;
        }
        List<TUser> users = event.getData();
        for (TUser user : users) {
            if (user.getUserId() == callOrder.getUser().getUserId()) {
                this.user = user;
                refreshContent();
                return;
            }
        }
    }

    /**
     * A null text becomes empty. If the view is not bound yet it is looked up here, and the call
     * returns quietly when the layout has no such view.
     */
    public final void showTip(String text) {
        Log.d("设置价格", text + "");
        if (text == null) {
            text = "";
        }
        if (tipPriceView == null) {
            tipPriceView = findViewById(R.id.tip_price);
            Log.d("设置价格", "tip_price is null");
            if (tipPriceView == null) {
                return;
            }
        }
        tipPriceView.setText(text);
        Log.d("设置价格", text + "");
    }

    /**
     * Any running timer is cancelled first, so repeated refreshes never leave two timers calling
     * onTimeout.
     */
    public final void startCountdown() {
        cancelCountdown();
        // Ticks every 1000 ms from remainingMillis; each tick stores the time left so the text and
        // any later restart see the current value.
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                updateCountdownText();
            }

            @Override
            public void onFinish() {
                // Zeroes the time so the text drops the seconds, and clears the field before
                // notifying so a later cancelCountdown does nothing.
                remainingMillis = 0;
                countDownTimer = null;
                updateCountdownText();
                if (listener != null) {
                    listener.onTimeout(VideoAndVoiceApplyDialog.this);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Safe to call repeatedly; only a live timer is cancelled.
     */
    public final void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Sets both cancel controls to the same label; the seconds are floored, so 1500 ms shows 1s
     * and anything under 1000 ms shows the plain label.
     */
    public final void updateCountdownText() {
        int seconds = (int) (remainingMillis / 1000);
        if (seconds > 0) {
            // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
            // switched back on afterwards.
            cancelTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            cancelTextView.getPaint().setAntiAlias(true);
            // The whole label is lower-cased, including the cancel text from the resource.
            cancelTextView.setText(StringFormatter.format("%s(%ds)", getContext().getString(R.string.app_common_cancel), seconds).toLowerCase());
            cancelButton.setText(StringFormatter.format("%s(%ds)", getContext().getString(R.string.app_common_cancel), seconds).toLowerCase());
        } else {
            cancelTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            cancelTextView.getPaint().setAntiAlias(true);
            cancelTextView.setText(getContext().getString(R.string.app_common_cancel));
            cancelButton.setText(getContext().getString(R.string.app_common_cancel));
        }
    }

    /**
     * onCancel comes from both cancel controls, onConfirm from the confirm button and the send-way
     * icon, and onTimeout from the countdown finishing.
     */
    public interface OnActionListener {
        void onCancel(VideoAndVoiceApplyDialog dialog);

        void onConfirm(VideoAndVoiceApplyDialog dialog);

        void onTimeout(VideoAndVoiceApplyDialog dialog);
    }


}
