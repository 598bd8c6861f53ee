package com.evdarex.sliao.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;
import java.util.List;

import app.holder.UserExtendInfoMemoryCacheChangedEvent;
import app.holder.UserInfoMemoryCacheChangedEvent;
import app.user2.UserInfoRepository;
import ui.exit.ExitUserDialogConfirmClickListener;
import ui.exit.ExitUserDialogCancelClickListener;
import ui.exit.ExitUserDialogAvatarClickListener;

/**
 * Offers a user on leaving: type 0 a user to video chat with, any other type a user to say hello
 * to. Confirm starts the chat, cancel opens the user's home page, the avatar leaves. The user's
 * name, avatar and city follow the user caches while the dialog is started.
 */
public class ExitUserDialog extends BaseExitDialog<ExitUserDialog, ExitUserDialog.UserListener> {

    public interface UserListener extends BaseExitDialog.Listener<ExitUserDialog> {
        void onAvatarClick(ExitUserDialog dialog);
    }

    public final int type;
    public final long uid;

    public ExitUserDialog(ComponentActivity activity, int type, long uid) {
        super(activity);
        this.type = type;
        this.uid = uid;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        setupViews(new ExitUserDialogAvatarClickListener(this), type == 0 ? R.string.exit_user_confirm_call : R.string.exit_user_confirm_chat,
                new ExitUserDialogConfirmClickListener(this), R.string.exit_user_cancel, new ExitUserDialogCancelClickListener(this));
        List<TUser> users = UserInfoRepository.getInstance().getCachedUsers(Collections.singletonList(uid));
        showUser(users.isEmpty() ? null : users.get(0), type == 0 ? R.string.exit_user_title : R.string.exit_unread_title);
        List<TUserExtendInfo> extendInfos = UserInfoRepository.getInstance().getCachedExtendInfos(Collections.singletonList(uid));
        showCity(extendInfos.isEmpty() ? null : extendInfos.get(0));
    }

    @Override
    public void onStart() {
        super.onStart();
        UserInfoRepository.getInstance().getClient().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        UserInfoRepository.getInstance().getClient().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        for (TUser user : event.getUsers()) {
            if (user.getUserId() == uid) {
                showUser(user, type == 0 ? R.string.exit_user_title : R.string.exit_unread_title);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserExtendInfoMemoryCacheChanged(UserExtendInfoMemoryCacheChangedEvent event) {
        for (TUserExtendInfo info : event.getData()) {
            if (info.getUserId() == uid) {
                showCity(info);
                break;
            }
        }
    }

    /**
     * The offer text, after the user's city when it is known.
     */
    public final void showCity(TUserExtendInfo info) {
        String offer = getContext().getString(type == 0 ? R.string.exit_user_content_call : R.string.exit_user_content_chat);
        contentText.setText(info == null || TextUtils.isEmpty(info.getCity()) ? offer : info.getCity() + " · " + offer);
    }

    public static void dispatchAvatarClick(ExitUserDialog dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onAvatarClick(dialog);
        }
    }
}
