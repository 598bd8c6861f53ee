/*
 * A centered dialog that shows one gift's icon, name with count, diamond price and intimacy score,
 * plus a confirm button. Its arguments are read in onViewCreated, which also picks the button
 * label from isChat and isSelf and renders the gift. On confirm it either buys the gift through
 * buyGiftShop, sends it free through sendFreeGift, or just closes. Each request is bracketed by
 * StartStopCallback onStop and onStart. A successful purchase shows a toast and dismisses; a
 * successful free send dismisses and plays the gift effect.
 */
package app.chat.input;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftShopBean;
import com.evdarex.sliao.manager.effect.GiftEffectManager;
import com.evdarex.sliao.ui.message.widget.DiscountView;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;
import app.inject.ServiceLocator;
import app.model2.GiftPriceInfo;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

import schedulers.SchedulerProvider;
import dispose.AutoDisposeHelper;
import result.ApiResult;
import text.StringFormatter;

import java.util.Objects;

public class GiftDetailDialog extends DialogFragment {

    public ImageView giftIcon;
    public TextView giftNameNum;
    public TextView giftPrice;
    public LinearLayout confirmLayout;
    public TextView confirmText;
    public TextView confirmTip;
    public GiftPriceInfo gift;
    public DiscountView discountView;
    public long userId;
    /**
     * Only read when isChat is true: 0 takes the paid path, any other value the free path.
     */
    public int giftType;
    public int giftNum;
    public boolean isSelf;
    public boolean isChat;

