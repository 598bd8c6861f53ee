/*
 * Shows one of three limit dialogs on the top activity when the matching IM limit event arrives:
 * greet limited, unread limited or video call refused. The singleton registers with the
 * LoginManager client in its constructor, so events arrive only after getInstance has been called
 * once. Each kind of dialog has its own weak map keyed by activity. A show call returns early
 * while a dialog of that kind is tracked for the activity, and each dialog's dismiss listener
 * clears its entry. Confirm dismisses the dialog and opens the main screen with tab arguments.
 */
package app.notify;

import android.app.Activity;
import android.content.DialogInterface;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.WeakHashMap;

import org.greenrobot.eventbus.ThreadMode;

import app.navigation.AppNavigator;
import app.holder.IMGreetLimitedEvent;
import app.holder.IMUnreadLimitedEvent;
import app.holder.IMVideoCallRefusedLimitedEvent;
import app.user2.LoginManager;

/**
 * 即时通讯限制弹窗
 */
public class ImLimitDialogs {
    public static ImLimitDialogs INSTANCE;
    /**
     * Separate maps per kind let different limit dialogs show on one activity at once, while the
     * same kind appears only once per activity. The weak keys let entries go with collected
     * activities.
     */
    public final WeakHashMap<Activity, CommonWhiteDialog> unreadDialogs;
    public final WeakHashMap<Activity, CommonWhiteDialog> greetDialogs;
    public final WeakHashMap<Activity, CommonWhiteDialog> videoCallDialogs;

    public ImLimitDialogs() {
        unreadDialogs = new WeakHashMap<>();
        greetDialogs = new WeakHashMap<>();
        videoCallDialogs = new WeakHashMap<>();
        LoginManager.getInstance().getClient().register(this);
    }

    public static ImLimitDialogs getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ImLimitDialogs();
        }
        return INSTANCE;
    }

    private void removeGreetDialog(Activity activity, DialogInterface dialog) {
        greetDialogs.remove(activity);
    }

    public void showGreetLimitDialog(Activity activity) {
        // This guard blocks a duplicate when the same limit event fires again before the user
        // dismisses the first dialog.
        if (greetDialogs.get(activity) != null) {
            return;
        }
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContentText(Utils.getApp().getString(R.string.app_im_send_failed_greet_limited));
        dialog.setConfirmText(Utils.getApp().getString(R.string.app_common_ok));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                // Both cancel and confirm dismiss, and either way the dismiss listener then clears
                // the map entry.
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                // The dialog is dismissed before navigating, using the activity captured at show
                // time. The greet and video-call dialogs pass 2, 1, and the unread dialog passes
                // 2, -1.
                AppNavigator.getInstance().toMainWithTab(activity, 2, 1);
            }
        });
        dialog.setOnDismissListener(dismissedDialog -> removeGreetDialog(activity, dismissedDialog));
        dialog.show();
        // The entry is stored after show, so the guard above rejects further greet dialogs for
        // this activity until this one is dismissed.
        greetDialogs.put(activity, dialog);
    }

    private void removeUnreadDialog(Activity activity, DialogInterface dialog) {
        unreadDialogs.remove(activity);
    }

    /**
     * Follows the same create, guard and track pattern as showGreetLimitDialog, with its own map
     * and text.
     */
    public void showUnreadLimitDialog(Activity activity) {
        if (unreadDialogs.get(activity) != null) {
            return;
        }
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContentText(Utils.getApp().getString(R.string.app_im_send_failed_unread_limited));
        dialog.setConfirmText(Utils.getApp().getString(R.string.app_common_ok));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                // The second tab argument here is -1, unlike the other two dialogs.
                AppNavigator.getInstance().toMainWithTab(activity, 2, -1);
            }
        });
        dialog.setOnDismissListener(dismissedDialog -> removeUnreadDialog(activity, dismissedDialog));
        dialog.show();
        unreadDialogs.put(activity, dialog);
    }

    /**
     * The target is whichever activity is on top when the event is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMGreetLimited(IMGreetLimitedEvent event) {
        showGreetLimitDialog(ActivityUtils.getTopActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMUnreadLimited(IMUnreadLimitedEvent event) {
        showUnreadLimitDialog(ActivityUtils.getTopActivity());
    }

    private void removeVideoCallDialog(Activity activity, DialogInterface dialog) {
        videoCallDialogs.remove(activity);
    }

    /**
     * Mirrors showGreetLimitDialog, including its navigation arguments, but tracks entries in
     * videoCallDialogs.
     */
    public void showVideoCallRefusedDialog(Activity activity) {
        if (videoCallDialogs.get(activity) != null) {
            return;
        }
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContentText(Utils.getApp().getString(R.string.app_im_send_failed_video_call_refused_limited));
        dialog.setConfirmText(Utils.getApp().getString(R.string.app_common_ok));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                AppNavigator.getInstance().toMainWithTab(activity, 2, 1);
            }
        });
        dialog.setOnDismissListener(dismissedDialog -> removeVideoCallDialog(activity, dismissedDialog));
        dialog.show();
        videoCallDialogs.put(activity, dialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMVideoCallRefusedLimited(IMVideoCallRefusedLimitedEvent event) {
        showVideoCallRefusedDialog(ActivityUtils.getTopActivity());
    }
}
