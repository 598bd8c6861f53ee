/*
 * Turns a task-type code into a navigation step or a dialog, and runs the daily sign-in flow. In
 * that flow, the sign-in dialog's result string feeds a success dialog, and closing that dialog
 * opens the task page unless the user is already on it. The helper is reached through one lazily
 * created shared instance and keeps no state besides it. Each step receives the Activity that
 * hosts the dialogs and starts the navigation.
 */
package app.ui.usertask;

import android.app.Activity;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.ui.home.userTask.UserTaskActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.UserSignInDialog;
import com.evdarex.sliao.ui.widget.UserSignSuccessDialog;
import com.xiayueapp.love.R;

import app.navigation.AppNavigator;

import app.user2.SelfRepository;

public class UserSignHelper {

    /**
     * getInstance creates the instance on its first call and returns that same object on every
     * later call.
     */
    public static UserSignHelper instance;
    public static UserSignHelper getInstance(){
        if (instance == null)
            instance = new UserSignHelper();
        return instance;
    }

    // 按任务类型跳转到对应页面
    public void handleTaskAction(Activity activity, int type) {
        // Each type code maps to one target, for example 24 goes to main tab 0 and 38 to main tab
        // 2. A type with no case, such as 2, falls through the switch and does nothing.
        switch (type) {
            case -1: {
                showSignInDialog(activity);
                break;
            }
            case 1: {
                TUser selfUser = SelfRepository.getInstance().getSelfUser();
                // A loaded self user already flagged as a real person goes to toAuthentication. In
                // every other case, including when no self user is loaded, the real-auth prompt
                // dialog is shown.
                if (selfUser != null && selfUser.getIsRealPerson()) {
                    AppNavigator.getInstance().toAuthentication(activity);
                } else {
                    showRealAuthDialog(activity);
                }
                break;
            }
            case 22:
            case 23:
            case 26: {
                AppNavigator.getInstance().toMainTab(activity, 1);
                break;
            }
            case 16:
            case 19:
            case 20:
            case 21:
            case 30:
            case 34:
            case 36: {
                AppNavigator.getInstance().toEditInformation(activity);
                break;
            }
            case 18: {
                AppNavigator.getInstance().toModifyCommonInfo(activity, 1, Utils.getApp().getString(R.string.app_mine_modify_sign_title), null);
                break;
            }
            case 17: {
                TUser selfUser = SelfRepository.getInstance().getSelfUser();
                // With no self user loaded there is no user id for the album page, so type 17 does
                // nothing.
                if (selfUser != null) {
                    AppNavigator.getInstance().toUserAlbumEdit(activity, selfUser.getUserId());
                }
                break;
            }
            case 3:
            case 24:
            case 25:
            case 31:
            case 33:
            case 35: {
                AppNavigator.getInstance().toMainTab(activity, 0);
                break;
            }
            case 37:
            case 38: {
                AppNavigator.getInstance().toMainTab(activity, 2);
                break;
            }
            case 27: {
                AppNavigator.getInstance().toMyRealAuthentication(activity);
                break;
            }

            case 28: {
                AppNavigator.getInstance().toVoiceMatch(activity, false);
                break;
            }
            case 29: {
                AppNavigator.getInstance().toVideoMatch(activity, false);
                break;
            }
        }
    }

    public final void showSignInDialog(Activity activity) {
        UserSignInDialog dialog = new UserSignInDialog(activity);
        // The string from the sign-in dialog is passed unchanged to the success dialog.
        dialog.setSignInListener(result -> {
            onSignInSuccess(activity, result);
        });
        dialog.show();
    }

    private void onSignInSuccess(Activity activity, String result) {
        showSignSuccessDialog(activity, result);
    }

    public final void showSignSuccessDialog(Activity activity, String result) {
        UserSignSuccessDialog dialog = new UserSignSuccessDialog(activity, result);
        dialog.setListener(dialog1 -> {
            onSignSuccessDismissed(activity, dialog1);
        });
        dialog.show();
    }

    public static void onSignSuccessDismissed(Activity activity, UserSignSuccessDialog dialog) {
        // From UserTaskActivity itself no navigation happens. From any other host, closing the
        // success dialog opens the task page.
        if (!(activity instanceof UserTaskActivity)) {
            AppNavigator.getInstance().toUserTask(activity);
        }
    }

    public final void showRealAuthDialog(Activity activity) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContentText(Utils.getApp().getString(R.string.app_activity_real_authentication_dialog_context));
        dialog.setConfirmText(Utils.getApp().getString(R.string.app_real_person_certify));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog target) {
                // Both buttons dismiss the dialog first. Only the confirm button then opens
                // toMyRealAuthentication.
                target.dismiss();
                AppNavigator.getInstance().toMyRealAuthentication(activity);
            }

            @Override
            public void onCancel(CommonWhiteDialog target) {
                target.dismiss();
            }
        });
        dialog.show();
    }
}
