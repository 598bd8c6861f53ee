/*
 * Serves user data as one shared instance. getInstance builds it once and has the user,
 * extend-info, dress, online-status and intimacy caches register for events. The constructor makes
 * each cache's change callback re-post as an event through getClient(), and subscribes to the
 * user, extend-info and account managers so their change events are re-posted the same way. Reads
 * return RxJava Singles, and the merged reads take local or cached results first, then fetch only
 * the null slots from the server and patch them in by index. Level, charm and gift-wall reads zip
 * a server call with a config source and fold both into one Counters or GiftList.
 */
package app.user2;

import com.blankj.utilcode.util.Utils;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserDressInfo;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.http.modules.base.user.baseinfo.beans.UsersInfoBean;
import com.evdarex.datacenter.http.modules.base.user.common.beans.DistanceBean;
import com.evdarex.datacenter.http.modules.base.user.common.beans.ReportUserBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FansBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FocusInfoBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FocusesBean;
import com.evdarex.datacenter.http.modules.base.user.level.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.ExtendBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.UserRemarkBean;

import org.greenrobot.eventbus.Subscribe;

import app.user.UserApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.conversation2.IntimacyCache;
import app.conversation2.OnlineStatusManager;
import app.conversation2.DressInfoCache;
import app.conversation2.UserExtendInfoCache;
import app.conversation2.UserInfoCache;

import charm.CharmLevelApi;

import bean.StatsBean;
import bean.TimedFlagBean;

import result.ApiResult;

import startup.StringRes;

import app.store.AccountManager;
import app.store.UserExtendInfoManager;
import app.store.UserManager;

import app.model2.Counters;
import app.model2.DressItem;
import app.model2.GiftList;

import app.holder.DressInfoUpdatedEvent;
import app.holder.IntimacyUpdatedEvent;
import app.holder.IntimacyUsersLoadedEvent;
import app.holder.UserOnlineInfoMemoryCacheChangedEvent;
import app.holder.UserDressEvent;
import app.holder.UserDressInfoChangedEvent;
import app.holder.UserExtendInfoChangedEvent;
import app.holder.UserExtendInfoMemoryCacheChangedEvent;
import app.holder.UserInfoChangedEvent;
import app.holder.UserInfoMemoryCacheChangedEvent;

import io.reactivex.SingleSource;
import io.reactivex.Single;

import app.follow.FollowApi;
import api.giftwall.GiftWallApi;
import app.level.LevelApi;
import app.vip.VipApi;
import app.user.extend.UserExtendApi;
import app.inject.ServiceLocator;
import app.upload.FileUploader;
import app.upload.MediaFile;
import schedulers.SchedulerProvider;
import util.CommonUtil;
import app.error2.CodedException;

/**
 * Data of users by id: their info, extend info, dress, follows, levels, gift wall and vip, from
 * the caches or the server. Changes of the caches are posted on this bus.
 */
public class UserInfoRepository extends BaseCallManager {

    /**
     * Kept volatile so that a thread in the unlocked first check of getInstance sees either null
     * or a fully constructed repository.
     */
    public static volatile UserInfoRepository INSTANCE = null;

