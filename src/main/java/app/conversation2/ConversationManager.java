package app.conversation2;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import io.reactivex.disposables.Disposable;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean;
import com.evdarex.datacenter.notify.MoLiaoIMUnusedNotify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import bean.GroupListsBean;
import bean.StatsBean;
import bean.TimedFlagBean;

import app.timer.Debouncer;

import startup.AppInitializer;
import startup.BaseMessageManager;
import startup.StringRes;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.ConfigManager;
import app.user2.LoginManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;

import app.model2.ChatMessage;
import app.model2.FamilyDetail;

import app.holder.LoginEvent;
import app.holder.LogoutEvent;
import app.holder.UserExtendInfoMemoryCacheChangedEvent;
import app.holder.UserInfoMemoryCacheChangedEvent;
import app.holder.UserIntimacyInfoMemoryCacheChangedEvent;
import app.holder.MoLiaoFamilyInfoChangedEvent;
import app.holder.UserOnlineInfoMemoryCacheChangedEvent;

import app.error2.CodedException;
import app.common.CacheKeys;
import app.inject.ServiceLocator;
import app.report.InvalidDataReporter;
import app.util.CollectionUtils;

import io.reactivex.SingleEmitter;

public class ConversationManager {
    public interface ConversationListener {
        void onAllConversationsChanged(ConversationManager manager, List<ChatMessage> conversations);

        void onUnreadCountChanged(ConversationManager manager, int unreadCount);

        void onNormalConversationsChanged(ConversationManager manager, List<ChatMessage> conversations);

        void onIntimacyConversationsChanged(ConversationManager manager, List<ChatMessage> conversations);

        void onPublicGroupsChanged(ConversationManager manager, List<ChatMessage> conversations);
    }

    public static class ConversationSnapshot {
        public boolean forceRefresh;
        public Long familyId;
        public List<V2TIMConversation> conversations;
        public List<Long> userIds;
        public V2TIMConversation groupConversation;
        public FamilyDetail userProfile;
        public V2TIMGroupInfoResult groupInfo;
    }

    public static final String TAG = "a1";

    public static final Comparator<ChatMessage> COMPARATOR_UNREAD_FIRST = ConversationManager::compareUnreadFirst;

    public static final Comparator<ChatMessage> COMPARATOR_PINNED_UNREAD = ConversationManager::comparePinnedThenUnread;

    public static int compareConversations(ChatMessage bean, ChatMessage bean2) {
        boolean firstPinned = bean.isPinned();
        boolean secondPinned = bean2.isPinned();

        if (firstPinned == secondPinned) {
            if (Objects.equals(bean2.getTimestamp(), bean.getTimestamp())) {
                return bean.getConversationId().compareTo(bean2.getConversationId());
            }
            if (bean.getTimestamp() == null) {
                return 1;
            }
            if (bean2.getTimestamp() == null) {
                return -1;
            }
            return bean.getTimestamp() < bean2.getTimestamp() ? 1 : -1;
        } else {
            return !bean.isPinned() ? 1 : -1;
        }
    }

    public static int compareUnreadFirst(ChatMessage bean, ChatMessage bean2) {
        int firstHasUnread = bean.getUnreadCount() >= 1 ? 1 : 0;
        int secondHasUnread = bean2.getUnreadCount() >= 1 ? 1 : 0;
        if (firstHasUnread == secondHasUnread) {
            if (Objects.equals(bean2.getTimestamp(), bean.getTimestamp())) {
                return bean.getConversationId().compareTo(bean2.getConversationId());
            }
            if (bean.getTimestamp() == null) {
                return 1;
            }
            if (bean2.getTimestamp() == null) {
                return -1;
            }
            return bean.getTimestamp() < bean2.getTimestamp() ? 1 : -1;
        } else {
            return firstHasUnread < secondHasUnread ? 1 : -1;
        }
    }

    public static int comparePinnedThenUnread(ChatMessage bean, ChatMessage bean2) {
        if (bean == null) {
            return 1;
        } else if (bean2 == null) {
            return -1;
        } else if (bean.isPinned() == bean2.isPinned()) {
            int firstHasUnread = bean.getUnreadCount() >= 1 ? 1 : 0;
            int secondHasUnread = bean2.getUnreadCount() >= 1 ? 1 : 0;
            if (firstHasUnread == secondHasUnread) {
                if (Objects.equals(bean2.getTimestamp(), bean.getTimestamp())) {
                    return bean.getConversationId().compareTo(bean2.getConversationId());
                }
                if (bean.getTimestamp() == null) {
                    return 1;
                }
                if (bean2.getTimestamp() == null) {
                    return -1;
                }
                return bean.getTimestamp() < bean2.getTimestamp() ? 1 : -1;
            } else {
                return firstHasUnread < secondHasUnread ? 1 : -1;
            }
        } else if (bean.isPinned()) {
            return -1;
        } else {
            return 1;
        }
    }

    public int unreadCount = 0;

    public List<ChatMessage> allConversations = new ArrayList<>();

    public List<ChatMessage> normalConversations = new ArrayList<>();
    public List<ChatMessage> publicGroups = new ArrayList<>();
    public List<ChatMessage> intimacyConversations = new ArrayList<>();

    public static ConversationManager instance;

    public final Map<String, ChatMessage> allConversationMap = new HashMap<>();
    public final Map<String, ChatMessage> normalConversationMap = new HashMap<>();
    public final Map<String, ChatMessage> publicGroupMap = new HashMap<>();
    public final Map<String, ChatMessage> intimacyConversationMap = new HashMap<>();

    public Disposable refreshDisposable;
    public Disposable syncDisposable;
    public ConversationListener listener;
    public int loadState = 0; // 0: 未加载, 1: 加载中, 2: 加载完成
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    public List<SingleEmitter<Boolean>> pendingCallbacks = new LinkedList<>();

    public final Map<String, V2TIMConversation> pendingConversationMap = new HashMap<>();

    public final List<V2TIMConversation> conversationList = new LinkedList<>();

    public Debouncer syncDebouncer;

    public Debouncer refreshDebouncer;

    public final void setAllConversations(List<ChatMessage> conversations) {
        this.allConversations = conversations;
        allConversationMap.clear();
        for (ChatMessage conversation : conversations) {
            allConversationMap.put(conversation.getConversationId(), conversation);
        }
        int totalUnread = 0;
        for (ChatMessage conversation : conversations) {
            if (!conversation.isMuted()) {
                totalUnread += conversation.getUnreadCount();
            }
        }
        updateUnreadCount(totalUnread);
        if (listener != null) {
            listener.onAllConversationsChanged(this, conversations);
        }
    }

    public final void updateUnreadCount(int newUnreadCount) {
        if (this.unreadCount == newUnreadCount) return;
        this.unreadCount = newUnreadCount;
        if (listener != null) {
            listener.onUnreadCountChanged(this, newUnreadCount);
        }
    }

    public final void setNormalConversations(List<ChatMessage> conversations) {
        this.normalConversations = conversations;
        normalConversationMap.clear();
        for (ChatMessage conversation : conversations) {
            normalConversationMap.put(conversation.getConversationId(), conversation);
        }
        if (listener != null) {
            listener.onNormalConversationsChanged(this, conversations);
        }
    }

