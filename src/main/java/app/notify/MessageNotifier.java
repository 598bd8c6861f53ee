/*
 * Turns incoming IM messages and system notices into a sound, a vibration or a system
 * notification. The IM listener registered in the constructor drops the user's own messages and
 * throttles the rest. It then resolves a display name: the localized system name for the
 * administrator sender, otherwise the user's show name. Group messages also ask the group manager
 * for their receive option before anything is shown. notifyUserMessage and notifyGroupMessage
 * choose the output by whether the app is in the foreground, and both Rx subscriptions are held in
 * disposables, which onLogout disposes and replaces.
 */
package app.notify;

import app.api.ConversationListener;
import app.api.FileTransferListener;
import app.common.CacheKeys;
import app.error2.CodedException;
import app.holder.LogoutEvent;
import app.holder.NotifyAddedEvent;
import app.im.message2.ImMessageManager;
import app.inject.ServiceLocator;
import app.state.NotificationGate;
import app.user2.LoginManager;
import app.user2.NotifyManager;
import app.user2.UserInfoRepository;
import app.util.VibrationHelper;

import com.tencent.qcloud.tim.uikit.TUIKit;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import listener.ImListenerAdapter;

import io.reactivex.disposables.CompositeDisposable;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.evdarex.datacenter.db.entity.TUser;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import app.html.HtmlTextParser;

import java.util.Collections;
import java.util.List;

import bean.StatsBean;

