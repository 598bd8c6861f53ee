/*
 * A bottom-anchored dialog that lets the user choose a voice or video call with callUserId,
 * showing each price and any coupon, VIP or discount offer. newInstance puts the lock flag, peer
 * id and both prices into the argument bundle, and onCreate reads them back. onViewCreated binds
 * the views, renders the base prices, then fetches coupon info whose result is drawn over those
 * prices. Voice and video taps go to the host activity's CallTypeListener, and every tap path
 * except the discount area ends by dismissing the dialog.
 */
package app.chat.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CouponInfo;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.user2.SelfRepository;

import schedulers.SchedulerProvider;
import app.text.StringEmptyChecker;
import text.StringFormatter;
import dispose.AutoDisposeHelper;

import java.util.Objects;

public class CallTypeDialog extends DialogFragment {
    public CallTypeListener listener;
    public LinearLayout voiceLayout;
    public LinearLayout videoLayout;
    public ConstraintLayout discountLayout;
    /**
     * View references assigned in onViewCreated; they are null before it, so price updates must
     * wait until the view exists.
     */
    public TextView cancelButton, voiceLabel, videoLabel, voicePrice, videoPrice, videoPriceDiscounted, voicePriceDiscounted, discountText, discountTip;
    /**
     * When true the voice and video labels are left unselected.
     */
    public boolean isLocked;
    /**
     * Price rule shared by refreshPriceLabels and bindCoupon: a negative value hides the label,
     * zero shows the no-price string, and a positive value is formatted into the price string.
     */
    public int videoPriceValue;
    public  int voicePriceValue;
    /**
     * Peer whose coupon info is requested.
     */
    public long callUserId;


    /**
     * Must be implemented by the hosting activity, since onAttach casts the context to it and
     * throws otherwise.
     */
    public  interface CallTypeListener {
        void onVoiceSelected();
        void onVideoSelected();
    }

