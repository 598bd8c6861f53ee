/*
 * Shows a dialog that offers up to two time-limited recharge goods under a running countdown, and
 * reports the user's choice to an OfferActionListener. On each start it requests the offers and
 * registers for deadline events. It also starts a countdown that updateCountdown redraws every
 * tick. onStop disposes the request, cancels the timer and unregisters. selectedIndex is shared by
 * row binding, the confirm-button label and both click handlers. Once time runs out, the confirm
 * button is disabled.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.Logger;
import app.decor.LinearSpacingDecoration;
import format.NumberFormatUtil;
import text.StringFormatter;
import app.holder.FirstRechargeDiscountDeadlineChangedEvent;
import app.inject.ServiceLocator;
import app.model2.VirtualGood;
import app.user2.ConfigManager;
import app.user2.SelfRepository;
import app.user2.UserRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;
import java.util.List;

public class LimitedTimeOfferRechargeDialog extends BaseDialog {
    /**
     * Holds the running offers request so onStop can dispose it; clearRequest nulls it once the
     * request ends by any route.
     */
    @Nullable
    public Disposable requestDisposable;
    @Nullable
    public OfferActionListener listener;
    /**
     * At most one timer runs at a time, because startCountdown cancels the previous one before
     * creating another.
     */
    @Nullable
    public CountDownTimer countDownTimer;

    public ImageView closeButton;
    public RecyclerView contentList;
    public TextView countdownText;
    public TextView countdownSuffixText;
    public Button confirmButton;
    public BaseQuickAdapter<VirtualGood, BaseViewHolder> adapter;

    /**
     * Adapter position of the chosen offer. It stays -1 before offers load and when an empty list
     * arrives; once offers load, the list is capped at two, so it is 0 or 1.
     */
    public int selectedIndex = -1;

    public LimitedTimeOfferRechargeDialog(@NonNull Activity activity) {
        super(activity);
    }

    @LayoutRes
    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_limited_time_offer_recharge;
    }

    @Override
    public void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        closeButton = findViewById(R.id.iv_close);
        contentList = findViewById(R.id.rv_content);
        countdownText = findViewById(R.id.tv_countdown);
        countdownSuffixText = findViewById(R.id.tv_countdown_suffix);
        confirmButton = findViewById(R.id.btn_confirm);

        // The close icon does not dismiss the dialog; it reports the current choice through
        // onConfirm and leaves closing to the listener.
        closeButton.setOnClickListener(this::onCloseClick);

        (adapter = new BaseQuickAdapter<VirtualGood, BaseViewHolder>(R.layout.app_dialog_limited_time_offer_recharge_item) {
            @Override
            public void convert(BaseViewHolder holder, VirtualGood item) {
                // Each row compares its own position with selectedIndex to pick its background, so
                // changing the selection needs a rebind of the rows.
                int position = getItemPosition(item);
                ImageLoader.getInstance().loadImage(
                        getContext(),
                        position == selectedIndex ? R.drawable.app_dialog_limited_time_offer_recharge_item_bg_selected : R.drawable.app_dialog_limited_time_offer_recharge_item_bg_unselected,
                        holder.getView(R.id.iv_bg),
                        null);
                // The tag shows only on the second row, which after the ascending sort is the
                // pricier of the two offers.
                holder.setGone(R.id.tv_tag, position != 1);
                holder.setText(R.id.tv_name, item.getName());
                // Falls back to the sale price when no original price is set, so the
                // original-price line then shows the same number as the price.
                double originPrice = item.getOriginalPrice() == null ? item.getPrice() : item.getOriginalPrice();
                holder.setText(R.id.tv_origin_price,
                        StringFormatter.format(
                                getContext().getString(R.string.app_dialog_limited_time_offer_recharge_item_origin_price),
                                NumberFormatUtil.format(originPrice, 2)));
                SpannableTextBuilder.with(holder.getView(R.id.tv_price))
                        .append(getContext().getString(R.string.app_dialog_limited_time_offer_recharge_item_price_prefix))
                        .setForegroundColor(0xFF2B2B2B)
                        .setFontSize(DensityUtils.dpToPxWithContext(getContext(), 10), false)
                        .setBold()
                        .append(StringFormatter.format(
                                getContext().getString(R.string.app_dialog_limited_time_offer_recharge_item_price),
                                NumberFormatUtil.format(item.getPrice(), 2)))
                        .setForegroundColor(0xFFF6523B)
                        .setFontSize(DensityUtils.dpToPxWithContext(getContext(), 16), false)
                        .setBold()
                        .create();
            }
        }).setOnItemClickListener((adapter, view, position) -> selectItem(adapter, view, position));
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        contentList.addItemDecoration(new LinearSpacingDecoration(DensityUtils.dpToPx(7), 0, 0));
        contentList.setLayoutManager(manager);
        contentList.setAdapter(adapter);
        // With no item animator, the rebind after a selection change swaps the backgrounds without
        // a change animation.
        contentList.setItemAnimator(null);

        confirmButton.setOnClickListener(this::onConfirmClick);

        // Back presses and outside touches do not close the dialog; leaving it goes through the
        // listener.
        setCancelable(false);
    }

    @Subscribe
    public void onFirstRechargeDiscountDeadlineChanged(FirstRechargeDiscountDeadlineChangedEvent event){
        // Restarts the timer from the event's new deadline, measured against server time rather
        // than the device clock.
        startCountdown(event.getDeadline() - ConfigManager.getInstance().getServerTime());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Offers are requested on every start and handled on the main thread; an error is only
        // logged and leaves the list as it was.
        requestDisposable = UserRepository.getInstance()
                .getLimitedTimeOffers()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::clearRequest)
                .subscribe(this::onOffersLoaded,
                        ServiceLocator.get(Logger.class)::error);

        // Seeds the countdown from SelfRepository.getDiamondNum() minus server time until a
        // deadline event arrives.
        startCountdown(SelfRepository.getInstance().getDiamondNum() - ConfigManager.getInstance().getServerTime() );

        // Registering lets the @Subscribe method receive deadline changes while the dialog is
        // started; onStop unregisters.
        SelfRepository.getInstance().getClient().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        cancelCountdown();

        SelfRepository.getInstance().getClient().unregister(this);
    }

    /**
     * Runs from doFinally after success, error or disposal, so onStop never disposes a request
     * that has already ended.
     */
    private void clearRequest() throws Exception {
        requestDisposable = null;
    }

    private void onOffersLoaded(@NonNull List<VirtualGood> goodList) throws Exception {
        // Sorts the received list in place by ascending price, then keeps the two cheapest. For
        // example, prices 30, 6 and 12 become 6 and 12, and the 12 offer is preselected.
        Collections.sort(goodList, (l, r) -> compareByPrice(l, r));
        if (goodList.size() > 2) {
            goodList = goodList.subList(0, 2);
        }
        // Preselects the last offer kept, the pricier of the two; an empty list gives -1.
        selectedIndex = goodList.size() - 1;
        adapter.setList(goodList);

        if (!goodList.isEmpty()) {
            confirmButton.setText(
                    StringFormatter.format(
                            getContext().getString(R.string.app_dialog_limited_time_offer_recharge_confirm),
                            NumberFormatUtil.format(goodList.get(selectedIndex).getPrice(), 2)));
        } else {
            // With no offers, a listener decides what happens; without a listener, the dialog
            // simply dismisses.
            if (listener != null) {
                listener.onEmpty(this);
            } else {
                this.dismiss();
            }
        }
    }

    public void setListener(@Nullable OfferActionListener listener) {
        this.listener = listener;
    }

    /**
     * Any value at or below zero shows the ended state at once and starts no timer.
     */
    public final void startCountdown(long millisInFuture) {
        cancelCountdown();
        updateCountdown(millisInFuture);
        if (millisInFuture <= 0) {
            return;
        }

        // A 16 ms tick interval keeps the sub-second field moving about once per frame.
        countDownTimer = new CountDownTimer(millisInFuture, 16) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The last tick can land above zero, so onFinish forces the ended state.
                updateCountdown(0);
            }
        };
        countDownTimer.start();
    }

    public final void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public final void updateCountdown(long remaining) {
        // Ended state: white end text with no start margin, the suffix hidden, and the confirm
        // button greyed and disabled.
        if (remaining <= 0) {
            countdownText.setTextColor(0xFFFFFFFF);
            countdownText.setText(R.string.app_dialog_limited_time_offer_recharge_countdown_end);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) countdownText.getLayoutParams();
            // 0 is ConstraintLayout's PARENT_ID, so the end text is pinned to the parent's end.
            lp.endToEnd = 0;
            lp.setMarginStart(0);
            countdownText.setLayoutParams(lp);
            countdownSuffixText.setVisibility(View.GONE);
            confirmButton.setTextColor(0xFFAEAEAE);
            confirmButton.setEnabled(false);
            return;
        }

        // Example: 125430 ms gives 125 s, which is 2 min and 5 s. The sub-second field is
        // 430*60/1000 = 25, so the text reads 2：05：25.
        long totalSecond = remaining / 1000L;
        long totalMinute = totalSecond / 60;
        long second = totalSecond - totalMinute * 60;
        // Sub-second remainder scaled to the range 0..59
        long centiSecond = (remaining - totalSecond * 1000L) * 60 / 1000;

        countdownText.setTextColor(0xFFFFF2BE);
        countdownText.setText(StringFormatter.format("%1$d：%2$02d：%3$02d", totalMinute, second, centiSecond));
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) countdownText.getLayoutParams();
        // -1 is ConstraintLayout's UNSET, which releases the end constraint so the text sits at a
        // 100dp start margin.
        lp.endToEnd = -1;
        lp.setMarginStart(DensityUtils.dpToPxWithContext(getContext(), 100));
        countdownText.setLayoutParams(lp);
        countdownSuffixText.setVisibility(View.VISIBLE);
        confirmButton.setTextColor(0xFFF6523B);
        confirmButton.setEnabled(true);
    }

    private void onCloseClick(View view) {
        if (listener != null) {
            // Passes null when nothing is selected, which happens only when no offers have loaded.
            listener.onConfirm(this, selectedIndex == -1 ? null : adapter.getItem(selectedIndex));
        }
    }

    private void selectItem(BaseQuickAdapter adapter, View view, int position) {
        if (selectedIndex == position) {
            return;
        }
        selectedIndex = position;
        // Rebinds rows 0 and 1, the whole list since it holds at most two offers, so each row
        // picks its background from the new index.
        this.adapter.notifyItemRangeChanged(0, 2);

        confirmButton.setText(
                StringFormatter.format(
                        getContext().getString(R.string.app_dialog_limited_time_offer_recharge_confirm),
                        NumberFormatUtil.format(this.adapter.getItem(position).getPrice(), 2)));
    }

    /**
     * These static helpers let outside callers reach the private handlers. dispatchConfirmClick
     * runs the close handler, and dispatchRechargeClick runs the confirm handler.
     */
    public static void dispatchConfirmClick(LimitedTimeOfferRechargeDialog limitedTimeOfferRechargeDialog, View view) {
        limitedTimeOfferRechargeDialog.onCloseClick(view);
    }

    public static void dispatchRechargeClick(LimitedTimeOfferRechargeDialog limitedTimeOfferRechargeDialog, View view) {
        limitedTimeOfferRechargeDialog.onConfirmClick(view);
    }

    public static void dispatchItemClick(LimitedTimeOfferRechargeDialog limitedTimeOfferRechargeDialog, BaseQuickAdapter adapter, View view, int position) {
        limitedTimeOfferRechargeDialog.selectItem(adapter, view, position);
    }

    private void onConfirmClick(View view) {
        // Nothing is selected only when no offers have loaded; the click is then ignored.
        if (selectedIndex == -1) {
            return;
        }
        if (listener != null) {
            listener.onRecharge(this, adapter.getItem(selectedIndex));
        }
    }

    /**
     * Orders goods by ascending price; equal prices keep their order, because Collections.sort is
     * stable.
     */
    private static int compareByPrice(VirtualGood left, VirtualGood right) {
        if (left.getPrice() < right.getPrice()){
            return -1;
        }else if (left.getPrice() == right.getPrice()){
            return 0;
        }else{
            return 1;
        }
    }

    /**
     * onConfirm comes from the close icon with the chosen offer or null; onRecharge comes from the
     * confirm button with the chosen offer; onEmpty fires when the request returns no offers.
     */
    public interface OfferActionListener {
        void onConfirm(LimitedTimeOfferRechargeDialog dialog, VirtualGood virtualGood);

        void onRecharge(LimitedTimeOfferRechargeDialog dialog, VirtualGood virtualGood);

        void onEmpty(LimitedTimeOfferRechargeDialog dialog);
    }
}
