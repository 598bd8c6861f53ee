/*
 * Shows a tip built from headerInfo's two text parts, the second tinted with a fixed color,
 * followed by a fixed line of text, together with a sample avatar image. The image depends on the
 * current user's gender as stored in SelfRepository. Closing dismisses without a callback;
 * confirming calls HeaderEditTipCallback.onConfirm, when set, and then dismisses.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.bean.PairParcel;
import app.user2.SelfRepository;
import app.util.SpannableTextBuilder;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

/**
 * 头像编辑提示框
 */
public class HeaderEditTipDialog extends BaseDialog {
    /**
     * Supplies the two text parts; it must be non-null when setupWindow runs.
     */
    public final PairParcel headerInfo;
    public HeaderEditTipCallback callback;

    public void setCallback(HeaderEditTipCallback callback) {
        this.callback = callback;
    }

    public HeaderEditTipDialog(Activity activity, PairParcel headerInfo) {
        super(activity);
        this.headerInfo = headerInfo;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_header_edit_tip;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        TextView contentView = findViewById(R.id.tv_context);
        ImageView avatarImg = findViewById(R.id.iv_error_avatar);
        Button confirmButton = findViewById(R.id.btn_confirm);
        ImageView closeView = findViewById(R.id.iv_close);

        //显示文字
        SpannableTextBuilder.from(contentView).
                append(headerInfo.getFirst())
                .append(headerInfo.getSecond()).color(Color.parseColor("#C6F432"))
                .append("\n" + getContext().getString(R.string.app_dialog_header_edit_tip_content)).apply();

        //关闭
        closeView.setOnClickListener(v -> {
            onCancelClick(v);
        });

        //头像显示
        TUser user = SelfRepository.getInstance().getSelfUser();
        // Gender 0 picks app_header_ok_avatar_nv; any other gender, or no stored user, picks
        // app_header_ok_avatar_nan.
        if (user != null && user.getGender() == 0) {
            avatarImg.setImageResource(R.mipmap.app_header_ok_avatar_nv);
        } else {
            avatarImg.setImageResource(R.mipmap.app_header_ok_avatar_nan);
        }

        confirmButton.setOnClickListener(v -> {
            onConfirmClick(v);
        });
    }

    /**
     * 取消点击
     */
    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * 确认点击
     */
    private void onConfirmClick(View v) {
        // The callback runs before dismiss, while the dialog is still showing.
        if (callback != null) {
            callback.onConfirm();
        }
        dismiss();
    }

    public interface HeaderEditTipCallback {
        /**
         * 确认
         */
        void onConfirm();
    }
}
