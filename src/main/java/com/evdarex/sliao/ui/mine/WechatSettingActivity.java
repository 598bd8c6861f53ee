/*
 * Fetches an InfoBean from MainRepository in loadInfo and renders it in showInfo, which also
 * attaches the click listeners for both rows. Because the listeners are set only there, the rows
 * do nothing until the first load succeeds. Saving in the dialog calls setWechat, and on success
 * it dismisses the dialog and runs loadInfo again, so the screen shows what the server returns
 * rather than what was typed.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.InfoBean;
import com.evdarex.sliao.ui.mine.widget.WechatSetDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.mine.click.WechatSettingIdRowClick;
import app.mine.click.WechatSettingRecordRowClick;
import app.navigation.AppNavigator;
import app.user2.MainRepository;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;

/**
 * The user's WeChat id and the price others pay to see it. The id row opens WechatSetDialog to set
 * both; the record row opens the list of WeChat-id purchases.
 */
public class WechatSettingActivity extends BaseActivity {
    public CustomActionBar actionBar;
    public TextView wechatView;
    public TextView priceView;
    public TextView auditView;

    /**
     * Static entries the row click classes call with the info they were built with.
     */
    public static void onWechatIdRowClick(WechatSettingActivity activity, InfoBean info, View view) {
        activity.showSetDialog(info);
    }

    public static void onWechatRecordRowClick(WechatSettingActivity activity, InfoBean info, View view) {
        AppNavigator.toWxBuyDetail(activity);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_wechat_setting;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        wechatView = findViewById(R.id.tv_wechat);
        priceView = findViewById(R.id.tv_wechat_price);
        auditView = findViewById(R.id.tv_wechat_audit);
        actionBar.setStyle(getString(R.string.app_wechat_setting_title));
        // The first load runs once the views are bound.
        loadInfo();
    }

    public final void loadInfo() {
        MainRepository.getInstance().getWechatInfo()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showInfo, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * The listeners are built again with each load, so they carry the latest info.
     */
    private void showInfo(InfoBean info) {
        // A null id shows the not-set text, and a null price leaves the price field empty.
        wechatView.setText(info.getWechat() == null ? getString(R.string.app_wechat_setting_not_set) : info.getWechat());
        priceView.setText(info.getPrice() == null ? "" : String.valueOf(info.getPrice()));
        // A WeChat id under review is shown until the server has checked it.
        auditView.setVisibility(info.getAuditWechat() == null ? View.GONE : View.VISIBLE);
        auditView.setText(getString(R.string.app_wechat_setting_auditing, info.getAuditWechat()));
        findViewById(R.id.ll_wechat).setOnClickListener(new WechatSettingIdRowClick(this, info));
        findViewById(R.id.ll_wechat_record).setOnClickListener(new WechatSettingRecordRowClick(this, info));
    }

    public final void showSetDialog(InfoBean info) {
        WechatSetDialog dialog = new WechatSetDialog(this, info);
        // The listener receives the dialog, the id and the price. On failure the error is only
        // logged and the dialog stays open.
        dialog.setListener((setDialog, wechat, price) -> MainRepository.getInstance().setWechat(wechat, price)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> {
                    setDialog.dismiss();
                    // Reloading brings both rows and their listeners up to date with the server's
                    // answer.
                    loadInfo();
                }, ServiceLocator.get(Logger.class)::error));
        dialog.show();
    }
}
