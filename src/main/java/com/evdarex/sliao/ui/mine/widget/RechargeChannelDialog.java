/*
 * Shows a bottom sheet listing recharge channels and passes the tapped channel to a
 * ChannelSelectListener. setupWindow builds the list and starts the channel request, and
 * onChannelsLoaded fills the adapter. onStop disposes an unfinished request. onStart requests
 * again only when the previous request has been disposed and left the list empty. A tap on a row
 * is forwarded through notifySelected, and the cancel text cancels the dialog.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.model2.ConfigItem;
import app.user2.ShopManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class RechargeChannelDialog extends BaseDialog {
    @Nullable
    public ChannelSelectListener listener;

    public RecyclerView channelList;
    public TextView cancelView;
    public BaseQuickAdapter<ConfigItem, BaseViewHolder> adapter;
    @Nullable
    public Disposable disposable;

    public RechargeChannelDialog(@NonNull Activity activity) {
        super(activity);
    }

    @LayoutRes
    @Override
    public int getContentLayoutId() {
        return R.layout.uikit_dialog_common_list_selection;
    }

    @Override
    public void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        channelList = findViewById(R.id.rv_title);
        cancelView = findViewById(R.id.tv_cancel);

        cancelView.setOnClickListener(this::onCancelClick);
        
        (adapter = new BaseQuickAdapter<ConfigItem, BaseViewHolder>(R.layout.app_item_dialog_recharge_channels) {
            @Override
            public void convert(BaseViewHolder holder, ConfigItem item) {
                TextView chanelTxt = holder.getView(R.id.tv_channel);
                // Value 1 shows the Alipay row, 2 the WeChat Pay row, and 3 or 4 a third channel
                // with its own icon. No case exists for any other value, so such a row gets no
                // text or icon set here.
                switch (item.getValue()) {
                    case 1:
                        chanelTxt.setText(R.string.app_recharge_alipay);
                        chanelTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.app_recharge_icon_zfb, 0, 0, 0);
                        break;
                    case 2:
                        chanelTxt.setText(R.string.app_recharge_wxpay);
                        chanelTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.app_recharge_icon_wx, 0, 0, 0);
                        break;
                    case 3:
                    case 4:
                        // Uses the server-given name when present, otherwise the built-in label
                        // for that channel.
                        if (item.getName() != null) {
                            chanelTxt.setText(item.getName());
                        }else{
                            chanelTxt.setText(R.string.app_recharge_yfb);
                        }

                        chanelTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.app_recharge_yf_pay, 0, 0, 0);
                        break;
                }
            }
        }).setOnItemClickListener((adapter, view, position) -> onChannelItemClick(adapter, view, position));
        channelList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        channelList.setAdapter(adapter);

        // The channel request starts here, once per window setup. onStop disposes it if it is still
        // running, and onStart starts it again if no channels have arrived.
        loadChannels();
    }

    private void loadChannels() {
        disposable = ShopManager.getInstance().getChannels()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChannelsLoaded,
                        ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Retries only when a request object exists, has been disposed and brought no channels, so
        // a reopened dialog with channels already loaded does not refetch.
        if (disposable != null && disposable.isDisposed() && adapter.getData().isEmpty()) {
            loadChannels();
        }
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
    public void onStop() {
        super.onStop();
        // Stops an unfinished request; the reference is kept so onStart can check it.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static void dispatchCancelClick(RechargeChannelDialog rechargeChannelDialog, View view) {
        rechargeChannelDialog.onCancelClick(view);
    }

    private void onCancelClick(View view) {
        // cancel() runs any cancel listener before dismissing, unlike a plain dismiss.
        this.cancel();
    }

    private void onChannelsLoaded(@NonNull List<ConfigItem> itemList) throws Exception {

        adapter.setList(itemList);
    }

    /**
     * Looks the item up in this dialog's own adapter rather than the raw adapter passed in.
     */
    private void onChannelItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        notifySelected(
                this.adapter.getItem(position));
    }

    public final void notifySelected(@NonNull ConfigItem item) {
        if (listener != null) {
            listener.onSelected(this, item);
        }
    }

    public void setListener(@Nullable ChannelSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the dialog along with the channel, so the caller can dismiss it after handling the
     * choice.
     */
    public interface ChannelSelectListener {
        void onSelected(@NonNull RechargeChannelDialog dialog, @NonNull ConfigItem item);
    }
}
