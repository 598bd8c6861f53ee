package com.evdarex.sliao.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;
import java.util.List;

import app.holder.UserInfoMemoryCacheChangedEvent;
import app.user2.UserRepository2;
import app.util.ImageLoader;
import ui.exit.ExitUnreadDialogAltClickListener;
import ui.exit.ExitUnreadDialogClickListener;
import ui.exit.ExitUnreadDialogSecondClickListener;

/**
 * Offered on leaving when a user's message is still unread: shows the sender; confirm leaves,
 * cancel opens the chat, the avatar opens the sender's home page. The sender's name and avatar
 * follow the user cache while the dialog is started.
 */
public class ExitUnreadDialog extends BaseDialog {

    public interface UnreadListener {
        void onConfirm(ExitUnreadDialog dialog);

        void onCancel(ExitUnreadDialog dialog);

        void onAvatarClick(ExitUnreadDialog dialog);
    }

    public UnreadListener listener;
    public final long uid;
    public ImageView avatarView;
    public TextView titleText;

    public ExitUnreadDialog(Activity activity, long uid) {
        super(activity);
        this.uid = uid;
    }

    public void setListener(UnreadListener listener) {
        this.listener = listener;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_exit;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        avatarView = findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(new ExitUnreadDialogClickListener(this));
        titleText = findViewById(R.id.tv_title);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.exit_unread_content);
        Button confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setText(R.string.exit_dialog_leave);
        confirmButton.setOnClickListener(new ExitUnreadDialogAltClickListener(this));
        Button cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setText(R.string.exit_unread_cancel);
        cancelButton.setOnClickListener(new ExitUnreadDialogSecondClickListener(this));
        List<TUser> users = UserRepository2.getInstance().getCachedUsers(Collections.singletonList(uid));
        showUser(users.isEmpty() ? null : users.get(0));
    }

    @Override
    public void onStart() {
        super.onStart();
        UserRepository2.getInstance().getClient().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        UserRepository2.getInstance().getClient().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        for (TUser user : event.getUsers()) {
            if (user.getUserId() == uid) {
                showUser(user);
                break;
            }
        }
    }

    /**
     * A user not in the cache yet shows an empty name.
     */
    public final void showUser(TUser user) {
        titleText.setText(getContext().getString(R.string.exit_unread_title, user == null ? "" : user.getNickName()));
        if (user != null) {
            ImageLoader.getInstance().load(getContext(), user.getPortrait(), avatarView, null);
        }
    }

    public static void dispatchConfirmClick(ExitUnreadDialog dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onConfirm(dialog);
        }
    }

    public static void dispatchCancelClick(ExitUnreadDialog dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onCancel(dialog);
        }
    }

    public static void dispatchAvatarClick(ExitUnreadDialog dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onAvatarClick(dialog);
        }
    }
}
