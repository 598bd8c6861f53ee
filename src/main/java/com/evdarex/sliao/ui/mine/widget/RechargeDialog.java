/*
 * Shows a bottom sheet with up to three recharge goods in a horizontal row, plus recharge,
 * other-charge and custom-link actions that go to a RechargeActionListener. Each start requests
 * the goods, and onStop disposes the request. selectedItem starts as the first good marked as
 * default, or the first good if none is marked. Row binding and the tap handler both style rows
 * from selectedItem, and the recharge button sends it to the listener.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.Logger;
import text.StringFormatter;
import app.inject.ServiceLocator;
import app.model2.VirtualGood;
import app.user2.ShopManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class RechargeDialog extends BaseDialog {
    @Nullable
    public RechargeActionListener listener;

    public RecyclerView goodsList;
    public TextView customLinkView;
    public TextView otherChargeView;
    public Button rechargeButton;
    public BaseQuickAdapter<VirtualGood, BaseViewHolder> adapter;
    @Nullable
    public Disposable disposable;
    /**
     * Both binding and restyling compare this item with each row by id.
     */
    public VirtualGood selectedItem;

    public RechargeDialog(@NonNull Activity activity) {
        super(activity);
    }

    @LayoutRes
    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_mine_recharge;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getWindowWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        goodsList = findViewById(R.id.rv_good);
        customLinkView = findViewById(R.id.tv_link_custom);
        otherChargeView = findViewById(R.id.tv_other_charge);
        rechargeButton = findViewById(R.id.btn_recharge);


        (adapter = new BaseQuickAdapter<VirtualGood, BaseViewHolder>(R.layout.app_item_dialog_recharge) {
            @Override
            public void convert(BaseViewHolder holder, VirtualGood item) {
                holder.setText(R.id.tv_diamond_num, item.getName());

                // Shows two decimals only when the price has a non-zero fraction. For example, 6.0
                // gives "6.0", whose part after the dot is 0, so it shows ￥6; 6.5 has fraction 5,
                // so it shows ￥6.50.
                String chargePrice = String.valueOf(item.getPrice());
                String[] split = chargePrice.split("\\.");
                String msg = Long.parseLong(split[1]) > 00 ? StringFormatter.format("￥%.2f", item.getPrice()) : StringFormatter.format("￥%.0f", item.getPrice());

                holder.setText(R.id.tv_recharge, msg);
                holder.setText(R.id.tv_diamond_desc, item.getLabel());
                holder.setText(R.id.tv_diamond_context, item.getDesc());

                // Hides the label and description views when the good has no value for them.
                holder.setGone(R.id.tv_diamond_desc, item.getLabel() == null);
                holder.setGone(R.id.tv_diamond_context, item.getDesc() == null);
                TextView rechargeButton = holder.getView(R.id.tv_recharge);
                View itemRootView = holder.getView(R.id.item_root);

                // Binding reads selectedItem, so rows bound later or rebound after scrolling show
                // the current selection.
                if (selectedItem != null && selectedItem.getId() == item.getId()) {
                    rechargeButton.setBackgroundResource(R.drawable.app_mine_recharge_center_item_btn_bg3);
                    itemRootView.setBackgroundResource(R.drawable.app_mine_recharge_center_item_bg3);
                    rechargeButton.setTextColor(0xFFFFFFFF);
                } else {
                    rechargeButton.setBackgroundResource(R.drawable.app_mine_recharge_center_item_btn_bg);
                    itemRootView.setBackgroundResource(R.drawable.app_mine_recharge_center_item_bg);
                    rechargeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_white_60));
                }
            }
        }).setOnItemClickListener((adapter, view, position) -> onItemSelected(adapter, view, position));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        goodsList.setLayoutManager(layoutManager);
        goodsList.setAdapter(adapter);

        rechargeButton.setOnClickListener(this::onRechargeClick);
        otherChargeView.setOnClickListener(this::onOtherChargeClick);
        customLinkView.setOnClickListener(this::onCustomLinkClick);
    }

    public static void dispatchCustomLinkClick(RechargeDialog rechargeDialog, View view) {
        rechargeDialog.onCustomLinkClick(view);
    }

    private void onCustomLinkClick(View view) {
        if (listener != null) {
            listener.onCustomLink(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests the goods on every start, so reopening the dialog shows a fresh list and
        // default selection.
        requestOffers();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Nulled in every case, so the next start always begins from a new request.
        disposable = null;
    }

    public final void requestOffers() {
        disposable = ShopManager.getInstance().getCharges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onOffersLoaded,
                        ServiceLocator.get(Logger.class)::error);
    }

    private void onOffersLoaded(@NonNull List<VirtualGood> goodList) throws Exception {
        // Keeps at most the first three goods, in the order received.
        goodList = goodList.subList(0, Math.min(goodList.size(), 3));

        selectedItem = null;
        if (!goodList.isEmpty()) {
            // Preselects the first good flagged as default; the first good is the fallback when
            // none is flagged.
            for (VirtualGood virtualGood : goodList) {
                if (virtualGood.isDefaultItem()) {
                    selectedItem = virtualGood;
                    break;
                }
            }

            if (selectedItem == null) {
                selectedItem = goodList.get(0);
            }
        }

        adapter.setList(goodList);
    }

    /**
     * Restyles only the old and new rows in place instead of rebinding the list, then records the
     * new selection.
     */
    private void onItemSelected(BaseQuickAdapter adapter, View view, int position) {
        view.setSelected(true);
        VirtualGood item = (VirtualGood) adapter.getItem(position);
        List<VirtualGood> goodList = this.adapter.getData();
        // When nothing was selected, indexOf gives -1, and updateItemStyle finds no view for it
        // and returns.
        updateItemStyle(goodList.indexOf(selectedItem), false);
        updateItemStyle(goodList.indexOf(item), true);
        selectedItem = item;
    }

    public final void updateItemStyle(int position, boolean selected) {
        // Only rows that currently have a view can be restyled; other rows pick up the style from
        // convert when they are bound.
        TextView rechargeButton = (TextView) this.adapter.getViewByPosition(position, R.id.tv_recharge);
        View itemRootView = this.adapter.getViewByPosition(position, R.id.item_root);
        if (rechargeButton == null || itemRootView == null) {
            return;
        }
        if (selected) {
            rechargeButton.setBackgroundResource(R.drawable.app_mine_recharge_center_item_btn_bg3);
            itemRootView.setBackgroundResource(R.drawable.app_mine_recharge_center_item_bg3);
            rechargeButton.setTextColor(0xFFFFFFFF);
        } else {
            rechargeButton.setBackgroundResource(R.drawable.app_mine_recharge_center_item_btn_bg);
            itemRootView.setBackgroundResource(R.drawable.app_mine_recharge_center_item_bg);
            rechargeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_white_60));
        }
    }


    public static void dispatchRechargeButtonClick(RechargeDialog rechargeDialog, View view) {
        rechargeDialog.onRechargeClick(view);
    }

    private void onRechargeClick(View view) {
        // The button does nothing until goods have loaded and one is selected.
        if (selectedItem == null) {
            return;
        }
        if (listener != null) {
            listener.onRecharge(this, selectedItem);
        }
    }

    public static void dispatchOtherChargeClick(RechargeDialog rechargeDialog, View view) {
        rechargeDialog.onOtherChargeClick(view);
    }

    private void onOtherChargeClick(View view) {
        if (listener != null) {
            listener.onOtherCharge(this);
        }
    }

    public void setListener(@Nullable RechargeActionListener listener) {
        this.listener = listener;
    }

    /**
     * onRecharge carries the selected good, while onOtherCharge and onCustomLink carry only the
     * dialog.
     */
    public interface RechargeActionListener {
        void onRecharge(@NonNull RechargeDialog dialog, @NonNull VirtualGood virtualGood);

        void onOtherCharge(@NonNull RechargeDialog dialog);
        void onCustomLink(@NonNull RechargeDialog dialog);
    }
}
