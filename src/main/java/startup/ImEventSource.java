package startup;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;

import app.holder.IMGreetLimitedEvent;
import app.holder.IMUnreadLimitedEvent;
import app.holder.IMVideoCallRefusedLimitedEvent;

/**
 * The IM module as an event source: when the IM service signs this device out (the account
 * signed in elsewhere, or its signature expired) it asks the app to log out, through
 * notifyEvent with the forced logout type; a send refused for a limit posts the limit event.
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

    /**
     * A send the IM service refused for a limit becomes the matching limit event, by the codes
     * ImSendErrorHandler reads: 120005 greet, 120006 video call refused, -1 unread.
     */
    public final IMEventListener sendListener = new IMEventListener() {
        @Override
        public void onSendFailed(V2TIMMessage message, int code, String desc) {
            if (code == 120005) {
                getConfig().post(new IMGreetLimitedEvent());
            } else if (code == 120006) {
                getConfig().post(new IMVideoCallRefusedLimitedEvent());
            } else if (code == -1) {
                getConfig().post(new IMUnreadLimitedEvent());
            }
        }
    };

    public ImEventSource() {
        V2TIMManager.getInstance().addIMSDKListener(sdkListener);
        TUIKit.addIMEventListener(sendListener);
    }
}
