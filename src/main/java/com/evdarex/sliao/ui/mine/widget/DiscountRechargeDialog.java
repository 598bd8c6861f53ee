/*
 * Shows up to three discounted goods from UserRepository and, when hasDiscount is set, the user's
 * diamond balance. setupWindow builds the views and adapter once; onStart starts both requests
 * into a fresh CompositeDisposable and onStop disposes it, so results arriving after a stop are
 * dropped. A recharge button click reports the item's timestamp as the id through
 * DiscountRechargeListener, and the no-discount view reports onClose. The dialog never dismisses
 * itself; an empty goods list also reports onClose.
 */
package com.evdarex.sliao.ui.mine.widget;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.Logger;
import app.decor.LinearSpacingDecoration;
import app.inject.ServiceLocator;
import app.model2.ScoreRecord;
import app.user2.SelfRepository;
import app.user2.UserRepository;
import app.util.DensityUtils;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import format.NumberFormatUtil;
import text.StringFormatter;

/**
 * 优惠充值
 */
public class DiscountRechargeDialog extends BaseDialog {
    /**
     * Created lazily in onStart and set to null in onStop; a disposed CompositeDisposable disposes
     * anything added to it later, so each start after a stop needs a new one.
     */
    public CompositeDisposable disposables;
    /**
     * Fixed at construction; it decides whether the diamond row shows, whether the balance is
     * fetched and which no-discount text is used.
     */
    public final boolean hasDiscount;

    public DiscountRechargeDialog.DiscountRechargeListener listener;
    public TextView diamondView;
    public BaseQuickAdapter<ScoreRecord, BaseViewHolder> goodsAdapter;

    public DiscountRechargeDialog(Activity activity, boolean hasDiscount) {
        super(activity);
        this.hasDiscount = hasDiscount;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_discount_recharge;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        View diamondLayout = findViewById(R.id.ll_diamond);
        diamondView = findViewById(R.id.tv_diamond);
        RecyclerView goodsRecyclerView = findViewById(R.id.rv_goods);
        View noDiscountView = findViewById(R.id.ll_no_discount);
        TextView noDiscountTextView = findViewById(R.id.tv_no_discount);

        diamondLayout.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
        (goodsAdapter = new BaseQuickAdapter<ScoreRecord, BaseViewHolder>(R.layout.app_dialog_discount_recharge_goods_item) {
            @Override
            public void convert(BaseViewHolder helper, ScoreRecord item) {
                // Each row shows score as the original price, score minus maxScore as the discount
                // and maxScore as the button price; e.g. score 30 and maxScore 18 give 30, 12 and
                // 18 before formatting.
                helper.setText(R.id.tv_origin_price, StringFormatter.format(
                        getContext().getString(R.string.app_dialog_discount_recharge_goods_origin_price),
                        NumberFormatUtil.format(item.getScore(), 2)));
                helper.setText(R.id.tv_discount, StringFormatter.format(
                        getContext().getString(R.string.app_dialog_discount_recharge_goods_discount),
                        NumberFormatUtil.format(item.getScore() - item.getMaxScore(), 2)));
                helper.setText(R.id.tv_name, item.getLabel());
                Button btnRecharge = helper.getView(R.id.btn_recharge);
                btnRecharge.setText(StringFormatter.format(
                        getContext().getString(R.string.app_dialog_discount_recharge_goods_price),
                        NumberFormatUtil.format(item.getMaxScore(), 2)));
            }
        }).addChildClickViewIds(R.id.btn_recharge);
        // Only btn_recharge is registered as a child click view and the id check repeats that; the
        // clicked item's timestamp is passed as the recharge id.
        goodsAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.btn_recharge) {
                if (listener != null) {
                    listener.onRecharge(DiscountRechargeDialog.this, goodsAdapter.getItem(position).getTimestamp());
                }
            }
        });
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        goodsRecyclerView.setAdapter(goodsAdapter);
        goodsRecyclerView.addItemDecoration(new LinearSpacingDecoration(DensityUtils.dpToPx(19), 0, 0));

        noDiscountView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose(DiscountRechargeDialog.this);
            }
        });
        noDiscountTextView.setText(hasDiscount ? R.string.app_dialog_discount_recharge_no_discount : R.string.app_dialog_discount_recharge_no_discount1);

        // Only outside touches are blocked here; cancelling with the back key is not changed by
        // this call.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        //钻石余额
        if (hasDiscount) {
            // The balance is fetched only when the diamond row is visible.
            disposables.add(SelfRepository.getInstance()
                    .fetchCoinNum(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showDiamondBalance, ServiceLocator.get(Logger.class)::error)
            );
        }
        //礼包列表
        disposables.add(UserRepository.getInstance()
                .getDiscountList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showGoods, ServiceLocator.get(Logger.class)::error)
        );

    }

    /**
     * 显示钻石余额
     */
    private void showDiamondBalance(CoinNumBean c) throws Exception {
        diamondView.setText(StringFormatter.format(
                getContext().getString(R.string.app_dialog_discount_recharge_diamond),
                c.getNum()));
    }

    /**
     * 显示礼包，最多显示最后3个
     */
    private void showGoods(List<ScoreRecord> r) throws Exception {
        // A null list is treated as empty. An empty list reports onClose and then still sets the
        // empty list on the adapter, leaving the listener to decide whether to dismiss.
        if (r == null) {
            r = new ArrayList<>();
        }
        if (r.isEmpty()){
            listener.onClose(DiscountRechargeDialog.this);
        }
        // Keeps the last three items: with five items, subList(2, 5) keeps items 2, 3 and 4.
        // subList is a view over the received list, not a copy.
        if (r.size() > 3) {
            r = r.subList(r.size() - 3, r.size());
        }
        goodsAdapter.setList(r);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing drops pending results so neither handler runs after a stop; nulling lets the
        // next onStart create a fresh container.
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }

    /**
     * Does what the "no discount" view's own listener does: it reports a close.
     */
    public static void dispatchCloseClick(DiscountRechargeDialog dialog, View v) {
        if (dialog.listener != null) {
            dialog.listener.onClose(dialog);
        }
    }

    /**
     * Does what the goods list's own child listener does for the recharge button.
     */
    public static void dispatchItemClick(DiscountRechargeDialog dialog, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (view.getId() == R.id.btn_recharge && dialog.listener != null) {
            // Reads the item from the dialog's own goodsAdapter, not from the adapter parameter.
            dialog.listener.onRecharge(dialog, dialog.goodsAdapter.getItem(position).getTimestamp());
        }
    }

    public void setListener(DiscountRechargeDialog.DiscountRechargeListener listener) {
        this.listener = listener;
    }

    public interface DiscountRechargeListener {
        /**
         * 关闭
         */
        void onClose(DiscountRechargeDialog d);

        /**
         * 充值
         */
        void onRecharge(DiscountRechargeDialog d, long id);
    }
}
