/*
 * Lets the user redeem a card code through ShopManager.getExchange and reports the result through
 * ExchangeCardGiftBagCallback. Confirm hides the keyboard, rejects an empty code with a toast, and
 * on success passes the reward type and a formatted title to onExchanged before dismissing.
 * Because setOnDismissListener always wraps its argument, the callback's onDismiss fires on every
 * close, including the one after a successful exchange. The pending request is held in disposable
 * and disposed in onStop; failures are only logged and leave the dialog open.
 */
package com.evdarex.sliao.ui.mine.widget;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.user2.ShopManager;
import keyboard.KeyboardUtils;

import io.reactivex.disposables.Disposable;

import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.ExchangeBean;
import com.evdarex.sliao.util.UserSession;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import text.StringFormatter;

/**
 * 卡密兑换
 */
public class ExchangeCardGiftBagDialog extends BaseDialog {
    public TextView linkView;
    public ImageView explainIcon;
    public TextView explainView;
    public View explainCloseView;
    public EditText codeInput;
    public Button confirmButton;
    /**
     * Holds the latest exchange request so onStop can dispose it; a result arriving after a stop
     * is dropped.
     */
    public Disposable disposable;
    /**
     * May be null; the callbacks are skipped then, but a successful exchange still dismisses the
     * dialog.
     */
    public ExchangeCardGiftBagCallback callback;

    public void setCallback(ExchangeCardGiftBagCallback callback) {
        this.callback = callback;
    }

    public ExchangeCardGiftBagDialog(Activity activity) {
        super(activity);
        // Installs the dismiss listener below, so the callback hears of every close.
        setOnDismissListener(null);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_exchange_card_gift_bag;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        linkView = findViewById(R.id.tv_link_custom);
        explainIcon = findViewById(R.id.iv_explain_icon);
        explainView = findViewById(R.id.tv_gift_explain);
        explainCloseView = findViewById(R.id.vw_explain_close);
        codeInput = findViewById(R.id.et_input_change_code);
        confirmButton = findViewById(R.id.btn_confirm);

        findViewById(R.id.cl_root).setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(codeInput);
        });

        linkView.setOnClickListener(v -> {
            showUrl(v);
        });
        explainIcon.setOnClickListener(v -> {
            showExplain(v);
        });
        explainCloseView.setOnClickListener(v -> {
            hideExplain(v);
        });

        confirmButton.setOnClickListener(v -> {
            onConfirmClick(v);
        });
    }

    /**
     * Runs the same confirm path as the button, for code outside the instance.
     */
    public static void dispatchConfirmClick(ExchangeCardGiftBagDialog exchangeCardGiftBagDialog, View v) {
        exchangeCardGiftBagDialog.onConfirmClick(v);
    }

    /**
     * 确认点击
     */
    private void onConfirmClick(View v) {
        KeyboardUtils.hideSoftInput(codeInput);
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_exchange_empty_code_tip);
            return;
        }

        // The code is sent exactly as typed, without trimming.
        disposable = ShopManager.getInstance()
                .getExchange(code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onExchangeSuccess, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * 卡密兑换成功
     */
    private void onExchangeSuccess(ExchangeBean data) throws Exception {
        if (callback != null) {
            String title =getContext().getString(R.string.app_message_item_task_rmb);
            // Type 0 maps to a reward of 10 and any other type to 20; the value is a double, so
            // 10.0 or 20.0 is what fills the title template.
            double reward=data.getType() == 0 ? 10:20;
            callback.onExchanged(data.getType(), StringFormatter
                    .format(title, reward));
        }
        // dismiss also triggers the wrapped dismiss listener, so the callback hears onExchanged
        // first and onDismiss afterwards.
        dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    @Override
    public void setOnDismissListener(OnDismissListener dismissListener) {
        // onDismiss runs when the dialog closes, after the given listener.
        super.setOnDismissListener(dialog -> {
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
            if (callback != null) {
                callback.onDismiss();
            }
        });
    }

    /**
     * 客服跳转
     */
    private void showUrl(View v) {
        UserSession.getInstance().openCustomerService(activity, null);
    }

    /**
     * 显示说明
     */
    private void showExplain(View v) {
        explainCloseView.setVisibility(View.VISIBLE);
        explainView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏说明
     */
    private void hideExplain(View v) {
        explainCloseView.setVisibility(View.GONE);
        explainView.setVisibility(View.GONE);
    }

    public interface ExchangeCardGiftBagCallback {
        /**
         * 兑换成功
         */
        void onExchanged(int type, String title);

        /**
         * 关闭
         */
        void onDismiss();
    }
}
