/*
 * Shows the user's coin balance and a two-column grid of items that can be bought with coins. Each
 * time the screen becomes visible, onStart requests the item list and the balance. Tapping an item
 * opens a confirm dialog, and a confirmed purchase shows a toast and requests the balance again.
 * All requests deliver on the main thread and are tied to this activity's lifecycle. The header
 * menu opens the exchange rules, and the detail button leads to the coin history screen, though it
 * is hidden here.
 */
package com.evdarex.sliao.ui.mine;

import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.model2.ExchangeShopItem;
import app.navigation.AppNavigator;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import text.StringFormatter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class CoinExchangeActivity extends BaseActivity {
    private CustomActionBar actionBar;
    private TextView totalNumView;
    private Button detailButton;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<ExchangeShopItem, BaseViewHolder> adapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_coin_exchange;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);

        actionBar = findViewById(R.id.actionbar);
        totalNumView = findViewById(R.id.tv_total_num);
        detailButton = findViewById(R.id.btn_liaobi_detail);
        recyclerView = findViewById(R.id.rv_exchange);

        // Sets the title, the menu text and the menu action; the menu opens the rules screen.
        actionBar.showStyleWithMenu(
                getString(R.string.app_activity_coin_exchange),
                getString(R.string.app_liao_coin_exchange_detail_title),
                v -> openCoinRules(v));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
        actionBar.setBackIconResource(R.mipmap.app_icon_left_return_black);
        actionBar.getHeaderMenuText().setTextColor(getResources().getColor(R.color.app_color_white));

        // Binds the name, description and price text for each grid cell; the price is formatted
        // into a string resource.
        adapter = new BaseQuickAdapter<ExchangeShopItem, BaseViewHolder>(R.layout.app_item_coin_exchange) {
            @Override
            public void convert(
                    BaseViewHolder helper,
                    ExchangeShopItem item) {
                // 商品名称
                helper.setText(R.id.tv_good_name, item.getName());
                //商品描述
                helper.setText(R.id.tv_good_desc, item.getDescription());
                // 聊币数量
                helper.setText(R.id.tv_liao_coin_num,
                        StringFormatter.format(getString(R.string.app_dialog_user_task_obtain_reward_liao), item.getPrice()));
            }
        };

        // The tapped position is looked up in this adapter to get the item id for the dialog.
        adapter.setOnItemClickListener((itemAdapter, view, position) -> {
            onItemClick(itemAdapter, view, position);
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

        // The handler is attached even though the button is hidden just below, so making the
        // button visible is enough to enable it.
        detailButton.setOnClickListener(v -> openCoinDetail(v));


        detailButton.setVisibility(View.GONE);
    }

    /**
     * Forwards a view click to the private handler of the given activity.
     */
    public static void onDetailClick(CoinExchangeActivity activity, View view) {
        activity.openCoinDetail(view);
    }

    private void openCoinDetail(View v) {
        AppNavigator.getInstance().toCoinDetailLiaobi(this);
    }

    private void onItemClick(BaseQuickAdapter adapter, View v, int position) {
        ExchangeShopItem exchangeShopItem = this.adapter.getItem(position);
        showExchangeDialog(exchangeShopItem.getItemId());
    }

    public final void showExchangeDialog(long itemId) {
        // A new dialog is built for each tap, and its listener captures itemId for the confirm
        // request.
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setTitleText(getString(R.string.app_activity_coin_exchange_dialog_title));
        dialog.setContentText(getString(R.string.app_activity_coin_exchange_dialog_title_context));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog1) {
                //聊币兑换
                MainRepository.getInstance().exchangeForItem(itemId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(CoinExchangeActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::onExchangeSuccess, ServiceLocator.get(Logger.class)::error);
                // Dismissing right after subscribing does not cancel the request, because its
                // scope is the activity, not the dialog.
                dialog1.dismiss();
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog1) {
                dialog1.dismiss();
            }


            // Only the balance is reloaded after a purchase; the item list stays as it is.
            private void onExchangeSuccess(Boolean aBoolean) throws Exception {
                ServiceLocator.get(Logger.class).showShort(R.string.app_activity_coin_exchange_dialog_toasty);
                //更新聊币数量
                loadCoinNum();
            }
        });
        dialog.show();
    }

    private void showExchangeItems(List<ExchangeShopItem> exchangeShopItems) throws Exception {
        for (ExchangeShopItem item : exchangeShopItems) {
            Log.e("CoinExchangeActivity", "getExchangeShopItems: bean -> " + item.toString());
        }
        // Replaces the whole grid with the new list.
        adapter.setList(exchangeShopItems);
    }

    private void showTotalNum(CoinNumBean totalNum) throws Exception {
        // Balances above 100000 are shown in units of ten thousand with two decimals and a
        // trailing w: 123456 becomes 12.3456, printed as "12.35w". Exactly 100000 still prints in
        // full.
        if (totalNum.getNum() > 100000) {
            totalNumView.setText(StringFormatter.format("%.2fw", (totalNum.getNum() * 1d / 10000d)));
        } else {
            totalNumView.setText(String.valueOf(totalNum.getNum()));
        }
    }

    public static void onRulesClick(CoinExchangeActivity activity, View view) {
        activity.openCoinRules(view);
    }

    private void openCoinRules(View v) {
        AppNavigator.getInstance().toCoinExchangeDetail(this);
    }

    public final void loadExchangeItems() {
        // Called from onStart; with this one-argument scope provider, AutoDispose ends the
        // subscription at onStop, the event that matches onStart.
        MainRepository.getInstance().loadGoodsList()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(CoinExchangeActivity.this)))
                .subscribe(this::showExchangeItems, ServiceLocator.get(Logger.class)::error);
    }

    public final void loadCoinNum() {
        // Requests the balance of coin id 2, the same id for which the coin history screen shows
        // its filter and sum.
        SelfRepository.getInstance().fetchCoinNum(2)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showTotalNum, ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both loads repeat on every onStart, so returning from another screen refreshes the list
        // and the balance.
        loadExchangeItems();
        loadCoinNum();
    }
}
