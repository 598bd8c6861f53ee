package usertask;

import android.app.Activity;

import com.evdarex.datacenter.db.entity.TUser;

import app.navigation.AppNavigator;
import app.ui.usertask.UserSignHelper;
import app.user2.SelfRepository;

/**
 * Opens the screen where the user does a task of the task center, by task type.
 */
public class TaskCenterHelper {

    /** Invite friends (share). */
    public static final int TYPE_SHARE = -1;
    /** Record a voice introduction. */
    public static final int TYPE_RECORD_VOICE = 16;
    /** Upload album photos. */
    public static final int TYPE_PHOTO = 17;
    /** Fill in the basic information. */
    public static final int TYPE_BASE_INFO = 19;
    /** Real-person certification. */
    public static final int TYPE_REAL_PERSON = 27;
    /** Upload an avatar. */
    public static final int TYPE_AVATAR = 30;

    public static TaskCenterHelper instance;

    public static synchronized TaskCenterHelper getInstance() {
        if (instance == null) {
            instance = new TaskCenterHelper();
        }
        return instance;
    }

    /** Opens the screen for the task type; the other types open what the app's task entries open for them (UserSignHelper). */
    public void handleTaskAction(Activity activity, int type) {
        AppNavigator navigator = AppNavigator.getInstance();
        switch (type) {
            case TYPE_SHARE:
                navigator.toUserShare(activity);
                break;
            case TYPE_RECORD_VOICE:
                navigator.toVoiceIdentify(activity);
                break;
            case TYPE_PHOTO: {
                TUser user = SelfRepository.getInstance().getSelfUser();
                if (user != null) {
                    navigator.toUserAlbumEdit(activity, user.getUserId());
                }
                break;
            }
            case TYPE_BASE_INFO:
            case TYPE_AVATAR:
                navigator.toEditInformation(activity);
                break;
            case TYPE_REAL_PERSON:
                navigator.toMyRealAuthentication(activity);
                break;
            default:
                UserSignHelper.getInstance().handleTaskAction(activity, type);
                break;
        }
    }
}
