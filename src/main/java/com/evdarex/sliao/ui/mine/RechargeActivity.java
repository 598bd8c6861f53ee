/*
 * Recharge screen that lists diamond offers in a three-column grid and keeps one of them as
 * selectedItem. It pays that offer after a channel is picked in a dialog. onResume reloads the
 * balance and the offers, and showOffers replaces the list and resets the selection. The item
 * renderer highlights the offer whose id matches selectedItem. The static handle methods take the
 * activity and the clicked view; they open customer service, start confirmRecharge, or open the
 * diamond record. Every load and the payment deliver results on the main thread and are
 * auto-disposed with the lifecycle.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.sliao.ui.mine.widget.RechargeChannelDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.RechargeUtil;
import com.evdarex.sliao.util.UserSession;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import java.util.List;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.mine.click.RechargeServiceClickListener;
import app.mine.click.RechargeConfirmClickListener;
import app.mine.click.RechargeRecordClickListener;
import app.model2.ConfigItem;
import app.model2.VirtualGood;
import app.navigation.AppNavigator;
import app.user2.SelfRepository;
import app.user2.ShopManager;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;

/**
 * Full-screen diamond recharge: the balance, the recharge offers, the confirm button that pays the
 * selected offer through the channel picker, the customer-service link and the diamond record.
 */
public class RechargeActivity extends BaseActivity {
    /**
     * Prefixed with the class name so the key does not clash with other extras in the same Intent.
     */
    public static final String EXTRA_USER_ID = RechargeActivity.class.getName() + ".userId";

    /**
     * Passed on unchanged with the order (RechargeUtil.recharge's last argument); may be null.
     */
    public Long userId;
    public VirtualGood selectedItem;

    public CustomActionBar actionBar;
    public TextView balanceView;
    public BaseQuickAdapter<VirtualGood, BaseViewHolder> adapter;

    /**
     * A null userId leaves the key out, and initBeforeView then keeps userId null.
     */
    public static Bundle createArguments(Long userId) {
        Bundle bundle = new Bundle();
        if (userId != null) {
            bundle.putLong(EXTRA_USER_ID, userId);
        }
        return bundle;
    }

    public static void handleServiceClick(RechargeActivity activity, View view) {
        UserSession.getInstance().openCustomerService(activity, SelfRepository.getInstance().getSelfUser());
    }

    public static void handleConfirmClick(RechargeActivity activity, View view) {
        activity.confirmRecharge();
    }

    public static void handleRecordClick(RechargeActivity activity, View view) {
        AppNavigator.getInstance().toDiamondCoinDetail(activity);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_recharge;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // containsKey is checked because getLong returns 0 for a missing key. Without it, an
        // absent id would become 0L instead of null.
        if (bundle != null && bundle.containsKey(EXTRA_USER_ID)) {
            userId = bundle.getLong(EXTRA_USER_ID);
        }
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        balanceView = findViewById(R.id.tv_diamond_num);
        actionBar.setStyle(getString(R.string.app_recharge_title));
        findViewById(R.id.tv_service).setOnClickListener(new RechargeServiceClickListener(this));
        findViewById(R.id.btn_confirm).setOnClickListener(new RechargeConfirmClickListener(this));
        findViewById(R.id.tv_record).setOnClickListener(new RechargeRecordClickListener(this));

        adapter = new BaseQuickAdapter<VirtualGood, BaseViewHolder>(R.layout.app_item_dialog_recharge) {
            @Override
            public void convert(BaseViewHolder holder, VirtualGood item) {
                holder.setText(R.id.tv_diamond_num, item.getName());
                // The price is formatted into the string resource's placeholder.
                holder.setText(R.id.tv_recharge, getString(R.string.app_recharge_price, item.getPrice()));
                holder.setText(R.id.tv_diamond_desc, item.getLabel());
                holder.setText(R.id.tv_diamond_context, item.getDesc());
                // The label and description rows are hidden only when null. An empty string still
                // leaves the row visible.
                holder.setGone(R.id.tv_diamond_desc, item.getLabel() == null);
                holder.setGone(R.id.tv_diamond_context, item.getDesc() == null);
                // Matched by id rather than by object, so the highlight follows the offer even
                // when the list holds new objects.
                holder.getView(R.id.item_root).setSelected(selectedItem != null && selectedItem.getId() == item.getId());
            }
        };
        adapter.setOnItemClickListener((baseAdapter, view, position) -> {
            // Every row is rebound so the old highlight clears and the new one shows. Tapping the
            // selected offer again keeps it selected.
            selectedItem = adapter.getItem(position);
            adapter.notifyDataSetChanged();
        });
        androidx.recyclerview.widget.RecyclerView list = findViewById(R.id.rv_recharge);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance and the offers are loaded again on return, e.g. from a payment page.
        loadBalance();
        loadOffers();
    }

    public final void loadBalance() {
        // AutoDispose ends this at the event matching the one current when it subscribes; called
        // from onResume that is onPause. A reply arriving after leaving the screen is dropped, and
        // the next onResume loads again.
        SelfRepository.getInstance().fetchCoinNum(1)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showBalance, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Runs on the main thread because of observeOn above, which this view update needs.
     */
    private void showBalance(CoinNumBean bean) {
        balanceView.setText(String.valueOf(bean.getNum()));
    }

    public final void loadOffers() {
        ShopManager.getInstance().getCharges()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showOffers, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * The selection falls on the offer marked as default, else the first one.
     */
    private void showOffers(List<VirtualGood> goods) {
        // Example: for offers [A, B (default), C], the selection starts at A and the loop moves it
        // to B. With no default it stays A. An empty list gives null, which makes confirmRecharge
        // return at once.
        selectedItem = goods.isEmpty() ? null : goods.get(0);
        for (VirtualGood good : goods) {
            if (good.isDefaultItem()) {
                selectedItem = good;
                break;
            }
        }
        // The selection is set before setList, so the first bind already highlights it.
        adapter.setList(goods);
    }

    /**
     * Picks the pay channel, then pays the selected offer; the balance is loaded again once paid.
     */
    public final void confirmRecharge() {
        if (selectedItem == null) {
            return;
        }
        // The id is captured now, so changing the selection while the dialog is open does not
        // change what is paid.
        long goodsId = selectedItem.getId();
        RechargeChannelDialog channelDialog = new RechargeChannelDialog(this);
        channelDialog.setListener((dialog, channel) -> pay(dialog, goodsId, channel));
        channelDialog.show();
    }

    private void pay(RechargeChannelDialog dialog, long goodsId, ConfigItem channel) {
        // Scoped to ON_DESTROY, unlike the loads, so the result is still received while a payment
        // page has paused this activity.
        RechargeUtil.recharge(this, goodsId, channel, userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(success -> {
                    // dismiss is called whether success is true or false, but not on error, which
                    // is only logged.
                    dialog.dismiss();
                    if (success) {
                        ToastUtils.showShort(R.string.app_recharge_success);
                        // Only the balance is reloaded here. The offers and the selection stay as
                        // they are.
                        loadBalance();
                    }
                }, ServiceLocator.get(Logger.class)::error);
    }
}