    /**
     * Double-checked locking, so the register calls on the five caches run only when the first
     * instance is created. They run after the constructor has already set each cache's listener.
     * Calling the public constructor directly sets the listeners but skips these register calls.
     */
    public static UserInfoRepository getInstance(){
        if (INSTANCE == null) {
            synchronized (UserInfoRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UserInfoRepository();
                    UserInfoCache.getInstance().registerBus();
                    UserExtendInfoCache.getInstance().registerEvents();
                    DressInfoCache.getInstance().registerEvents();
                    OnlineStatusManager.getInstance().registerEvents();
                    IntimacyCache.getInstance().register();
                }
            }
        }
        return INSTANCE;
    }

    public UserInfoRepository() {
        // 注册监听
        UserInfoCache.getInstance().setListener(this::notifyFirstListEvent);
        UserExtendInfoCache.getInstance().setListener(this::notifySecondListEvent);
        OnlineStatusManager.getInstance().setListener(this::notifyThirdListEvent);
        // An anonymous class is used because IntimacyCache has two callbacks. Each callback
        // ignores the cache argument and re-posts the payload as its own event type.
        IntimacyCache.getInstance().setListener(new IntimacyCache.IntimacyListener() {
            @Override
            public void onUsersLoaded(IntimacyCache unused, List<StatsBean> beans) {
                UserInfoRepository.this.getClient().post(new IntimacyUsersLoadedEvent(beans));
            }

            @Override
            public void onUserUpdated(IntimacyCache unused, StatsBean bean) {
                UserInfoRepository.this.getClient().post(new IntimacyUpdatedEvent(bean));
            }
        });
        DressInfoCache.getInstance().setListener(this::notifyIndexedListEvent);

        UserManager.getInstance().getClient().register(this);
        UserExtendInfoManager.getInstance().getClient().register(this);
        AccountManager.getInstance().getClient().register(this);
    }

    /**
     * The cache argument is ignored, and only the changed list is wrapped and posted. The two
     * methods below follow the same pattern.
     */
    private void notifyFirstListEvent(UserInfoCache unused, List<TUser> list){
        getClient().post(new UserInfoMemoryCacheChangedEvent(list));
    }

    private void notifySecondListEvent(UserExtendInfoCache unused, List<TUserExtendInfo> list){
        getClient().post(new UserExtendInfoMemoryCacheChangedEvent(list));
    }

    private void notifyThirdListEvent(OnlineStatusManager unused, List<TimedFlagBean> list){
        getClient().post(new UserOnlineInfoMemoryCacheChangedEvent(list));
    }

    /**
     * The event carries userId and type along with the list, so a subscriber can tell whose dress
     * list, and of which type, was replaced.
     */
    private void notifyIndexedListEvent(DressInfoCache unused, long userId, int type, List<DressItem> list){
        getClient().post(new DressInfoUpdatedEvent(userId, type, list));
    }

    /**
     * Fetches one page of fan ids, then resolves them to users through getUsersMerged, so that
     * database copies are reused and only the missing users are fetched.
     */
    public Single<List<TUser>> getFans(long userId, Long nextId, int count) {
        return FollowApi.fetchFans(userId, nextId, count)
                .flatMap(this::fansToUsers);
    }

    /**
     * An empty fan array returns an empty list directly and skips the database and server lookups
     * that getUsersMerged would do.
     */
    private SingleSource<List<TUser>> fansToUsers(FansBean result)throws Exception{
        if (result.getFans().length > 0) {
            return getUsersMerged(Arrays.asList(result.getFans()));
        } else {
            return Single.just(new ArrayList<>());
        }
    }

    public Single<FocusInfoBean> getFocusInfo(long userId) {
        return FollowApi.fetchFocusInfo(userId);
    }
    /**
     * Same flow as getFans, but for the accounts the user follows.
     */
    public Single<List<TUser>> getFocuses(long userId, Long nextId, int count) {
        return FollowApi.fetchFocuses(userId, nextId, count)
                .flatMap(this::focusesToUsers);
    }

    private SingleSource<List<TUser>> focusesToUsers(FocusesBean result)throws Exception{
        if (result.getFocuses().length > 0) {
            return getUsersMerged(Arrays.asList(result.getFocuses()));
        } else {
            return Single.just(new ArrayList<>());
        }
    }

    /**
     * Both a null file list and an empty one take the second branch and report with null URLs.
     * Otherwise the files are uploaded first, subscribed on the io scheduler, and the URL list
     * they produce is passed to the report call.
     */
    public Single<ApiResult<ReportUserBean>> reportUser(long userId, String reportTitle, String reportContent, List<MediaFile> files) {
        if (files != null && files.size() != 0) {
            return ServiceLocator.get(FileUploader.class)
                    .uploadFiles(files, null)
                    .subscribeOn(SchedulerProvider.io())
                    .flatMap(urls -> app.user.api.UserApi.reportUser(userId, reportTitle, reportContent, urls));
        } else {
            return app.user.api.UserApi.reportUser(userId, reportTitle, reportContent, null);
        }
    }

    public Single<Object> fetchNothing(){
        return UserApi.getCompensation();
    }

    public Single<HashMap> checkDeviceWhite(String androidId) {
        return UserApi.checkDeviceWhite(androidId);
    }

    public Single<HashMap> getRemarkMap(long userId, String type) {
        return app.user.api.UserApi.updateRemark(userId, type);
    }

    /**
     * All three sources must succeed, because zip fails the whole Single if any of them errors.
     * The user is needed only for the gender-dependent title in buildCharmLevelInfo.
     */
    public Single<Counters> getCharmLevel(long userId){
        return Single.zip(
                        CharmLevelApi.loadCharmInfo(userId),
                        ConfigManager.getInstance().getConfigs(),
                        getInstance().getUser(userId),
                        UserInfoRepository::packCharmInfo)
                .map(UserInfoRepository::buildCharmLevelInfo);
    }

    /**
     * Combiner for zip that packs the three results into an array. The slots are 0 info, 1 config
     * and 2 user, and buildCharmLevelInfo casts by these positions, so the order here and there
     * must match.
     */
    public static Object[] packCharmInfo(com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.InfoBean infoBean, com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean configsBean, TUser user)throws Exception{
        return  new Object[]{infoBean, configsBean, user};
    }

    /**
     * count is the current level and total the current exp. If config entries exist for both this
     * level and the next, level becomes the next level number, timestamp becomes the exp still
     * needed, and ratio becomes the progress within the level. For example, at level 3 with exp
     * 250, where level 3 starts at 200 and level 4 at 400, the result is level 4, timestamp 150
     * and ratio 0.25. With no next-level entry, as at the top level, the result is the current
     * level, timestamp 0 and ratio 1.
     */
    public static Counters buildCharmLevelInfo(Object[] objects)throws Exception{
        com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.InfoBean infoBean = (com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.InfoBean) objects[0];
        com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean configsBean = (com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean) objects[1];
        TUser value = (TUser) objects[2];
        Counters counters = new Counters();
        int level = infoBean.getLevel();
        counters.setCount(level);
        counters.setTotal(infoBean.getExp());

        com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean.ExpBean currentLevel = null;
        com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean.ExpBean nextLevel = null;
        // The scan does not depend on the order of exps, and it stops once both entries are found.
        for (com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean.ExpBean expBean : configsBean.getExps()) {
            if (expBean.getLevel() == level) {
                currentLevel = expBean;
            } else if (expBean.getLevel() == level + 1) {
                nextLevel = expBean;
            }
            if (currentLevel != null && nextLevel != null) {
                break;
            }
        }
        if (currentLevel != null && nextLevel != null) {
            // 有下一级
            counters.setLevel(nextLevel.getLevel());
            counters.setTimestamp(nextLevel.getExp() - infoBean.getExp());
            // Dividing by 1f first makes the ratio a float, so 50 over 200 yields 0.25.
            counters.setRatio((infoBean.getExp() - currentLevel.getExp()) / 1f / (nextLevel.getExp() - currentLevel.getExp()));
        } else {
            // 顶级
            counters.setLevel(level);
            counters.setTimestamp(0);
            counters.setRatio(1f);
        }
        // 添加标题
        com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean.ExpBean levelConfig = configsBean.getLevelConfig(level);
        if (levelConfig != null) {
            if (value.getGender() == 0){//女
                counters.setLabel(levelConfig.getWomanTitle());
            } else {
                counters.setLabel(levelConfig.getTitle());
            }
        }
        return counters;
    }

    /**
     * Zips the user's gift wall with the shop config, so that each wall entry can be resolved to
     * its gift definition.
     */
    public Single<GiftList> getGiftWall(long userId){
        return Single.zip(
                GiftWallApi.getGiftWallInfo(userId),
                ShopManager.getInstance().getConfigStream(),
                UserInfoRepository::packGiftWallInfo)
                .map(UserInfoRepository::buildGiftWallInfo);
    }

    /**
     * Slot 0 is the wall info and slot 1 the config, matching the casts in buildGiftWallInfo.
     */
    public static Object[] packGiftWallInfo(com.evdarex.datacenter.http.modules.base.user.giftwall.beans.InfoBean infoBean, ConfigBean configBean)throws Exception{
        return new Object[]{infoBean, configBean};
    }

    /**
     * Each wall entry is looked up in the config by id. An id with no config shows a message and
     * is dropped. Received gifts, where num is greater than 0, come first and the rest follow,
     * each group in server order. For example, wall entries A with 2, B with 0 and C with 5 give
     * A, C, B.
     */
    public static GiftList buildGiftWallInfo(Object[] objects)throws Exception{
        com.evdarex.datacenter.http.modules.base.user.giftwall.beans.InfoBean infoBean = (com.evdarex.datacenter.http.modules.base.user.giftwall.beans.InfoBean) objects[0];
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean configBean = (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean) objects[1];
        List<GiftList.GiftSlot> receivedGifts = new ArrayList<>();
        List<GiftList.GiftSlot> unreceivedGifts = new ArrayList<>();
        for (com.evdarex.datacenter.http.modules.base.user.giftwall.beans.InfoBean.GiftBean giftBean : infoBean.getGifts()) {
            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean giftConfig = configBean.getGiftById(giftBean.getId());
            if (giftConfig == null) {
                CommonUtil.showMessage(Utils.getApp().getString(StringRes.GIFT_NOT_FOUND));
                continue;
            }
            GiftList.GiftSlot slot = new GiftList.GiftSlot();
            slot.setGift(giftConfig);
            slot.setCount(giftBean.getNum());
            if (giftBean.getNum() > 0) {
                receivedGifts.add(slot);
            } else {
                unreceivedGifts.add(slot);

            }
        }
        List<GiftList.GiftSlot> gifts = new ArrayList<>(receivedGifts);
        gifts.addAll(unreceivedGifts);
        GiftList giftList = new GiftList();
        giftList.setGifts(gifts);
        return giftList;
    }


    public Single<DistanceBean> getDistances(List<Long> userIds) {
        return app.user.api.UserApi.getDistance(userIds);
    }

    /**
     * Reads the memory cache synchronously, with no server call.
     */
    public List<TUserExtendInfo> getCachedExtendInfos(List<Long> userIds) {
        return UserExtendInfoCache.getInstance().getUserExtendInfos(userIds);
    }

    /**
     * An empty id list returns an empty list without calling the manager. getExtendInfosMerged
     * relies on the manager's list being either empty or aligned index by index with userIds.
     */
    public Single<List<TUserExtendInfo>> getExtendInfos(List<Long> userIds) {
        if (userIds.isEmpty()){
            return Single.just(Collections.emptyList());
        }else {
            return UserExtendInfoManager.getInstance().loadExtendInfosAsync(userIds);
        }
    }

    /**
     * Always asks the server, and maps the reply back into request order with extendInfosByIds.
     */
    public Single<List<TUserExtendInfo>> loadExtendInfos(List<Long> userIds) {
        if (userIds.isEmpty()){
            return Single.just(Collections.emptyList());
        }else {
            return UserExtendApi.getUserExtend(userIds)
                    .map(extendBean -> extendInfosByIds(userIds, extendBean));
        }
    }

    /**
     * Indexes the reply by userId, then emits one entry per requested id in request order, with
     * null for an id the server did not return. For example, ids [5, 6] with only 5 in the reply
     * give [info5, null]. If the reply repeats a userId, the last entry wins.
     */
    public static List extendInfosByIds(List userIds, ExtendBean result)throws Exception{
        Map<Long, TUserExtendInfo> infoMap = new HashMap<>();
        for (ExtendBean.UserBean userBean : result.getUsers()) {
            infoMap.put(userBean.getUserId(), userBean.toExtendInfo());
        }
        List<TUserExtendInfo> list = new ArrayList<>(userIds.size());
        for (Long id : (List<Long>)userIds) {
            list.add(infoMap.get(id));
        }
        return list;
    }

    public Single<List<TUserExtendInfo>> getExtendInfosMerged(List<Long> userIds) {
        if (userIds.isEmpty()){
            return Single.just(Collections.emptyList());
        }else {
            return getExtendInfos(userIds)
                    .flatMap(list -> mergeMissingExtendInfos(userIds, list));
        }
    }

    /**
     * If nothing comes back locally, all ids are fetched from the server. Otherwise the null slots
     * are collected, keeping each id together with its position. For example, ids [5, 6, 7] with
     * local [a, null, c] give idList [6] and indexList [1], and only id 6 is fetched. The local
     * list must be at least as long as userIds, because it is read by index up to userIds.size().
     */
    private SingleSource<List<TUserExtendInfo>> mergeMissingExtendInfos(List userIds, List list)throws Exception{
        if (list.size() == 0) {
            return loadExtendInfos(userIds);
        } else {
            List<Long> idList = new ArrayList<>();
            List<Integer> indexList = new ArrayList<>();
            int n = userIds.size();
            for (int i = 0; i < n; i++) {
                if (list.get(i) == null) {
                    idList.add((Long) userIds.get(i));
                    indexList.add(i);
                }
            }
            if (idList.size() == 0) {
                return Single.just(list);
            } else {
                return loadExtendInfos(idList)
                        .map(newList -> mergeExtendInfos(list, indexList, newList));
            }
        }
    }

    /**
     * newList lines up with indexList because extendInfosByIds returns exactly one entry per
     * requested id. A null from the server leaves the slot null. The passed-in list is changed in
     * place and returned.
     */
    public static List mergeExtendInfos(List list, List indexList, List newList)throws Exception{
        int n = newList.size();
        for (int i = 0; i < n; i++) {
            TUserExtendInfo info = (TUserExtendInfo) newList.get(i);
            if (info != null) {
                list.set((Integer) indexList.get(i), info);
            }
        }
        return list;
    }

    /**
     * Returns the stored user wrapped in an ApiResult; getUser treats a non-success result as "not
     * stored locally".
     */
    public Single<ApiResult<TUser>> getCachedUser(long userId) {
        return UserManager.getInstance().getUserAsync(userId);
    }

    /**
     * Sends a one-id request, and toSingleUser reads only the first entry of the reply.
     */
    public Single<TUser> loadUser(long userId) {
        return UserApi.getUsersInfo(Collections.singletonList(userId))
                .map(info -> toSingleUser(info));
    }

    /**
     * Status is checked before code, so a banned (status 1) or deregistered (status 2) user
     * reports that error even if code is 1. Each case throws a CodedException with code 1, which
     * fails the Single. An empty users array throws out of map and also ends as an error.
     */
    public static TUser toSingleUser(UsersInfoBean result)throws Exception{
        UsersInfoBean.UserInfoBean userInfoBean = result.getUsers()[0];
        if (userInfoBean.getStatus() == 1) {
            // 该用户已封禁
            throw new CodedException(1, "该用户已封禁！");
        } else if (userInfoBean.getStatus() == 2){
            // 该用户已注销
            throw new CodedException(1, "该用户已注销！");
        } else if (userInfoBean.getCode() == 1){
            //该用户不存在
            throw new CodedException(1, Utils.getApp().getString(StringRes.USER_NOT_EXIST));

        } else {
            return userInfoBean.toUser();
        }
    }

    /**
     * Uses the local copy when its result is a success, and otherwise fetches the user from the
     * server through loadUser.
     */
    public Single<TUser> getUser(long userId) {
        return getCachedUser(userId).flatMap(tUserApiResult -> fallbackUser(userId, tUserApiResult));
    }

    private SingleSource<TUser> fallbackUser(long userId, ApiResult result)throws Exception{
        if (result.isSuccess()) {
            return Single.just((TUser) result.getData());
        } else {
            return loadUser(userId);
        }
    }

    /**
     * Strict lookup: if any requested user is missing, the whole Single fails.
     */
    public Single<List<TUser>> loadUsers(List<Long> userIds) {
        return UserApi.getUsersInfo(userIds)
                .map(info  -> usersByIds(userIds, info));
    }


    /**
     * Only entries with code 0 are kept. The output follows request order, and a repeated id
     * appears once per request. If any requested id has no usable entry, the size check fails. For
     * example, a request for [1, 2, 3] where 2 has code 1 yields two users against three ids, so a
     * USERS_MISSING error is thrown.
     */
    public static List usersByIds(List userIds, UsersInfoBean result)throws Exception{
        Map<Long, TUser> userMap = new HashMap<>();
        for (UsersInfoBean.UserInfoBean userInfo : result.getUsers()) {
            if (userInfo.getCode() == 0) {
                TUser value = userInfo.toUser();
                userMap.put(value.getUserId(), value);
            }
        }
        List<TUser> list = new ArrayList<>(userMap.size());
        for (Long id : (List<Long>)userIds) {
            TUser value = userMap.get(id);
            if (value != null) {
                list.add(value);
            }
        }
        if (list.size() != userIds.size()) {
            throw new CodedException(1, Utils.getApp().getString(StringRes.USERS_MISSING));
        }
        return list;
    }

    /**
     * The result order comes from HashMap iteration, not from codeList, and entries with the same
     * userId collapse into one.
     */
    public Single<List<TUser>> loadUsersByCodes(List<String> codeList) {
        return UserApi.getUsersInfoByName(codeList)
                .map(info -> allUsers(info));
    }

    public static List allUsers(UsersInfoBean result) throws Exception{
        Map<Long, TUser> userMap = new HashMap<>();
        for (UsersInfoBean.UserInfoBean userBean : result.getUsers()) {
            if (userBean.getCode() == 0) {
                TUser user = userBean.toUser();
                userMap.put(user.getUserId(), user);
            }
        }
        List<TUser> list = new ArrayList<>(userMap.size());
        for (TUser value : userMap.values()) {
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }

    public List<TUser> getCachedUsers(List<Long> userIds) {
        return UserInfoCache.getInstance().getUserInfos(userIds);
    }

    /**
     * Reads the local database asynchronously, unlike getCachedUsers, which reads the memory
     * cache.
     */
    public Single<List<TUser>> getUsersFromDb(List<Long> userIds) {
        return UserManager.getInstance().getUsersAsync(userIds);
    }

    /**
     * Lenient counterpart of loadUsers: the list always has the same size as userIds, with null
     * where no code-0 entry came back.
     */
    public Single<List<TUser>> loadUsersInfo(List<Long> userIds) {
        return UserApi.getUsersInfo(userIds)
                .map(info -> usersByIdsNullable(userIds, info));
    }

    public static List usersByIdsNullable(List userIds, UsersInfoBean result)throws Exception{
        Map<Long, TUser> userMap = new HashMap<>();
        for (UsersInfoBean.UserInfoBean userInfo : result.getUsers()) {
            if (userInfo.getCode() == 0) {
                TUser value = userInfo.toUser();
                userMap.put(value.getUserId(), value);
            }
        }
        List<TUser> list = new ArrayList<>(userIds.size());
        for (Long id : (List<Long>)userIds) {
            TUser value = userMap.get(id);
            list.add(value);

        }
        return list;
    }

    /**
     * Same gap-filling scheme as getExtendInfosMerged, but the local source is the UserManager
     * database and the server source is loadUsers. Because loadUsers is strict, one unknown id
     * among the missing ones fails the whole call.
     */
    public Single<List<TUser>> getUsersMerged(List<Long> userIds) {
        return UserManager.getInstance().getUsersAsync(userIds)
                .flatMap(list -> mergeMissingUsers(userIds, list));
    }

    /**
     * An empty local result fetches every id from the server. Otherwise only null slots are
     * fetched, and their positions in indexList are kept for mergeUsersByIndex.
     */
    private SingleSource<List<TUser>> mergeMissingUsers(List userIds, List list)throws Exception{
        if (list.size() == 0) {
            return loadUsers(userIds);
        } else {
            List<Long> idList = new ArrayList<>();
            List<Integer> indexList = new ArrayList<>();
            int n = userIds.size();
            for (int i = 0; i < n; i++) {
                if (list.get(i) == null) {
                    idList.add((Long) userIds.get(i));
                    indexList.add(i);
                }
            }
            if (idList.size() == 0) {
                return Single.just(list);
            } else {
                return loadUsers(idList)
                        .map(newList -> mergeUsersByIndex(list, indexList, newList));
            }
        }
    }

    /**
     * Writes each fetched user back at its original position. The passed-in list is changed in
     * place and returned.
     */
    public static List mergeUsersByIndex(List list, List indexList, List newList)throws Exception{
        int n = newList.size();
        for (int i = 0; i < n; i++) {
            TUser value = (TUser) newList.get(i);
            if (value != null) {
                list.set((Integer) indexList.get(i), value);
            }
        }
        return list;
    }

    public Single<List<StatsBean>> getFollowStates(List<Long> userIds) {
        return IntimacyCache.getInstance().loadUsers(userIds);
    }

    /**
     * The removed flag is passed through to IntimacyCache unchanged.
     */
    public List<StatsBean> getCachedFollowStates(Set<Long> userIds, boolean removed) {
        return IntimacyCache.getInstance().getCachedUsers(userIds, removed);
    }

    /**
     * Uses the same fold as getCharmLevel, but with the plain level config and without a user.
     */
    public Single<Counters> getUserLevelInfo(long userId) {
        return Single.zip(
                LevelApi.fetchLevelInfo(userId),
                ConfigManager.getInstance().getLevelConfig(),
                UserInfoRepository::packExpInfo)
                .map(UserInfoRepository::buildExpLevelInfo);
    }

    public static Object[] packExpInfo(InfoBean levelInfo, ConfigsBean levelConfigs)throws Exception{
        return new Object[]{levelInfo, levelConfigs};
    }

    /**
     * Same arithmetic as buildCharmLevelInfo. For example, at exp 250, with the current level
     * starting at 200 and the next at 400, it gives timestamp 150 and ratio 0.25, and ratio 1 at
     * the top level. The title here does not depend on gender.
     */
    public static Counters buildExpLevelInfo(Object[] objects)throws Exception{
        InfoBean infoBean = (InfoBean) objects[0];
        ConfigsBean configsBean = (ConfigsBean) objects[1];
        Counters counters = new Counters();
        int level = infoBean.getLevel();
        counters.setCount(level);
        counters.setTotal(infoBean.getExp());

        com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean.ExpBean currentLevel = null;
        com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean.ExpBean nextLevel = null;
        for (com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean.ExpBean expBean : configsBean.getExps()) {
            if (expBean.getLevel() == level) {
                currentLevel = expBean;
            } else if (expBean.getLevel() == level + 1) {
                nextLevel = expBean;
            }
            if (currentLevel != null && nextLevel != null) {
                break;
            }
        }
        if (currentLevel != null && nextLevel != null) {
            // 有下一级
            counters.setLevel(nextLevel.getLevel());
            counters.setTimestamp(nextLevel.getExp() - infoBean.getExp());
            counters.setRatio((infoBean.getExp() - currentLevel.getExp()) / 1f / (nextLevel.getExp() - currentLevel.getExp()));
        } else {
            // 顶级
            counters.setLevel(level);
            counters.setTimestamp(0);
            counters.setRatio(1f);
        }
        // 添加标题
        com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean.ExpBean levelConfig = configsBean.getLevelConfig(level);
        if (levelConfig != null) {
            counters.setLabel(levelConfig.getTitle());
        }
        return counters;
    }

    /**
     * The result comes from OnlineStatusManager's online states for these ids, with removed passed
     * through.
     */
    public List<TimedFlagBean> getCachedLevels(Set<Long> userIds, boolean removed) {
        return OnlineStatusManager.getInstance().getOnlineStates(userIds, removed);
    }

    public Single<UserRemarkBean> getUserRemark(long userId) {
        return app.user.api.UserApi.getRemark(userId);
    }

    /**
     * The vip fetch runs on the io scheduler. loadVipUser then writes the vip value into the
     * stored user, and the vip result itself is what is emitted.
     */
    public Single<ApiResult<com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean>> getVipInfo(long userId) {
        return VipApi.fetchVipInfo(userId)
                .subscribeOn(SchedulerProvider.io())
                .flatMap(result -> loadVipUser(userId, result));
    }

    /**
     * If the user cannot be read locally, the error becomes an empty result, and vipResult
     * is passed through unchanged.
     */
    public static SingleSource loadVipUser(long userId, ApiResult vipResult)throws Exception{
        // The local read runs on the io scheduler, and its result goes to attachVip together with
        // the untouched vip result.
        return UserManager.getInstance().getUserAsync(userId)
                .onErrorReturn(throwable -> emptyVipInfo(throwable))
                .subscribeOn(SchedulerProvider.io())
                .flatMap(result -> attachVip(vipResult, result));
    }

    public static ApiResult<TUser> emptyVipInfo(Throwable throwable)throws Exception{
        return ApiResult.empty();
    }

    /**
     * When the user is stored locally, a successful vip result sets its vip and a failed one
     * clears it to null, and then the user is saved. A save error is swallowed, and the save
     * outcome is dropped in favour of vipResult. A user that is not stored locally causes no save.
     */
    public static SingleSource attachVip(ApiResult vipResult, ApiResult userResult)throws Exception{
        if (userResult.isSuccess()) {
            TUser user = (TUser) userResult.getData();
            if (vipResult.isSuccess()) {
                user.setVip(((com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean) vipResult.getData()).getVip());
            } else {
                user.setVip(null);
            }
            return UserManager.getInstance().saveUsersAsync(Collections.singletonList(user))
                    .onErrorReturn(throwable -> trueOnError(throwable))
                    .map(result -> keepResult(vipResult, result));
        } else {
            return Single.just(vipResult);
        }
    }

    /**
     * Turns a save failure into a value, so the vip chain does not error.
     */
    public static Boolean trueOnError(Throwable throwable)throws Exception{
        return Boolean.TRUE;
    }

    /**
     * Discards the save outcome, so that callers always receive the vip response.
     */
    public static ApiResult keepResult(ApiResult vipResult, Boolean aBoolean)throws Exception{
        return vipResult;
    }


    /**
     * Re-posted, so that listeners only need to register with this repository and not with
     * UserExtendInfoManager.
     */
    @Subscribe
    public void onUserExtendInfoChanged(UserExtendInfoChangedEvent event){
        getClient().post(event);
    }

    /**
     * Re-posted from UserManager, for the same reason as onUserExtendInfoChanged.
     */
    @Subscribe
    public void onUserInfoChanged(UserInfoChangedEvent event){
        getClient().post(event);
    }

    /**
     * An empty dress list is posted as an empty UserDressEvent without reading the hall config.
     * Otherwise each dress id is resolved against the cached hall config. An unknown id shows a
     * message and is dropped, and userId and type are carried over unchanged.
     */
    @Subscribe
    public void onUserTUserDressInfoChanged(UserDressInfoChangedEvent event) {
        if (event.getDressInfos().isEmpty()) {
            getClient().post(new UserDressEvent(event.getUserId(), event.getType(), Collections.emptyList()));
        } else {
            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean hallConfig = MainRepository.getInstance().getCachedHallConfig();
            List<DressItem> dressItems = new ArrayList<>(event.getDressInfos().size());
            for (TUserDressInfo dressInfo : event.getDressInfos()) {
                com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.DressBean dress = hallConfig.getDressById(dressInfo.getDressId());
                if (dress == null) {
                    CommonUtil.showMessage(Utils.getApp().getString(StringRes.DRESS_NOT_FOUND));
                    continue;
                }
                dressItems.add(new DressItem(dress, dressInfo.getDressEndTime()));
            }
            getClient().post(new UserDressEvent(event.getUserId(), event.getType(), dressItems));
        }
    }
}
