package startup;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKListener;

/**
 * The IM module as an event source: when the IM service signs this device out (the account
 * signed in elsewhere, or its signature expired) it asks the app to log out, through
 * notifyEvent with the forced logout type.
 */
public class ImEventSource extends BaseEventSource {

    /**
     * The logout type of a forced logout, as LoginManager.scheduleLogin takes it.
     */
    public static final int LOGOUT_TYPE_FORCED = 1;

    public final V2TIMSDKListener sdkListener = new V2TIMSDKListener() {
        @Override
        public void onKickedOffline() {
            notifyEvent(LOGOUT_TYPE_FORCED);
        }

        @Override
        public void onUserSigExpired() {
            notifyEvent(LOGOUT_TYPE_FORCED);
        }
    };

    public ImEventSource() {
        V2TIMManager.getInstance().addIMSDKListener(sdkListener);
    }
}
