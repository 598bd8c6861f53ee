/*
 * Lists the user's bag items as exchangeable gifts and lets the user choose how many of each to
 * trade in. loadGiftList fetches the bag, and showGifts maps each entry into a GameReward whose
 * fields are reused: createdAt is the owned count, count the chosen count, amount the unit score,
 * description the image and enabled whether the item is chosen. Tapping an item opens
 * MelnoLinDialog, whose result comes back through onGiftChanged. The delete button, the all toggle
 * and dialog results all end in updateTotalPrice, which recomputes totalPrice and allSelected.
 * Confirm sends each enabled item's id and count, and onExchangeSuccess then clears or reloads the
 * list.
 */
package com.evdarex.sliao.ui.room.games.eggs.exchangeGift;

import com.chad.library.adapter.base.BaseQuickAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.melnolin.KnapsackExchangeClickListener;
import app.smash.GameReward;
import app.model2.ScoreValue;
import app.user2.RoomManager;
import app.util.ImageLoader;

import schedulers.SchedulerProvider;
import result.ApiResult;
import text.StringFormatter;
import dispose.AutoDisposeHelper;
import app.inject.ServiceLocator;
import app.api.Logger;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.voice.hall.dailyactivity.beans.GiftSaleParamBean;
import com.evdarex.sliao.ui.room.games.eggs.RoomGoldenEggActivity;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import adapter.BaseRadioAdapter;

import java.util.ArrayList;
import java.util.List;

public class KnapsackMelnoLinActivity extends BaseActivity implements MelnoLinDialog.Listener {
    /**
     * Both tags are built from RoomGoldenEggActivity's class name. openGiftAmountDialog uses
     * EXCHANGE_DIALOG_TAG to find an amount dialog that is already open.
     */
    public static final String TAG_PREFIX = RoomGoldenEggActivity.class.getName() + "_";
    public static final String EXCHANGE_DIALOG_TAG = TAG_PREFIX + "kanpsack_gift_exchange";
    public CustomActionBar actionBar;
    public RecyclerView giftList;
    public TextView priceView;
    public TextView allButton;
    public Button confirmButton;
    /**
     * The sum of count times amount over enabled items, recomputed by updateTotalPrice. Zero makes
     * exchangeSelectedGifts show a message instead of sending anything.
     */
    public long totalPrice;
    /**
     * True only when the list is non-empty and every item is enabled at its full owned count.
     * refreshAllSelection reads it to decide which way to toggle.
     */
    public boolean allSelected = false;
    public BaseRadioAdapter<GameReward, BaseViewHolder> giftAdapter;

