/*
 * Shows one unpaged list of gift orders for a hammer type in a dialog, each row numbered by its
 * position. onCreateDialog reads the type from the arguments, builds the list and calls loadRank.
 * The response replaces the adapter data. Once the request ends, whether it succeeded or failed,
 * an empty-state layout is installed on the adapter. Tapping a row's avatar opens the buyer's home
 * page.
 */
package com.evdarex.sliao.ui.room.games.eggs;

import com.chad.library.adapter.base.BaseQuickAdapter;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.model2.GiftOrderList;
import app.navigation.AppNavigator;
import app.user2.RoomManager;
import app.util.ImageLoader;

import schedulers.SchedulerProvider;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.util.TimeUtils;
import com.xiayueapp.love.R;

import adapter.BaseRadioAdapter;

import java.util.Objects;

import dispose.AutoDisposeHelper;

public class TodayRankDialog extends DialogFragment {
    public RecyclerView recyclerView;
    public BaseRadioAdapter<GiftOrderList.GiftOrderItem, BaseViewHolder> adapter;
    /**
     * Read from the "hammerType" argument in onCreateDialog before loadRank sends it.
     */
    public int hammerType;

    public static TodayRankDialog newInstance(int hammerType) {
        TodayRankDialog dialog = new TodayRankDialog();
        Bundle args = new Bundle();
        args.putInt("hammerType", hammerType);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A single request with no cursor; the response replaces whatever the adapter held. doFinally
     * runs after both success and error, so the empty placeholder is set even when loading fails.
     * The subscription is dropped at ON_DESTROY.
     */
    public final void loadRank() {
        RoomManager.getInstance().fetchAllEggLogs(hammerType).observeOn(SchedulerProvider.mainThread())
                .doFinally(this::showEmptyIfNeeded)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onRankLoaded, ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Bundle args = requireArguments();
        hammerType = args.getInt("hammerType");
        View view = View.inflate(getContext(), R.layout.app_dialog_room_games_golden_eggs_today_rank, null);
        recyclerView = view.findViewById(R.id.rv_egg_rank);
        // 创建 LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                requireContext(),
                RecyclerView.VERTICAL,
                false
        );

        // 必须设置 LayoutManager
        recyclerView.setLayoutManager(layoutManager);
        // 配置适配器
        adapter = new BaseRadioAdapter<GiftOrderList.GiftOrderItem, BaseViewHolder>(R.layout.app_item_room_games_egg_rank_list) {
            @Override
            public void convert(BaseViewHolder holder, GiftOrderList.GiftOrderItem item) {
                // Each row shows the buyer's portrait with a default placeholder, the gift icon,
                // the buyer's nickname, and the order time formatted by TimeUtils.formatChatTime.
                ImageLoader.getInstance().loadImage(requireContext(), item.getBuyer().getPortrait(), holder.getView(R.id.iv_user_avatar), R.mipmap.app_tx_moren, null);
                ImageLoader.getInstance().loadImage(requireContext(), item.getGift().getIcon(), holder.getView(R.id.iv_gift_icon), 0, null);
                holder.setText(R.id.tv_user_name, item.getBuyer().getNickName());
                holder.setText(R.id.tv_time, TimeUtils.formatChatTime(item.getCreateTime()));
                // The rank is the item's index in the adapter data plus one, so the first order
                // shows 1 and the tenth shows 10. indexOf scans the list again on every bind.
                holder.setText(R.id.tv_rank_num, String.valueOf(TodayRankDialog.this.adapter.getData().indexOf(item) + 1));
            }
        };
        // Only the avatar is a clickable child view; its taps go to onRankItemClick.
        adapter.addChildClickViewIds(R.id.iv_user_avatar);
        adapter.setOnItemChildClickListener(this::onRankItemClick);
        recyclerView.setAdapter(adapter);
        loadRank();

        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same window setup as the other egg dialogs: full width, content height, anchored to the
        // bottom, no dimming and no default background.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 修改dialog大小，使其宽度占满屏幕.
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0f;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }


    private void showEmptyIfNeeded() throws Exception {
        // Sets the empty layout only when none exists or it has no children, so that repeated
        // loads do not add it twice.
        if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
            adapter.setEmptyView(R.layout.app_recyclerview_empty);
        }
    }


    /**
     * The whole order list replaces the adapter data in one call; row numbers come from positions
     * in this list.
     */
    private void onRankLoaded(GiftOrderList allEggLogs) throws Exception {
        adapter.setList(allEggLogs.getOrders());
    }


    /**
     * The adapter parameter is the one that raised the click. Its item at position supplies the
     * buyer id for navigation.
     */
    private void onRankItemClick(BaseQuickAdapter adapter, View view, int position) {
        GiftOrderList.GiftOrderItem item = (GiftOrderList.GiftOrderItem) adapter.getItem(position);
        AppNavigator.getInstance().openUserHome(getActivity(), item.getBuyer().getUserId());
    }
}
