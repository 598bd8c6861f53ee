/*
 * Shows a list of gifts in a three-column grid inside a dialog, in one of two modes chosen by the
 * arguments. If newInstance received a result list, onCreate restores it into giftList and
 * showLocalGifts turns each gift into a selected RankScoreBean, so that only its image shows. If
 * the list is absent, the title switches to the rewards text and loadServerGifts fetches the
 * shop's weighted gifts for hammerType. showResults maps those to unselected beans that also show
 * a name and weight. Both paths write into the same giftAdapter, so it must exist before either
 * runs. onStart sizes and places the window.
 */
package com.evdarex.sliao.ui.room.games.eggs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRadioAdapter;
import app.rank.data.RankScoreBean;
import app.model2.WeightedGift;
import app.user2.RoomManager;
import app.util.DensityUtils;
import app.util.ImageLoader;

import schedulers.SchedulerProvider;
import dispose.AutoDisposeHelper;
import app.inject.ServiceLocator;
import app.api.Logger;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GoldenEggResultDialogFragment extends DialogFragment {


    public RecyclerView giftResultView;
    public TextView titleView;
    public BaseRadioAdapter<RankScoreBean, BaseViewHolder> giftAdapter;

    /**
     * Null selects server mode in onCreateDialog; it is restored from the "list" argument in
     * onCreate.
     */
    public List<ConfigBean.GiftBean> giftList;
    public int hammerType;

    /**
     * The bean's name field gets the gift's icon and its icon field gets the display name, which
     * is how convert reads them back. Score holds the weight, and the beans stay unselected so
     * that convert shows the price line. The adapter's data is replaced, not appended to.
     */
    private void showResults(List<WeightedGift> list) throws Exception {
        List<RankScoreBean> allList = new ArrayList<>();
        for (WeightedGift value : list) {
            RankScoreBean bean = new RankScoreBean();
            bean.setScore(value.getWeight());
            bean.setSelected(false);
            bean.setName(value.getGift().getIcon());
            bean.setIcon(value.getGift().getName());
            allList.add(bean);
        }

        giftAdapter.setNewData(allList);
    }

    /**
     * Stores the arguments under the keys "list" and "hammerType" that onCreate reads. A null
     * results list comes back as null and leads to the server-loaded mode.
     */
    public static GoldenEggResultDialogFragment newInstance(ArrayList<ConfigBean.GiftBean> results, int hammerType) {
        GoldenEggResultDialogFragment fragment = new GoldenEggResultDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", results);
        args.putInt("hammerType", hammerType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without a bundle, as newInstance
        // always supplies one.
        Bundle args = requireArguments();
        giftList = args.getParcelableArrayList("list");
        hammerType = args.getInt("hammerType");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The base dialog is discarded; the AlertDialog built below is the one the fragment shows.
        super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.app_dialog_room_games_golden_eggs_carsh_result, null);
        this.giftResultView = view.findViewById(R.id.rv_gift_result);
        titleView = view.findViewById(R.id.tv_title);
        //网格布局
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3);
        giftResultView.setLayoutManager(gridLayoutManager);
        // Created before either load path, because showLocalGifts and showResults both write into
        // it.
        giftAdapter = new BaseRadioAdapter<RankScoreBean, BaseViewHolder>(R.layout.app_item_find_gift) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, RankScoreBean item) {
                ImageLoader.getInstance().load(getContext(), item.getName(), (ImageView) holder.getView(R.id.iv_gift), 0, null);
                holder.setText(R.id.tv_gift_name, item.getIcon());
                // Selected beans (local results) end up showing only the image, because the name
                // set above is hidden again. Unselected beans (server list) show the score
                // truncated to int as the price, plus the name.
                if (item.isSelected()) {
                    holder.setGone(R.id.tv_gift_num, true);
                    holder.setGone(R.id.tv_gift_price, true);
                    holder.setGone(R.id.tv_gift_name, true);
                    holder.getView(R.id.iv_gift).setSelected(false);
                } else {
                    holder.setText(R.id.tv_gift_price, String.valueOf((int) item.getScore()));
                    holder.setVisible(R.id.tv_gift_price, true);
                    holder.setGone(R.id.tv_gift_num, true);
                    holder.setGone(R.id.tv_gift_name, false);
                    holder.getView(R.id.iv_gift).setSelected(false);
                }
            }
        };
        // Only server mode changes the title; local mode keeps the layout's own title text.
        if (giftList != null) {
            showLocalGifts();
        } else {
            titleView.setText(R.string.app_room_games_eggs_gift_rewards);
            loadServerGifts();
        }
        // In server mode the data arrives later, and setNewData then refreshes this already
        // attached adapter.
        giftResultView.setAdapter(giftAdapter);
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    public final void showLocalGifts() {
        List<RankScoreBean> allList = new ArrayList<>();
        for (int i = 0; i < giftList.size(); i++) {
            RankScoreBean bean = new RankScoreBean();
            bean.setSelected(true);
            // Count is filled with the gift id here; convert never reads count.
            bean.setCount(giftList.get(i).getGiftId());
            bean.setName(giftList.get(i).getIcon());
            bean.setIcon(giftList.get(i).getName());
            allList.add(bean);
        }
        giftAdapter.setNewData(allList);
    }

    public final void loadServerGifts() {
        // The subscription is disposed at ON_DESTROY, so a result that arrives after destruction
        // never reaches showResults. Errors go to Logger.error and leave the grid as it was.
        RoomManager.getInstance().fetchEggShopGifts(this.hammerType)
                .observeOn(SchedulerProvider.scheduler())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showResults, ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Fails at once with a NullPointerException if no dialog exists, instead of failing later
        // at getWindow.
        Objects.requireNonNull(dialog);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);


        WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes != null) {
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Fixed width of 305.5 dp converted to pixels, with height wrapping the content, no
            // dimming behind and centred placement.
            attributes.width = DensityUtils.dpToPx(305.5f);
            attributes.dimAmount = 0.0f;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }
}
