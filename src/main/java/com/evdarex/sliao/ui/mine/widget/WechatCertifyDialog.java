/*
 * Shows a dialog whose text is formatted with the wechat video time limit from the cached hall
 * config, and which offers two verification buttons plus a confirm button. setupWindow binds the
 * views and routes each button's click to the matching CertifyListener callback. onStart fills the
 * text and the button states from repository data each time the dialog starts. A click does
 * nothing while no listener is set.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import text.StringFormatter;

import app.user2.MainRepository;
import app.user2.SelfRepository;

public class WechatCertifyDialog extends BaseDialog {
    public TextView contentText;
    public Button realPersonButton;
    public Button realNameButton;
    public Button confirmButton;
    public CertifyListener listener;

    public WechatCertifyDialog(Activity activity) {
        super(activity);
    }

    /**
     * Each click handler passes the dialog itself, so the listener can dismiss or inspect it.
     */
    private void onConfirmClick(View v) {
        if (listener != null) {
            listener.onConfirmSelected(this);
        }
    }

    private void onRealPersonClick(View v) {
        if (listener != null) {
            listener.onRealPersonSelected(this);
        }
    }

    private void onRealNameClick(View v) {
        if (listener != null) {
            listener.onRealNameSelected(this);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_wechat_certify;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        contentText = findViewById(R.id.tv_content);
        realPersonButton = findViewById(R.id.btn_real_person);
        realNameButton = findViewById(R.id.btn_real_name);
        confirmButton = findViewById(R.id.btn_confirm);

        realPersonButton.setOnClickListener(this::onRealPersonClick);
        realNameButton.setOnClickListener(this::onRealNameClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so reopening the dialog picks up status changes. With no
        // cached hall config it returns before touching the text or the buttons, which keep
        // whatever state they already had.
        final ConfigBean hallConfig = MainRepository.getInstance().getCachedHallConfig();
        if (hallConfig == null) {
            return;
        }
        contentText.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_wechat_certify_content), hallConfig.getWechatVideoTimeLimit()));

        // Without a self user the content text is set, but both buttons keep their previous state.
        final TUser user = SelfRepository.getInstance().getSelfUser();
        if (user == null) {
            return;
        }
        // A finished step disables its button and shows completed text in black. An unfinished
        // step re-enables its button with a go-certify label in white. Both branches set all three
        // properties because the user's status can change between starts.
        if (user.getIsRealPerson()) {
            realPersonButton.setEnabled(false);
            realPersonButton.setText(R.string.app_common_completed);
            realPersonButton.setTextColor(Color.BLACK);
        } else {
            realPersonButton.setEnabled(true);
            realPersonButton.setText(R.string.app_common_go_certify);
            realPersonButton.setTextColor(Color.WHITE);
        }
        if (user.getIsCertified()) {
            realNameButton.setEnabled(false);
            realNameButton.setText(R.string.app_common_completed);
            realNameButton.setTextColor(Color.BLACK);
        } else {
            realNameButton.setEnabled(true);
            realNameButton.setText(R.string.app_common_go_certify);
            realNameButton.setTextColor(Color.WHITE);
        }
    }

    public void setListener(CertifyListener listener) {
        this.listener = listener;
    }

    public interface CertifyListener {
        void onRealPersonSelected(WechatCertifyDialog dialog);

        void onRealNameSelected(WechatCertifyDialog dialog);

        void onConfirmSelected(WechatCertifyDialog dialog);
    }
}
