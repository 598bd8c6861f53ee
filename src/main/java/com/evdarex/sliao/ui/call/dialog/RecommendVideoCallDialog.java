/*
 * Runs a non-cancellable incoming recommended video-call dialog. It shows the peer's avatar, name,
 * an age-and-gender info line and a gender-styled age tag, plus cancel labels counting down to the
 * call data's end time measured against server time. The cancel button and cancel text both call
 * onReject, the confirm button and send-way image both call onAccept, and the end of the countdown
 * calls onTimeout. onStart marks the dialog started, starts sound and vibration, binds data and
 * registers with the user-info client, and onStop reverses these. bindCallData needs both the
 * started flag and call data, and it reruns when the peer's cached user info changes, restarting
 * the countdown from the end time each time.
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

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.notify.MoLiaoMQTTRecommendVideoCallNotify;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import res.DrawableResHelper;
import com.blankj.utilcode.util.StringUtils;

import org.greenrobot.eventbus.Subscribe;

import app.api.FileTransferListener;
import app.common.DicUtils;
import app.holder.UserExtendInfoMemoryCacheChangedEvent;
import app.holder.UserInfoMemoryCacheChangedEvent;
import app.inject.ServiceLocator;
import app.model2.DicSelections;
import app.user2.ConfigManager;
import app.user2.UserInfoRepository;
import app.util.ImageLoader;
import app.util.VibrationHelper;

import text.StringFormatter;

import app.text.StringEmptyChecker;

import java.util.Collections;
import java.util.Iterator;

import org.greenrobot.eventbus.ThreadMode;

public class RecommendVideoCallDialog extends BaseDialog {
    public Button cancelButton;
    public Button confirmButton;
    /**
     * Each dialog event (reject, accept, timeout) is forwarded to this listener; when it is null
     * the clicks and the timeout have no effect beyond the label updates.
     */
    public RecommendVideoCallDialog.CallListener listener;
    public TextView userNameText;
    public TextView userInfoText;
    public TextView priceText;
    public TextView signText;
    public TextView sexText;
    public ImageView avatarView;
    public ImageView typeIconView;
    public ImageView authIconView;
    public ImageView vipIconView;
    public ImageView sendWayView;
    public TextView cancelText;
    public CountDownTimer countdownTimer;
    public long remainingMillis;
    /**
     * Supplies the peer user id and the end time; every handler and bind method returns early
     * while it is null.
     */
    public MoLiaoMQTTRecommendVideoCallNotify.Data callData;
    /**
     * Zero means nothing to hand back in onStop; otherwise it holds the id from playCallSound.
     */
    public int soundId;
    public TUser peerUser;
    public TUserExtendInfo peerExtendInfo;
    public boolean started = false;

    public RecommendVideoCallDialog(Activity activity) {
        super(activity);
    }

    /**
     * Runs the same private handler as a click on the cancel button.
     */
    public static void dispatchCancelButton(RecommendVideoCallDialog recommendVideoCallDialog, View view) {
        recommendVideoCallDialog.onCancelButton(view);
    }

    private void onCancelButton(View view) {
        if (this.listener != null) {
            this.listener.onReject(this);
        }

    }

    public static void dispatchCancelLink(RecommendVideoCallDialog recommendVideoCallDialog, View view) {
        recommendVideoCallDialog.onCancelLink(view);
    }

    /**
     * The underlined cancel text rejects just as the cancel button does.
     */
    private void onCancelLink(View view) {
        if (this.listener != null) {
            this.listener.onReject(this);
        }

    }

    public static void dispatchSendWay(RecommendVideoCallDialog recommendVideoCallDialog, View view) {
        recommendVideoCallDialog.onSendWay(view);
    }

    /**
     * The send-way image is a second accept target, equal to the confirm button.
     */
    private void onSendWay(View view) {
        if (this.listener != null) {
            this.listener.onAccept(this);
        }

    }

    public static void dispatchConfirmButton(RecommendVideoCallDialog recommendVideoCallDialog, View view) {
        recommendVideoCallDialog.onConfirmButton(view);
    }

    private void onConfirmButton(View view) {
        if (this.listener != null) {
            this.listener.onAccept(this);
        }

    }

    /**
     * Reads the "CallSound" preferences: "flagcall" (default true) enables sound and "call" holds
     * a URI string. If parsing or registering the URI throws, the stored URI is cleared and the
     * bundled resource is used instead. When the flag is false, soundId is left as it is.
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

    /**
     * Binding happens only if the dialog has started; otherwise onStart binds the stored data.
     */
    public void setData(MoLiaoMQTTRecommendVideoCallNotify.Data callData) {
        this.callData = callData;
        this.bindCallData();
    }

    public void setListener(RecommendVideoCallDialog.CallListener listener) {
        this.listener = listener;
    }

    /**
     * Null becomes empty text. Before setupWindow has found priceText, the text is dropped rather
     * than stored.
     */
    public void setPriceText(String text) {
        if (text == null) {
            text = "";
        }

        if (this.priceText != null) {
            this.priceText.setText(text);
        }

    }

    /**
     * A non-positive remainingMillis, such as an end time already past, makes CountDownTimer.start
     * call onFinish at once, so onTimeout can fire inside bindCallData itself.
     */
    public final void startCountdown() {
        this.cancelCountdown();
        this.countdownTimer = new CountDownTimer(this.remainingMillis, 1000L) {
            @Override
            public void onFinish() {
                RecommendVideoCallDialog.this.remainingMillis = 0L;
                // Clearing the field after finish makes a later cancelCountdown, for example in
                // onStop, a no-op.
                RecommendVideoCallDialog.this.countdownTimer = null;
                RecommendVideoCallDialog.this.renderCancelLabel();
                if (RecommendVideoCallDialog.this.listener != null) {
                    RecommendVideoCallDialog.this.listener.onTimeout(RecommendVideoCallDialog.this);
                }

            }

            @Override
            public void onTick(long millisUntilFinished) {
                RecommendVideoCallDialog.this.remainingMillis = millisUntilFinished;
                RecommendVideoCallDialog.this.renderCancelLabel();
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

    /**
     * For example, 9500 ms gives 9 and the label becomes the cancel string plus "(9s)", all
     * lowercased. Under 1000 ms the plain cancel string is shown, not lowercased, on both the text
     * and the button.
     */
    public final void renderCancelLabel() {
        int remainSeconds = (int)(this.remainingMillis / 1000L);
        // Paint flag 8 underlines the cancel text
        if (remainSeconds > 0) {
            this.cancelText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            this.cancelText.getPaint().setAntiAlias(true);
            this.cancelText.setText(StringFormatter.format("%s(%ds)", this.getContext().getString(R.string.app_common_cancel), remainSeconds).toLowerCase());
            this.cancelButton.setText(StringFormatter.format("%s(%ds)", this.getContext().getString(R.string.app_common_cancel), remainSeconds).toLowerCase());
        } else {
            this.cancelText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            this.cancelText.getPaint().setAntiAlias(true);
            this.cancelText.setText(this.getContext().getString(R.string.app_common_cancel));
            this.cancelButton.setText(this.getContext().getString(R.string.app_common_cancel));
        }

    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_video_and_voice_apply_xiangsi;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        Log.e("TAGdialog", "-----RecommendVideoCallDialog-->");
        super.setupWindow(savedInstanceState);
        this.typeIconView = this.findViewById(R.id.iv_type_icon);
        this.avatarView = this.findViewById(R.id.iv_avatar);
        this.userNameText = this.findViewById(R.id.tv_user_name);
        this.authIconView = this.findViewById(R.id.iv_is_authentication);
        this.vipIconView = this.findViewById(R.id.iv_is_vip);
        this.priceText = this.findViewById(R.id.tip_price);
        this.userInfoText = this.findViewById(R.id.tv_user_info);
        this.signText = this.findViewById(R.id.tv_user_sign);
        this.cancelButton = this.findViewById(R.id.btn_cancel);
        this.confirmButton = this.findViewById(R.id.btn_confirm);
        this.sexText = this.findViewById(R.id.tv_sex);
        this.cancelText = this.findViewById(R.id.tv_cancel);
        this.sendWayView = this.findViewById(R.id.tv_send_way);
        // The method references go straight to the private handlers, which are the same ones the
        // static dispatch methods reach.
        this.cancelButton.setOnClickListener(this::onCancelButton);
        this.confirmButton.setOnClickListener(this::onConfirmButton);
        this.sendWayView.setOnClickListener(this::onSendWay);
        this.cancelText.setOnClickListener(this::onCancelLink);
        this.setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.started = true;
        this.playCallSound();
        VibrationHelper.vibrate(new long[]{0L, 1000L, 1000L, 2000L, 2000L, 1000L}, 1);
        this.bindCallData();
        UserInfoRepository.getInstance().getClient().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.started = false;
        this.cancelCountdown();
        if (this.soundId != 0) {
            ServiceLocator.get(FileTransferListener.class).setStatus(this.soundId);
            this.soundId = 0;
        }

        VibrationHelper.cancelVibration();
        UserInfoRepository.getInstance().getClient().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserExtendInfoMemoryCacheChanged(UserExtendInfoMemoryCacheChangedEvent event) {
        if (this.started && this.callData != null) {
            Iterator iterator = event.getData().iterator();

            while (iterator.hasNext()) {
                TUserExtendInfo userExtendInfo = (TUserExtendInfo) iterator.next();
                if (userExtendInfo.getUserId() == this.callData.getUser().getUserId()) {
                    this.peerExtendInfo = userExtendInfo;
                    this.bindUserInfo();
                    break;
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        if (this.started && this.callData != null) {
            Iterator iterator = event.getData().iterator();

            while (iterator.hasNext()) {
                TUser user = (TUser) iterator.next();
                if (user.getUserId() == this.callData.getUser().getUserId()) {
                    this.peerUser = user;
                    this.bindCallData();
                    break;
                }
            }

        }
    }

    /**
     * Either cache lookup can yield null for a peer not cached yet; bindUserInfo checks each one
     * separately. The send-way and type icons are fixed here and do not depend on the data.
     */
    public final void bindCallData() {
        if (this.started && this.callData != null) {
            this.sendWayView.setImageResource(R.mipmap.app_send_way_2);
            this.typeIconView.setImageResource(R.mipmap.app_match_video_and_voice_apply_video_icon);
            this.peerUser = UserInfoRepository.getInstance().getCachedUsers(Collections.singletonList(this.callData.getUser().getUserId())).get(0);
            this.peerExtendInfo = UserInfoRepository.getInstance().getCachedExtendInfos(Collections.singletonList(this.callData.getUser().getUserId())).get(0);
            this.bindUserInfo();
            // The difference is used as milliseconds. For example, an end time 30000 ahead of
            // server time starts the label at "(30s)".
            this.remainingMillis = this.callData.getEndTime() - ConfigManager.getInstance().getServerTime();
            this.renderCancelLabel();
            this.startCountdown();
            // Gender 0 and 1 each get their own icon, background and text colour; any other value
            // hides sexText. A peer not cached yet arrives later through the cache event.
            if (this.peerUser == null) {
                return;
            }
            if (this.peerUser.getGender() == 0) {
                Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nv);
                // setCompoundDrawables draws nothing without bounds, so a square of the drawable's
                // minimum width is set first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                this.sexText.setCompoundDrawables(drawable, null, null, null);
                this.sexText.setBackgroundResource(R.drawable.app_user_home_sex_bg);
                this.sexText.setTextColor(Color.parseColor("#FE909A"));
            } else if (this.peerUser.getGender() == 1) {
                Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nan);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                this.sexText.setCompoundDrawables(drawable, null, null, null);
                this.sexText.setBackgroundResource(R.drawable.app_user_home_sex_nan_bg);
                this.sexText.setTextColor(Color.parseColor("#88BCF3"));
            } else {
                this.sexText.setVisibility(View.GONE);
            }

            // A missing birthday hides the tag even for gender 0 or 1; otherwise the text is the
            // age format string filled with getAge.
            if (this.peerUser.getBirthday() != null) {
                this.sexText.setText(StringFormatter.format(StringUtils.getString(R.string.app_user_home_room_age), this.peerUser.getAge()));
            } else {
                this.sexText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The info line is built as the age text, then " | ", then the gender dictionary name, with
     * the separator added only when text is already there. A null age formats as 0, and only the
     * gender entry of the decoded attributes is used.
     */
    public final void bindUserInfo() {
        if (this.peerUser != null) {
            ImageLoader.getInstance().loadImage(this.getContext(), this.peerUser.getPortrait(), this.avatarView, null);
            this.userNameText.setText(this.peerUser.getShowName());
        }

        StringBuffer infoString = new StringBuffer();
        if (this.peerUser != null) {
            if (!TextUtils.isEmpty(infoString)) {
                infoString.append(" | ");
            }

            Integer age = this.peerUser.getAge();
            infoString.append(StringFormatter.format(this.getActivity().getString(R.string.app_common_format_age), new Object[]{age == null ? 0 : age}));
        }

        if (this.peerExtendInfo != null) {
            DicSelections dicSelections = DicUtils.buildDicSet(this.peerExtendInfo.getAttributes());
            if (dicSelections != null && dicSelections.getGenderDic() != null) {
                if (!TextUtils.isEmpty(infoString)) {
                    infoString.append(" | ");
                }

                infoString.append(dicSelections.getGenderDic().getName());
            }
        }

        this.userInfoText.setText(infoString);
    }

    public MoLiaoMQTTRecommendVideoCallNotify.Data getData() {
        return this.callData;
    }

    /**
     * onTimeout comes from the countdown's onFinish; onAccept and onReject each come from two
     * different click targets.
     */
    public interface CallListener {
        void onAccept(RecommendVideoCallDialog dialog);

        void onTimeout(RecommendVideoCallDialog dialog);

        void onReject(RecommendVideoCallDialog dialog);
    }
}
