/*
 * Keeps the latest notice text for the room whose id is getTalriVexRoom in the cached hall config,
 * and tells one listener when it changes. A TUIKit IM listener, registered by the constructor,
 * clears the text on a quit event for that room. It sets a styled string when another user's
 * message in that room mentions everyone or the current user, or carries a gift for them.
 * joinTalriVexRoomAsync wraps a clearHistory call on the room in a Single delivered on the main
 * thread.
 */
package talrivex;

import com.tencent.qcloud.tim.uikit.TUIKit;

import listener.ImListenerAdapter;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.MoLiaoIMGroupGiftSentNotify;
import com.xiayueapp.love.R;

import com.google.gson.Gson;

import app.util.SpannableTextBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import app.im.message2.ImMessageManager;

import app.user2.MainRepository;
import app.user2.SelfRepository;

import app.error2.CodedException;

import app.common.CacheKeys;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class TalriVexManager {

    /**
     * Each construction adds its own IM listener to TUIKit.
     */
    public static TalriVexManager instance;

    /**
     * Last value passed to updateMessage; null after a quit event for the room.
     */
    public CharSequence message;
    public MessageListener listener;

    public TalriVexManager() {
        TUIKit.addIMEventListener(new ImListenerAdapter() {
            @Override
            public void onGroupQuit(String groupId) {
                super.onGroupQuit(groupId);
                ConfigBean hallConfig = MainRepository.getInstance().getCachedHallConfig();
                if (groupId.equals(hallConfig.getTalriVexRoom())) {
                    updateMessage(null);
                }
            }

            @Override
            public void onNewMessage(V2TIMMessage msg) {
                super.onNewMessage(msg);

                ConfigBean hallConfig = MainRepository.getInstance().getCachedHallConfig();
                if (msg.isSelf() || !Objects.equals(hallConfig.getTalriVexRoom(), msg.getGroupID())){
                    // 自己发的或不是从世界聊天栏过来的消息
                    return;
                }

                // @所有人或@我的消息
                TUser selfUser = SelfRepository.getInstance().getSelfUser();
                // With no cached self user, a placeholder replaces the user code and the gift
                // branch below is skipped.
                String userId = selfUser != null ? CacheKeys.buildUserCode(selfUser.getUserId()) : "";
                // Breaks at the first match, so a message that names the user twice still produces
                // one update.
                for (String atId : msg.getGroupAtUserList()) {
                    if (atId.equals("__kImSDK_MesssageAtALL__") || atId.equals(userId)) {
                        SpannableTextBuilder builder = new SpannableTextBuilder()
                                .setFontSize(15)
                                .setForegroundColor(0xffef6643)
                                .append(Utils.getApp().getString(R.string.app_message_item_at));
                        updateMessage(builder.create());
                        break;
                    }
                }

                // 礼物消息
                if (selfUser != null && Objects.equals(ImMessageManager.getInstance().getCustomType(msg), 1000022)) {
                    // The payload is decoded as UTF-8 JSON. This branch runs after the mention
                    // check with no else, so a message matching both fires the listener twice and
                    // leaves the gift text.
                    String data = new String(msg.getCustomElem().getData(), StandardCharsets.UTF_8);
                    MoLiaoIMGroupGiftSentNotify.Data notifyData = new Gson().fromJson(data, MoLiaoIMGroupGiftSentNotify.class).getData();
                    if (notifyData.getReceiver() == selfUser.getUserId()){
                        SpannableTextBuilder builder = new SpannableTextBuilder()
                                .setFontSize(15)
                                .setForegroundColor(0xffef6643)
                                .append(Utils.getApp().getString(R.string.app_chat_gift_received));
                        updateMessage(builder.create());
                    }
                }
            }
        });
    }

    /**
     * Creates the instance, and with it the IM listener, on the first call; later calls return the
     * same object.
     */
    public static TalriVexManager getInstance() {
        if (instance == null) {
            instance = new TalriVexManager();
        }
        return instance;
    }

    /**
     * 对世界聊天房间发起 IM 请求，并把结果转给 emitter
     */
    private void joinTalriVexRoom(SingleEmitter<Boolean> emitter) throws Exception{
        // Despite the name, the IM call made is clearHistory on the configured room. Success emits
        // true; any failure becomes a CodedException with code 1 and the SDK description, so the
        // SDK's own code is not carried over.
        ConfigBean hallConfig = MainRepository.getInstance().getCachedHallConfig();
        ImMessageManager.getInstance().clearHistory(hallConfig.getTalriVexRoom(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                emitter.onSuccess(true);
            }

            @Override
            public void onError(int code, String desc) {
                emitter.onError(new CodedException(1, desc));
            }
        });
    }

    public CharSequence getMessage() {
        return message;
    }

    public Single<Boolean> joinTalriVexRoomAsync() {
        // Single.create defers the call until subscription, and a throwable from joinTalriVexRoom
        // reaches the subscriber as an error. observeOn moves only the delivery of the result to
        // the main thread, not the clearHistory call.
        return Single.<Boolean>create(emitter -> joinTalriVexRoom(emitter)).observeOn(AndroidSchedulers.mainThread());
    }

    public final void updateMessage(CharSequence message) {
        this.message = message;
        // Copied to a local so the null check and the call use the same reference even if
        // setListener runs in between; null is forwarded when the text is cleared.
        MessageListener listener = this.listener;
        if (listener != null) {
            listener.onMessageChanged(message);
        }
    }

    public void setListener(MessageListener listener) {
        // Only one listener is kept: a new one replaces the old, and null stops notifications.
        this.listener = listener;
    }

    public interface MessageListener {
        void onMessageChanged(CharSequence message);
    }

}
