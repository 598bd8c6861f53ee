/*
 * Shows a paged list of gift records for one hammer type in a dialog, with pull-to-refresh and
 * load-more. onCreateDialog builds the list and requests the first page. Refresh and load-more
 * both go through loadRecords. Its results land in bindRecords, and its completion closes the
 * matching refresh or load-more indicator. The cursor field is shared paging state: null means the
 * next result replaces the list, and otherwise it holds the record id after which the next page is
 * fetched and appended. Tapping a row's avatar opens the sender's home page.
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

import app.navigation.AppNavigator;
import app.api.Logger;
import app.inject.ServiceLocator;
import app.model2.GiftRecordList;
import app.user2.RoomManager;
import app.util.DensityUtils;
import app.util.ImageLoader;

import schedulers.SchedulerProvider;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.util.TimeUtils;
import com.xiayueapp.love.R;

import adapter.BaseRadioAdapter;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;
import java.util.Objects;

import dispose.AutoDisposeHelper;

public class PrizeRewardDialog extends DialogFragment {
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    /**
     * Paging position. It is null before the first page and after a refresh, and otherwise holds
     * the id of the 20th record of the last full page. bindRecords reads it to choose between
     * replacing and appending, and onLoadMore sends it as the request cursor.
     */
    public Long cursor;
    public BaseRadioAdapter<GiftRecordList.GiftRecord, BaseViewHolder> adapter;
    /**
     * Read from the "hammerType" argument in onCreateDialog and sent with every log request.
     */
    public int hammerType;

    /**
     * The hammer type travels in the arguments Bundle, which the fragment keeps across recreation,
     * and onCreateDialog reads it back from there.
     */
    public static PrizeRewardDialog newInstance(int hammerType) {
        PrizeRewardDialog dialog = new PrizeRewardDialog();
        Bundle args = new Bundle();
        args.putInt("hammerType", hammerType);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Requests 20 records after the given cursor, delivers them on the main thread and drops the
     * subscription at ON_DESTROY. doFinally gets the argument cursor rather than the field,
     * because bindRecords may already have moved the field by then. The argument still tells
     * whether this was a refresh (null) or a load-more. On an error only the logger is called and
     * the indicator is closed.
     */
    public final void loadRecords(Long cursor) {
        RoomManager.getInstance().fetchEggLogs(cursor, 20, hammerType).observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> onRequestFinished(cursor))
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onRewardsLoaded, ServiceLocator.get(Logger.class)::error);
    }


    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Bundle args = requireArguments();
        hammerType = args.getInt("hammerType");
        View view = View.inflate(getContext(), R.layout.app_dialog_room_games_prize_reward, null);
        recyclerView = view.findViewById(R.id.rv_reward_record);
        refreshLayout = view.findViewById(R.id.srl_refresh);
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        //  2. 创建 LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                requireContext(),
                RecyclerView.VERTICAL,
                false
        );
        //  3. 设置 LayoutManager
        recyclerView.setLayoutManager(layoutManager);
        // Each row shows the sender's portrait at 47dp square with a default placeholder, the
        // sender's nickname, the send time formatted by TimeUtils.formatChatTime, and the gift
        // icon.
        adapter = new BaseRadioAdapter<GiftRecordList.GiftRecord, BaseViewHolder>(R.layout.app_item_room_games_reward_record) {
            @Override
            public void convert(BaseViewHolder holder, GiftRecordList.GiftRecord record) {
                ImageLoader.getInstance().loadImageSized(requireContext(), record.getSender().getPortrait(),
                        holder.getView(R.id.iv_user_header),
                        R.mipmap.app_tx_moren,
                        DensityUtils.dpToPx(47.0F),
                        DensityUtils.dpToPx(47.0F),
                        null);
                holder.setText(R.id.tv_user_name, record.getSender().getNickName());
                holder.setText(R.id.tv_time, TimeUtils.formatChatTime(record.getSendTime()));
                ImageLoader.getInstance().loadImage(requireContext(), record.getGift().getIcon(),
                        holder.getView(R.id.iv_gift_icon),
                        0,
                        null);
            }
        };
        // Only the avatar is registered as a clickable child, so only avatar taps reach
        // onRewardItemClick.
        adapter.addChildClickViewIds(R.id.iv_user_header);
        adapter.setOnItemChildClickListener(this::onRewardItemClick);
        recyclerView.setAdapter(adapter);
        // Starts in first-page mode so that the initial result goes through setList.
        cursor = null;
        loadRecords(null);

        // The view is handed to an AlertDialog here; window size and placement are set later in
        // onStart, once the window exists.
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and makes the window full width and content height, anchors it to
        // the bottom, and turns off dimming and the default background.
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

    /**
     * Closes whichever indicator started the request: a null cursor means refresh, and any other
     * value means load-more.
     */
    private void onRequestFinished(Long cursor) throws Exception {
        if (cursor == null) {
            refreshLayout.finishRefresh();
            return;
        }
        refreshLayout.finishLoadMore();
    }


    private void onRewardsLoaded(GiftRecordList allEggLogs) throws Exception {
        bindRecords(allEggLogs.getRecords());
    }


    /**
     * Resets paging so that bindRecords replaces the list instead of appending to it.
     */
    private void onRefresh(RefreshLayout layout) {
        cursor = null;
        loadRecords(null);
    }


    private void onLoadMore(RefreshLayout layout) {
        loadRecords(cursor);
    }


    /**
     * The adapter parameter shadows the field. It is the adapter that raised the click, and
     * position indexes its data.
     */
    private void onRewardItemClick(BaseQuickAdapter adapter, View view, int position) {
        GiftRecordList.GiftRecord item = (GiftRecordList.GiftRecord) adapter.getItem(position);
        AppNavigator.getInstance().openUserHome(getActivity(), item.getSender().getUserId());
    }


    /**
     * Replaces the list for a first page and appends otherwise. A page shorter than 20 means the
     * end was reached: load-more is turned off and the cursor stays unchanged. A full page stores
     * the id of its 20th record as the next cursor. With exactly 20 records, records.get(19) is
     * the last one, so the next load-more asks for what follows it. An empty first page clears the
     * list and turns load-more off.
     */
    public final void bindRecords(List<GiftRecordList.GiftRecord> records) {
        if (cursor == null) {
            adapter.setList(records);
        } else {
            adapter.addData(records);
        }
        if (records.size() < 20) {
            refreshLayout.setNoMoreData(true);
            return;
        }
        cursor = records.get(19).getRecordId();
        refreshLayout.setNoMoreData(false);
    }
}
