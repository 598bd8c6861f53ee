/*
 * Shows a bottom-anchored dialog with a horizontally scrolling, paged list of treasure-box
 * entries, fetched from RoomManager in one of four list types picked through a RoomBoxSelectPopup.
 * Each load asks for 20 items after the cursor in lastId. appendBoxes replaces the adapter data
 * when the cursor is null and appends otherwise, then either advances the cursor or marks the end
 * of the data. Tapping a box's open area either reports a locked box, when the cached coin balance
 * is known and below the price, or calls openBox, which on success rewrites the row's GiftOrder
 * and rebinds it with the user as guest. Taps, picks and lock notices go to the listeners gathered
 * in onAttach, and every subscription is disposed when the fragment reaches ON_DESTROY.
 */
package com.evdarex.sliao.ui.room.games.box;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.sliao.util.TextHighlighter;
import com.evdarex.sliao.util.TouchAreaExpander;
import com.xiayueapp.love.R;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.TruncateUtils;

import dispose.AutoDisposeHelper;

import app.inject.ServiceLocator;

import app.api.Logger;

import app.model2.GiftOrder;
import app.model2.TimedTarget;

import app.rank.data.RankTip;

import app.user2.RoomManager;
import app.user2.SelfRepository;

import schedulers.SchedulerProvider;