    /**
     * Values go into the argument bundle so they survive fragment recreation; onCreate requires
     * these arguments to exist.
     */
    public static CallTypeDialog newInstance(long callUserId, boolean isLocked, int videoPrice, int voicePrice) {
        CallTypeDialog fragment = new CallTypeDialog();
        Bundle args = new Bundle();
        args.putBoolean("is_lock", isLocked);
        args.putLong("call_userId", callUserId);
        args.putInt("video_price", videoPrice);
        args.putInt("voice_price", voicePrice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity doubles as the listener; a host of any other type fails here with
            // a ClassCastException.
            listener = (CallTypeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context
                    + " must implement PhoneAndWeixinDialogListener");
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = requireArguments();
        isLocked = bundle.getBoolean("is_lock");
        callUserId = bundle.getLong("call_userId");
        videoPriceValue = bundle.getInt("video_price");
        voicePriceValue = bundle.getInt("voice_price");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_dialog_call_voice_and_video, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied in onStart, once the dialog and its window exist: full
        // width, pinned to the bottom, dimmed behind at 0.8.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // Without attributes the window keeps its default size and position.
        if (params == null) {
            return;
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.8f;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        voiceLayout = view.findViewById(R.id.ll_voice);
        discountLayout = view.findViewById(R.id.cl_discount);
        videoLayout = view.findViewById(R.id.ll_video);
        voiceLabel = view.findViewById(R.id.tv_voice);
        videoLabel = view.findViewById(R.id.tv_video);
        voicePrice = view.findViewById(R.id.tv_voice_price);
        videoPrice = view.findViewById(R.id.tv_video_price);
        videoPriceDiscounted = view.findViewById(R.id.tv_video_price_yh);
        voicePriceDiscounted = view.findViewById(R.id.tv_voice_price_yh);
        discountText = view.findViewById(R.id.tv_discount);
        discountTip = view.findViewById(R.id.tv_discount_tip);
        cancelButton = view.findViewById(R.id.tv_cancel);
        // The labels are marked selected only when the dialog is not locked.
        voiceLabel.setSelected(!isLocked);
        videoLabel.setSelected(!isLocked);
        // Base prices are drawn first so that bindCoupon can later strike through the text already
        // present.
        refreshPriceLabels();

        loadCouponInfo();
        voiceLayout.setOnClickListener(new VoiceClickListener(this));
        videoLayout.setOnClickListener(new VideoClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Also writes the new prices into the arguments so a recreated dialog shows them; call only
     * after onViewCreated, because the labels are redrawn at once, and any coupon overlay is not
     * reapplied.
     */
    public void updatePrices(final int videoPrice, final int voicePrice) {
        Bundle bundle = requireArguments();
        bundle.putInt("video_price", videoPrice);
        bundle.putInt("voice_price", voicePrice);
        videoPriceValue = videoPrice;
        voicePriceValue = voicePrice;
        refreshPriceLabels();
        setArguments(bundle);
    }

    /**
     * For example, videoPriceValue 30 gives the price string formatted with 30 inside parentheses,
     * 0 gives the no-price string in parentheses, and -1 hides the label.
     */
    public final void refreshPriceLabels() {
        if (videoPriceValue < 0) {
            videoPrice.setVisibility(View.GONE);
        } else if (videoPriceValue == 0) {
            videoPrice.setVisibility(View.VISIBLE);
            videoPrice.setText(StringFormatter
                    .format("(%s)", this.getString(R.string.app_activity_recharge_setting_show_input_price_null)));
        } else {
            videoPrice.setVisibility(View.VISIBLE);
            videoPrice.setText(StringFormatter
                    .format("(%s)", StringFormatter.format(this.getString(R.string.app_activity_recharge_setting_show_input_voice), videoPriceValue)));

        }

        if (voicePriceValue < 0) {
            voicePrice.setVisibility(View.GONE);
        } else if (voicePriceValue == 0) {
            voicePrice.setVisibility(View.VISIBLE);
            voicePrice.setText(StringFormatter
                    .format("(%s)", this.getString(R.string.app_activity_recharge_setting_show_input_price_null)));
        } else {
            voicePrice.setVisibility(View.VISIBLE);
            voicePrice.setText(StringFormatter
                    .format("(%s)", StringFormatter.format(this.getString(R.string.app_activity_recharge_setting_show_input_voice), voicePriceValue)));

        }
    }
    /**
     * The discount area is hidden only when the self user is known and has a gender other than 1;
     * an unknown self user still triggers the request. Results arrive on the main thread, the
     * subscription is released with this fragment's lifecycle, and errors are only logged.
     */
    public final void loadCouponInfo() {
        TUser tUser =  SelfRepository.getInstance().getSelfUser();
        if (tUser!= null && tUser.getGender()!= 1) {
            discountLayout.setVisibility(View.GONE);
            return;
        }
        SelfRepository.getInstance().fetchCouponInfo(callUserId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(couponInfo -> bindCoupon(tUser, couponInfo), CallTypeDialog::handleError);
    }
    /**
     * Offers are checked in order: coupon, then VIP free, then discount, and only the first
     * positive one changes the price text. For a discount, voice price 25 with discount 0.75 gives
     * 18.75, and intValue truncates it to 18.
     */
    private void bindCoupon(TUser user, CouponInfo info) {
        if (info != null) {
            String infoTitle = info.getTitle();
            discountText.setText(infoTitle);
            if (info.getCoupon() !=null && info.getCoupon() > 0) { /*通话券*/
                setVoicePriceText("(通话券优先抵扣)");
                setVideoPriceText("(通话券优先抵扣)");
            } else if (info.getVipFree() != null && info.getVipFree() > 0) /*vip超免*/ {
                setVoicePriceText(getString(R.string.app_vip_free_call_txt));
                setVideoPriceText(getString(R.string.app_vip_free_call_txt));
            } else if (info.getDiscount() !=null && info.getDiscount() > 0) /*折扣价*/ {
                Double voicePriceTotal = voicePriceValue * info.getDiscount();
                Double videoPriceTotal = videoPriceValue * info.getDiscount();
                // Discounted text is set only for a non-negative price, matching the hidden state
                // of negative prices.
                if (voicePriceValue >= 0) {
                    setVoicePriceText(StringFormatter
                            .format("(%s)", StringFormatter.format(this.getString(R.string.app_activity_recharge_setting_show_input_voice), voicePriceTotal.intValue())));
                }
                if (videoPriceValue >= 0) {
                    setVideoPriceText(StringFormatter
                            .format("(%s)", StringFormatter.format(this.getString(R.string.app_activity_recharge_setting_show_input_voice), videoPriceTotal.intValue())));
                }
            }
            // Tapping the discount area opens the VIP page only for a known, non-VIP self user.
            if (user != null  && !user.isVip())
                discountLayout.setOnClickListener(new DiscountClickListener(this));
            if (info.getTips() != null && !StringEmptyChecker.isEmpty(info.getTips())) {
                discountTip.setVisibility(View.VISIBLE);
                discountTip.setText(info.getTips());
            } else {
                discountTip.setVisibility(View.GONE);
            }
            // Shown first, then hidden again when the coupon info reports isNull.
            discountLayout.setVisibility(View.VISIBLE);
            if (info.isNull()) {
                discountLayout.setVisibility(View.GONE);
            }
        } else {
            discountLayout.setVisibility(View.GONE);
        }
    }
    public static void handleError(Throwable throwable) {
        ServiceLocator.get(Logger.class).error(throwable);
    }

    /**
     * Static entry points used by the separate click listener classes.
     */
    public static void onVoiceClick(CallTypeDialog dialog, View view) {
        dialog.chooseVoice(view);
    }

    public static void onVideoClick(CallTypeDialog dialog, View view) {
        dialog.chooseVideo(view);
    }

    public static void onCancelClick(CallTypeDialog dialog, View view) {
        dialog.closeDialog(view);
    }

    public static void onDiscountClick(CallTypeDialog dialog, View view) {
        dialog.openRecharge(view);
    }

    /**
     * chooseVoice: 选择语音通话
     *
     */
    private void chooseVoice(View view) {
        listener.onVoiceSelected();
        dismiss();
    }
    /**
     * chooseVideo: 选择视频通话
     *
     */
    private void chooseVideo(View view) {
        listener.onVideoSelected();
        dismiss();
    }
    /**
     * closeDialog: 取消
     *
     */
    private void closeDialog(View view) {
        dismiss();
    }

    @SuppressLint("SetTextI18n")
    public final void setVoicePriceText(String couponInfoTitle) {
        voicePrice.setText(voicePrice.getText());
        voicePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        voicePriceDiscounted.setVisibility(View.VISIBLE);
        voicePriceDiscounted.setText(couponInfoTitle);
    }

    /**
     * Like the voice variant, this does not make the price label visible, so a hidden video price
     * stays hidden.
     */
    @SuppressLint("SetTextI18n")
    public final void setVideoPriceText(String couponInfoTitle) {
        videoPrice.setText(videoPrice.getText());
        videoPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        videoPriceDiscounted.setVisibility(View.VISIBLE);
        videoPriceDiscounted.setText(couponInfoTitle);
    }

    /**
     * openRecharge:  去充值
     *
     */
    private void openRecharge(View view) {
        // Navigates to the VIP page of the host activity; the dialog stays open.
        AppNavigator.getInstance().toMyVip(requireActivity());
    }
}
