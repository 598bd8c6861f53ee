/*
 * Shows a non-cancelable dialog on the top activity that explains why auto greeting stopped, when
 * a matching state-change event arrives. A lazily created singleton registers itself with the
 * AutoGreetManager client in its constructor, so events reach it only after getInstance has been
 * called once. One dialog per activity is kept in a weak map. A second event for the same activity
 * reuses that dialog and only replaces its content text. The dismiss listener drops the entry, so
 * the next event builds a fresh dialog.
 */
package app.notify;

import android.app.Activity;
import android.content.DialogInterface;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.WeakHashMap;

import org.greenrobot.eventbus.ThreadMode;

import app.holder.GreetStateChangedEvent;
import app.user2.AutoGreetManager;
import text.StringFormatter;

public class AutoGreetStopDialogs {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    public static AutoGreetStopDialogs INSTANCE;

    /**
     * Weak keys let an entry vanish once its activity is garbage collected, even if the dialog's
     * dismiss listener never ran.
     */
    public final WeakHashMap<Activity, CommonWhiteDialog> dialogMap = new WeakHashMap<>();

    public AutoGreetStopDialogs() {
        // Registering here lets onAutoGreetStateChanged receive events for as long as this
        // instance exists.
        AutoGreetManager.getInstance().getClient().register(this);
    }

    public static AutoGreetStopDialogs getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AutoGreetStopDialogs();
        }
        return INSTANCE;
    }

    /**
     * Runs from the dismiss listener. Removing the entry makes the next stop reason create a new
     * dialog instead of reusing a dismissed one.
     */
    private void removeDialog(Activity activity, DialogInterface dialog) {
        dialogMap.remove(activity);
    }

    public final void showStopReasonDialog(String reason) {
        Activity activity = ActivityUtils.getTopActivity();
        // A dialog still tracked for this activity is reused, so two stop events in a row update
        // one dialog rather than stacking two.
        CommonWhiteDialog dialog = dialogMap.get(activity);
        if (dialog == null) {
            dialog = new CommonWhiteDialog(activity);
            dialogMap.put(activity, dialog);
            // Title, buttons, confirm text and listeners are set up only when the dialog is
            // created. Later calls change only the content.
            dialog.setTitleText(Utils.getApp().getString(R.string.app_auto_greet_stop_title));
            dialog.hideButtons();
            dialog.setConfirmText(Utils.getApp().getString(R.string.app_auto_greet_stop_confirm));
            // Back and outside taps cannot close it, so confirm is the only way out, and confirm
            // dismisses and thereby triggers the removal below.
            dialog.setCancelable(false);
            // The lambda captures the activity the dialog was stored under, so the right key is
            // removed even if the top activity has changed since.
            dialog.setOnDismissListener(d -> AutoGreetStopDialogs.this.removeDialog(activity, d));
            dialog.setListener(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onCancel(CommonWhiteDialog dialog) {
                }

                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        // The content is the fixed reason prefix followed by the reason text. It is set on every
        // call, so a later reason overwrites an earlier one in a reused dialog.
        dialog.setContentText(Utils.getApp().getString(R.string.app_auto_greet_stop_reason) + reason);
        dialog.show();
    }

    /**
     * MAIN thread mode keeps all dialog creation and map access on the main thread, whatever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoGreetStateChanged(GreetStateChangedEvent event) {
        // Only state 0 (stopped) with reason 4 to 8 shows a dialog. A null reason or any other value is
        // ignored.
        if (event.getState() == 0) {
            Integer state = event.getReason();
            if (state != null) {
                switch (state) {
                    case 4:
                        showStopReasonDialog(Utils.getApp().getString(R.string.app_auto_greet_stop_reason_real_person));
                        return;
                    case 5:
                        showStopReasonDialog(Utils.getApp().getString(R.string.app_auto_greet_stop_reason_certify));
                        return;
                    case 6:
                        showStopReasonDialog(Utils.getApp().getString(R.string.app_auto_greet_stop_reason_call_notify_closed));
                        return;
                    case 7:
                        // Cases 7 and 8 read a count from the cached config and format it into the
                        // string template. If getVideoRefuseCount returns 3, the template is
                        // filled with 3.
                        ConfigBean config = AutoGreetManager.getInstance().getCachedConfig();
                        showStopReasonDialog(StringFormatter.format(Utils.getApp().getString(R.string.app_auto_greet_stop_reason_refuse_call_num), config.getVideoRefuseCount()));
                        return;
                    case 8:
                        ConfigBean config2 = AutoGreetManager.getInstance().getCachedConfig();
                        showStopReasonDialog(StringFormatter.format(Utils.getApp().getString(R.string.app_auto_greet_stop_reason_unread_message_num), config2.getUnreadMessageCount()));
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
