/*
 * Shows a caller-supplied message with two actions, confirm and report. Both are routed to a
 * single ReportListener that receives the dialog itself. Neither click dismisses the dialog here,
 * so the listener decides what happens next.
 */
package com.evdarex.sliao.ui.user.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

public class WechatWatchReportDialog extends BaseDialog {

    public final String content;
    public TextView contentText;
    public Button confirmButton;
    public ReportListener listener;
    public TextView reportText;

    public WechatWatchReportDialog(Activity activity, String content) {
        super(activity);
        this.content = content;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_wechat_watch_report;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        contentText = findViewById(R.id.tv_content);
        confirmButton = findViewById(R.id.btn_confirm);
        reportText = findViewById(R.id.tv_report);

        contentText.setText(content);
        confirmButton.setOnClickListener(this::notifyConfirm);
        reportText.setOnClickListener(this::notifyReport);

    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    private void notifyConfirm(View view) {
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    /**
     * As with confirm, a click with no listener set is ignored. The listener is looked up at click
     * time, so it can be set after show.
     */
    private void notifyReport(View view) {
        if(listener != null) {
            listener.onReport(this);
        }
    }

    /**
     * Implementers must handle both callbacks, because one listener serves both buttons.
     */
    public interface ReportListener {
        void onConfirm(WechatWatchReportDialog dialog);
        void onReport(WechatWatchReportDialog dialog);
    }

}
