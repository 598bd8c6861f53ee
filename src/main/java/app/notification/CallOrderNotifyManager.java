/*
 * Routes three kinds of incoming call notifications to CallOrderManager or
 * RecommendVideoCallManager, or holds them until login. Each on...Received method first asks
 * LoginManager whether MQTT is connected; if it is, the notification is dropped unless a self user
 * exists and its id equals the notification's user id, and otherwise its order is handed on at
 * once. While disconnected, the notification is parked in the pending field for its kind. The
 * constructor registers the instance with LoginManager's client, so onLogin receives LoginEvent on
 * the main thread and flushes every pending field with the same user check.
 */
package app.notification;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.notification.CallOrderReceivedNotificationData;
import com.evdarex.sliao.notification.RecommendCallOrderReceivedNotificationData;
import com.evdarex.sliao.notification.RecommendVideoCallNotificationData;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.CallOrderManager;
import app.user2.LoginManager;
import app.user2.RecommendVideoCallManager;
import app.user2.SelfRepository;

import app.holder.LoginEvent;

/**
 * 未就绪时收到的来电通知先暂存，登录后再处理
 */
public class CallOrderNotifyManager
{
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    public static CallOrderNotifyManager instance = null;

    /**
     * One slot per notification kind; each holds at most the latest notification received while
     * disconnected, and onLogin always clears all three.
     */
    public RecommendCallOrderReceivedNotificationData pendingRecommendOrder;
    public CallOrderReceivedNotificationData pendingCallOrder;
    public RecommendVideoCallNotificationData pendingRecommendVideoCall;

    public static CallOrderNotifyManager getInstance()
    {
        if (instance == null)
        {
            instance = new CallOrderNotifyManager();
        }
        return instance;
    }

    /**
     * Registration is what lets onLogin be delivered; without it, parked notifications would never
     * be dispatched or cleared.
     */
    public CallOrderNotifyManager()
    {
        LoginManager.getInstance().getClient().register(this);

    }

    public void onCallOrderReceived(CallOrderReceivedNotificationData callOrder)
    {
        if (LoginManager.getInstance().isMqttConnected())
        {
            TUser self = SelfRepository.getInstance().getSelfUser();
            // A missing self user or a notification addressed to another user id ends the call
            // with nothing dispatched and nothing parked.
            if (self == null || self.getUserId() != callOrder.getUserId())
            {
                return;
            }

            CallOrderManager.getInstance().handleIfReady(callOrder.getOrder());
        }
        else
        {
            // Overwrites any earlier parked order of this kind, so only the newest one survives
            // until the next login event.
            pendingCallOrder = callOrder;
        }
    }

    public void onRecommendCallOrderReceived(RecommendCallOrderReceivedNotificationData callOrder)
    {
        if (LoginManager.getInstance().isMqttConnected())
        {
            TUser self = SelfRepository.getInstance().getSelfUser();
            if (self == null || self.getUserId() != callOrder.getUserId())
            {
                return;
            }

            CallOrderManager.getInstance().handleIfReady(callOrder.getOrder());
        }
        else
        {
            pendingRecommendOrder = callOrder;
        }
    }

    public void onRecommendVideoCall(RecommendVideoCallNotificationData data)
    {
        if (LoginManager.getInstance().isMqttConnected())
        {
            TUser self = SelfRepository.getInstance().getSelfUser();
            if (self == null || self.getUserId() != data.getUserId())
            {
                return;
            }

            RecommendVideoCallManager.getInstance().handleIncomingIfReady(data.getOrder());
        }
        else
        {
            pendingRecommendVideoCall = data;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event)
    {
        // Nothing parked, so the self user is not even looked up.
        if (pendingRecommendOrder == null && pendingCallOrder == null && pendingRecommendVideoCall == null)
        {
            return;
        }

        TUser self = SelfRepository.getInstance().getSelfUser();
            // With no self user no id can match, so all three parked notifications are discarded
            // rather than kept for a later login.
            if (self == null)
            {
                pendingRecommendOrder = null;
                pendingCallOrder = null;
                pendingRecommendVideoCall = null;
                return;
            }

            // Each slot is dispatched only when its user id matches, and is cleared in both cases
            // so it cannot replay on a later login; the order is recommend order, call order, then
            // recommend video call.
            if (pendingRecommendOrder != null)
            {
                if (self.getUserId() == pendingRecommendOrder.getUserId())
                {
                    CallOrderManager.getInstance().handleIfReady(pendingRecommendOrder.getOrder());
                }
                pendingRecommendOrder = null;
            }

            if (pendingCallOrder != null)
            {
                if (self.getUserId() == pendingCallOrder.getUserId())
                {
                    CallOrderManager.getInstance().handleIfReady(pendingCallOrder.getOrder());
                }
                pendingCallOrder = null;
            }

            if (pendingRecommendVideoCall != null)
            {
                if (self.getUserId() == pendingRecommendVideoCall.getUserId())
                {
                    RecommendVideoCallManager.getInstance().handleIncomingIfReady(pendingRecommendVideoCall.getOrder());
                }
                pendingRecommendVideoCall = null;
            }
    }
}
