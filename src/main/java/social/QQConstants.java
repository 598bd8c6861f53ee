package social;

import com.xiayueapp.love.R;

/**
 * Messages (string resources) the QQ login and share screens report.
 */
public class QQConstants {
    public static final int LOGIN_FAILED = R.string.app_login_failed;
    public static final int LOGIN_CANCELLED = R.string.cancelled;
    public static final int SHARE_CANCELLED = R.string.cancelled;
}