    /**
     * Static entry point to the private onExchangeClick for code outside this class.
     */
    public static void dispatchExchangeClick(KnapsackMelnoLinActivity activity, View view) {
        activity.onExchangeClick(view);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_knapsack_gift_exchange;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        giftList = findViewById(R.id.rv_gift);
        priceView = findViewById(R.id.tv_exchange_price);
        confirmButton = findViewById(R.id.btn_confirm);
        actionBar.setStyle(this.getString(R.string.app_room_game_egg_gift_exchange));
        allButton = actionBar.getHeaderMenuText();
        allButton.setText(R.string.app_room_game_egg_gift_exchange_all);
        allButton.setOnClickListener(v -> onAllClick(v));
        //网格布局
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        giftList.setLayoutManager(gridLayoutManager);
        giftAdapter = new BaseRadioAdapter<GameReward, BaseViewHolder>(R.layout.app_item_room_gift_exchange) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, GameReward item) {
                ImageLoader.getInstance().load(KnapsackMelnoLinActivity.this, item.getDescription(), (ImageView) holder.getView(R.id.iv_gift_icon), 0, null);
                holder.setText(R.id.tv_gift_name, item.getName());
                // Unchosen items show only the owned count. Chosen items show the chosen count
                // over the owned count (for example 2 and /5) plus the delete button, which clears
                // the choice.
                if (!item.isEnabled()) {
                    holder.setVisible(R.id.tv_gift_num, true);
                    holder.setGone(R.id.ll_exchange, true);
                    holder.setVisible(R.id.ibtn_delete, false);
                    holder.setText(R.id.tv_gift_num, String.valueOf(item.getCreatedAt()));
                } else {
                    holder.setGone(R.id.tv_gift_num, true);
                    holder.setVisible(R.id.ll_exchange, true);
                    holder.setVisible(R.id.ibtn_delete, true);
                    holder.setText(R.id.tv_exchange_num, String.valueOf(item.getCount()));
                    holder.setText(R.id.tv_exchange_total, StringFormatter.format("/%d", item.getCreatedAt()));
                }
            }
        };
        // Registers the delete button so that taps on it reach the child-click listener and not
        // the item-click listener.
        giftAdapter.addChildClickViewIds(R.id.ibtn_delete);
        giftAdapter.setOnItemChildClickListener((adapter, view, position) -> onGiftRemoveClick(adapter, view, position));
        giftAdapter.setOnItemClickListener((adapter, view, position) -> onGiftItemClick(adapter, view, position));
        giftList.setAdapter(giftAdapter);
        confirmButton.setOnClickListener(new KnapsackExchangeClickListener(this));
        // loadGiftList is asynchronous, so this call runs on the still empty adapter: it shows a
        // price of 0 and the select-all text.
        loadGiftList();
        updateTotalPrice();
    }

    private void onAllClick(View view) {
        refreshAllSelection();
    }

    /**
     * Toggles every item according to allSelected from the last updateTotalPrice. If all were
     * chosen, each item is disabled with count 0; otherwise each is enabled at its full owned
     * count. On an empty list nothing changes, and updateTotalPrice keeps allSelected false.
     */
    public final void refreshAllSelection() {
        List<GameReward> dataList = giftAdapter.getData();
        if (dataList.size() > 0) {
            for (GameReward item : dataList) {
                if (allSelected) {
                    item.setEnabled(false);
                    item.setCount(0);
                } else {
                    item.setEnabled(true);
                    item.setCount((int) item.getCreatedAt());
                }
            }
        }
        // The same list object is passed back so that the adapter redraws the changed items.
        giftAdapter.setNewData(dataList);
        updateTotalPrice();
    }

    private void showGifts(List<ScoreValue> list) throws Exception {
        // An empty result sets the empty view only when no header is showing, and does not replace
        // the adapter's current data.
        if (list.isEmpty()) {
            if (giftAdapter.getHeaderLayout() == null || giftAdapter.getHeaderLayout().getChildCount() == 0) {
                giftAdapter.setEmptyView(R.layout.app_recyclerview_empty);
            }
        } else {
            List<GameReward> allData = new ArrayList<>();
            for (ScoreValue value : list) {
                // Every item starts unchosen; createdAt takes the owned count and amount takes the
                // score per unit.
                GameReward reward = new GameReward();
                reward.setEnabled(false);
                reward.setDescription(value.getGift().getIcon());
                reward.setCreatedAt(value.getCount());
                reward.setId(value.getGift().getGiftId());
                reward.setName(value.getGift().getName());
                reward.setAmount(value.getScore());
                allData.add(reward);
            }
            giftAdapter.setNewData(allData);
        }
    }

    /**
     * Clears the choice for one item in place. The item stays listed, and the total drops by its
     * count times amount.
     */
    private void onGiftRemoveClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        GameReward data = (GameReward) adapter.getItem(position);
        data.setEnabled(false);
        data.setCount(0);
        giftAdapter.setData(position, data);
        updateTotalPrice();
    }

    private void onGiftItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        openGiftAmountDialog((GameReward) adapter.getItem(position));
    }

    private void onExchangeClick(View view) {
        exchangeSelectedGifts();
    }

    private void onExchangeSuccess(ApiResult value) throws Exception {
        // The price reads 0 immediately, before the list is cleared or reloaded.
        totalPrice = 0;
        priceView.setText(String.valueOf(totalPrice));
        // If everything was exchanged, the list is emptied locally without a new fetch; otherwise
        // the bag is fetched again from the server.
        if (allSelected) {
            if (giftAdapter.getHeaderLayout() == null || giftAdapter.getHeaderLayout().getChildCount() == 0) {
                giftAdapter.setEmptyView(R.layout.app_recyclerview_empty);
            }
            giftAdapter.setNewData(new ArrayList<>());
            updateTotalPrice();
        } else {
            loadGiftList();
        }
    }

    public final void loadGiftList() {
        // Disposed by AutoDispose at the matching lifecycle end. Errors are only logged, so a
        // failed fetch leaves the list as it was.
        RoomManager.getInstance().fetchBagItems()
                .observeOn(SchedulerProvider.scheduler())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showGifts, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Example with item A (owned 3, chosen 3, amount 10) and item B (owned 2, chosen 1, amount 5):
     * totalPrice is 3*10 + 1*5 = 35, and allSelected ends false because B's count differs from its
     * owned count. allSelected starts true, and any disabled item, partial count or empty list
     * clears it; with a null adapter it stays true.
     */
    public final void updateTotalPrice() {
        totalPrice = 0;
        allSelected = true;
        if (giftAdapter != null) {
            List<GameReward> dataList = giftAdapter.getData();
            if (dataList.size() > 0) {
                for (GameReward item : dataList) {
                    if (item.isEnabled()) {
                        totalPrice += (item.getCount() * item.getAmount());
                        if (item.getCount() != item.getCreatedAt()) {
                            allSelected = false;
                        }
                    } else {
                        allSelected = false;
                    }
                }
            } else {
                allSelected = false;
            }
        }
        // The header button offers the opposite of the current state: cancel when everything is
        // chosen, select all otherwise.
        if (allSelected) {
            allButton.setText(R.string.app_room_game_egg_gift_exchange_all_cancel);
        } else {
            allButton.setText(R.string.app_room_game_egg_gift_exchange_all);
        }
        priceView.setText(String.valueOf(totalPrice));
    }

    public final void openGiftAmountDialog(GameReward gift) {
        // Allows one amount dialog at a time. showNow commits synchronously, so a quick second tap
        // finds the tag and opens nothing.
        if (getSupportFragmentManager().findFragmentByTag(EXCHANGE_DIALOG_TAG) == null) {
            MelnoLinDialog.newInstance(gift)
                    .showNow(getSupportFragmentManager(), EXCHANGE_DIALOG_TAG);
        }
    }

    public final void exchangeSelectedGifts() {
        // A choice whose prices sum to zero is treated like no choice and only shows a short
        // message.
        if (totalPrice == 0) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_room_dialog_game_egg_gift_exchange_select_gift);
        } else {
            List<GiftSaleParamBean> fastExchangeGifts = new ArrayList<>();
            List<GameReward> dataList;
            // Only enabled items are sent, each as its id and chosen count.
            if (giftAdapter != null && (dataList = giftAdapter.getData()).size() > 0) {
                for (GameReward item : dataList) {
                    if (item.isEnabled()) {
                        GiftSaleParamBean param = new GiftSaleParamBean();
                        param.setId(item.getId());
                        param.setNum(item.getCount());
                        fastExchangeGifts.add(param);
                    }
                }
            }
            // On success, onExchangeSuccess runs; errors are only logged, and the selection stays
            // as it was.
            RoomManager.getInstance().fetchGiftSaleRecords(fastExchangeGifts)
                    .observeOn(SchedulerProvider.scheduler())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(this::onExchangeSuccess, ServiceLocator.get(Logger.class)::error);
        }
    }

    @Override
    public void onGiftChanged(GameReward gift) {
        // Replaces the first item with the same id by the dialog's edited object, then recomputes
        // the totals. If no id matches, only the totals are recomputed.
        for (int i = 0; i < giftAdapter.getData().size(); i++) {
            if (giftAdapter.getData().get(i).getId() == gift.getId()) {
                giftAdapter.setData(i, gift);
                break;
            }
        }
        updateTotalPrice();
    }
}
