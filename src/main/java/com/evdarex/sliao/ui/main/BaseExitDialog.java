package com.evdarex.sliao.ui.main;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import app.util.ImageLoader;

/**
 * The common part of the dialogs offered on leaving (layout app_dialog_exit): the views, the two
 * buttons and the listener their clicks are dispatched to.
 */
public abstract class BaseExitDialog<D extends BaseExitDialog<D, L>, L extends BaseExitDialog.Listener<D>> extends BaseDialog {

    public interface Listener<D> {
        void onConfirm(D dialog);

        void onCancel(D dialog);
    }

    public L listener;
    public ImageView avatarView;
    public TextView titleText;
    public TextView contentText;

    public BaseExitDialog(Activity activity) {
        super(activity);
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_exit;
    }

    /**
     * Finds the views and sets both buttons' texts and clicks; the avatar is hidden when it gets no click.
     */
    public final void setupViews(View.OnClickListener avatarClick, int confirmTextId, View.OnClickListener confirmClick,
                                 int cancelTextId, View.OnClickListener cancelClick) {
        avatarView = findViewById(R.id.iv_avatar);
        if (avatarClick == null) {
            avatarView.setVisibility(View.GONE);
        } else {
            avatarView.setOnClickListener(avatarClick);
        }
        titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);
        Button confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setText(confirmTextId);
        confirmButton.setOnClickListener(confirmClick);
        Button cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setText(cancelTextId);
        cancelButton.setOnClickListener(cancelClick);
    }

    /**
     * Shows the user's name in the title and the avatar; a user not in the cache yet shows an empty name.
     */
    public final void showUser(TUser user, int titleId) {
        titleText.setText(getContext().getString(titleId, user == null ? "" : user.getNickName()));
        if (user != null) {
            ImageLoader.getInstance().load(getContext(), user.getPortrait(), avatarView, null);
        }
    }

    public static <D extends BaseExitDialog<D, ?>> void dispatchConfirmClick(D dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onConfirm(dialog);
        }
    }

    public static <D extends BaseExitDialog<D, ?>> void dispatchCancelClick(D dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onCancel(dialog);
        }
    }
}
