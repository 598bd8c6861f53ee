/*
 * Shows the signed-in user's account bindings (login password, phone, WeChat and QQ) and sends
 * taps on each row to the matching flow. Self info reaches updateBindState in two ways: once from
 * getOrFetchSelfInfo when the screen opens, and again through the @Subscribe handler while the
 * activity is registered with SelfRepository's client. updateBindState stores the data in selfInfo
 * and redraws the labels. Row taps pass through ThrottleClickUtils before onThrottleClick
 * dispatches on the view id. The third-party binding flows bracket their asynchronous work with
 * StartStopCallback.onStop and onStart.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import result.ApiResult;
import app.api.Logger;
import app.api.StartStopCallback;
import config.ConfigProvider;
import app.holder.SelfInfoChangedEvent;
import org.greenrobot.eventbus.Subscribe;
import app.inject.ServiceLocator;
import app.model4.ThirdPartyModel;
import app.navigation.AppNavigator;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;
import app.user2.SelfRepository;
import com.blankj.utilcode.util.StringUtils;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.services.config.beans.LocalConfigBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.third.beans.QQTokenBean;
import com.evdarex.third.beans.WeChatTokenBean;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.ThreadMode;

public class AccountSettingsActivity extends BaseActivity implements ThrottleClickListener {
    public CustomActionBar actionBar;
     public TextView phoneText;
    public View wechatLine,qqLine;
    public TextView wechatBindText, qqBindText,pwdSetText;
    public ImageView wechatBindIcon,qqBindIcon;
    public LinearLayout loginPwdLayout, wechatBindLayout, phoneBindLayout, qqBindLayout,cancellationLayout;
    public SelfInfo.SelfInfoData selfInfo;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_account_settings;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Pairs with the register call at the end of initWindow; without it the destroyed activity
        // would keep receiving SelfInfoChangedEvent and updating detached views.
        SelfRepository.getInstance().getClient().unregister(this);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);

        actionBar = findViewById(R.id.actionbar);
        wechatBindLayout = findViewById(R.id.ll_wechat_bind);
        wechatBindText = findViewById(R.id.tv_wechat_bind);
        loginPwdLayout=findViewById(R.id.ll_login_pwd);
        phoneBindLayout = findViewById(R.id.ll_phone_bind);
        phoneText = findViewById(R.id.tv_phone);
        qqBindLayout = findViewById(R.id.ll_qq_bind);
        qqBindText = findViewById(R.id.tv_qq_bind);
        pwdSetText=findViewById(R.id.tv_pwd_set);
        wechatBindText = findViewById(R.id.tv_wechat_bind);
        phoneText = findViewById(R.id.tv_phone);
        qqBindText = findViewById(R.id.tv_qq_bind);
        wechatLine = findViewById(R.id.vw_wechat_line);
        qqLine = findViewById(R.id.vw_qq_line);
        qqBindIcon=findViewById(R.id.iv_qq_bind);
        wechatBindIcon = findViewById(R.id.iv_wechat_bind);
        cancellationLayout=findViewById(R.id.ll_cancellation_account);
        LocalConfigBean configBean = ServiceLocator.get(ConfigProvider.class).getLocalConfig();
        // The WeChat row and its divider both follow the local config's third-party-login flag, so
        // they are shown or hidden together.
        wechatBindLayout.setVisibility(configBean.getEnableThirdLogin() ? View.VISIBLE : View.GONE);
        wechatLine.setVisibility(!configBean.getEnableThirdLogin() ? View.GONE : View.VISIBLE);
        // The QQ row and its divider are hidden whatever the config says, although the row still
        // gets the shared click listener below.
        qqBindLayout.setVisibility( View.GONE);
        qqLine.setVisibility( View.GONE);

        loginPwdLayout.setOnClickListener(this);
        wechatBindLayout.setOnClickListener(this);
        phoneBindLayout.setOnClickListener(this);
        qqBindLayout.setOnClickListener(this);
        cancellationLayout.setOnClickListener(this);

        actionBar.setStyle(getString(R.string.app_account_title));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
        // selfInfo stays null until this first emission. The click handlers read it, so taps on
        // the rows that need it are ignored until it has arrived.
        SelfRepository.getInstance()
                .getOrFetchSelfInfo()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::updateBindState, ServiceLocator.get(Logger.class)::error);
        // Registered only after the fetch is subscribed; later SelfInfoChangedEvent posts reach
        // onSelfInfoChanged and go through the same updateBindState path.
        SelfRepository.getInstance().getClient().register(this);
    }

    /**
     * Expects selfInfo to be non-null, which onThrottleClick guarantees. With no phone on the
     * account, a dialog offers to open the bind-phone flow using the same arguments as the phone
     * row's unbound case (type 0, null phone). Otherwise it opens modify-password when a password
     * exists, or set-password when none does.
     */
    public final void handleLoginPwdClick() {
        if (StringUtils.isEmpty(selfInfo.getPhone())) { //没绑定手机号的时候，弹窗提示
            CommonWhiteDialog dialog = new CommonWhiteDialog(this);
            dialog.setTitleText(getString(R.string.app_account_setting_prompt));
            dialog.setContentText(getString(R.string.app_account_setting_content));
            dialog.setConfirmText(getString(R.string.app_bind_phone_title));
            dialog.setCancelText(getString(R.string.app_common_cancel));
            dialog.setListener(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    AppNavigator.getInstance().toBindPhone(AccountSettingsActivity.this, 0, null,"");
                    dialog.dismiss();
                }

                @Override
                public void onCancel(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            if (selfInfo.hasPassword()) {
                AppNavigator.getInstance().toModifyPwd(this); //跳到修改密码
            } else {
                AppNavigator.getInstance().toSetPwd(this); //跳到设置密码
            }
        }
    }

    /**
     * Keeps the first three characters and everything from index 7 on. For example, "12345678901"
     * becomes "123****8901". An 11-character number therefore hides exactly four digits, and a
     * string shorter than 7 characters makes substring throw StringIndexOutOfBoundsException.
     */
    public final String maskPhone(String phone) {
        String prefix = phone.substring(0, 3);
        String suffix = phone.substring(7);
        return prefix + "****" + suffix;
    }

    /**
     * selfInfo is assigned before any view is touched, so click handlers always read the latest
     * data. The password label is blank when a password exists and shows "unset" text otherwise.
     * The WeChat and QQ indicator icons are visible only while the account is unbound. The phone
     * label is either the masked number or the unbound text.
     */
    public final void updateBindState(SelfInfo.SelfInfoData selfInfo) {
        this.selfInfo = selfInfo;
        pwdSetText.setText(
                selfInfo.hasPassword() ? "" : getString(R.string.app_mine_setting_unset));
        wechatBindText.setText(
                selfInfo.isWeChatBound() ? getString(R.string.app_account_bound) : getString(R.string.app_account_unbound));
        wechatBindIcon.setVisibility(
                selfInfo.isWeChatBound() ?View.GONE : View.VISIBLE);
        qqBindIcon.setVisibility(
                selfInfo.isQQBound() ?View.GONE : View.VISIBLE);
        phoneText.setText(
                StringUtils.isEmpty(selfInfo.getPhone()) ? getString(R.string.app_account_unbound) : maskPhone(selfInfo.getPhone()));
        qqBindText.setText(
                selfInfo.isQQBound() ? getString(R.string.app_account_bound) : getString(R.string.app_account_unbound));
    }
    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        // Raw clicks are not handled here; they go to ThrottleClickUtils, and the per-row logic
        // lives in onThrottleClick.
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public void onThrottleClick(View view) {
        int id = view.getId();
        // Only the cancellation row bypasses this guard, because its branch never reads selfInfo.
        if (selfInfo == null && id != R.id.ll_cancellation_account) {
            return;
        }
        if (id == R.id.ll_login_pwd) {
            handleLoginPwdClick();
        } else if (id == R.id.ll_wechat_bind) {
            // Tapping an already bound WeChat row does nothing; this screen only starts binding.
            if (!selfInfo.isWeChatBound()) {
                // onStop is called before authorization, and each exit calls onStart again:
                // onError does it directly, and onSuccess does it through doFinally once the bind
                // request completes or fails.
                ServiceLocator.get(StartStopCallback.class).onStop();
                ThirdPartyModel.getInstance().requestWeChatAuth(new ThirdPartyModel.WeChatAuthListener() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        ServiceLocator.get(StartStopCallback.class).onStart();
                        ServiceLocator.get(Logger.class).info(errMsg);
                    }

                    @Override
                    public void onSuccess(WeChatTokenBean token) {
                        // The first argument is 0 for WeChat and 1 for QQ, followed by the token's
                        // unionid and openid. The `this::onBindSuccess` inside the anonymous
                        // listener refers to the listener's own private method.
                        SelfRepository.getInstance()
                                .bindTripartite(0, token.getUnionid(), token.getOpenid())
                                .observeOn(SchedulerProvider.mainThread())
                                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(AccountSettingsActivity.this)))
                                .subscribe(this::onBindSuccess, ServiceLocator.get(Logger.class)::error);
                    }

                    // Success only logs a message. The labels change only if a
                    // SelfInfoChangedEvent later delivers updated self info.
                    private void onBindSuccess(ApiResult result) throws Exception {
                        ServiceLocator.get(Logger.class).info(
                                getString(R.string.app_common_operate_success));
                    }
                });
            }
        } else if (id == R.id.ll_phone_bind) {
            // When a phone exists the bind screen gets type 1 and the current number; otherwise it
            // gets type 0 and null.
            int type = 0;
            String phone = null;
            if (!StringUtils.isEmpty(selfInfo.getPhone())) {
                type = 1;
                phone = selfInfo.getPhone();
            }
            AppNavigator.getInstance().toBindPhone(this, type, phone,"");
        } else if (id == R.id.ll_qq_bind) {
            if (!selfInfo.isQQBound()) {
                ServiceLocator.get(StartStopCallback.class).onStop();
                ThirdPartyModel.getInstance().requestQqAuth(new ThirdPartyModel.QqAuthListener() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        ServiceLocator.get(StartStopCallback.class).onStart();
                        ServiceLocator.get(Logger.class).info(errMsg);
                    }

                    @Override
                    public void onSuccess(QQTokenBean token) {
                        SelfRepository.getInstance()
                                .bindTripartite(1, token.getUnionid(), token.getOpenid())
                                .observeOn(SchedulerProvider.mainThread())
                                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(AccountSettingsActivity.this)))
                                .subscribe(this::onBindSuccess, ServiceLocator.get(Logger.class)::error);
                    }

                    private void onBindSuccess(ApiResult result) throws Exception {
                        ServiceLocator.get(Logger.class).info(
                                getString(R.string.app_common_operate_success));
                    }
                });
            }
        }else if (id == R.id.ll_cancellation_account) {
            AppNavigator.getInstance().toCancellation(this);
        }
    }
    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread, which updateBindState needs
     * because it writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfInfoChanged(SelfInfoChangedEvent e) {
        updateBindState(e.getSelfInfo());
    }
}