    /**
     * The gift is stored as a Parcelable; the fields below stay unset until onViewCreated reads
     * the arguments.
     */
    public static GiftDetailDialog newInstance(int type, int giftNum, GiftPriceInfo gift,long userId, boolean isSelf, boolean isChat) {
        GiftDetailDialog giftDetailDialog = new GiftDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("gift_type", type);
        bundle.putInt("gift_num", giftNum);
        bundle.putParcelable("gift", gift);
        bundle.putLong("user_id", userId);
        bundle.putBoolean("is_self", isSelf);
        bundle.putBoolean("is_chat", isChat);
        giftDetailDialog.setArguments(bundle);
        return giftDetailDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_dialog_show_gift_detail, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        if (params == null) {
            return;
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Sized to its content and centered, with a lighter 0.5 dim than the call dialog.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.5f;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = requireArguments();
        giftType = bundle.getInt("gift_type");
        gift = bundle.getParcelable("gift");
        userId = bundle.getLong("user_id");
        giftNum = bundle.getInt("gift_num");
        isSelf = bundle.getBoolean("is_self");
        isChat = bundle.getBoolean("is_chat");
        giftIcon = view.findViewById(R.id.iv_gift_icon);
        giftNameNum = view.findViewById(R.id.tv_gift_name_num);
        giftPrice = view.findViewById(R.id.tv_gift_price);
        confirmLayout = view.findViewById(R.id.ll_confirm);
        confirmText = view.findViewById(R.id.tv_confirm);
        confirmTip = view.findViewById(R.id.tv_confirm_tip);
        discountView = view.findViewById(R.id.dv_discount);
        // Labels: chat and self gives send-continue, chat and other gives send-back, non-chat and
        // self gives confirm, non-chat and other gives send.
        if (isChat) {
            confirmText.setText(getString(isSelf ? R.string.app_group_gift_send_continue :  R.string.app_common_send_back));
        } else {
            confirmText.setText(getString(isSelf ? R.string.app_common_confirm :  R.string.app_group_gift_send_send));
        }
        confirmLayout.setOnClickListener(new GiftConfirmClickListener(this));
        updateGiftInfo(gift);
    }

    public static void onConfirmClick(GiftDetailDialog dialog, View view) {
        dialog.onConfirm(view);
    }

    /**
     * onConfirm: 点击事件
     */

    private void onConfirm(View v) {
        // Chat with type 0 buys, chat with any other type sends free, non-chat to another user
        // buys, and non-chat for self only dismisses.
        if (isChat) {
            if(giftType == 0) {
                sendGift();
            } else {
                sendChatGift();
            }
        } else if (!isSelf) {
            sendGift();
        }  else {
           dismiss();
        }
    }

    /**
     * sendGift: 送礼物
     */
    public final void sendGift() {
        // onStop runs before the request and onStart in doFinally, so the pair completes on
        // success, on error and on disposal at ON_DESTROY.
        ServiceLocator.get(StartStopCallback.class).onStop();
        MainRepository.getInstance()
                .buyGiftShop(userId, gift.getGift().getGiftId(),1 ,0 )
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((res)-> { onSendGiftSuccess(res);
                }, ServiceLocator.get(Logger.class)::error);
    }
    /**
     * sendChatGift: 送礼物
     */

    public final void sendChatGift() {
        // Same onStop and onStart pairing as sendGift, here around sendFreeGift.
        ServiceLocator.get(StartStopCallback.class).onStop();

        // The response content is not read; success only triggers dismissal and the effect.
        MainRepository.getInstance()
                .sendFreeGift(userId,gift.getGift().getGiftId())
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(res -> { playGiftEffect(res);}, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * onSendGiftSuccess: 送礼物
     */
    private void onSendGiftSuccess(GiftShopBean res) {
        // Shows the success toast, then closes the dialog.
        ServiceLocator.get(Logger.class).showShort(R.string.app_room_send_gift_success);
        dismiss();
    }

    /**
     * playGiftEffect: 播放礼物特效
     */
    private void playGiftEffect(ApiResult res) {
        dismiss();
        GiftEffectManager.getInstance().playGift(gift.getGift().getGiftId(), null);
    }


    /**
     * updateGiftInfo: 更新礼物信息
     */
    public final void updateGiftInfo(GiftPriceInfo gift) {
        ImageLoader.getInstance().loadImageWithPlaceholder(requireContext(), gift.getGift()
                .getIcon(), giftIcon, 0,null);
        giftNameNum.setText(StringFormatter.format("%sX%d", gift.getGift().getName(), giftNum));
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        TUser tUser = SelfRepository.getInstance().getSelfUser();
        boolean  isAuth = tUser != null && tUser.getIsCertified() && tUser.getIsRealPerson(); /* /是否认证*/
        double priceyh = gift.getAmount();
        // The discounted price applies only to a certified, real-person self user with gender 0, a
        // config female discount below 1.0 and a non-null gift discount; the tip then shows the
        // original amount, and the discount view gets the config factor.
        if (tUser != null && isAuth && tUser.getGender() == 0 && config.getGiftFemaleDiscount() < 1.0F
            && gift.getDiscount() !=  null) {
            priceyh =  gift.getDiscount();
            confirmTip.setText(StringFormatter.format(getString(R.string.app_dialog_show_gift_detail_confirm_tip),
                    gift.getAmount()));
            discountView.setDiscount(config.getGiftFemaleDiscount());
            discountView.setVisibility(View.VISIBLE);
        } else {
            discountView.setVisibility(View.GONE);
        }
        // The score scales the shown price; for example, a price of 100 with an intimacy ratio of
        // 0.1 gives 10.
        double score = priceyh * ConfigManager.getInstance().getCachedApiConfig().getIntimacyRatio();
        // Two spans: the diamond price in purple, then the intimacy score in grey.
        SpannableTextBuilder.of(giftPrice)
                .append(StringFormatter.format(getString(R.string.app_dialog_show_gift_detail_price_diamond), priceyh))
                .color(Color.parseColor("#A474FB"))
                .append(StringFormatter.format(getString(R.string.app_dialog_show_gift_detail_price_intimacy), score))
                .color(Color.parseColor("#ACAEBF"))
                .build();
    }
}
