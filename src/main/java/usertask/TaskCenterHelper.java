package usertask;

import android.app.Activity;

import app.navigation.AppNavigator;
import app.ui.usertask.UserSignHelper;

/**
 * Opens the screen where the user does a task of the task center, by task type.
 */
public class TaskCenterHelper {

    /** Invite friends (share). */
    public static final int TYPE_SHARE = -1;
    /** Record a voice introduction. */
    public static final int TYPE_RECORD_VOICE = 16;

    public static TaskCenterHelper instance;

    public static synchronized TaskCenterHelper getInstance() {
        if (instance == null) {
            instance = new TaskCenterHelper();
        }
        return instance;
    }

    /**
     * Opens the screen for the task type: the share and voice tasks open their own screens here, every
     * other type what the app's task entries open for it (UserSignHelper: album, profile editor, real-person
     * certification, main tabs ...).
     */
    public void handleTaskAction(Activity activity, int type) {
        AppNavigator navigator = AppNavigator.getInstance();
        switch (type) {
            case TYPE_SHARE:
                navigator.toUserShare(activity);
                break;
            case TYPE_RECORD_VOICE:
                navigator.toVoiceIdentify(activity);
                break;
            default:
                UserSignHelper.getInstance().handleTaskAction(activity, type);
                break;
        }
    }
}
