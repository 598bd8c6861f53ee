/*
 * Acts as the chat list's item provider: it turns custom SDK messages into payloads, creates and
 * binds row holders by view type, and fans provider UI events out to registered MessageListeners.
 * The constructor first attaches a listener to each provider singleton, then registers the
 * providers, which fills three structures: renderers keeps every registration, renderersByType
 * maps item view types, and providersByType maps custom message types. createMessageInfo parses
 * through providersByType, while onCreateViewHolder and bindViewHolder draw through
 * renderersByType, and a payload's view type ties the two together. Every event is delivered over
 * a snapshot copy of the listener list.
 */
package app.im.message;

import android.util.Pair;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ActivityUtils;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.bean.MediaItem;

import app.im.message2.ImMessageManager;

import payload.BasePayload;
import payload.ImMessageUtil;

import app.navigation.AppNavigator;

import chat.holder.MessageRowViewHolder;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageProviderRegistry implements MessageListAdapter.ItemProvider {

    /**
     * Single callback surface that every provider event is mapped onto. The constructor decides
     * which provider event reaches which method, and method names need not match event names, so
     * trace a callback from the constructor before changing it.
     */
    public interface MessageListener {
        void onCallStart();
        void onCallEnd();
        void onCallBusy();
        void onCallRinging(long requestId, String toUids);
        void onCallAnswered(long requestId);
        void onCallRejected();
        void onCallTimeout();
        void onAckReceived(long messageId);
        void onReadReceipt(long messageId);
        void onRewardsUpdated(List<MediaItem> reward, long userId, int type);
        void onSeqChanged(long messageId);
        void onSyncDone(long messageId);
        void onRangeChanged(long rangeStart, long rangeEnd, int insertCount, boolean isLoadingMore);
        void onProgress(long messageId, int line, int uploadedBytes, boolean isEnd);
        void onStart2();
        void onTimeUpdate(long accountId);
        void onStop2();
        void onRefresh();
        void onResume2();
        void onPause2();
        void onTextChanged(String text);
        void onConnected();
        void onDisconnected();
        void onReconnecting();
        void onUserJoined(long userId);
        void onUserLeft();
        void onMemberChanged(long customMessageId);
        void onPairUpdated(String id, String info);
        void onMute();
        void onUnmute();
        void onModeChanged(int currentState);
        void onTick2(Long bucketId);
        void onVideoStart();
        void onVideoFrame(long peerId);
        void onVideoStop();
        void onAudioStart();
        void onAudioLevel(long friendId);
        void onAudioStop();
    }

    /**
     * Registered listeners in order of addition. Duplicates are kept, so a listener added twice
     * receives each event twice. Dispatch loops iterate a copy, so a listener may add or remove
     * listeners from inside a callback.
     */
    public final List<MessageListener> listeners = new LinkedList<>();

    /**
     * Set on the first getInstance call and returned unchanged afterwards.
     */
    public static MessageProviderRegistry instance;

    /**
     * Every renderer in registration order, including those registered only as renderers;
     * releaseAll walks this list, and a renderer registered twice appears twice.
     */
    public final List<BaseMessageProvider<?, ?, ?>> renderers = new ArrayList<>();
    /**
     * Item view type to renderer. On a repeated view type the later registration replaces the
     * earlier one in this map, but both stay in renderers.
     */
    public final Map<Integer, BaseMessageProvider<?, ?, ?>> renderersByType = new HashMap<>();
    /**
     * Custom message type to parsing provider, filled only by registerProviders. UserCardProvider
     * and IllegalMessageProvider are never put here, so createMessageInfo never picks them by
     * type.
     */
    public final Map<Integer, MultiTypeMessageProvider<?, ?>> providersByType = new HashMap<>();


    public static MessageProviderRegistry getInstance() {
        if (instance == null) {
            instance = new MessageProviderRegistry();
        }

        return instance;
    }

    /**
     * Wiring comes before registration. The callbacks read the listeners field when an event
     * fires, so listeners added later through addListener still receive events from the providers
     * wired here.
     */
    public MessageProviderRegistry() {
        // Text item taps map as follows: send goes to onStop2, check goes to onResume2, and
        // recharge goes to onTick2 with the handle id passed through.
        TextMessageItemProvider.getInstance().setListener(new TextMessageItemProvider.TextMessageListener() {
            @Override
            public void onSendClick() {
                // Iterates a copy so that a listener removing itself inside onStop2 does not make
                // the LinkedList iterator throw ConcurrentModificationException. Every fan-out
                // loop below uses the same copy for the same reason.
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onStop2();
                }

            }

            @Override
            public void onCheckClick() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onResume2();
                }

            }

            @Override
            public void onRecharge(Long handleId) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onTick2(handleId);
                }

            }
        });
        // TextMessageProvider's callback takes no arguments, so dispatchRefresh fits as a method
        // reference, and each event becomes onRefresh on all listeners.
        TextMessageProvider.getInstance().setListener(this::dispatchRefresh);
        // Call cancel and call finish forward the peer account id to onSeqChanged and onSyncDone
        // respectively.
        CallStateMessageProvider.getInstance().setListener(new CallStateMessageProvider.CallActionListener() {
            @Override
            public void onCallCancel(long peerAccountId) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onSeqChanged(peerAccountId);
                }

            }

            @Override
            public void onCallFinish(long peerAccountId) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onSyncDone(peerAccountId);
                }

            }
        });
        // Income taps reach onStart2 and edit-info taps reach onPause2.
        TaskRewardProvider.getInstance().setListener(new TaskRewardProvider.TaskRewardListener() {
            @Override
            public void onIncomeClick() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onStart2();
                }

            }

            @Override
            public void onEditInfoClick() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onPause2();
                }

            }
        });
        // Same pattern as the task reward provider: income goes to onStart2 and send goes to
        // onStop2.
        GiftReceivedItemProvider.getInstance().setListener(new GiftReceivedItemProvider.GiftReceivedListener() {

            @Override
            public void onIncomeClick() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onStart2();
                }

            }

            @Override
            public void onSendClick() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onStop2();
                }

            }
        });
        // dispatchProgress and dispatchAck are passed as method references, so these providers'
        // listener types must each have one method with the same parameter list.
        GiftMessageProvider.getInstance().setListener(this::dispatchProgress);
        CommentLikeMessageProvider.getInstance().setListener(this::dispatchAck);
        // System tips carry the most events of any provider. Each maps to one MessageListener
        // method with its arguments passed unchanged and in order; for example, onAtUser(id, type)
        // becomes onCallRinging(id, type).
        SystemTipProvider.getInstance().setListener(new SystemTipProvider.SystemTipListener() {
            @Override
            public void onTextClick() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onCallStart();
                }

            }

            @Override
            public void onLinkClick() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onCallEnd();
                }
            }

            @Override
            public void onLongClick() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onCallBusy();
                }

            }

            @Override
            public void onAtUser(long id, String typeString) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onCallRinging(id, typeString);
                }

            }

            @Override
            public void onVideoPlay(long userId) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onCallAnswered(userId);
                }

            }

            @Override
            public void onCallStart() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onCallRejected();
                }

            }

            @Override
            public void onCallEnd() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onCallTimeout();
                }

            }

            @Override
            public void onNotify() {
                // The only event here that is not sent to listeners. It navigates from whatever
                // activity ActivityUtils reports as the top one.
                AppNavigator.getInstance().toViolationUserList(ActivityUtils.getTopActivity());
            }

            @Override
            public void onDefaultClick() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onStart2();
                }

            }

            @Override
            public void onGroupClick(long toId) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onTimeUpdate(toId);
                }

            }

            @Override
            public void onCancel() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onStop2();
                }

            }

            @Override
            public void onRetry() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onRefresh();
                }

            }

            @Override
            public void onExpand() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onResume2();
                }

            }

            @Override
            public void onCollapse() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onPause2();
                }

            }

            @Override
            public void onCopy(String sent) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onTextChanged(sent);
                }

            }

            @Override
            public void onRecall() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onConnected();
                }

            }

            @Override
            public void onDelete() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onDisconnected();
                }

            }

            @Override
            public void onForward() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onReconnecting();
                }

            }

            @Override
            public void onReply(long id) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onUserJoined(id);
                }

            }

            @Override
            public void onSelect() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onUserLeft();
                }

            }

            @Override
            public void onMention(long userId) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onMemberChanged(userId);
                }

            }

            @Override
            public void onOpenUrl(String deviceId, String petDeviceId) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onPairUpdated(deviceId, petDeviceId);
                }

            }

            @Override
            public void onResend() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onMute();
                }

            }

            @Override
            public void onPause() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onUnmute();
                }

            }

            // The int received as seq is forwarded as onModeChanged's state.
            @Override
            public void onProgress(int seq) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onModeChanged(seq);
                }

            }

            @Override
            public void onUserTap(Long msgId) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onTick2(msgId);
                }

            }

            @Override
            public void onMediaStop() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onVideoStart();
                }

            }

            @Override
            public void onImageTap(long customId) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onVideoFrame(customId);
                }

            }

            @Override
            public void onPlay() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onVideoStop();
                }

            }

            @Override
            public void onStop() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onAudioStart();
                }

            }

            @Override
            public void onProfileTap(long userId) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onAudioLevel(userId);
                }

            }

            @Override
            public void onClose() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onAudioStop();
                }

            }
        });
        // Certify and task clicks from TaskRewardRenderer become onRefresh and onResume2; that
        // renderer calls them only while a listener is set.
        TaskRewardRenderer.getInstance().setListener(new TaskRewardRenderer.TaskRewardListener() {
            @Override
            public void onCertify() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onRefresh();
                }

            }

            @Override
            public void onTask() {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onResume2();
                }

            }
        });
        // sendGift's four arguments pass unchanged and in order into onRangeChanged: messageId,
        // bytePos, flags and isRpc become rangeStart, rangeEnd, insertCount and isLoadingMore.
        GroupGiftSentProvider.getInstance().setListener(new GroupGiftSentProvider.GroupGiftSentListener() {
            @Override
            public void sendGift(long messageId, long bytePos, int flags, boolean isRpc) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onRangeChanged(messageId, bytePos, flags, isRpc);
                }

            }

            @Override
            public void openProfile(long uid) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onTimeUpdate(uid);
                }

            }
        });
        // Order matters. registerProviders walks this list front to back, so if two providers
        // share an item type or a message type, the later one wins in the maps.
        // TaskRewardRenderer, for instance, claims view type 10003 and custom type 1000004.
        List<MultiTypeMessageProvider<?, ?>> providers = new ArrayList<>();
        providers.add(TextMessageItemProvider.getInstance());
        providers.add(UnsupportedMessageProvider.getInstance());
        providers.add(CallStateMessageProvider.getInstance());
        providers.add(TaskRewardProvider.getInstance());
        providers.add(GiftMessageProvider.getInstance());
        providers.add(GiftReceivedItemProvider.getInstance());
        providers.add(CommentLikeMessageProvider.getInstance());
        providers.add(StickerProvider.getInstance());
        providers.add(SystemTipProvider.getInstance());
        providers.add(TaskRewardRenderer.getInstance());
        providers.add(TextMessageProvider.getInstance());
        providers.add(GroupGiftSentProvider.getInstance());
        providers.add(GroupMuteItemProvider.getInstance());
        providers.add(GreetingAudioProvider.getInstance());
        providers.add(GreetingImageProvider.getInstance());
        // Every provider in the list becomes both a parser keyed by message type and a renderer
        // keyed by view type.
        registerProviders(providers);
        // User card events: album goes to onReadReceipt, a photo item goes to onRewardsUpdated
        // with the list and ids passed as they are, and a card tap goes to onTimeUpdate.
        UserCardProvider.getInstance().setListener(new UserCardProvider.UserCardListener() {
            @Override
            public void onAlbumClick(long viewHeight) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onReadReceipt(viewHeight);
                }

            }

            @Override
            public void onPhotoItemClick(List<MediaItem> photoList, long chatId, int targetUserId) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onRewardsUpdated(photoList, chatId, targetUserId);
                }

            }

            @Override
            public void onCardClick(long userId) {
                for (MessageListener next : new ArrayList<>(listeners)) {
                    next.onTimeUpdate(userId);
                }

            }
        });
        // These two are registered only as renderers, keyed by their item types. Their payloads
        // come from buildMessageByPair and buildOutgoingMessage rather than from
        // createMessageInfo.
        registerRenderers(Collections.singletonList(UserCardProvider.getInstance()));
        registerRenderers(Collections.singletonList(IllegalMessageProvider.getInstance()));
    }

    /**
     * Shared fan-out helpers used as method references by providers whose listeners have a single
     * matching method.
     */
    private void dispatchRefresh() {
        for (MessageListener next : new ArrayList<>(listeners)) {
            next.onRefresh();
        }
    }

    private void dispatchProgress(long messageId, int line, int uploadedBytes, boolean isEnd) {
        for (MessageListener next : new ArrayList<>(listeners)) {
            next.onProgress(messageId, line, uploadedBytes, isEnd);
        }
    }

    private void dispatchAck(long messageId) {
        for (MessageListener next : new ArrayList<>(listeners)) {
            next.onAckReceived(messageId);
        }
    }

    /**
     * No extra input-more actions are offered; the returned list is empty and immutable.
     */
    public List<InputMoreActionUnit> getMessageTypes() {
        return Collections.emptyList();
    }

    /**
     * Builds a user-card payload from a Pair whose first is selfId and whose second is peerId.
     * Unlike createMessageInfo, it sets no brief text and applies no message fields.
     */
    public BasePayload buildMessageByPair(long selfId, long peerId) {
        return UserCardProvider.getInstance().parseMessage(new Pair<>(selfId, peerId));
    }

    /**
     * Parses with IllegalMessageProvider whatever the message's custom type is, then applies the
     * same brief-text and message steps as createMessageInfo.
     */
    public BasePayload buildOutgoingMessage(V2TIMMessage message) {
        BasePayload basePayload = IllegalMessageProvider.getInstance().parseMessage(message);
        basePayload.setBriefText(ImMessageManager.getInstance().getMessageBrief(message));
        ImMessageUtil.applyMessage(basePayload, message);
        return basePayload;
    }

    @Override
    public MessageInfo createMessageInfo(V2TIMMessage message) {
        // Only custom elements are handled; messages of any other SDK element type return null
        // here.
        if (message.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            return null;
        }

        // A null type returns null as well, rather than going to the Unsupported fallback.
        Integer msgType = ImMessageManager.getInstance().getCustomType(message);
        if (msgType == null) {
            return null;
        }

        MultiTypeMessageProvider<?, ?> multiTypeMessageProvider = providersByType.get(msgType);

        BasePayload basePayload = null;

        // Example: if getCustomType returns 1000004, which TaskRewardRenderer lists, the lookup
        // yields that provider unless a provider registered after it also lists 1000004.
        if (multiTypeMessageProvider != null) {
            basePayload = multiTypeMessageProvider.parseMessage(message);
        }

        // Two cases fall back to UnsupportedMessageProvider: no provider is mapped for the type,
        // or the provider's parseMessage returned null.
        if (basePayload == null) {
            basePayload = UnsupportedMessageProvider.getInstance().parseMessage(message);
        }

        // Brief text and message fields are applied after parsing, for the fallback too, so every
        // payload returned from here carries them.
        basePayload.setBriefText(ImMessageManager.getInstance().getMessageBrief(message));
        ImMessageUtil.applyMessage(basePayload, message);

        return basePayload;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No holder is created without a parent. Null also comes back for a view type that no
        // renderer registered.
        if (parent == null) {
            return null;
        }

        BaseMessageProvider<?, ?, ?> renderer = renderersByType.get(viewType);
        if (renderer != null) {
            return renderer.createViewHolder(parent);
        }

        return null;
    }

    /**
     * Calls onDetach on each entry in renderers, in registration order. Nothing is removed from
     * the list or the maps, so lookups keep working afterwards.
     */
    public void releaseAll() {
        for (BaseMessageProvider<?, ?, ?> renderer : renderers) {
            renderer.onDetach();
        }
    }

    /** The kit's view type of a row: its payload's, or -1 for the kit's own rows. */
    @Override
    public int getItemViewType(MessageInfo info) {
        return info instanceof BasePayload ? ((BasePayload) info).getViewType() : -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, MessageInfo info, int position) {
        // An empty payload list asks the renderer for a full bind. TaskRewardRenderer, for
        // example, skips rebuilding only when payloads is non-empty.
        bindViewHolder(holder, info, position, Collections.emptyList());
    }

    public boolean bindViewHolder(RecyclerView.ViewHolder holder, MessageInfo messageItem, int position, List<Object> payloads) {
        // Returns false unless the holder is a MessageRowViewHolder, the item is a BasePayload and a
        // renderer exists for its view type.
        if (holder instanceof MessageRowViewHolder && messageItem instanceof BasePayload) {
            BasePayload item = (BasePayload) messageItem;
            // Raw type: the item reaches the renderer without a generic check that it is that
            // renderer's data type. The view-type mapping is what pairs them.
            BaseMessageProvider renderer = renderersByType.get(item.getViewType());
            if (renderer != null) {
                return renderer.bindView((MessageRowViewHolder) holder, item, position, payloads);
            }
        }

        return false;
    }

    /**
     * Has no duplicate check, so the same listener can be added more than once.
     */
    public void addListener(MessageListener listener) {
        listeners.add(listener);
    }

    /**
     * registerRenderers runs first, so each provider enters renderers and renderersByType before
     * its message types are mapped.
     */
    public final void registerProviders(List<? extends MultiTypeMessageProvider<?, ?>> providers) {
        registerRenderers(providers);

        for (MultiTypeMessageProvider<?, ?> provider : providers) {
            // A provider may claim several message types, and each of them maps to it.
            for (Integer type : provider.getMessageTypes()) {
                providersByType.put(type, provider);
            }
        }
    }

    /**
     * Adds all given renderers to the list, then maps each by getItemType. A later entry with the
     * same item type overwrites the map entry.
     */
    public final void registerRenderers(List<? extends BaseMessageProvider<?,?,?>> renderers) {
        this.renderers.addAll(renderers);

        for (BaseMessageProvider<?,?,?> render : renderers) {
            renderersByType.put(render.getItemType(), render);
        }
    }

    /**
     * Removes only the first occurrence, so a listener added twice still gets each event once
     * after one removal.
     */
    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

}
