/*
 * Exit dialog about the one sender chosen by uid. setupWindow wires all three clicks, the avatar's
 * included, and fills the title from the user cache. Between onStart and onStop the dialog is
 * registered on the user repository's event client, and each cache change naming uid redraws the
 * name and avatar. The avatar click reaches the listener through dispatchAvatarClick.
 */
package com.evdarex.sliao.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evdarex.datacenter.db.entity.TUser;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;
import java.util.List;

import app.holder.UserInfoMemoryCacheChangedEvent;
import app.user2.UserInfoRepository;
import ui.exit.ExitUnreadDialogConfirmClickListener;
import ui.exit.ExitUnreadDialogAvatarClickListener;
import ui.exit.ExitUnreadDialogCancelClickListener;

/**
 * Offered on leaving when a user's message is still unread: shows the sender; confirm leaves,
 * cancel opens the chat, the avatar opens the sender's home page. The sender's name and avatar
 * follow the user cache while the dialog is started.
 */
public class ExitUnreadDialog extends BaseExitDialog<ExitUnreadDialog, ExitUnreadDialog.UnreadListener> {

    public interface UnreadListener extends BaseExitDialog.Listener<ExitUnreadDialog> {
        /**
         * Extra callback beyond confirm and cancel, because this dialog keeps its avatar visible
         * and clickable.
         */
        void onAvatarClick(ExitUnreadDialog dialog);
    }

    public final long uid;

    public ExitUnreadDialog(Activity activity, long uid) {
        super(activity);
        this.uid = uid;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        // A non-null avatar click keeps the avatar shown and makes it clickable.
        setupViews(new ExitUnreadDialogAvatarClickListener(this), R.string.exit_dialog_leave, new ExitUnreadDialogConfirmClickListener(this),
                R.string.exit_unread_cancel, new ExitUnreadDialogCancelClickListener(this));
        contentText.setText(R.string.exit_unread_content);
        // Only the memory cache is read, no fetch: an empty result shows an empty name and leaves
        // the avatar unloaded until a cache event arrives.
        List<TUser> users = UserInfoRepository.getInstance().getCachedUsers(Collections.singletonList(uid));
        showUser(users.isEmpty() ? null : users.get(0), R.string.exit_unread_title);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps events from reaching a dialog that is
        // not started.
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
            // Only the first user in the event with this uid is shown; any later match is ignored.
            if (user.getUserId() == uid) {
                showUser(user, R.string.exit_unread_title);
                break;
            }
        }
    }

    public static void dispatchAvatarClick(ExitUnreadDialog dialog, View view) {
        // With no listener set, the avatar click is ignored.
        if (dialog.listener != null) {
            dialog.listener.onAvatarClick(dialog);
        }
    }
}
