/*
 * Shows the user's backpack of gift records in a three-column grid, with pull-to-refresh and a
 * menu action that opens the bag detail screen. initWindow sets up the refresh layout and the
 * adapter before the first loadBackpack, whose result onBackpackLoaded writes into the adapter on
 * the main thread. Refreshing runs the same load again.
 */
package com.evdarex.sliao.ui.mine;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.util.ImageLoader;
import app.util.ThrottleClickListener;

import java.util.List;

import app.user2.MainRepository;

import app.model2.GiftRecord;

import app.api.Logger;

import app.inject.ServiceLocator;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.navigation.AppNavigator;

public class MyBackpackActivity extends BaseActivity {

    public CustomActionBar actionBar;

    public RecyclerView backpackRecycler;
    public BaseQuickAdapter<GiftRecord, BaseViewHolder> backpackAdapter;

    public SmartRefreshLayout refreshLayout;

    /**
     * Every result replaces the list, so a refresh that finds the backpack empty clears it.
     */
    private void onBackpackLoaded(List list) throws Exception {
        List<GiftRecord> data = (List<GiftRecord>) list;
        if (data.isEmpty()) {
            backpackAdapter.setList(data);
            // The empty view is installed only when there is no empty layout with children, so
            // repeated empty results do not rebuild it.
            if (backpackAdapter.getEmptyLayout() == null || backpackAdapter.getEmptyLayout().getChildCount() == 0) {
                backpackAdapter.setEmptyView(R.layout.app_my_backpack_empty);
            }
            // Only the empty branch ends the refresh with success here. onRefresh also calls
            // finishRefresh(1000) on every refresh.
            refreshLayout.finishRefresh(true);
        } else {
            backpackAdapter.setList(data);
        }
    }

    /**
     * Refresh reloads the backpack and passes 1000 to the layout.
     */
    private void onRefresh(RefreshLayout layout) {
        // loadBackpack only subscribes and returns, so the finish call below does not wait for the
        // result to arrive.
        loadBackpack();
        refreshLayout.finishRefresh(1000);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_my_backpack;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle bundle) {
        super.initWindow(bundle);
        actionBar = findViewById(R.id.actionbar);
        backpackRecycler = findViewById(R.id.rv_backpack);
        refreshLayout = findViewById(R.id.srl_refresh);


        // The menu opens the bag detail screen through AppNavigator.
        actionBar.showStyleWithMenu(getString(R.string.app_my_backpack_title), "记录", new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                AppNavigator.getInstance().toBagDetail(MyBackpackActivity.this);
            }
        });
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
        actionBar.setMenuStyleColor(getResources().getColor(R.color.app_color_white));


        // The adapter has to exist before loadBackpack, since onBackpackLoaded writes to it.
        initBackpackList();
        loadBackpack();
    }

    /**
     * Results arrive on the main thread and are dropped once the AutoDispose lifecycle scope ends.
     * Errors only reach the Logger, and the current list stays shown.
     */
    public final void loadBackpack() {
        MainRepository.getInstance()
                .loadBackpack()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onBackpackLoaded, ServiceLocator.get(Logger.class)::error);
    }

    public final void initBackpackList() {
        // Pull-to-refresh is handled by onRefresh, which reloads through loadBackpack.
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(MyBackpackActivity.this::onRefresh);


        // Three cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        backpackRecycler.setLayoutManager(gridLayoutManager);

        backpackAdapter = new BaseQuickAdapter<GiftRecord, BaseViewHolder>(R.layout.app_item_backpack) {
            @Override
            public void convert(BaseViewHolder holder, GiftRecord bean) {
                // The number field shows getSentAt for every item, whichever branch follows.
                holder.setText(R.id.tv_gift_num, String.valueOf(bean.getSentAt()));
                // Items with a gift show its icon and name. Items without one pick a hammer by
                // count 0, 1 or 2. Any other count, or a null count, clears the name and image.
                if (bean.getGift() != null) {
                    ImageLoader.getInstance()
                            .loadImage(MyBackpackActivity.this, bean.getGift().getIcon(), holder.getView(R.id.iv_gift), 0, null);
                    holder.setText(R.id.tv_gift_name, bean.getGift().getName());
                } else {
                    // Clearing first matters because holders are recycled. Without it, a cell
                    // reused from a gift item would keep that gift's name and icon.
                    holder.setText(R.id.tv_gift_name, "");
                    ImageView giftView = holder.getView(R.id.iv_gift);
                    giftView.setImageDrawable(null);
                    // A null count skips the switch, so the Integer is unboxed for the switch only
                    // when it is non-null.
                    if (bean.getCount() != null) {
                        switch (bean.getCount()) {
                            case 0:
                                //金锤
                                holder.setText(R.id.tv_gift_name, R.string.app_my_backpack_gold_hammer);
                                ImageLoader.getInstance().loadResource(MyBackpackActivity.this, R.mipmap.app_room_games_egg_golden_hammer, holder.getView(R.id.iv_gift), null);
                                break;
                            case 1:
                                //银锤
                                holder.setText(R.id.tv_gift_name, R.string.app_my_backpack_silver_hammer);
                                ImageLoader.getInstance().loadResource(MyBackpackActivity.this, R.mipmap.app_room_games_egg_silver_hammer, holder.getView(R.id.iv_gift), null);
                                break;
                            case 2:
                                //铜锤
                                holder.setText(R.id.tv_gift_name, R.string.app_my_backpack_copper_hammer);
                                ImageLoader.getInstance().loadResource(MyBackpackActivity.this, R.mipmap.app_room_games_egg_copper_hammer, holder.getView(R.id.iv_gift), null);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };
        backpackRecycler.setAdapter(backpackAdapter);
    }
}