    public final void setPublicGroups(List<ChatMessage> publicGroups) {
        if (!CollectionUtils.isEmpty(publicGroups)) {
            try {
                Collections.sort(publicGroups, COMPARATOR_UNREAD_FIRST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.publicGroups = publicGroups;

        publicGroupMap.clear();
        for (ChatMessage publicGroup : publicGroups) {
            publicGroupMap.put(publicGroup.getConversationId(), publicGroup);
        }
        if (listener != null) {
            listener.onPublicGroupsChanged(this, publicGroups);
        }
    }

    public final void setIntimacyConversations(List<ChatMessage> conversations) {
        this.intimacyConversations = conversations;
        intimacyConversationMap.clear();
        for (ChatMessage conversation : conversations) {
            intimacyConversationMap.put(conversation.getConversationId(), conversation);
        }
        if (listener != null) {
            listener.onIntimacyConversationsChanged(this, conversations);
        }
    }

    public final void applyTopChanged(String conversationId, boolean top) {
        List<ChatMessage> updatedAll = updatePinnedInList(conversationId, top, allConversations);
        if (updatedAll != null) {
            Log.d(TAG, "onConversationTopChanged set");
            setAllConversations(updatedAll);
        }

        List<ChatMessage> updatedNormal = updatePinnedInList(conversationId, top, normalConversations);
        if (updatedNormal != null) {
            setNormalConversations(updatedNormal);
        }

        List<ChatMessage> updatedIntimacy = updatePinnedInList(conversationId, top, intimacyConversations);
        if (updatedIntimacy != null) {
            setIntimacyConversations(updatedIntimacy);
        }
    }

    public static ConversationManager getInstance() {
        if (instance == null) {
            instance = new ConversationManager();
        }
        return instance;
    }

    public ConversationManager() {
        AppInitializer.getInstance().getDialogHandler().addListener(new BaseMessageManager.MessageListener() {
            @Override
            public void onConversationChanged(List<V2TIMConversation> list) {
                super.onConversationChanged(list);
                InvalidDataReporter reporter = ServiceLocator.get(InvalidDataReporter.class);
                boolean hasConversation = false;
                for (V2TIMConversation conversation : list) {
                    if (conversation.getType() == V2TIMConversation.V2TIM_C2C) {
                        final String uid = conversation.getUserID();
                        if (TextUtils.isEmpty(uid)) {
                            reporter.reportEmptyUserConversation(conversation);
                            continue;
                        }
                        pendingConversationMap.put(conversation.getConversationID(), conversation);
                    } else {
                        if (!Objects.equals(conversation.getGroupType(), "Public")) {
                            continue;
                        }
                        final String groupID = conversation.getGroupID();
                        if (TextUtils.isEmpty(groupID)) {
                            reporter.reportEmptyGroupConversation(conversation);
                            continue;
                        }
                        pendingConversationMap.put(conversation.getConversationID(), conversation);
                    }
                    hasConversation = true;
                }
                if (hasConversation) {
                    scheduleSync();
                }
            }

            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberEnter(groupID, memberList);
                if (TextUtils.isEmpty(groupID)) return;
                if (Objects.equals(MainRepository.getInstance().getCachedHallConfig().getTalriVexRoom(), groupID))
                    return;
                final TUser user = SelfRepository.getInstance().getSelfUser();
                if (user == null) return;
                final long selfId = user.getUserId();
                for (V2TIMGroupMemberInfo memberInfo : memberList) {
                    if (!TextUtils.isEmpty(memberInfo.getUserID())
                            && CacheKeys.parseTrailingId(memberInfo.getUserID()) == selfId) {
                        disposables.add(pinGroupConversationRx(CacheKeys.parseIdFromKey(groupID), true)
                                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), r -> {
                                    Log.e(TAG, "modifyGroupConversationTop exception", r);
                                }));
                        break;
                    }
                }
            }

            @Override
            public void onQuitFromGroup(String groupID) {
                super.onQuitFromGroup(groupID);
                if (TextUtils.isEmpty(groupID)) return;
                disposables.add(removeGroupConversation(CacheKeys.parseIdFromKey(groupID))
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), r -> {
                            Log.e(TAG, "deleteConversation exception", r);
                        }));
            }

            @Override
            public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo info) {
                super.onGroupDismissed(groupID, info);
                if (TextUtils.isEmpty(groupID)) return;
                disposables.add(removeGroupConversation(CacheKeys.parseIdFromKey(groupID))
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), r -> {
                            Log.e(TAG, "deleteConversation exception", r);
                        }));
            }
        });

        LoginManager.getInstance().getClient().register(this);
        UserInfoRepository.getInstance().getClient().register(this);
        MainRepository.getInstance().getClient().register(this);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent eventData) {
        disposables.add(requestRefreshRx()
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), r -> {
                    Log.e(TAG, "refreshAllConversations exception", r);
                }));
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent eventData) {
        clearSyncState();
        cancelRefresh();
        disposables.dispose();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        if (!allConversations.isEmpty()) {
            Log.d(TAG, "onLogout set");
            setAllConversations(Collections.emptyList());
        }
        if (!normalConversations.isEmpty()) {
            setNormalConversations(Collections.emptyList());
        }
        if (!publicGroups.isEmpty()) {
            setPublicGroups(Collections.emptyList());
        }
        if (!intimacyConversations.isEmpty()) {
            setIntimacyConversations(Collections.emptyList());
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent eventData) {
        final List<TUser> users = (List<TUser>) eventData.getData();
        final Map<Long, TUser> userMap = new HashMap<>(users.size());
        for (TUser user : users) {
            userMap.put(user.getUserId(), user);
        }
        final List<ChatMessage> updateAll = updateUserInList(userMap, allConversations);
        if (updateAll != null) {
            Log.d(TAG, "onUserInfoMemoryCacheChanged set");
            setAllConversations(updateAll);
        }

        final List<ChatMessage> updateNormal = updateUserInList(userMap, normalConversations);
        if (updateNormal != null) {
            setNormalConversations(updateNormal);
        }

        final List<ChatMessage> updateIntimacy = updateUserInList(userMap, intimacyConversations);
        if (updateIntimacy != null) {
            setIntimacyConversations(updateIntimacy);
        }

        final List<ChatMessage> updatePublicGroup = updateUserInList(userMap, publicGroups);
        if (updatePublicGroup != null) {
            setPublicGroups(updatePublicGroup);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserOnlineInfoMemoryCacheChanged(UserOnlineInfoMemoryCacheChangedEvent eventData) {
        final List<TimedFlagBean> infos = (List<TimedFlagBean>) eventData.getData();
        final Map<Long, TimedFlagBean> infoMap = new HashMap<>(infos.size());
        for (TimedFlagBean info : infos) {
            infoMap.put(info.getUserId(), info);
        }
        final List<ChatMessage> updateAll = updateOnlineInList(infoMap, allConversations);
        if (updateAll != null) {
            Log.d(TAG, "onUserOnlineInfoMemoryCacheChanged set");
            setAllConversations(updateAll);
        }

        final List<ChatMessage> updateNormal = updateOnlineInList(infoMap, normalConversations);
        if (updateNormal != null) {
            setNormalConversations(updateNormal);
        }

        final List<ChatMessage> updateIntimacy = updateOnlineInList(infoMap, intimacyConversations);
        if (updateIntimacy != null) {
            setIntimacyConversations(updateIntimacy);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserExtendInfoMemoryCacheChanged(UserExtendInfoMemoryCacheChangedEvent eventData) {
        final List<TUserExtendInfo> infos = (List<TUserExtendInfo>) eventData.getData();
        final Map<Long, TUserExtendInfo> infoMap = new HashMap<>(infos.size());
        for (TUserExtendInfo info : infos) {
            infoMap.put(info.getUserId(), info);
        }
        final List<ChatMessage> updateAll = updateCityInList(infoMap, allConversations);
        if (updateAll != null) {
            Log.d(TAG, "onUserExtendInfoMemoryCacheChanged set");
            setAllConversations(updateAll);
        }

        final List<ChatMessage> updateNormal = updateCityInList(infoMap, normalConversations);
        if (updateNormal != null) {
            setNormalConversations(updateNormal);
        }

        final List<ChatMessage> updateIntimacy = updateCityInList(infoMap, intimacyConversations);
        if (updateIntimacy != null) {
            setIntimacyConversations(updateIntimacy);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserIntimacyInfoMemoryCacheChanged(UserIntimacyInfoMemoryCacheChangedEvent eventData) {
        Log.d(TAG, "UserIntimacyInfoMemoryCUserIntimacyInfoMemoryCacheChangedEventacheChangedEvent: "
                + String.valueOf(eventData.getData()));
        final List<StatsBean> infos = (List<StatsBean>) eventData.getData();
        final Map<Long, StatsBean> infoMap = new HashMap<>(infos.size());
        for (StatsBean info : infos) {
            infoMap.put(info.getUserId(), info);
        }
        final Pair<List<ChatMessage>, List<ChatMessage>> updateAll = updateIntimacyInAll(infoMap);
        final Pair<List<ChatMessage>, List<ChatMessage>> updateNormal = updateIntimacyInNormal(infoMap);
        if (updateAll == null && updateNormal == null) {
            return;
        }
        List<ChatMessage> newAll = null;
        List<ChatMessage> newNormal;
        if (updateAll == null) {
            newNormal = updateNormal.first;
            if (!updateNormal.second.isEmpty()) {
                newAll = new ArrayList<>(allConversations);
                newAll.addAll(updateNormal.second);
            }
        } else {
            newAll = updateAll.first;
            if (updateNormal == null) {
                newNormal = null;
                if (!updateAll.second.isEmpty()) {
                    newNormal = new ArrayList<>(normalConversations);
                    newNormal.addAll(updateAll.second);
                }
            } else {
                newNormal = updateNormal.first;
                if (!updateAll.second.isEmpty()) {
                    newNormal.addAll(updateAll.second);
                }
                if (!updateNormal.second.isEmpty()) {
                    newAll.addAll(updateNormal.second);
                }
            }
        }
        final List<ChatMessage> newIntimacy = new LinkedList<>();
        if (newAll != null) {
            Log.d(TAG, "onUserIntimacyInfoMemoryCacheChanged set");
            setAllConversations(sortConversations(newAll));
            for (ChatMessage conversation : newAll) {
                if (conversation.getSender() != null && conversation.getSender().getScore() != null
                        && conversation.getSender().getScore() > 0.0) {
                    newIntimacy.add(new ChatMessage(conversation));
                    final List<ChatMessage> currentPublicGroups = getPublicGroups();
                    if (currentPublicGroups.remove(conversation)) {
                        setPublicGroups(currentPublicGroups);
                    }
                }
            }
        }
        if (newNormal != null) {
            setNormalConversations(sortConversations(newNormal));
        }
        if (newIntimacy.isEmpty()) {
            if (!intimacyConversations.isEmpty()) {
                setIntimacyConversations(newIntimacy);
            }
        } else {
            setIntimacyConversations(newIntimacy);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoFamilyInfoChanged(MoLiaoFamilyInfoChangedEvent info) {
        final List<BaseInfoBean.FamilyBean> families = (List<BaseInfoBean.FamilyBean>) info.getData();
        final Map<Long, BaseInfoBean.FamilyBean> familyMap = new HashMap<>(families.size());
        for (BaseInfoBean.FamilyBean family : families) {
            familyMap.put(family.getId(), family);
        }
        final List<ChatMessage> updated = new ArrayList<>(allConversations);
        boolean changed = false;
        for (int index = 0, size = updated.size(); index < size; index++) {
            final ChatMessage conversation = updated.get(index);
            if (conversation.getAttachment() == null) {
                continue;
            }
            final BaseInfoBean.FamilyBean family = familyMap.get(conversation.getAttachment().getFamilyId());
            if (family == null) {
                continue;
            }
            final ChatMessage newConversation = new ChatMessage(conversation);
            newConversation.getAttachment().setName(family.getName());
            newConversation.getAttachment().setPortrait(family.getPortrait());
            updated.set(index, newConversation);
            changed = true;
        }
        if (changed) {
            Log.d(TAG, "onMoLiaoFamilyInfoChanged set");
            setAllConversations(updated);
        }
    }

    public final io.reactivex.Single<Boolean> removeGroupConversation(long familyId) {
        final int size = allConversations.size();
        for (int index = 0; index < size; index++) {
            ChatMessage bean = allConversations.get(index);
            if (bean.getAttachment() == null || bean.getAttachment().getFamilyId() != familyId) {
                continue;
            }
            List<ChatMessage> newAllConversations = new ArrayList<>(allConversations);
            newAllConversations.remove(index);
            Log.d(TAG, "deleteConversationByGroupId remove conversation ");
            setAllConversations(newAllConversations);
            break;
        }
        return deleteConversationRx(CacheKeys.buildFamilyGroupKey(familyId));
    }

    public List<ChatMessage> getPublicGroups() {
        if (loadState == 0) {
            disposables.add(requestRefreshRx()
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), r -> {
                        Log.e(TAG, "getDaShanConversations exception", r);
                    }));
        }
        return publicGroups;
    }

    public void syncPinStates() {
        List<ChatMessage> conversations = MainRepository.getInstance().getLocalMessages();
        if (CollectionUtils.isEmpty(conversations)) return;
        Map<String, List<ChatMessage>> groupMap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            groupMap = conversations.parallelStream().collect(Collectors.groupingBy(ChatMessage::getConversationId));
        } else {
            groupMap = new HashMap<>(conversations.size());
            for (ChatMessage conversation : conversations) {
                groupMap.put(conversation.getConversationId(), Collections.singletonList(conversation));
            }
        }
        final Map<String, List<ChatMessage>> finalGroupMap = groupMap;
        disposables.add(fetchAllConversationsRx()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(allConversations -> loadPinStates(finalGroupMap, allConversations))
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), r -> Log.e(TAG, "markAllReaded exception", r)));
    }

    private io.reactivex.Single<Boolean> loadPinStates(Map<String, List<ChatMessage>> groupMap, List<V2TIMConversation> allConversations) {
        final List<io.reactivex.Single<Boolean>> actions = new ArrayList<>();
        for (V2TIMConversation conversation : allConversations) {
            if (conversation.getType() == V2TIMConversation.V2TIM_C2C) {
                if (groupMap.containsKey(conversation.getConversationID())) {
                    actions.add(markC2CReadRx(conversation.getUserID()));
                }
            } else if (Objects.equals(conversation.getGroupType(), "Public")) {
                if (groupMap.containsKey(conversation.getConversationID())) {
                    actions.add(markGroupReadRx(conversation.getGroupID()));
                }
            }
        }
        if (actions.isEmpty()) return io.reactivex.Single.just(Boolean.TRUE);
        return io.reactivex.Single.zip(actions, results -> Boolean.TRUE);
    }

    public final io.reactivex.Single<Boolean> markGroupReadRx(String groupID) {
        return io.reactivex.Single.<Boolean>create(emitter -> {
            AppInitializer.getInstance().getDialogHandler().markGroupMessageRead(groupID, new V2TIMCallback() {
                @Override
                public void onError(int code, String desc) {
                    emitter.onError(new CodedException(1, desc));
                }

                @Override
                public void onSuccess() {
                    emitter.onSuccess(Boolean.TRUE);
                }
            });
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public List<ChatMessage> getAllConversations() {
        if (loadState == 0) {
            disposables.add(requestRefreshRx()
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), t -> Log.e(TAG, "refreshAllConversations exception", t)));
        }
        return allConversations;
    }

    public List<ChatMessage> getNormalConversations() {
        if (loadState == 0) {
            disposables.add(requestRefreshRx()
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), t -> Log.e(TAG, "refreshAllConversations exception", t)));
        }
        return normalConversations;
    }

    public List<ChatMessage> getIntimacyConversations() {
        if (loadState == 0) {
            disposables.add(requestRefreshRx()
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), r -> {
                        Log.e(TAG, "getIntimacyConversations exception", r);
                    }));
        }
        return intimacyConversations;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setListener(ConversationListener listener) {
        this.listener = listener;
    }

    private io.reactivex.Single<Boolean> pinUserAfterCheck(long userId, boolean top, Boolean aBoolean) {
        return io.reactivex.Single.<Boolean>create(emitter -> pinC2CConversation(userId, top, emitter))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public io.reactivex.Single<Boolean> setGroupReceiveOptRx(long familyId, boolean optFlag) {
        return io.reactivex.Single.<Boolean>create(emitter -> {
            V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(CacheKeys.buildFamilyCode(familyId), optFlag ? V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE : V2TIMMessage.V2TIM_RECEIVE_MESSAGE, new V2TIMCallback() {
                @Override
                public void onError(int code, String desc) {
                    emitter.onError(new CodedException(1, desc));
                }

                @Override
                public void onSuccess() {
                    emitter.onSuccess(Boolean.TRUE);
                }
            });
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public io.reactivex.Single<Boolean> checkGroupReceiveDisabledRx(long familyId) {
        final List<String> groupIDs = Collections.singletonList(CacheKeys.buildFamilyCode(familyId));
        return fetchGroupInfos(groupIDs).map(infos -> infos.get(0).getGroupInfo().getRecvOpt() == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE);
    }

    private void sendUserMessageRx(long userId, SingleEmitter<Boolean> emitter) {
        final TUser self = SelfRepository.getInstance().getSelfUser();
        if (self == null) {
            emitter.onError(new CodedException(1, com.blankj.utilcode.util.Utils.getApp().getString(StringRes.NOT_LOGIN)));
            return;
        }

        final V2TIMMessage msg = V2TIMManager.getMessageManager().createCustomMessage(new com.google.gson.Gson().toJson(new MoLiaoIMUnusedNotify().init()).getBytes());
        final String selfConversationId = CacheKeys.buildUserCode(self.getUserId());
        final BaseMessageManager dialog = AppInitializer.getInstance().getDialogHandler();
        // Insert a placeholder message locally, then delete it again
        dialog.insertC2CMessageToLocal(msg, CacheKeys.buildUserCode(userId), selfConversationId, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage message) {
                dialog.deleteMessage(message, new V2TIMCallback() {
                    @Override
                    public void onError(int code, String desc) {
                        emitter.onError(new CodedException(1, desc));
                    }

                    @Override
                    public void onSuccess() {
                        emitter.onSuccess(Boolean.TRUE);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                emitter.onError(new CodedException(1, desc));
            }
        });
    }

    private io.reactivex.Single<Boolean> ensureUserConversation(long userId, List<V2TIMConversation> conversations) {
        boolean exists = false;
        for (V2TIMConversation conv : conversations) {
            if (conv.getType() == V2TIMConversation.V2TIM_C2C && CacheKeys.parseTrailingId(conv.getUserID()) == userId) {
                exists = true;
                break;
            }
        }
        if (exists) return io.reactivex.Single.just(Boolean.TRUE);
        return sendCustomMessageToUser(userId);
    }

    public io.reactivex.Single<Boolean> pinUserConversationRx(long userId, boolean top) {
        return ensureUserConversationRx(userId).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> pinUserAfterCheck(userId, top, aBoolean));
    }

    private void sendCustomMessageToGroup(long familyId, SingleEmitter<Boolean> emitter) {
        final TUser user = SelfRepository.getInstance().getSelfUser();
        if (user == null) {
            emitter.onError(new CodedException(1, com.blankj.utilcode.util.Utils.getApp().getString(StringRes.NOT_LOGIN)));
            return;
        }
        final V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(new com.google.gson.Gson().toJson(new MoLiaoIMUnusedNotify().init()).getBytes());
        final String selfCode = CacheKeys.buildUserCode(user.getUserId());
        final BaseMessageManager sender = AppInitializer.getInstance().getDialogHandler();
        // Insert a placeholder message locally, then delete it again
        sender.insertGroupMessageToLocal(message, CacheKeys.buildFamilyCode(familyId), selfCode, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage msg) {
                sender.deleteMessage(msg, new V2TIMCallback() {
                    @Override
                    public void onError(int code, String desc) {
                        emitter.onError(new CodedException(1, desc));
                    }

                    @Override
                    public void onSuccess() {
                        emitter.onSuccess(Boolean.TRUE);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                emitter.onError(new CodedException(1, desc));
            }
        });
    }

    private io.reactivex.Single<Boolean> ensureGroupConversation(long familyId, List<V2TIMConversation> conversations) {
        boolean exists = false;
        for (V2TIMConversation conv : conversations) {
            if (conv.getType() == V2TIMConversation.V2TIM_GROUP && Objects.equals(conv.getGroupType(), "Public")) {
                if (CacheKeys.parseIdFromKey(conv.getGroupID()) == familyId) {
                    exists = true;
                    break;
                }
            }
        }
        if (exists) return io.reactivex.Single.just(Boolean.TRUE);
        return sendGroupMessageRx(familyId);
    }

    public io.reactivex.Single<Boolean> pinGroupConversationRx(long familyId, boolean top) {
        return ensureGroupConversationRx(familyId).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> pinGroupAfterCheck(familyId, top, aBoolean));
    }

    private void deleteConversationById(String conversationId, SingleEmitter<Boolean> emitter) {
        V2TIMManager.getConversationManager().deleteConversation(conversationId, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                emitter.onError(new CodedException(1, desc));
            }

            @Override
            public void onSuccess() {
                emitter.onSuccess(Boolean.TRUE);
            }
        });
    }

    private void fetchAllConversations(SingleEmitter<List<V2TIMConversation>> emitter) {
        V2TIMManager.getConversationManager().getConversationList(0L, Integer.MAX_VALUE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                List<V2TIMConversation> conversations = new ArrayList<>(result.getConversationList());
                final InvalidDataReporter reporter = ServiceLocator.get(InvalidDataReporter.class);
                for (int index = conversations.size() - 1; index >= 0; index--) {
                    final V2TIMConversation conversation = conversations.get(index);
                    if (conversation.getType() == V2TIMConversation.V2TIM_C2C) {
                        final String uid = conversation.getUserID();
                        if (TextUtils.isEmpty(uid)) {
                            conversations.remove(index);
                            reporter.reportEmptyUserConversation(conversation);
                        }
                    } else {
                        final String groupID = conversation.getGroupID();
                        if (TextUtils.isEmpty(groupID)) {
                            conversations.remove(index);
                            reporter.reportEmptyGroupConversation(conversation);
                        }
                    }
                }
                emitter.onSuccess(conversations);
            }

            @Override
            public void onError(int code, String desc) {
                emitter.onError(new CodedException(1, desc));
            }
        });
    }

    private void isConversationPinned(long familyId, SingleEmitter<Boolean> emitter) {
        V2TIMManager.getConversationManager().getConversation(CacheKeys.buildFamilyGroupKey(familyId), new V2TIMValueCallback<V2TIMConversation>() {
            @Override
            public void onSuccess(V2TIMConversation conversation) {
                emitter.onSuccess(conversation.isPinned());
            }

            @Override
            public void onError(int code, String desc) {
                emitter.onSuccess(Boolean.FALSE);
            }
        });
    }

    public io.reactivex.Single<Boolean> isGroupConversationPinnedRx(long familyId) {
        return io.reactivex.Single.<Boolean>create(emitter -> isConversationPinned(familyId, emitter)).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void fetchGroupsInfo(List<String> groupIDs, SingleEmitter<List<V2TIMGroupInfoResult>> emitter) {
        V2TIMManager.getGroupManager().getGroupsInfo(groupIDs, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                emitter.onSuccess(v2TIMGroupInfoResults);
            }

            @Override
            public void onError(int code, String desc) {
                emitter.onError(new CodedException(1, desc));
            }
        });
    }

    public final io.reactivex.Single<List<V2TIMGroupInfoResult>> fetchGroupInfos(List<String> groupIDs) {
        return io.reactivex.Single.<List<V2TIMGroupInfoResult>>create(emitter -> fetchGroupsInfo(groupIDs, emitter)).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void pinC2CConversation(long userId, boolean top, SingleEmitter<Boolean> emitter) {
        final String conversationId = CacheKeys.buildC2cKeyById(userId);
        V2TIMManager.getConversationManager().pinConversation(conversationId, top, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                applyTopChanged(conversationId, top);
                emitter.onSuccess(Boolean.TRUE);
            }

            @Override
            public void onError(int code, String desc) {
                emitter.onError(new CodedException(1, desc));
            }
        });
    }

    private io.reactivex.Single<Boolean> pinGroupAfterCheck(long familyId, boolean top, Boolean aBoolean) {
        return io.reactivex.Single.<Boolean>create(emitter -> pinGroupConversation(familyId, top, emitter))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void pinGroupConversation(long familyId, boolean top, SingleEmitter<Boolean> emitter) {
        final String conversationId = CacheKeys.buildFamilyGroupKey(familyId);
        V2TIMManager.getConversationManager().pinConversation(conversationId, top, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                applyTopChanged(conversationId, top);
                emitter.onSuccess(Boolean.TRUE);
            }

            @Override
            public void onError(int code, String desc) {
                emitter.onError(new CodedException(1, desc));
            }
        });
    }

    public final void scheduleSync() {
        if (syncDebouncer == null) {
            syncDebouncer = new Debouncer(this::runSync, 500L);
        }
        if (loadState == 1) {
            return;
        }
        syncDebouncer.trigger();
    }

    public final void cancelRefresh() {
        if (refreshDebouncer != null) {
            refreshDebouncer.cancel();
        }
        final Disposable disposable = refreshDisposable;
        if (disposable != null) {
            disposable.dispose();
            refreshDisposable = null;
            loadState = 0;
            final List<SingleEmitter<Boolean>> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks = new LinkedList<>();
            for (SingleEmitter<Boolean> callback : callbacks) {
                callback.onError(new CodedException(-1, com.blankj.utilcode.util.Utils.getApp().getString(StringRes.CANCELLED)));
            }
        }
    }

    public final void clearSyncState() {
        final Disposable disposable = syncDisposable;
        if (disposable != null) {
            disposable.dispose();
            syncDisposable = null;
        }
        pendingConversationMap.clear();
        conversationList.clear();
    }

    private void runSync() {
        final Disposable disposable = syncDisposable;
        if (disposable != null) {
            disposable.dispose();
            syncDisposable = null;
        }
        if (!conversationList.isEmpty()) {
            for (V2TIMConversation conversation : conversationList) {
                if (!pendingConversationMap.containsKey(conversation.getConversationID())) {
                    pendingConversationMap.put(conversation.getConversationID(), conversation);
                }
            }
            conversationList.clear();
        }
        if (pendingConversationMap.isEmpty()) return;
        conversationList.addAll(pendingConversationMap.values());
        pendingConversationMap.clear();
        syncDisposable = buildLoadResult(conversationList, false)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applySyncResult, error -> {
                    syncDisposable = null;
                    for (V2TIMConversation conversation : conversationList) {
                        if (!pendingConversationMap.containsKey(conversation.getConversationID())) {
                            pendingConversationMap.put(conversation.getConversationID(), conversation);
                        }
                    }
                    conversationList.clear();
                });
    }

    private void applySyncResult(ConversationSnapshot snapshot) {
        syncDisposable = null;
        conversationList.clear();
        final GroupListsBean parsedConversationResult = buildConversationBundle(snapshot);
        final Pair<List<ChatMessage>, List<ChatMessage>> allResult = splitExpiredConversations(parsedConversationResult.getRecent());
        final List<ChatMessage> allQueryResultList = allResult.first;
        final List<ChatMessage> removeListInner = new LinkedList<>(allResult.second);
        final Pair<List<ChatMessage>, List<ChatMessage>> normalResult = splitExpiredConversations(parsedConversationResult.getPinned());
        final List<ChatMessage> normalQueryResultList = normalResult.first;
        removeListInner.addAll(normalResult.second);
        final Pair<List<ChatMessage>, List<ChatMessage>> publicResult = splitExpiredConversations(parsedConversationResult.getBlocked());
        removeListInner.addAll(publicResult.second);
        final List<ChatMessage> publicQueryResultList = publicResult.first;
        final List<ChatMessage> intimacyQueryResultList = splitExpiredConversations(parsedConversationResult.getMuted()).first;
        Map<String, ChatMessage> tempAll = new HashMap<>(allConversationMap);
        Map<String, ChatMessage> tempNormal = new HashMap<>(normalConversationMap);
        Map<String, ChatMessage> tempIntimacy = new HashMap<>(intimacyConversationMap);
        Map<String, ChatMessage> tempPublic = new HashMap<>(publicGroupMap);
        boolean tempAllChange = false, tempNormalChange = false, tempPublicChange = false, tempIntimacyChange = false;
        for (ChatMessage bean : removeListInner) {
            if (tempAll.remove(bean.getConversationId()) != null) {
                tempAllChange = true;
            }
            if (tempNormal.remove(bean.getConversationId()) != null) {
                tempNormalChange = true;
            }
            if (tempIntimacy.remove(bean.getConversationId()) != null) {
                tempIntimacyChange = true;
            }
            if (tempPublic.remove(bean.getConversationId()) != null) {
                tempPublicChange = true;
            }
        }
        for (ChatMessage b : allQueryResultList) {
            final String conversationId = b.getConversationId();
            tempAll.put(conversationId, b);
            if (tempNormal.remove(conversationId) != null) {
                tempNormalChange = true;
            }
            if (b.getSender() != null) {
                if (b.getSender().getScore() != null && b.getSender().getScore().doubleValue() != 0.0) {
                    if (tempPublic.remove(conversationId) != null) {
                        tempPublicChange = true;
                    }
                } else if (tempIntimacy.remove(conversationId) != null) {
                    tempIntimacyChange = true;
                }
            }
            tempAllChange = true;
        }
        for (ChatMessage b : normalQueryResultList) {
            final String conversationId = b.getConversationId();
            if (tempAll.remove(conversationId) != null) {
                tempAllChange = true;
            }
            tempNormal.put(b.getConversationId(), b);
            if (tempIntimacy.remove(conversationId) != null) {
                tempIntimacyChange = true;
            }
            if (tempPublic.remove(conversationId) != null) {
                tempPublicChange = true;
            }
            tempNormalChange = true;
        }
        for (ChatMessage b : intimacyQueryResultList) {
            tempIntimacy.put(b.getConversationId(), b);
            tempIntimacyChange = true;
        }
        for (ChatMessage b : publicQueryResultList) {
            tempPublic.put(b.getConversationId(), b);
            tempPublicChange = true;
        }
        if (tempAllChange) {
            setAllConversations(sortConversations(new ArrayList<>(tempAll.values())));
        }
        if (tempNormalChange) {
            setNormalConversations(sortConversations(new ArrayList<>(tempNormal.values())));
        }
        if (tempIntimacyChange) {
            setIntimacyConversations(sortConversations(new ArrayList<>(tempIntimacy.values())));
        }
        if (tempPublicChange) {
            setPublicGroups(sortConversations(new ArrayList<>(tempPublic.values())));
        }
    }

    public io.reactivex.Single<Boolean> requestRefreshRx() {
        return io.reactivex.Single.<Boolean>create(this::enqueueRefresh)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void enqueueRefresh(SingleEmitter<Boolean> emitter) {
        pendingCallbacks.add(emitter);
        if (refreshDebouncer == null) {
            refreshDebouncer = new Debouncer(this::performRefresh, 500L);
        }
        refreshDebouncer.trigger();
    }

    private void performRefresh() {
        loadState = 1;
        clearSyncState();
        final Disposable disposable = refreshDisposable;
        if (disposable != null) {
            disposable.dispose();
            refreshDisposable = null;
        }
        refreshDisposable = fetchAllConversationsRx()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(this::loadConversationsForRefresh)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshSuccess, this::onRefreshFailure);
    }

    private io.reactivex.Single<ConversationSnapshot> loadConversationsForRefresh(List<V2TIMConversation> allConversations) {
        return buildLoadResult(allConversations, true);
    }

    public final io.reactivex.Single<ConversationSnapshot> buildLoadResult(List<V2TIMConversation> allConversations, boolean forceRefresh) {
        final Long familyId = SelfRepository.getInstance().getFamilyId();
        final List<V2TIMConversation> c2cConversations = new ArrayList<>();
        final List<Long> userIds = new ArrayList<>();
        V2TIMConversation groupConversation = null;
        for (V2TIMConversation conversation : allConversations) {
            if (conversation.getType() == V2TIMConversation.V2TIM_C2C) {
                c2cConversations.add(conversation);
                userIds.add(CacheKeys.parseTrailingId(conversation.getUserID()));
            } else if (Objects.equals(conversation.getGroupType(), "Public") && familyId != null
                    && CacheKeys.parseIdFromKey(conversation.getGroupID()) == familyId.longValue()) {
                groupConversation = conversation;
            }
        }
        if (c2cConversations.isEmpty() && (familyId == null || (groupConversation == null && !forceRefresh))) {
            final ConversationSnapshot result = new ConversationSnapshot();
            result.forceRefresh = forceRefresh;
            result.familyId = familyId;
            result.conversations = Collections.emptyList();
            result.userIds = Collections.emptyList();
            return io.reactivex.Single.just(result);
        }
        final ConversationSnapshot result = new ConversationSnapshot();
        result.forceRefresh = forceRefresh;
        result.familyId = familyId;
        result.conversations = c2cConversations;
        result.userIds = userIds;
        if (familyId != null && (groupConversation != null || forceRefresh)) {
            result.groupConversation = groupConversation;
            return io.reactivex.Single.zip(
                    MainRepository.getInstance().loadFamilyDetailPage(familyId),
                    fetchGroupInfos(Collections.singletonList(CacheKeys.buildFamilyCode(familyId))).map(ConversationManager::firstGroupInfo),
                    (profile, groupInfo) -> combineLoadResult(result, profile, groupInfo)
            );
        }
        return io.reactivex.Single.just(result);
    }

    public static V2TIMGroupInfoResult firstGroupInfo(List<V2TIMGroupInfoResult> infos) {
        return infos.get(0);
    }

    public static ConversationSnapshot combineLoadResult(ConversationSnapshot result,
                                                         FamilyDetail profile,
                                                         V2TIMGroupInfoResult groupInfo) {
        result.userProfile = profile;
        result.groupInfo = groupInfo;
        return result;
    }

    private void onRefreshSuccess(ConversationSnapshot snapshot) {
        final GroupListsBean groups = buildConversationBundle(snapshot);
        setAllConversations(sortConversations(splitExpiredConversations(groups.getRecent()).first));
        setNormalConversations(sortConversations(splitExpiredConversations(groups.getPinned()).first));
        setIntimacyConversations(sortConversations(splitExpiredConversations(groups.getMuted()).first));
        setPublicGroups(sortConversations(splitExpiredConversations(groups.getBlocked()).first));
        refreshDisposable = null;
        loadState = 2;
        final List<SingleEmitter<Boolean>> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks = new LinkedList<>();
        for (SingleEmitter<Boolean> callback : callbacks) {
            callback.onSuccess(Boolean.TRUE);
        }
        scheduleSync();
    }

    private void onRefreshFailure(Throwable error) {
        refreshDisposable = null;
        loadState = 0;
        final List<SingleEmitter<Boolean>> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks = new LinkedList<>();
        for (SingleEmitter<Boolean> callback : callbacks) {
            callback.onError(error);
        }
        scheduleSync();
    }

    public io.reactivex.Single<Boolean> removeUserConversation(long userId) {
        boolean found = false;
        int index = 0, size = allConversations.size();
        for (; index < size; index++) {
            ChatMessage bean = allConversations.get(index);
            if (bean.getSender() == null) {
                continue;
            }
            if (bean.getSender().getUser().getUserId() == userId) {
                found = true;
                List<ChatMessage> newAllConversations = new ArrayList<>(allConversations);
                newAllConversations.remove(index);
                Log.d(TAG, "deleteConversationByUserId remove conversation ");
                setAllConversations(newAllConversations);
                break;
            }
        }
        if (found) {
            index = 0;
            size = intimacyConversations.size();
            for (; index < size; index++) {
                ChatMessage bean = intimacyConversations.get(index);
                if (bean.getSender() == null) {
                    continue;
                }
                if (bean.getSender().getUser().getUserId() == userId) {
                    List<ChatMessage> newConversations = new ArrayList<>(intimacyConversations);
                    newConversations.remove(index);
                    setIntimacyConversations(newConversations);
                    break;
                }
            }
            removePublicGroupByUser(userId);
        } else {
            index = 0;
            size = normalConversations.size();
            for (; index < size; index++) {
                ChatMessage bean = normalConversations.get(index);
                if (bean.getSender() == null) {
                    continue;
                }
                if (bean.getSender().getUser().getUserId() == userId) {
                    List<ChatMessage> newConversations = new ArrayList<>(normalConversations);
                    newConversations.remove(index);
                    setNormalConversations(newConversations);
                    break;
                }
            }
            removePublicGroupByUser(userId);
        }
        return deleteConversationRx(CacheKeys.buildC2cKeyById(userId));
    }

    public final List<ChatMessage> updateCityInList(Map<Long, TUserExtendInfo> infoNew,
                                                    List<ChatMessage> conversations) {
        List<ChatMessage> updated = new ArrayList<>(conversations);
        boolean changed = false;
        for (int index = 0, size = updated.size(); index < size; index++) {
            final ChatMessage userConversation = updated.get(index);
            if (userConversation.getSender() == null) {
                continue;
            }
            final long userId = userConversation.getSender().getUser().getUserId();
            final TUserExtendInfo newInfo = infoNew.get(userId);
            if (newInfo == null) continue;
            if (Objects.equals(userConversation.getSender().getCity(), newInfo.getCity())) {
                continue;
            }
            final ChatMessage newConversation = new ChatMessage(userConversation);
            newConversation.getSender().setCity(newInfo.getCity());
            updated.set(index, newConversation);
            changed = true;
        }
        return changed ? updated : null;
    }

    public final List<ChatMessage> updateUserInList(Map<Long, TUser> map, List<ChatMessage> list) {
        final BaseMessageManager chatMessageParser = AppInitializer.getInstance().getDialogHandler();
        List<ChatMessage> updated = new ArrayList<>(list);
        boolean changed = false;
        for (int index = 0, size = updated.size(); index < size; index++) {
            final ChatMessage userConversation = updated.get(index);
            if (userConversation.getSender() != null) {
                final long userId = userConversation.getSender().getUser().getUserId();
                final TUser newInfo = map.get(userId);
                if (newInfo == null) continue;
                final ChatMessage newConversation = new ChatMessage(userConversation);
                newConversation.getSender().setUser(newInfo);
                updated.set(index, newConversation);
            } else {
                final V2TIMMessage data = userConversation.getMessage();
                if (data == null) continue;
                final boolean sendBySelf = data.isSelf();
                if (sendBySelf) continue;
                if (TextUtils.isEmpty(data.getSender())) continue;
                final String senderId = data.getSender();
                if ("administrator".equals(senderId)) continue;
                final long userId = CacheKeys.parseTrailingId(senderId);
                final TUser newInfo = map.get(userId);
                if (newInfo == null) continue;
                final ChatMessage newConversation = new ChatMessage(userConversation);
                if (data.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
                    newConversation.setTitle(chatMessageParser.getMessageSummary(data));
                } else {
                    newConversation.setTitle(newInfo.getShowName() + "：" + chatMessageParser.getMessageSummary(data));
                }
                updated.set(index, newConversation);
            }
            changed = true;
        }
        return changed ? updated : null;
    }

    public final Pair<List<ChatMessage>, List<ChatMessage>> updateIntimacyInAll(Map<Long, StatsBean> map) {
        final TUser self = SelfRepository.getInstance().getSelfUser();
        final BaseMessageManager chatHandler = AppInitializer.getInstance().getDialogHandler();
        List<ChatMessage> updated = new ArrayList<>(allConversations);
        List<ChatMessage> removeList = new LinkedList<>();
        boolean changed = false;
        for (int index = updated.size() - 1; index >= 0; index--) {
            final ChatMessage userConversation = updated.get(index);
            if (userConversation.getSender() == null) {
                continue;
            }
            final long userId = userConversation.getSender().getUser().getUserId();
            final StatsBean newInfo = map.get(userId);
            if (newInfo == null) continue;
            if (userConversation.getSender().getScore() != null && userConversation.getSender().getScore().doubleValue() == newInfo.getScore()) {
                continue;
            }
            final ChatMessage newConversation = new ChatMessage(userConversation);
            newConversation.getSender().setScore(newInfo.getScore());
            // gender 0: the current user is male
            if (self != null && self.getGender() == 0 && newConversation.getMessage() != null
                    && chatHandler.isDaShanMessage(newConversation.getMessage())
                    && newConversation.getSender().getScore() != null
                    && newConversation.getSender().getScore().doubleValue() == 0.0) {
                updated.remove(index);
                removeList.add(newConversation);
            } else {
                updated.set(index, newConversation);
            }
            changed = true;
        }
        return changed ? new Pair<>(splitExpiredConversations(updated).first, splitExpiredConversations(removeList).first) : null;
    }

    public final Pair<List<ChatMessage>, List<ChatMessage>> updateIntimacyInNormal(Map<Long, StatsBean> map) {
        final TUser self = SelfRepository.getInstance().getSelfUser();
        final BaseMessageManager chatHandler = AppInitializer.getInstance().getDialogHandler();
        List<ChatMessage> updated = new ArrayList<>(normalConversations);
        List<ChatMessage> removeList = new LinkedList<>();
        boolean changed = false;
        for (int index = updated.size() - 1; index >= 0; index--) {
            final ChatMessage userConversation = updated.get(index);
            if (userConversation.getSender() == null) {
                continue;
            }
            final long userId = userConversation.getSender().getUser().getUserId();
            final StatsBean newInfo = map.get(userId);
            if (newInfo == null) continue;
            if (userConversation.getSender().getScore() != null && userConversation.getSender().getScore().doubleValue() == newInfo.getScore()) {
                continue;
            }
            final ChatMessage newConversation = new ChatMessage(userConversation);
            newConversation.getSender().setScore(newInfo.getScore());
            if (self != null && self.getGender() == 0 && newConversation.getMessage() != null
                    && chatHandler.isDaShanMessage(newConversation.getMessage())
                    && newConversation.getSender().getScore() != null
                    && newConversation.getSender().getScore().doubleValue() == 0.0) {
                updated.set(index, newConversation);
            } else {
                updated.remove(index);
                removeList.add(newConversation);
            }
            changed = true;
        }
        return changed ? new Pair<>(splitExpiredConversations(updated).first, splitExpiredConversations(removeList).first) : null;
    }

    public final List<ChatMessage> updateOnlineInList(Map<Long, TimedFlagBean> map, List<ChatMessage> list) {
        List<ChatMessage> updated = new ArrayList<>(list);
        boolean changed = false;
        for (int index = 0, size = updated.size(); index < size; index++) {
            final ChatMessage userConversation = updated.get(index);
            if (userConversation.getSender() == null) {
                continue;
            }
            final long userId = userConversation.getSender().getUser().getUserId();
            final TimedFlagBean newInfo = map.get(userId);
            if (newInfo == null) continue;
            if (userConversation.getSender().isOnline() == newInfo.isOnline()) {
                continue;
            }
            final ChatMessage newConversation = new ChatMessage(userConversation);
            newConversation.getSender().setOnline(newInfo.isOnline());
            updated.set(index, newConversation);
            changed = true;
        }
        return changed ? updated : null;
    }

    public final List<ChatMessage> updatePinnedInList(String conversationId, boolean top, List<ChatMessage> list) {
        for (int index = 0, size = list.size(); index < size; index++) {
            final ChatMessage userConversation = list.get(index);
            if (userConversation.getConversationId().equals(conversationId)) {
                if (userConversation.isPinned() != top) {
                    List<ChatMessage> updated = new ArrayList<>(list);
                    final ChatMessage newConversation = new ChatMessage(userConversation);
                    newConversation.setPinned(top);
                    updated.set(index, newConversation);
                    return sortConversations(updated);
                }
                break;
            }
        }
        return null;
    }

    public final io.reactivex.Single<List<V2TIMConversation>> fetchAllConversationsRx() {
        return io.reactivex.Single.<List<V2TIMConversation>>create(this::fetchAllConversations).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public final io.reactivex.Single<Boolean> deleteConversationRx(String conversationId) {
        return io.reactivex.Single.<Boolean>create(emitter -> deleteConversationById(conversationId, emitter)).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public final io.reactivex.Single<Boolean> sendCustomMessageToUser(long userId) {
        return io.reactivex.Single.<Boolean>create(emitter -> sendUserMessageRx(userId, emitter)).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public final io.reactivex.Single<Boolean> ensureUserConversationRx(long userId) {
        return fetchAllConversationsRx().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(conversations -> ensureUserConversation(userId, conversations));
    }

    public final io.reactivex.Single<Boolean> sendGroupMessageRx(long groupId) {
        return io.reactivex.Single.<Boolean>create(emitter -> sendCustomMessageToGroup(groupId, emitter)).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public final io.reactivex.Single<Boolean> ensureGroupConversationRx(long groupId) {
        return fetchAllConversationsRx().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(conversations -> ensureGroupConversation(groupId, conversations));
    }

    public final void removePublicGroupByUser(long userId) {
        final int size = publicGroups.size();
        for (int index = 0; index < size; index++) {
            ChatMessage conversation = publicGroups.get(index);
            if (conversation.getSender() == null) {
                continue;
            }
            if (conversation.getSender().getUser().getUserId() == userId) {
                List<ChatMessage> newPublicGroups = new ArrayList<>(publicGroups);
                newPublicGroups.remove(index);
                setPublicGroups(newPublicGroups);
                break;
            }
        }
    }

    public final io.reactivex.Single<Boolean> markC2CReadRx(String uid) {
        return io.reactivex.Single.<Boolean>create(emitter -> markC2CRead(uid, emitter)).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void markC2CRead(String uid, SingleEmitter<Boolean> emitter) {
        AppInitializer.getInstance().getDialogHandler().markC2CMessageRead(uid, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                emitter.onError(new CodedException(1, desc));
            }

            @Override
            public void onSuccess() {
                emitter.onSuccess(Boolean.TRUE);
            }
        });
    }

    public final Pair<List<ChatMessage>, List<ChatMessage>> splitExpiredConversations(List<ChatMessage> source) {
        if (source.isEmpty()) {
            return new Pair<>(source, Collections.emptyList());
        }
        final List<ChatMessage> retainList = new LinkedList<>();
        final List<ChatMessage> expiredList = new LinkedList<>();
        final long serverTime = ConfigManager.getInstance().getServerTime();
        final long threshold = ConfigManager.getInstance().getCachedServerConfig().getData().getConversationETh() * 3600000L;
        final double scoreThreshold = ConfigManager.getInstance().getCachedServerConfig().getData().getIntimacyLimit();

        for (ChatMessage conversation : source) {
            if (conversation.getSender() != null) {
                final V2TIMMessage message = conversation.getMessage();
                if (message != null && serverTime - message.getTimestamp() * 1000L >= threshold
                        && conversation.getSender().getScore() != null && !(conversation.getSender().getScore() > scoreThreshold)) {
                    disposables.add(deleteConversationRx(conversation.getConversationId()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), error -> {
                        Log.e(TAG, "deleteConversationByIMConversationId exception", error);
                    }));
                    expiredList.add(conversation);
                    continue;
                }

                retainList.add(conversation);
            } else {
                retainList.add(conversation);
            }
        }
        return new Pair<>(retainList, expiredList);
    }

    public final GroupListsBean buildConversationBundle(ConversationSnapshot snapshot) {
        boolean forceRefresh = snapshot.forceRefresh;
        final Long familyId = snapshot.familyId;
        final List<V2TIMConversation> conversations = snapshot.conversations;
        final List<Long> userIds = new ArrayList<>(snapshot.userIds);
        final V2TIMConversation groupConversation = snapshot.groupConversation;
        final FamilyDetail userProfile = snapshot.userProfile;
        final V2TIMGroupInfoResult groupInfo = snapshot.groupInfo;
        final List<TUserExtendInfo> cachedExtendInfos = UserInfoRepository.getInstance().getCachedExtendInfos(userIds);
        final Map<Long, TUserExtendInfo> extendInfoByUserId = new HashMap<>(userIds.size());
        for (TUserExtendInfo extendInfo : cachedExtendInfos) {
            if (extendInfo != null) {
                extendInfoByUserId.put(extendInfo.getUserId(), extendInfo);
            }
        }
        final List<TimedFlagBean> cachedOnlineInfos = UserInfoRepository.getInstance().getCachedLevels(new HashSet<>(userIds), forceRefresh);
        final Map<Long, Boolean> onlineByUserId = new HashMap<>(cachedOnlineInfos.size());
        for (TimedFlagBean onlineInfo : cachedOnlineInfos) {
            if (onlineInfo != null) {
                onlineByUserId.put(onlineInfo.getUserId(), onlineInfo.isOnline());
            }
        }
        final List<StatsBean> cachedIntimacyInfos = UserInfoRepository.getInstance().getCachedFollowStates(new HashSet<>(userIds), forceRefresh);
        if (!CollectionUtils.isEmpty(cachedIntimacyInfos)) {
            for (StatsBean intimacyInfo : cachedIntimacyInfos) {
            }
        }
        final Map<Long, Double> scoreByUserId = new HashMap<>(cachedIntimacyInfos.size());
        final Map<Long, Set<String>> tagsByUserId = new HashMap<>(cachedIntimacyInfos.size());
        for (StatsBean intimacyInfo : cachedIntimacyInfos) {
            if (intimacyInfo != null) {
                scoreByUserId.put(intimacyInfo.getUserId(), intimacyInfo.getScore());
                tagsByUserId.put(intimacyInfo.getUserId(), intimacyInfo.getTags());
            }
        }
        final BaseMessageManager chatHandler = AppInitializer.getInstance().getDialogHandler();
        if (groupConversation != null) {
            final V2TIMMessage message = groupConversation.getLastMessage();
            if (message != null) {
                final String sender = message.getSender();
                if (TextUtils.isEmpty(sender)) {
                    ServiceLocator.get(InvalidDataReporter.class).reportEmptySenderMessage(message);
                } else if (!chatHandler.isHiddenMessage(message) && !message.isSelf() && !"administrator".equals(sender)) {
                    userIds.add(CacheKeys.parseTrailingId(sender));
                }
            }
        }

        final Map<Long, TUser> userMap = new HashMap<>();
        for (TUser user : UserInfoRepository.getInstance().getCachedUsers(userIds)) {
            if (user != null) {
                userMap.put(user.getUserId(), user);
            }
        }
        List<ChatMessage> recentList = new LinkedList<>();
        List<ChatMessage> daShanList = new LinkedList<>();
        List<ChatMessage> normalList = new LinkedList<>();
        List<ChatMessage> intimacyList = new LinkedList<>();
        final TUser self = SelfRepository.getInstance().getSelfUser();
        for (V2TIMConversation conversation : conversations) {
            if (conversation.getLastMessage() != null && chatHandler.isHiddenMessage(conversation.getLastMessage())) {
                chatHandler.deleteMessage(conversation.getLastMessage(), null);
                continue;
            }

            ChatMessage bean = new ChatMessage();
            bean.setConversationId(conversation.getConversationID());
            final long userId = CacheKeys.parseTrailingId(conversation.getUserID());
            TUser user = userMap.get(userId);
            if (user == null) {
                user = TUser.newInstance(userId);
            }
            final ChatMessage.ChatSender chatSender = new ChatMessage.ChatSender();
            chatSender.setUser(user);
            final TUserExtendInfo extendInfo = extendInfoByUserId.get(userId);
            if (extendInfo != null) {
                chatSender.setCity(extendInfo.getCity());
            }
            final Boolean online = onlineByUserId.get(userId);
            chatSender.setOnline(online != null && online);
            chatSender.setScore(scoreByUserId.get(userId));
            chatSender.setTags(tagsByUserId.get(userId));
            bean.setSender(chatSender);
            bean.setUnreadCount(conversation.getUnreadCount());
            bean.setMuted(conversation.getRecvOpt() == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE);
            bean.setPinned(conversation.isPinned());
            final V2TIMMessage message = conversation.getLastMessage();
            bean.setMessage(message);
            if (message != null) {
                bean.setTimestamp(message.getTimestamp() * 1000L);
                bean.setTitle(chatHandler.getMessageSummary(message));
                if (self != null && self.getGender() == 0 && chatSender.getScore() != null
                        && !(chatSender.getScore() > 0.0) && chatHandler.isDaShanMessage(message)) {
                    daShanList.add(bean);
                    if (self.getGender() == 1 && !normalList.contains(bean)) {
                        normalList.add(bean);
                    }
                } else {
                    recentList.add(bean);
                }
            } else {
                Log.d(TAG, "未知加进去: " + com.alibaba.fastjson.JSON.toJSONString(bean.getSender()));
                recentList.add(bean);
            }

            if (chatSender.getScore() != null && chatSender.getScore() > 0.0) {
                intimacyList.add(new ChatMessage(bean));
            } else if (!recentList.contains(bean)) {
                normalList.add(bean);
            }
        }
        if (familyId != null && (groupConversation != null || forceRefresh)) {
            final ChatMessage bean = new ChatMessage();
            bean.setConversationId(CacheKeys.buildFamilyGroupKey(familyId));

            final ChatMessage.ChatAttachment attachment = new ChatMessage.ChatAttachment();
            attachment.setFamilyId(familyId);
            attachment.setName(userProfile.nickname);
            attachment.setPortrait(userProfile.getAvatarUrl());
            attachment.setSize(userProfile.score);
            bean.setAttachment(attachment);

            if (groupConversation != null) {
                attachment.setHasAtMessage(!groupConversation.getGroupAtInfoList().isEmpty());
                final V2TIMMessage message = groupConversation.getLastMessage();
                bean.setMessage(message);
                if (message != null) {
                    bean.setTimestamp(message.getTimestamp() * 1000L);
                    final String sender = message.getSender();
                    if (!TextUtils.isEmpty(sender)) {
                        if (chatHandler.isHiddenMessage(message)) {
                            chatHandler.deleteMessage(message, null);
                        } else {
                            final CharSequence text = chatHandler.getMessageSummary(message);
                            TUser senderUser;
                            if (!message.isSelf() && !"administrator".equals(sender)) {
                                senderUser = userMap.get(CacheKeys.parseTrailingId(sender));
                            } else {
                                senderUser = null;
                            }
                            if (senderUser != null && message.getStatus() != V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
                                bean.setTitle(senderUser.getShowName() + "：" + text);
                            } else {
                                bean.setTitle(text);
                            }
                        }
                    }
                }
                bean.setUnreadCount(groupConversation.getUnreadCount());
                bean.setPinned(groupConversation.isPinned());
            }
            if (groupInfo.getResultCode() == 0) {
                bean.setMuted(groupInfo.getGroupInfo().getRecvOpt() == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE);
            }
            recentList.add(bean);
        }

        if (CollectionUtils.isNotEmpty(intimacyList) && CollectionUtils.isNotEmpty(normalList)) {
            for (ChatMessage intimacyM : intimacyList) {
                Iterator<ChatMessage> iterator = normalList.iterator();
                while (iterator.hasNext()) {
                    ChatMessage normalM = iterator.next();
                    if (intimacyM.getConversationId().equals(normalM.getConversationId())) {
                        iterator.remove();
                    }
                }
            }
        }

        if (CollectionUtils.isNotEmpty(normalList) && CollectionUtils.isNotEmpty(intimacyList)) {
            for (ChatMessage normalM : normalList) {
                Iterator<ChatMessage> iterator = intimacyList.iterator();
                while (iterator.hasNext()) {
                    ChatMessage intimacyM = iterator.next();
                    if (normalM.getConversationId().equals(intimacyM.getConversationId())) {
                        iterator.remove();
                    }
                }
            }
        }

        GroupListsBean result = new GroupListsBean();
        result.setRecent(recentList);
        result.setBlocked(daShanList);
        result.setPinned(normalList);
        result.setMuted(intimacyList);
        return result;
    }

    public final List<ChatMessage> sortConversations(List<ChatMessage> list) {
        final TUser self = SelfRepository.getInstance().getSelfUser();
        if (self != null && self.getGender() == 0) {
            try {
                Collections.sort(list, COMPARATOR_PINNED_UNREAD);
            } catch (Exception e) {
                Log.d(TAG, "sortConversations: 排序出错了");
            }
        } else {
            Collections.sort(list, ConversationManager::compareConversations);
        }
        return list;
    }
}
