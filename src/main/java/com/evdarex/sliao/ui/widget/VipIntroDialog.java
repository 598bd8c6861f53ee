/*
 * Shows a non-cancelable dialog listing VIP privileges in a three-column grid, fetched from
 * MainRepository each time the dialog starts. A summary line shows how many privileges the
 * response holds. The close and open buttons only notify a listener without closing the dialog,
 * and callers read the "not today" checkbox through isNotShowChecked. The fetch is cancelled in
 * onStop if still running.
 */
package com.evdarex.sliao.ui.widget;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.Logger;
import app.decor.GridSpacingDecoration;
import app.inject.ServiceLocator;
import app.user2.MainRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.http.modules.business.moliao.user.vip.beans.PrivilegesBean;
import com.evdarex.sliao.util.VipPrivilegeResolver;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import text.StringFormatter;

public class VipIntroDialog extends BaseDialog {
    public ImageView closeButton;
    public TextView infoText;
    public RecyclerView contentList;
    public Button openButton;
    public CheckBox notShowCheckBox;
    public VipIntroListener listener;
    public BaseQuickAdapter<VipPrivilegeResolver.VipPrivilege, BaseViewHolder> privilegeAdapter;
    /**
     * Non-null only while a privileges fetch is in flight; doFinally clears it when the fetch ends
     * or is disposed.
     */
    public Disposable disposable;

    public VipIntroDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_vip_intro;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        closeButton = findViewById(R.id.iv_close);
        infoText = findViewById(R.id.tv_info);
        contentList = findViewById(R.id.rv_content);
        openButton = findViewById(R.id.btn_open);
        notShowCheckBox = findViewById(R.id.cb_today_not_show);

        closeButton.setOnClickListener(this::onCloseClick);
        openButton.setOnClickListener(this::onOpenClick);

        privilegeAdapter = new BaseQuickAdapter<VipPrivilegeResolver.VipPrivilege, BaseViewHolder>(R.layout.app_dialog_vip_intro_item) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, VipPrivilegeResolver.VipPrivilege item) {
                ImageLoader.getInstance().loadResource(getContext(), item.getIconRes(), holder.getView(R.id.iv_icon), null);
                holder.setText(R.id.tv_name, item.getName());
            }
        };
        contentList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Converts 25dp and 10dp to pixels with the dialog's context for the grid spacing
        // decoration.
        contentList.addItemDecoration(new GridSpacingDecoration(DensityUtils.dpToPxWithContext(getContext(), 25f), DensityUtils.dpToPxWithContext(getContext(), 10f)));
        contentList.setAdapter(privilegeAdapter);

        // Back presses and outside touches are ignored, so only the listener can close the dialog.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so reopening the dialog refetches; results arrive on the main
        // thread because bindPrivileges updates views.
        disposable = MainRepository.getInstance()
                .fetchPrivileges()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // Clearing the field on completion, error or disposal lets onStop skip a
                    // request that has already finished.
                    disposable = null;
                })
                .subscribe(privilegesBean -> {
                    bindPrivileges(privilegesBean);
                }, ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void bindPrivileges(PrivilegesBean privilegesBean) throws Exception {
        privilegeAdapter.setList(VipPrivilegeResolver.resolvePrivileges(privilegesBean));
        // The count comes from the bean's own privilege list, not from the resolved list placed in
        // the grid.
        infoText.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_vip_intro_info), privilegesBean.getPrivileges().size()));
    }

    public static void forwardCloseClick(VipIntroDialog vipIntroDialog, View view) {
        vipIntroDialog.onCloseClick(view);
    }

    /**
     * Doesn't dismiss; the listener decides whether to close the dialog.
     */
    private void onCloseClick(View view) {
        if (listener != null) {
            listener.onClose(this);
        }
    }

    public static void forwardOpenClick(VipIntroDialog vipIntroDialog, View view) {
        vipIntroDialog.onOpenClick(view);
    }

    private void onOpenClick(View view) {
        if (listener != null) {
            listener.onOpen(this);
        }
    }

    public void setListener(VipIntroListener listener) {
        this.listener = listener;
    }

    public interface VipIntroListener {
        void onClose(VipIntroDialog dialog);
        void onOpen(VipIntroDialog dialog);
    }

    /**
     * Only valid after setupWindow; before that the checkbox field is null.
     */
    public boolean isNotShowChecked(){
        return notShowCheckBox.isChecked();
    }
}