import app.tools.Throttler;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class MessageNotifier {
    public static MessageNotifier instance;
    /**
     * Holds the name and group-option lookups still in flight. onLogout swaps it for a new
     * instance because a disposed CompositeDisposable disposes anything added to it afterwards.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Shared by onNewMessage and onResolvedSystemNotifyAdded, so chat messages and system notices
     * pass through one 1000 ms throttler.
     */
    public final Throttler throttler = new Throttler(1000L);

    public MessageNotifier() {
        TUIKit.addIMEventListener(
                new ImListenerAdapter() {
                    private void notifyForGroupOrUser(V2TIMMessage message, String name) throws Exception {
                        // Direct messages have no group ID. The try covers both the ID parse and
                        // notifyUserMessage, so if either throws, the same name and brief go to
                        // notifyGroupMessage instead.
                        if (message.getGroupID() == null) {
                            try {
                                long userId = CacheKeys.parseTrailingId(message.getSender());
                                notifyUserMessage(userId, name, ImMessageManager.getInstance().getMessageBrief(message).toString());
                            } catch (Exception e) {
                                notifyGroupMessage(name, ImMessageManager.getInstance().getMessageBrief(message).toString());
                            }
                        } else {
                            // Group messages wait for the group's receive option on the main
                            // thread. Errors are only printed, so a failed lookup produces no
                            // notification.
                            disposables.add(queryGroupOpt(message.getGroupID())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(
                                            recvOpt -> onGroupOptResolved(message, name, recvOpt),
                                            Throwable::printStackTrace
                                    )
                            );
                        }
                    }

                    private void onGroupOptResolved(V2TIMMessage message, String name, Boolean recvOpt) throws Exception {
                        // Notifies only when queryGroupOpt emitted false, that is when the receive
                        // option is not 2; a group whose option is 2 stays silent.
                        if (!recvOpt) {
                            try {
                                long userId = CacheKeys.parseTrailingId(message.getSender());
                                notifyUserMessage(userId, name, ImMessageManager.getInstance().getMessageBrief(message).toString());
                            } catch (Exception e) {
                                notifyGroupMessage(name, ImMessageManager.getInstance().getMessageBrief(message).toString());
                            }
                        }
                    }

                    private void notifyForIncoming(V2TIMMessage message) {
                        // A message with an empty sender goes to the conversation listener's
                        // onMessageRevoked and raises no notification.
                        if (TextUtils.isEmpty(message.getSender())) {
                            ServiceLocator.get(ConversationListener.class).onMessageRevoked(message);
                        } else {
                            Single<String> nameOb;
                            // The administrator sender skips the user lookup. For any other
                            // sender, a failed lookup is printed and nothing is shown.
                            if ("administrator".equals(message.getSender())) {
                                nameOb = Single.just(Utils.getApp().getString(R.string.app_notification_system));
                            } else {
                                nameOb = UserInfoRepository.getInstance().getUser(CacheKeys.parseTrailingId(message.getSender()))
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).map(TUser::getShowName);
                            }
                            disposables.add(
                                    nameOb.subscribe(
                                            name -> notifyForGroupOrUser(message, name),
                                            Throwable::printStackTrace
                                    )
                            );
                        }
                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void onNewMessage(V2TIMMessage message) {
                        super.onNewMessage(message);
                        // The throttled task starts the name lookup, so a message the throttler
                        // does not run never triggers a lookup.
                        if (!message.isSelf()) {
                            throttler.throttle(() -> notifyForIncoming(message));
                        }
                    }
                });
        NotifyManager.getInstance().getClient()
                .register(this);
        LoginManager.getInstance().getClient()
                .register(this);
    }

    /**
     * Lazily creates the single instance; the constructor's listener and client registration
     * happen on this first call.
     */
    public static MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }
        return instance;
    }

    /**
     * Adapts the callback-style group query into a single-value source that is subscribed on
     * io.reactivex.android.schedulers.AndroidSchedulers.mainThread().
     */
    public final Single<Boolean> queryGroupOpt(String groupId) {
        return Single.<Boolean>create(
                callback -> fetchGroupRecvOpt(groupId, callback)
        ).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void fetchGroupRecvOpt(String groupId, SingleEmitter<Boolean> callback) throws Exception {
        // 查询群消息接收选项
        V2TIMManager.getGroupManager().getGroupsInfo(
                Collections.singletonList(groupId),
                new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                        // Reads only the first result for the one requested ID and emits true when
                        // its receive option equals 2. An SDK error becomes a CodedException with
                        // code 1 and the SDK description.
                        callback.onSuccess(v2TIMGroupInfoResults.get(0).getGroupInfo().getRecvOpt() == 2);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(new CodedException(1, desc));
                    }
                }
        );
    }

    /**
     * In the foreground, the message only plays a sound or vibrates. Otherwise a system
     * notification is posted, but only if message notifications are on and the gate is not
     * blocking.
     */
    public final void notifyUserMessage(long userId, String name, String msg) {
        if (AppUtils.isAppForeground()) {
            Log.d("TAG", "新消息通知: " + msg);
            StatsBean statsVO;
            try {
                // Any failure here, including an empty list at get(0), leaves statsVO null, which
                // counts as not a friend.
                List<StatsBean> statsVOList = UserInfoRepository.getInstance()
                        .getCachedFollowStates(Collections.singleton(userId), true);
                statsVO = statsVOList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                statsVO = null;
            }
            // A friend needs a score above 10. A score of 11 lets sound and vibration through,
            // while 10 or missing stats keeps the foreground notice silent.
            boolean isFriend = statsVO == null ? false : statsVO.getScore() > 10;
            if (NotifyManager.getInstance().isSoundEnabled()) {
                if (isFriend) {
                    ServiceLocator.get(FileTransferListener.class).addResource(R.raw.app_sound_message, false);
                }
            }
            if (NotifyManager.getInstance().isShowEnabled()) {
                if (isFriend) {
                    VibrationHelper.vibrate(new long[]{0, 300}, -1);
                }
            }
        } else {
            // In the background both the message-notify setting and the gate must allow it, and
            // the friend check does not apply, so any sender can post a system notification.
            if (NotifyManager.getInstance().isMsgNotifyOpen()) {
                if (!NotificationGate.getInstance().isBlocked()) {
                    NotificationHelper.getInstance().showMessageNotification(name, msg);
                }
            }
        }
    }

    /**
     * Same routing as notifyUserMessage but without the friend check. In the foreground, every
     * group message or system notice sounds and vibrates as far as the sound and show settings
     * allow.
     */
    public final void notifyGroupMessage(String name, String msg) {
        if (AppUtils.isAppForeground()) {
            Log.d("TAG", "新消息通知: " + msg);
            if (NotifyManager.getInstance().isSoundEnabled()) {
                ServiceLocator.get(FileTransferListener.class).addResource(R.raw.app_sound_message, false);
            }
            if (NotifyManager.getInstance().isShowEnabled()) {
                VibrationHelper.vibrate(new long[]{0, 300}, -1);
            }
        } else {
            if (NotifyManager.getInstance().isMsgNotifyOpen()) {
                if (!NotificationGate.getInstance().isBlocked()) {
                    NotificationHelper.getInstance().showMessageNotification(name, msg);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Disposing cancels the old session's pending lookups, so none of them can notify after
        // logout.
        disposables.dispose();
        disposables = new CompositeDisposable();
    }

    private void notifySystemNotify(NotifyAddedEvent event) {
        // The title comes from app_message_notice and the body is the notice content with its HTML
        // reduced to plain text. Going through the group path means no friend check applies.
        notifyGroupMessage(Utils.getApp().getString(R.string.app_message_notice), HtmlTextParser.parse(event.getNotify().getContent()).getText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResolvedSystemNotifyAdded(NotifyAddedEvent event) {
        throttler.throttle(() -> notifySystemNotify(event));
    }
}