import text.StringFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RoomBoxDialog extends DialogFragment {

    /**
     * Receivers for explain, encapsulate, locked-box and user-pick events. onAttach clears and
     * refills this list, so it holds either the host activity alone or every attached fragment
     * that implements RoomBoxDialogListener.
     */
    public final List<RoomBoxDialogListener> listeners = new ArrayList<>();
    // paging cursor taken from the last item of the previous page
    public Long lastId;

    public Button selectTypeButton;
    public ImageView explainImage;
    public BaseQuickAdapter<TimedTarget, BaseViewHolder> boxAdapter;
    public RecyclerView boxRecycler;
    public Button encapsulateButton;
    public SmartRefreshHorizontal refreshLayout;
    /**
     * Last RankTip built in onBoxUserClick and handed to the listeners; each such click replaces
     * it.
     */
    public RankTip selectUserId;
    /**
     * Built on the first showPopup call and kept for later ones.
     */
    public RoomBoxSelectPopup popup;
    /**
     * Coin balance from the last fetchCoinNum result. It stays null until that result arrives, and
     * while it is null onBoxItemClick never treats a box as locked.
     */
    public Long coinNum;
    // selected list type, 0 to 3
    public int type = 0;

    /**
     * Stores the flag under "is_activity" so onAttach can choose where to look for listeners. With
     * true, the attaching context must implement RoomBoxDialogListener; with false, the activity's
     * fragments are searched.
     */
    public static RoomBoxDialog newInstance(boolean isAct) {
        RoomBoxDialog fragment = new RoomBoxDialog();
        Bundle args = new Bundle();
        args.putBoolean("is_activity", isAct);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from doFinally of loadType0Boxes on success and on error alike, so the indicator
     * always stops. A null cursor means the request was a first-page refresh; any other value
     * means a load-more.
     */
    private void finishType0Loading(Long lastId) throws Exception {
        if (lastId == null) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Same rule as finishType0Loading, for the openable-box list: a null cursor ends the refresh,
     * any other value ends the load-more.
     */
    private void finishType1Loading(Long lastId) throws Exception {
        if (lastId == null) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Runs on the main thread once refreshBoxItem has the user. It writes that user as guest into
     * the box's GiftOrder, and setData at the same position rebinds the row, so convert shows the
     * level-1 face with the guest's name.
     */
    private void bindUserToBox(TimedTarget timedTarget, int position, TUser user) throws Exception {
        GiftOrder target = timedTarget.getTarget();
        target.setGuest(user);
        timedTarget.setTarget(target);
        boxAdapter.setData(position, timedTarget);
    }

    /**
     * Ends the refresh or load-more for the type-2 list, chosen by whether the request's cursor
     * was null.
     */
    private void finishType2Loading(Long lastId) throws Exception {
        if (lastId == null) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Ends the refresh or load-more for the type-3 list, chosen by whether the request's cursor
     * was null.
     */
    private void finishType3Loading(Long lastId) throws Exception {
        if (lastId == null) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Caches the balance that onBoxItemClick compares with a box's price.
     */
    private void updateCoinNum(CoinNumBean bean) throws Exception {
        coinNum = bean.getNum();
    }

    /**
     * Static entry points that forward a view click to the private handler of the given dialog;
     * they have the same effect as the listeners set in onCreateDialog.
     */
    public static void selectTypeClickBridge(RoomBoxDialog box, View view) {
        box.onSelectTypeClick(view);
    }

    private void onSelectTypeClick(View view) {
        showPopup();
    }

    public static void explainClickBridge(RoomBoxDialog box, View view) {
        box.onExplainClick(view);
    }

    /**
     * Only forwards the click; showing any explanation is up to the listeners.
     */
    private void onExplainClick(View view) {
        for (RoomBoxDialogListener listener : listeners) {
            listener.onExplainRequested();
        }
    }

    public static void encapsulateClickBridge(RoomBoxDialog box, View view) {
        box.onEncapsulateClick(view);
    }

    /**
     * Only forwards the click to every listener; the dialog itself does nothing more here.
     */
    private void onEncapsulateClick(View view) {
        for (RoomBoxDialogListener listener : listeners) {
            listener.onEncapsulate();
        }
    }

    /**
     * Clears the cursor before loading, so appendBoxes replaces the list with the first page
     * instead of appending it. reload and the error path of openBox both come through here.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        lastId = null;
        switch (type) {
            case 0:
                loadType0Boxes(null);
                break;
            case 1:
                loadType1Boxes(null);
                break;
            case 2:
                loadType2Boxes(null);
                break;
            case 3:
                loadType3Boxes(null);
            default:
                break;
        }
    }

    /**
     * Continues the shown type from the cursor that appendBoxes stored from the last full page.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        switch (type) {
            case 0:
                loadType0Boxes(lastId);
                break;
            case 1:
                loadType1Boxes(lastId);
                break;
            case 2:
                loadType2Boxes(lastId);
                break;
            case 3:
                loadType3Boxes(lastId);
            default:
                break;
        }
    }

    /**
     * Handles taps on the rl_open_box child view. Example: a price of 150 with coinNum 100
     * notifies onBoxLocked. A price of 80, or a coinNum that is still null, calls openBox with the
     * room id and adapter position, so the row can be rebound in place.
     */
    private void onBoxItemClick(BaseQuickAdapter adapter, View view, int position) {
        TimedTarget item = (TimedTarget) adapter.getItem(position);
        if (coinNum != null && item.getTarget().getPrice() > coinNum) {
            for (RoomBoxDialogListener listener : listeners)
                listener.onBoxLocked();
        } else {
            openBox(item.getTarget().getRoomId(), position, item);
        }
    }

    /**
     * Handles taps on the rest of the row. A level-0 box whose host differs from the signed-in
     * user flips between its faces. Otherwise, including when self info is not loaded yet, the
     * host and box fields go into a new RankTip that is sent to every listener.
     */
    private void onBoxUserClick(BaseQuickAdapter adapter, View view, int position) {
        TimedTarget item = (TimedTarget) adapter.getItem(position);
        SelfInfo.SelfInfoData selfInfo = SelfRepository.getInstance().getSelfInfo();
        if (item.getTarget().getLevel() == 0 && selfInfo != null && selfInfo.getUserId() != item.getTarget().getHost().getUserId()) {
            playOpenAnimation(view);
        } else {
            // The fields are filled as written below: roomId into time, portrait into title, host
            // id into groupId and gift name into avatar. Receivers read them under those names.
            selectUserId = new RankTip();
            selectUserId.setTime(item.getTarget().getRoomId());
            selectUserId.setNickname(item.getTarget().getHost().getNickName());
            selectUserId.setTitle(item.getTarget().getHost().getPortrait());
            selectUserId.setGroupId(item.getTarget().getHost().getUserId());
            selectUserId.setAvatar(item.getTarget().getGift().getName());

            for (RoomBoxDialogListener listener : listeners) {
                listener.onUserPicked(selectUserId);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The Dialog built by the superclass is discarded; the AlertDialog returned at the end
        // wraps the inflated view instead.
        super.onCreateDialog(savedInstanceState);

        View view = View.inflate(getContext(), R.layout.app_dialog_room_games_treasure_box, null);
        selectTypeButton = view.findViewById(R.id.btn_select_box_type);
        explainImage = view.findViewById(R.id.iv_box_explain);
        boxRecycler = view.findViewById(R.id.rv_box);
        encapsulateButton = view.findViewById(R.id.btn_encapsulation);
        refreshLayout = view.findViewById(R.id.srl_refresh);

        // Enlarges the tap area of the type button by 10, in whatever unit TouchAreaExpander uses.
        TouchAreaExpander.expandTouchArea(selectTypeButton, 10);
        selectTypeButton.setOnClickListener(this::onSelectTypeClick);
        explainImage.setOnClickListener(this::onExplainClick);
        encapsulateButton.setOnClickListener(this::onEncapsulateClick);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        // Horizontal, so boxes scroll sideways inside the horizontal refresh layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        boxRecycler.setLayoutManager(layoutManager);
        (boxAdapter = new BaseQuickAdapter<TimedTarget, BaseViewHolder>(R.layout.app_item_room_games_box) {
            @Override
            public void convert(@NonNull BaseViewHolder baseViewHolder, TimedTarget timedTarget) {
                // Clears the gift icon with resource 0 first. Only the level-1 branch loads a gift
                // icon, so without this a recycled holder would keep an earlier row's picture.
                ImageLoader.getInstance().loadResource(requireContext(), 0, baseViewHolder.getView(R.id.iv_gift_icon), null);
                // Levels 2, 1 and 0 each set the state image, the state text and the gift line in
                // their own way. Any other level gets only the host fields below.
                switch (timedTarget.getTarget().getLevel()) {
                    case 2:
                        ImageLoader.getInstance().loadResource(requireContext(), R.mipmap.app_room_game_box_return, baseViewHolder.getView(R.id.iv_box_state), null);
                        baseViewHolder.setText(R.id.tv_box_state, R.string.app_room_dialog_box_open_no);
                        baseViewHolder.setTextColor(R.id.tv_box_state, Color.parseColor("#ffffe825"));
                        baseViewHolder.setText(R.id.tv_gift_name_num,
                                StringFormatter.format(getString(R.string.app_room_dialog_box_gift_name_num),
                                        timedTarget.getTarget().getGift().getName(),
                                        timedTarget.getTarget().getCount()));
                        break;
                    case 1:
                        ImageLoader.getInstance().loadResource(requireContext(), R.mipmap.app_room_dialog_box_open, baseViewHolder.getView(R.id.iv_box_state), null);
                        baseViewHolder.setTextColor(R.id.tv_box_state, Color.parseColor("#EEEEEE"));
                        // The guest's nickname is cut to 5 characters plus an ellipsis and passed
                        // both into the formatted sentence and to the highlighter, so the
                        // highlight matches the same truncated text.
                        String rankTip = TruncateUtils.truncate(timedTarget.getTarget().getGuest().getNickName(), 5, "…");
                        baseViewHolder.setText(R.id.tv_box_state,
                                TextHighlighter.highlightText(StringFormatter.format(getString(R.string.app_room_dialog_box_gift_get_user), rankTip), rankTip, Color.parseColor("#25FFE3")));
                        baseViewHolder.setText(R.id.tv_gift_name_num,
                                StringFormatter.format(getString(R.string.app_room_dialog_box_gift_get),
                                        timedTarget.getTarget().getGift().getName(),
                                        timedTarget.getTarget().getCount()));
                        ImageLoader.getInstance().loadUrlWithPlaceholder(requireContext(),
                                timedTarget.getTarget().getGift().getIcon(), baseViewHolder.getView(R.id.iv_gift_icon), 0, null);
                        break;
                    case 0:
                        ImageLoader.getInstance().loadResource(requireContext(), R.mipmap.app_room_game_box, baseViewHolder.getView(R.id.iv_box_state), null);
                        baseViewHolder.setTextColor(R.id.tv_box_state, Color.parseColor("#25FFE3"));
                        baseViewHolder.setText(R.id.tv_box_state,
                                StringFormatter.format(getString(R.string.app_room_dialog_box_open_man_num),
                                        timedTarget.getTarget().getRank()));
                        baseViewHolder.setText(R.id.tv_gift_name_num,
                                StringFormatter.format(getString(R.string.app_room_dialog_box_gift_name_num),
                                        timedTarget.getTarget().getGift().getName(),
                                        timedTarget.getTarget().getCount()));
                        baseViewHolder.setText(R.id.tv_use_gift, StringFormatter.format(getString(R.string.app_room_dialog_box_open_use_gift), timedTarget.getTarget().getGift().getName()));
                        // The price is shown cast to int, which drops any fraction.
                        baseViewHolder.setText(R.id.tv_open_price, String.valueOf((int) timedTarget.getTarget().getPrice()));
                        break;
                }

                // Host avatar and name are bound at every level.
                ImageLoader.getInstance().loadUrl(requireContext(), timedTarget.getTarget().getHost().getPortrait(), baseViewHolder.getView(R.id.iv_user_avatar), null);
                baseViewHolder.setText(R.id.tv_user_name, TruncateUtils.truncate(timedTarget.getTarget().getHost().getNickName(), 5, "…"));
                // Every bind shows the normal face, hides the opened face and clears the selected
                // flag, whatever a previous flip left behind.
                baseViewHolder.setGone(R.id.ll_normal, false);
                baseViewHolder.setGone(R.id.ll_open_box, true);
                baseViewHolder.itemView.setSelected(false);
            }
        }).addChildClickViewIds(R.id.rl_open_box);
        boxAdapter.setOnItemChildClickListener(this::onBoxItemClick);
        boxAdapter.setOnItemClickListener(this::onBoxUserClick);
        boxRecycler.setAdapter(boxAdapter);
        // type starts at 0, so the dialog opens on the first page of that list. The field cursor
        // is also cleared, so appendBoxes replaces the list rather than appending to it.
        loadType0Boxes(null);
        lastId = null;

        // Builds the dialog around the inflated view; onStart later makes its window transparent,
        // full-width and bottom-aligned.
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    /**
     * 播放宝箱打开动画
     */
    public final void playOpenAnimation(View item) {
        // The item's selected flag records which face is showing. Both faces are swapped between
        // the exit and enter animations, so each half of the flip shows a face.
        LinearLayout ll_normal = item.findViewById(R.id.ll_normal);
        LinearLayout ll_open_box = item.findViewById(R.id.ll_open_box);
        Animation animationEnd = AnimationUtils.loadAnimation(getContext(), R.anim.app_gifi_card_scroll_exit);
        animationEnd.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The selected flag still holds the state from before this flip: an unselected
                // item switches to the open face, a selected one back to the normal face.
                if (item.isSelected()) {
                    ll_normal.setVisibility(View.VISIBLE);
                    ll_open_box.setVisibility(View.GONE);
                } else {
                    ll_normal.setVisibility(View.GONE);
                    ll_open_box.setVisibility(View.VISIBLE);
                }
                Animation animationStart = AnimationUtils.loadAnimation(getContext(), R.anim.app_gifi_card_scroll_enter);
                animationStart.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The flag is toggled only after both halves have run, so the exit-end
                        // check above read the state from before this flip.
                        if (item.isSelected()) {
                            item.setSelected(false);
                        } else {
                            item.setSelected(true);

                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                item.startAnimation(animationStart);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        item.startAnimation(animationEnd);
    }

    /**
     * Fetches up to 20 boxes after the given cursor from fetchBoxList and handles the result and
     * its end on the main thread; errors go to Logger.error. The doFinally lambda captures the
     * parameter, not the field, so the finish step follows the cursor this request was made with.
     */
    public final void loadType0Boxes(Long lastId) {
        RoomManager.getInstance().fetchBoxList(lastId, 20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> finishType0Loading(lastId))
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::appendBoxes, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Same pipeline as loadType0Boxes, over fetchOpenableBoxList for type 1.
     */
    public final void loadType1Boxes(Long lastId) {
        RoomManager.getInstance().fetchOpenableBoxList(lastId, 20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> finishType1Loading(lastId))
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::appendBoxes, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Gets the user from SelfRepository, fetching it when needed, and only then rebinds the row.
     * On failure the error is only logged and the row is not rebound, though openBox has already
     * changed its GiftOrder in place.
     */
    public final void refreshBoxItem(int position, TimedTarget timedTarget) {
        SelfRepository.getInstance().getOrFetchUser()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(user -> bindUserToBox(timedTarget, position, user), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Same pipeline as loadType0Boxes, over fetchMyCreatedBoxList for type 2.
     */
    public final void loadType2Boxes(Long lastId) {
        RoomManager.getInstance().fetchMyCreatedBoxList(lastId, 20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> finishType2Loading(lastId))
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::appendBoxes, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Same pipeline as loadType0Boxes, over fetchMyOpenedBoxList for type 3.
     */
    public final void loadType3Boxes(Long lastId) {
        RoomManager.getInstance().fetchMyOpenedBoxList(lastId, 20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> finishType3Loading(lastId))
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::appendBoxes, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Called from onResume, so the balance is fetched again each time the dialog resumes; the
     * argument 1 is passed through as given.
     */
    public final void loadCoinBalance() {
        SelfRepository.getInstance().fetchCoinNum(1)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::updateCoinNum, ServiceLocator.get(Logger.class)::error);
    }

    public void reload() {
        // Reloads the first page of the type shown, as a pull-to-refresh does.
        onRefresh(refreshLayout);
    }

    /**
     * Requests the result of opening the box for the given room id. A positive count means
     * success: the entry's gift and count go into the GiftOrder, its level becomes 1, and
     * refreshBoxItem adds the guest before the row is redrawn. A count of zero or less only shows
     * the failure message and leaves the row as it was. An error is logged and the current list is
     * reloaded from its first page.
     */
    public final void openBox(long roomId, int position, TimedTarget timedTarget) {
        RoomManager.getInstance().fetchOpenResult(roomId).observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(entry -> {
                    if (entry.getCount() > 0) {
                        GiftOrder target = timedTarget.getTarget();
                        target.setGift(entry.getGift());
                        target.setCount(entry.getCount());
                        // Level 1 is the branch in convert that shows the guest and the won gift's
                        // icon.
                        target.setLevel(1);
                        timedTarget.setTarget(target);
                        refreshBoxItem(position, timedTarget);
                        // Reports the obtained gift's name through Logger.info, in the formatted
                        // obtain message.
                        ServiceLocator.get(Logger.class).info(StringFormatter.format(
                                getString(R.string.app_room_dialog_game_box_open_obtain),
                                entry.getGift().getName()));
                    } else {
                        ServiceLocator.get(Logger.class).showShort(R.string.app_room_dialog_game_box_open_fail);
                    }
                }, throwable -> {
                    ServiceLocator.get(Logger.class).error(throwable);
                    onRefresh(refreshLayout);
                });
    }

    /**
     * Receives each page on the main thread. Example: a refresh with lastId null and 20 items
     * replaces the list and stores the time of the twentieth item as the next cursor. A later page
     * of 7 items is appended, sets no-more-data and leaves the cursor unchanged. An empty page
     * also counts as short, so with a null cursor it empties the list.
     */
    public final void appendBoxes(List<TimedTarget> items) {
        if (lastId == null) {
            boxAdapter.setList(items);
        } else {
            boxAdapter.addData(items);
        }

        if (items.size() < 20) {
            refreshLayout.setNoMoreData(true);
        } else {
            refreshLayout.setNoMoreData(false);
            // The last item of a full page supplies the cursor; the 20 here must match the page
            // size passed by the load methods.
            lastId = items.get(20 - 1).getTime();
        }
    }

    public final void showPopup() {
        // Each type choice clears the cursor, so the first page of the newly chosen type replaces
        // the list rather than being appended to the old one.
        // The popup and its listener are built once and reused on later clicks.
        if (popup == null) {
            popup = new RoomBoxSelectPopup(this);
            // Each choice sets the button label to the given text resource, clears the cursor and
            // loads the first page of that type.
            popup.setListener(new RoomBoxSelectPopup.BoxSelectListener() {
                @Override
                public void onAllSelected(int textResId) {
                    selectTypeButton.setText(textResId);
                    lastId = null;
                    type = 0;
                    loadType0Boxes(null);
                }

                @Override
                public void onCanOpenSelected(int textResId) {
                    selectTypeButton.setText(textResId);
                    lastId = null;
                    loadType1Boxes(null);
                    type = 1;
                }

                @Override
                public void onMyTryOpenSelected(int textResId) {
                    selectTypeButton.setText(textResId);
                    lastId = null;
                    loadType3Boxes(null);
                    type = 3;
                }

                @Override
                public void onMyCreateSelected(int textResId) {
                    selectTypeButton.setText(textResId);
                    lastId = null;
                    loadType2Boxes(null);
                    type = 2;
                }
            });

            // Placement and background options are set only once, when the popup is built; later
            // clicks just show it again, anchored to selectTypeButton.
            popup.setPopupGravity(Gravity.BOTTOM);
            popup.setOffsetY(DensityUtils.dpToPx(0));
            popup.setOffsetX(DensityUtils.dpToPx(0));
            popup.setAlignBackground(false)
                    .setAlignBackgroundGravity(Gravity.BOTTOM)
                    .setBlurBackgroundEnable(false)
                    .setBackgroundColor(0);
        }
        popup.showPopupWindow(selectTypeButton);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // requireArguments throws when the fragment has no arguments, so instances must be made
        // through newInstance.
        Bundle arguments = requireArguments();
        boolean isActivity = arguments.getBoolean("is_activity");
        if (isActivity) {
            try {
                // Cleared before adding, so a later attach does not leave duplicate listeners.
                listeners.clear();
                RoomBoxDialogListener listener = (RoomBoxDialogListener) context;
                listeners.add(listener);
            } catch (ClassCastException e) {
                // Thrown again with the context in the message, so the log names the host that
                // lacks the interface.
                throw new ClassCastException(context + " must implement RoomBoxDialogListener");
            }
        } else {
            // Only fragments held directly by the activity's fragment manager are searched;
            // fragments nested inside them are not included.
            List<Fragment> fragments = requireActivity().getSupportFragmentManager().getFragments();
            listeners.clear();
            for (Fragment fragment : fragments) {
                if (fragment instanceof RoomBoxDialogListener) {
                    RoomBoxDialogListener listener = (RoomBoxDialogListener) fragment;
                    listeners.add(listener);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on each resume keeps the cached balance current for the lock check in
        // onBoxItemClick.
        loadCoinBalance();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied here, once the dialog exists; requireNonNull fails right
        // away if there is no dialog.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams clp = window.getAttributes();
        if (clp != null) {
            clp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            clp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // A dim amount of 0 leaves the screen behind undimmed; with wrap-content height and
            // bottom gravity, the dialog sits as a full-width sheet at the bottom.
            clp.dimAmount = 0.f;
            clp.gravity = Gravity.BOTTOM;
            window.setAttributes(clp);
        }
    }

    /**
     * Callbacks the dialog raises without acting on them itself. onBoxLocked fires when the cached
     * balance is below a box's price, and onUserPicked carries the RankTip built from a tapped
     * row.
     */
    public interface RoomBoxDialogListener {
        void onExplainRequested();

        void onUserPicked(RankTip user);

        void onBoxLocked();

        void onEncapsulate();
    }
}
