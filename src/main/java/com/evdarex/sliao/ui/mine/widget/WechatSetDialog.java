/*
 * Lets the user enter a WeChat ID and a price, checks both, and hands them to a SubmitListener.
 * setupWindow prefills the fields from the InfoBean passed to the constructor and limits what can
 * be typed. A confirm click checks the ID length and parses the price, then fetches the allowed
 * price range from ConfigManager. checkPriceAndSubmit calls the listener only after the range
 * check passes. Any failed check writes a message to tipText and the dialog stays open.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.Utils;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.base.common.beans.WxPriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.InfoBean;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import app.user2.ConfigManager;

import schedulers.SchedulerProvider;

import dispose.AutoDisposeHelper;

import app.inject.ServiceLocator;

import app.api.Logger;

import text.StringFormatter;

public class WechatSetDialog extends BaseDialog {
    public final InfoBean info;
    public EditText wechatInput;
    public EditText priceInput;
    public TextView tipText;
    public Button confirmButton;
    public SubmitListener listener;
    public Activity hostActivity;

    public WechatSetDialog(Activity activity, InfoBean info) {
        super(activity);
        this.hostActivity = activity;
        this.info = info;
    }

    /**
     * This runs when the fetched range arrives. A null bean ends without any message, and a
     * missing bound falls back to 100 or 29990. Both bounds are inclusive: with the defaults, a
     * price of 50 fails and the tip shows 100 and 29990, while prices of exactly 100 or 29990
     * pass.
     */
    private void checkPriceAndSubmit(long price, String wechat, WxPriceBean wxPrice) throws Exception {
        if (wxPrice == null) {
            return;
        }
        Long minPrice = wxPrice.getMinPrice();
        Long maxPrice = wxPrice.getMaxPrice();
        if (maxPrice == null) {
            maxPrice = 29990L;
        }
        if (minPrice == null) {
            minPrice = 100L;
        }
        if (price < minPrice || price > maxPrice) {
            String tip = StringFormatter.format(Utils.getApp().getString(R.string.app_dialog_wechat_set_tip_price_error),
                    minPrice, maxPrice);
            tipText.setText(tip);
            return;
        }
        if (listener != null) {
            listener.onSubmit(WechatSetDialog.this, wechat, price);
        }
    }

    private void onConfirmClick(View v) {
        String wechat = wechatInput.getEditableText().toString().trim();
        // The trimmed ID must be 6 to 20 characters long; the upper bound matches the LengthFilter
        // set in setupWindow.
        if (wechat.length() < 6 || wechat.length() > 20) {
            tipText.setText(R.string.app_dialog_wechat_set_tip_wechat_error);
            return;
        }
        String priceStr = priceInput.getEditableText().toString().trim();
        long price = 0;
        // An empty field, or a number too large for a long, throws NumberFormatException and shows
        // the parse-error tip.
        try {
            price = Long.parseLong(priceStr);
        } catch (NumberFormatException e) {
            tipText.setText(R.string.app_dialog_wechat_set_tip_price_error1);
            return;
        }
        final long realPrice = price;
        // Results are moved to the main thread before tipText is touched. The subscription is
        // disposed when the host reaches ON_DESTROY, so the host activity must implement
        // LifecycleOwner or the cast throws. Fetch errors are only logged.
        ConfigManager.getInstance()
                .fetchWxPrice()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from((LifecycleOwner) hostActivity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(wxPrice -> checkPriceAndSubmit(realPrice, wechat, wxPrice), ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_wechat_set;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        wechatInput = findViewById(R.id.et_wechat);
        priceInput = findViewById(R.id.et_price);
        tipText = findViewById(R.id.tv_tip);
        confirmButton = findViewById(R.id.btn_confirm);

        wechatInput.setText(info.getWechat());
        // Only ASCII letters, digits, hyphens and underscores can be typed into the ID field.
        wechatInput.setKeyListener(new DigitsKeyListener(LanguageUtils.getSystemLanguage()) {
            @Override
            public char[] getAcceptedChars() {
                return "-_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
            }

            @Override
            public int getInputType() {
                return 144;
            }
        });
        wechatInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // The price is prefilled only when both an ID and a price already exist, so a stored price
        // without an ID leaves the field empty.
        priceInput.setText((info.getWechat() == null || info.getPrice() == null) ? null : info.getPrice().toString());
        priceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    public void setListener(SubmitListener listener) {
        this.listener = listener;
    }

    public interface SubmitListener {
        void onSubmit(WechatSetDialog dialog, String wechat, long price);
    }
}
