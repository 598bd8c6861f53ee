/*
 * Keeps the signed-in user's own state and offers Single-returning operations over it. Many
 * methods call a server API and, on success, write the result into SelfInfoManager, SlotManager,
 * UserManager or UserExtendInfoManager, so the synchronous getters here read the cached value
 * later. One lazily created instance is shared. Its constructor hooks into the IM dialog handler
 * and registers with several managers' event clients, so group changes trigger a family id refetch
 * and the @Subscribe handlers relay or absorb their events. Server push notices arrive through
 * onNotify, login starts music and tone list refreshes, and logout clears them; methods needing
 * the self id either fail with a not-logged-in CodedException or fetch self info first.
 */
package app.user2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.aliyunface.api.ZIMFacade;
import com.aliyun.aliyunface.api.ZIMFacadeBuilder;
import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.http.modules.base.user.bags.beans.ItemsNumBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyStateBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyTypeBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.IDBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FocusInfoBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.IsFocusBean;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.BindTripartiteBean;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.UserInfoBean;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.VerifyPhoneBean;
import com.evdarex.datacenter.http.modules.base.user.music.beans.ListBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.ResetPasswordBean;
import com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.im.iminfo.beans.LoginInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CoinLogsSum;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CouponInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.ExchangeLogsBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.LogsBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.MyChatPrice;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.TodayItemInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.WeChatBuLog;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BindPhoneState;
import com.evdarex.datacenter.http.modules.business.moliao.user.mine.beans.RatingBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.DeleteBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.MoveBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.UploadBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.realpersoncertify.beans.IdBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.realpersoncertify.beans.VerifyBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.UserCoinNumChangedNotify;
import com.evdarex.datacenter.proxy.beans.SelfInfo;

import com.blankj.utilcode.util.StringUtils;

import org.greenrobot.eventbus.Subscribe;

import app.hall.HallApi;

import io.reactivex.internal.functions.Functions;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import util.CommonUtil;

import startup.AppInitializer;
import startup.BaseMessageManager;
import startup.StringRes;

import org.greenrobot.eventbus.ThreadMode;

import app.store.SelfInfoManager;
import app.store.SlotManager;
import app.store.UserExtendInfoManager;
import app.store.UserManager;

import app.model2.Counters;
import app.model2.GiftCountEntry;

import app.holder.FirstRechargeDiscountDeadlineChangedEvent;
import app.holder.GiftAddedEvent;
import app.holder.LoginEvent;
import app.holder.LogoutEvent;
import app.holder.MessageEvent;
import app.holder.MusicListChangedEvent;
import app.holder.SelfDiamondChangedEvent;
import app.holder.SelfFamilyIdChangedEvent;
import app.holder.SelfInfoChangedEvent;
import app.holder.SelfUserExtendInfoChangedEvent;
import app.holder.SelfUserInfoChangedEvent;
import app.holder.ToneAddedEvent;
import app.holder.ToneOpenedChangedEvent;
import app.holder.ToneRemovedEvent;
import app.holder.ToneSettedEvent;
import app.holder.ToneUpdatedEvent;
import app.holder.UserExtendInfoChangedEvent;
import app.holder.UserInfoChangedEvent;
import app.holder.VipChangedEvent;
import app.holder.LeaveRoomEvent;

import app.user.extend.UserExtendApi;

import app.common.CacheKeys;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.coin.CoinNumApi;
import app.bag.BagApi;
import app.certify.CertifyApi;
import app.photo.PhotoApi;
import app.user.mine.MineApi;
import app.account.AccountApi;
import app.passport.PassportApi;
import app.conversation2.LocationCollector;
import app.error2.CodedException;
import app.inject.ServiceLocator;
import app.tone.ToneListApi;

import app.http.RequestBuilder;
import app.upload.FileUploader;
import app.upload.MediaFile;
import chat.ChatApi;
import result.ApiResult;
import config.ConfigProvider;
import media.VideoModule;
import app.tone.ToneItem;
import app.user.UserApi;
import certify.RealPersonCertifyApi;
import app.focus.FocusApi;
import app.music.MusicApi;
import app.phone.PhoneBindApi;
import app.family.FamilyApi;
import app.holder.PaySuccessEvent;

/**
 * Holds little state itself: the music list, two flags and the last message sender. The rest lives
 * in the store managers. Events it relays or creates are posted on getClient(), inherited from
 * BaseCallManager, and push notices come in through its NotifyListener side, onNotify.
 */
public class SelfRepository extends BaseCallManager implements NotifyListener {
    public static final String TAG = "sc";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    public static volatile SelfRepository instance;
    /**
     * Static, set by the message listener from the trailing numeric id of each incoming message's
     * sender and read by getLastUserId; 0 until such a message arrives.
     */
    public static long lastUserId;
    //音乐列表
    public List<ListBean.MusicBean> musicList;
    public boolean toneOpened;
    public boolean initialized = true;

    public SelfRepository() {
        //监听新消息和群成员变化
        AppInitializer.getInstance().getDialogHandler().addListener(new BaseMessageManager.MessageListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                super.onRecvNewMessage(msg);
                try {
                    // Only a message with a non-empty sender id updates lastUserId; a parse
                    // failure is caught and logged below, leaving the previous value in place.
                    if (msg != null && msg.getUserID() != null && !StringUtils.isEmpty(msg.getUserID())) {
                        long user = CacheKeys.parseTrailingId(msg.getUserID());
                        SelfRepository.setLastUserId(user);
                    }
                } catch (Exception e) {
                    Log.e("新消息", "用户ID为空 ");
                }
            }

            @SuppressLint("CheckResult")
            @Override
            public void onMemberUpdated(String groupID, V2TIMGroupMemberInfo memberInfo) {
                super.onMemberUpdated(groupID, memberInfo);
                // Any single-member change in any group triggers a family id refetch. Failures are only
                // logged.
                fetchSelfFamilyId()
                        .subscribe(
                                Functions.emptyConsumer(),
                                e -> Log.e(getTag(), "getSelfFamilyIdFromServer failed")
                        );
            }

            @SuppressLint("CheckResult")
            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberInfoList) {
                super.onMemberEnter(groupID, memberInfoList);
                // Member joins in the room named by the cached hall config's TalriVexRoom are
                // ignored, so entering that room never triggers a family refetch.
                if (Objects.equals(MainRepository.getInstance().getCachedHallConfig().getTalriVexRoom(), groupID)) {
                    return;
                }

                // Without a cached self user there is no id to compare against, so nothing is
                // fetched.
                TUser user = SelfRepository.getInstance().getSelfUser();
                if (user == null) {
                    return;
                }
                long userId = user.getUserId();

                // Only the self user's own entry matters, and break stops at the first match, so
                // one batch fires at most one refetch. Example: in a batch of three where the
                // second member parses to the self id, one request is made and the third member is
                // never checked.
                for (V2TIMGroupMemberInfo memberInfo : memberInfoList) {
                    if (CacheKeys.parseTrailingId(memberInfo.getUserID()) == userId) {
                        fetchSelfFamilyId()
                                .subscribe(
                                        Functions.emptyConsumer(),
                                        e -> Log.e(getTag(), "getSelfFamilyIdFromServer failed")
                                );
                        break;
                    }
                }
            }

            @SuppressLint("CheckResult")
            @Override
            public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
                super.onGroupDismissed(groupID, opUser);
                // Any group dismissal refetches the family id, whichever group or operator it was;
                // errors are only logged.
                fetchSelfFamilyId()
                        .subscribe(
                                Functions.emptyConsumer(),
                                e -> Log.e(getTag(), "getSelfFamilyIdFromServer failed")
                        );
            }
        });


        // Added to LoginManager as a listener; the NotifyListener side of this class is onNotify.
        LoginManager.getInstance().addListener(this);
        // These registrations with the self info, slot, login, room and user info clients are how
        // the @Subscribe handlers below get their events.
        SelfInfoManager.getInstance().getClient().register(this);
        SlotManager.getInstance().getClient().register(this);
        LoginManager.getInstance().getClient().register(this);
        RoomManager.getInstance().getClient().register(this);
        UserInfoRepository.getInstance().getClient().register(this);
    }

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the locked recheck stops two threads that both saw null from building two instances and
     * registering every listener twice.
     */
    public static SelfRepository getInstance() {
        if (instance == null) {
            synchronized (SelfRepository.class) {
                if (instance == null) {
                    instance = new SelfRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Instance getter for the static value; 0 if no message with a sender id has arrived yet.
     */
    public long getLastUserId() {
        return lastUserId;
    }

    /**
     * Plain read of the cache; null until something stores it, for example onUserExtendInfoChanged
     * finding the self id in a batch.
     */
    public TUserExtendInfo getExtendInfo() {
        return SelfInfoManager.getInstance().getUserExtendInfo();
    }

    /**
     * Uses cached self info when present, otherwise fetches it, then asks UserInfoRepository for
     * that user's focus info.
     */
    public Single<FocusInfoBean> fetchFocusInfo() {
        return getOrFetchSelfInfo()
                .flatMap(info -> UserInfoRepository.getInstance().getFocusInfo(info.getUserId()));
    }

    /**
     * Only type 1 writes the server count back, through SelfInfoManager.setUserId, which
     * getCoinNum reads; other types pass the bean through untouched, and a null bean stores
     * nothing. The 1018 notice in onNotify writes the same slot for coin id 1.
     */
    public Single<CoinNumBean> fetchCoinNum(int type) {
        return CoinNumApi.getCoinNum(type)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(coinNumBean -> {
                    if (coinNumBean != null) {
                        if (type == 1) {
                            SelfInfoManager.getInstance().setUserId(coinNumBean.getNum());
                        }
                    }
                    return coinNumBean;
                });
    }

    /**
     * Returns the value last stored by fetchCoinNum(1) or by the 1018 notice, read through
     * SelfInfoManager.getUserId.
     */
    public long getCoinNum() {
        return SelfInfoManager.getInstance().getUserId();
    }

    public Single<ExchangeLogsBean> fetchExchangeLogs(Long lastId, int count) {
        return AccountApi.getExchangeLogs(lastId, count);
    }

    /**
     * After the server accepts the change, only the nickname is copied into the cached self info
     * (through setText); the signature is sent but not written locally. With no cached info the
     * result is still true.
     */
    public Single<Boolean> updateSelfInfo(String nickName, String signature) {
        return UserApi.updateInfo(nickName, signature)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(apiResult -> {
                    //手动更新存储数据
                    SelfInfo.SelfInfoData info = SelfRepository.this.getSelfInfo();
                    if (info != null) {
                        info.setText(nickName);
                        SelfInfoManager.getInstance().setInfo(info);
                    }
                    return true;
                });
    }


    public Single<ApiResult<DeleteBean>> deleteUserPhotos(List<Long> ids) {
        return PhotoApi.deletePhotos(ids);
    }

    public Single<MyChatPrice> fetchMyChatPrice(Long lastId) {
        return AccountApi.getFreeMsgInfo(lastId);
    }

    public Single<WeChatBuLog> fetchWeChatBuLog(Long id) {
        return AccountApi.getWeChatBuyList(id);
    }

    public InfoBean getVipInfo() {
        return SelfInfoManager.getInstance().getVipInfo();
    }

    /**
     * All three must hold: cached VIP info, a vip level above zero, and an expiry strictly after
     * server time. Example: expireTime 5000 with server time 4999 counts as VIP; at server time
     * 5000 it does not.
     */
    public boolean isVip() {
        InfoBean bean = getVipInfo();
        return bean != null && bean.getVip() > 0 && bean.getExpireTime() > ConfigManager.getInstance().getServerTime();
    }

    /**
     * Gets the self user (cached or fetched), loads VIP info for its id, and caches the value, or
     * null when the result is empty, so isVip follows the latest answer. The ApiResult itself is
     * emitted unchanged.
     */
    public Single<ApiResult<InfoBean>> fetchVipInfo() {
        return getOrFetchUser()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(user -> UserInfoRepository.getInstance().getVipInfo(user.getUserId()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(v -> {
                    SelfInfoManager.getInstance().setVipInfo(v.isPresent() ? v.getValue() : null);
                    return v;
                });
    }

    /**
     * Women and VIP members see who visited them; everyone else sees only that someone did.
     */
    public boolean canSeeVisitors() {
        TUser user = getSelfUser();
        // With no cached user the answer is false, even for a VIP.
        return user != null && (user.getGender() == 0 || isVip());
    }

    public Single<CouponInfo> fetchCouponInfo(Long lastId) {
        return AccountApi.getCoupons(lastId);
    }

    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.InfoBean> fetchPhotoInfo(long photoId) {
        return PhotoApi.getPhotoInfo(photoId);
    }

    public Single<ApiResult<MoveBean>> movePhoto(long photoId, int photoIndex) {
        return PhotoApi.movePhoto(photoId, photoIndex);
    }

    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.ListBean> fetchPhotoList(int page, int count, long userId) {
        return PhotoApi.listPhotos(page, count, userId);
    }


    /**
     * Reads SelfInfoManager.getBalance, the slot that fetchDiscountDeadline fills and the 1001011
     * notice sets to 0.
     */
    public long getDiamondNum() {
        return SelfInfoManager.getInstance().getBalance();
    }

    /**
     * Stores the returned deadline through setBalance before emitting it, so getDiamondNum reads
     * that value afterwards.
     */
    public Single<Long> fetchDiscountDeadline() {
        return HallApi.getUnPurchaseDiscountDeadline()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(bean -> {
                    SelfInfoManager.getInstance().setBalance(bean.getDeadline());
                    return bean.getDeadline();
                });
    }

    public Single<LogsBean> fetchExchangeLogsPage(int logType, String begDate, String endDate, String operType, Long lastId, Integer count) {
        return AccountApi.getLogs(logType, begDate, endDate, operType, lastId, count);
    }

    public Single<LogsBean> fetchLogs(Long lastId) {
        return AccountApi.getBagLogs(lastId);
    }

    /**
     * Fails at once with code 1 when no self info is cached, rather than fetching it; otherwise
     * returns the charm level counters for the self id.
     */
    public Single<Counters> fetchFamilyStatus() {
        SelfInfo.SelfInfoData info = getSelfInfo();
        if (info == null) {
            return Single.error(new CodedException(1, Utils.getApp().getString(StringRes.not_logged_in)));
        }
        return UserInfoRepository.getInstance().getCharmLevel(info.getUserId());
    }

    /**
     * Same guard as fetchFamilyStatus, but returns the user level info counters for the self id.
     */
    public Single<Counters> fetchFamilyState() {
        SelfInfo.SelfInfoData info = getSelfInfo();
        if (info == null) {
            return Single.error(new CodedException(1, Utils.getApp().getString(StringRes.not_logged_in)));
        }
        return UserInfoRepository.getInstance().getUserLevelInfo(info.getUserId());
    }

    /**
     * Asks for the family ids of a one-element list holding the self id. An empty users list means
     * no family: the cached id becomes null and an empty ApiResult is emitted. Otherwise the first
     * entry's id is cached and wrapped. Example: users [{familyId 42}] caches 42 and emits
     * ApiResult.of(42).
     */
    public Single<ApiResult<Long>> fetchSelfFamilyId() {
        SelfInfo.SelfInfoData info = getSelfInfo();
        if (info == null) {
            return Single.error(new CodedException(1, Utils.getApp().getString(StringRes.not_logged_in)));
        }
        return FamilyApi.fetchFamilyIds(Collections.singletonList(info.getUserId()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(bean -> {
                    if (bean.getUsers().isEmpty()) {
                        SelfInfoManager.getInstance().setFamilyId(null);
                        return ApiResult.<Long>empty();
                    } else {
                        long familyId = bean.getUsers().get(0).getFamilyId();
                        SelfInfoManager.getInstance().setFamilyId(familyId);
                        return ApiResult.of(familyId);
                    }
                });
    }

    /**
     * Value cached by fetchSelfFamilyId; null when the user has no family or it has not been
     * fetched.
     */
    public Long getFamilyId() {
        return SelfInfoManager.getInstance().getFamilyId();
    }

    /**
     * Pages through the self user's fans with UserInfoRepository.getFans, passing lastId and
     * pageSize through; self info is fetched first if not cached.
     */
    public Single<List<TUser>> fetchFamilyList(Long lastId, int pageSize) {
        return getOrFetchSelfInfo()
                .flatMap(selfInfo -> UserInfoRepository.getInstance().getFans(selfInfo.getUserId(), lastId, pageSize));
    }

    public Single<CoinLogsSum> fetchCoinLogsSum(int type, String begDate, String endDate, String operType) {
        return AccountApi.getCoinLogsSum(type, begDate, endDate, operType);
    }

    public Single<Boolean> updateHometownAndAttributes(String hometown, List<Long> attributes) {
        // At least one of hometown and attributes must be non-null; with both null it fails with
        // code 2 and makes no request.
        if (hometown == null && attributes == null) {
            return Single.error(new CodedException(2, Utils.getApp().getString(StringRes.no_modify_params)));
        }
        // The cached extend info changes only after the server accepts; with none cached, success
        // is emitted without a local write, and a null argument leaves that cached field as it
        // was.
        return UserExtendApi.modifyExtend(hometown, attributes)
                .flatMap(r -> {
                    TUserExtendInfo info = getExtendInfo();
                    if (info == null) {
                        return Single.just(true);
                    }
                    if (hometown != null) {
                        info.setHometown(hometown);
                    }
                    if (attributes != null) {
                        // Copies into a primitive array by unboxing each element, so a null entry
                        // in attributes throws here; an empty list stores an empty array.
                        long[] attrArr = new long[attributes.size()];
                        for (int i = 0, size = attributes.size(); i < size; i++) {
                            attrArr[i] = attributes.get(i);
                        }
                        info.setAttributes(attrArr);
                    }
                    // Emits what saveExtendInfosAsync emits, so a failed local save fails the
                    // whole update even though the server call already succeeded.
                    return UserExtendInfoManager.getInstance().saveExtendInfosAsync(Collections.singletonList(info));
                });
    }

    /**
     * Same shape as updateHometownAndAttributes without the argument check: tags go to the server,
     * then replace the cached tags, which are saved; with no cached extend info only true is
     * emitted.
     */
    public Single<Boolean> updateTagList(List<String> tags) {
        return UserExtendApi.modifyExtendTags(tags)
                .flatMap(r -> {
                    TUserExtendInfo info = getExtendInfo();
                    if (info == null) {
                        return Single.just(true);
                    }
                    info.setTags(tags);
                    return UserExtendInfoManager.getInstance().saveExtendInfosAsync(Collections.singletonList(info));
                });
    }

    /**
     * Combines the shop config with bag counts: fetchGifts yields [config, item counts], the map
     * unpacks them by cast, and only items with a positive count and a matching gift config become
     * entries, in the order of the counts list. Example: counts (7,3), (8,0), (9,2) with gift 9
     * unknown give one entry, gift 7 with count 3, plus a toast for 9.
     */
    public Single<List<GiftCountEntry>> fetchGiftList() {
        return ShopManager.getInstance().getConfigStream()
                .flatMap(SelfRepository::fetchGifts)
                .map(gifts -> {
                    ConfigBean giftConfig = (ConfigBean) gifts[0];
                    List<ItemsNumBean.ItemNumBean> itemNumBeans = (List<ItemsNumBean.ItemNumBean>) gifts[1];
                    List<GiftCountEntry> giftCountEntries = new ArrayList<>();
                    for (ItemsNumBean.ItemNumBean bean : itemNumBeans) {
                        if (bean.getNum() > 0L) {
                            ConfigBean.GiftBean giftBean = giftConfig.getGiftById(bean.getId());
                            if (giftBean == null) {
                                // An id the config cannot resolve is reported with a toast and
                                // skipped rather than failing the whole list.
                                CommonUtil.toast(Utils.getApp().getString(StringRes.gift_not_found));
                                continue;
                            }
                            GiftCountEntry giftCountEntry = new GiftCountEntry();
                            giftCountEntry.setGift(giftBean);
                            giftCountEntry.setCount(bean.getNum());
                            giftCountEntries.add(giftCountEntry);
                        }
                    }
                    return giftCountEntries;
                });
    }

    public ToneItem getToneInUse() {
        return SlotManager.getInstance().getInUseEntry();
    }

    /**
     * Uploads the file, then passes the returned key as the portrait argument of
     * updateSelfProfile, so the cached self user's portrait becomes that key.
     */
    public Single<Boolean> uploadPhoto(MediaFile file) {
        //远程更新并对本地更新
        return ServiceLocator.get(FileUploader.class).uploadFile(file, null)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(remoteKey -> SelfRepository.this.updateRemarkAndSelf(file, remoteKey));
    }

    /**
     * The remote key is recorded on the MediaFile only after the profile update succeeds; on
     * failure the file is left unchanged.
     */
    private SingleSource<Boolean> updateRemarkAndSelf(MediaFile file, String remoteKey) throws Exception {
        //标记并更新本地数据

        return updateSelfProfile(null, remoteKey, null, null, null, null, null, null)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(aBoolean -> {
                    file.setRemoteKey(remoteKey);
                    return aBoolean;
                });
    }

    public Single<TodayItemInfo> fetchTodayItem(int type) {
        return AccountApi.getTodayItem(type);
    }

    /**
     * Reads SlotManager's enabled flag, the one setToneOpened writes.
     */
    public boolean isToneOpened() {
        return SlotManager.getInstance().isEnabled();
    }

    /**
     * Requests up to Integer.MAX_VALUE tones from a null cursor, converts each server tone into a
     * non-built-in ToneItem, and may prepend the built-in default. The resulting list replaces
     * SlotManager's entries before it is emitted.
     */
    public Single<List<ToneItem>> fetchToneList() {
        // TODO: 未处理分页
        return ToneListApi.getToneList(null, Integer.MAX_VALUE)
                .map(bean -> {
                    List<ToneItem> items = new ArrayList<>();
                    boolean hasInUse = false;

                    for (com.evdarex.datacenter.http.modules.base.user.tone.bean.ListBean.ToneBean sb : bean.getTones()) {
                        if (sb.getIsInUse()) hasInUse = true;
                        ToneItem item = new ToneItem();
                        item.setId(sb.getId());
                        item.setName(sb.getName());
                        item.setDuration(sb.getDuration());
                        item.setUrl(sb.getUrl());
                        item.setIsInUse(sb.getIsInUse());
                        item.setBuiltIn(false);
                        items.add(item);
                    }
                    // The default tone is added only when config has one and VideoModule gives it
                    // a non-empty URL. It takes id 0, sits at index 0, and is in use only when no
                    // server tone is. Example: server tones A (in use) and B give [default not in
                    // use, A, B]; with neither in use the default is marked in use.
                    ConfigProvider.ConfigInfo defaultToneInfo = ServiceLocator.get(ConfigProvider.class).getDefaultTone();

                    if (defaultToneInfo != null) {
                        VideoModule videoModule = ServiceLocator.get(VideoModule.class);
                        String videoURL = videoModule.getVideoUrl(defaultToneInfo.getId());
                        if (!TextUtils.isEmpty(videoURL)) {
                            ToneItem defaultToneItem = new ToneItem();
                            defaultToneItem.setId(0L);
                            defaultToneItem.setName(defaultToneInfo.getName());
                            defaultToneItem.setDuration(defaultToneInfo.getDuration());
                            defaultToneItem.setUrl(videoURL);
                            defaultToneItem.setIsInUse(!hasInUse);
                            defaultToneItem.setBuiltIn(true);
                            items.add(0, defaultToneItem);
                        }
                    }
                    SlotManager.getInstance().setEntries(items);
                    return items;
                });
    }

    /**
     * After the server binds, type picks the flag set on the cached self info: 0 QQ, 1 Weibo, 2
     * WeChat, and the info is stored again. Any other type throws an Error naming openId inside
     * map. With no cached info the bean passes through unchanged.
     */
    public Single<ApiResult<BindTripartiteBean>> bindTripartite(Integer type, String openId, String code) {
        return UserApi.bindThirdParty(type, openId, code)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(bean -> {
                    SelfInfo.SelfInfoData info = getSelfInfo();
                    if (info == null) {
                        return bean;
                    }
                    switch (type) {
                        case 0:
                            info.setBindQq(true);
                            break;
                        case 1:
                            info.setBindWeibo(true);
                            break;
                        case 2:
                            info.setBindWechat(true);
                            break;
                        default:
                            throw new Error("Wrong third type: " + openId);
                    }
                    SelfInfoManager.getInstance().setInfo(info);
                    return bean;
                });
    }

    /**
     * Changes SlotManager at call time, not on subscription; the returned Single only reports
     * true, so the change holds even if nobody subscribes.
     */
    public Single<Boolean> setToneOpened(boolean opened) {
        SlotManager.getInstance().setEnabled(opened);
        return Single.just(true);
    }

    public Single<CertifyTypeBean> fetchCertifyType(Integer pid) {
        return CertifyApi.getCertifyTypes(pid);
    }

    /**
     * Starts location collection for the given activity; closeLantaRenWindow and onLogout stop it
     * by disposing its requests.
     */
    public void showLantaRenWindow(Activity activity) {
        LocationCollector.getInstance().startCollect(activity);
    }

    public void closeLantaRenWindow() {
        LocationCollector.getInstance().disposeRequests();
    }

    /**
     * Returns the uploader's remote keys with no further server call.
     */
    public Single<List<String>> uploadImages(List<MediaFile> files, FileUploader.ProgressListener listener) {
        return ServiceLocator.get(FileUploader.class).uploadFiles(files, listener);
    }

    /**
     * Two steps that must both succeed: upload the files, then register the resulting keys as
     * photos.
     */
    public Single<UploadBean> uploadPhotos(List<MediaFile> files, FileUploader.ProgressListener listener) {
        return ServiceLocator.get(FileUploader.class).uploadFiles(files, listener)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(keys -> uploadPhotoFiles(files, keys));
    }

    /**
     * keys must line up with files by index: after the server accepts, file i gets keys.get(i) as
     * its remote key.
     */
    private static SingleSource<UploadBean> uploadPhotoFiles(List<MediaFile> files, List<String> keys) {
        return PhotoApi.uploadPhotos(keys)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(bean -> {
                    for (int i = 0, size = files.size(); i < size; i++) {
                        files.get(i).setRemoteKey(keys.get(i));
                    }
                    return bean;
                });
    }

    public Single<RatingBean> fetchRating() {
        return MineApi.getRating();
    }

    public Single<IdBean> fetchCertifyId(String realName) {
        return RealPersonCertifyApi.requestArtificialCertify(realName);
    }

    /**
     * Loads all music in one request (null cursor, Integer.MAX_VALUE count) and hands the bean to
     * onMusicListLoaded to cache and announce it.
     */
    public Single<ListBean> fetchMusicList() {
        return MusicApi.listMusics(null, Integer.MAX_VALUE)
                .map(this::onMusicListLoaded);
    }

    /**
     * Replaces musicList with a new mutable list built from the array and posts it in a
     * MusicListChangedEvent; the bean itself is returned unchanged.
     */
    private ListBean onMusicListLoaded(ListBean listBean) {
        musicList = new ArrayList<>(Arrays.asList(listBean.getMusics()));
        getClient().post(new MusicListChangedEvent(musicList));
        return listBean;
    }

    /**
     * Gets a certify id from the server using the face SDK's device meta infos, then runs the face
     * check in verifyRealPerson.
     */
    public Single<ApiResult<VerifyBean>> startRealPersonVerify() {
        return RealPersonCertifyApi.requestIdCertify(ZIMFacade.getMetaInfos(Utils.getApp()))
                .flatMap(this::verifyRealPerson);
    }

    /**
     * Wraps the face SDK callback in a Single: code 1000 succeeds, 1003 fails with the canceled
     * message, and null or any other code fails with the verify-failed message. subscribeOn main
     * thread starts the SDK on the UI thread with the top activity. Only after success is the
     * server asked to verify, and then the cached user is marked as a real person and saved.
     */
    private SingleSource<ApiResult<VerifyBean>> verifyRealPerson(IdBean bean) throws Exception {
        return Single.<Boolean>create(emitter -> {
            ZIMFacadeBuilder.create(com.blankj.utilcode.util.ActivityUtils.getTopActivity()).verify(bean.getCertifyId(), true, response -> {
                if (response == null) {
                    emitter.onError(new CodedException(1, Utils.getApp().getString(StringRes.verify_failed)));
                } else if (response.code == 1000) {
                    emitter.onSuccess(true);
                } else if (response.code == 1003) {
                    emitter.onError(new CodedException(1, Utils.getApp().getString(StringRes.verify_canceled)));
                } else {
                    emitter.onError(new CodedException(1, Utils.getApp().getString(StringRes.verify_failed)));
                }
                return true;
            });
        })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(pass -> RealPersonCertifyApi.verifyCertify(bean.getCertifyId()))
                .flatMap(r -> {
                    // With no cached user the server result is still emitted; otherwise it is
                    // emitted only after the save finishes, so a save failure fails the
                    // verification.
                    TUser user = getSelfUser();
                    if (user == null) {
                        return Single.just(r);
                    }
                    user.setIsRealPerson(true);
                    return UserManager.getInstance().saveUsersAsync(Collections.singletonList(user))
                            .map(aBoolean -> r);
                });
    }

    public Single<CertifyStateBean> fetchCertifyState() {
        return RealPersonCertifyApi.fetchCertifyState();
    }

    public Single<CertifyStateBean> fetchCertifyStatus() {
        return CertifyApi.getCertifyState();
    }

    /**
     * All three passwords go through CommonUtil.encode before sending. On success the cached info
     * gets hasPassword true; the result is true whether or not info was cached.
     */
    public Single<Boolean> updateSelfPassword(String newPassword, String confirmPassword, String oldPassword) {
        return UserApi.changePassword(CommonUtil.encode(newPassword), CommonUtil.encode(confirmPassword), CommonUtil.encode(oldPassword))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(apiResult -> {
                    SelfInfo.SelfInfoData info = SelfRepository.this.getSelfInfo();
                    if (info == null) {
                        return true;
                    }
                    info.setHasPassword(true);
                    SelfInfoManager.getInstance().setInfo(info);
                    return true;
                });
    }

    /**
     * Sends the encoded mobile; on success sets hasPassword on the cached info only if it was
     * false, and stores the info only in that case.
     */
    public Single<Boolean> updateSelfMobile(String newMobile) {
        return UserApi.updateMobile(CommonUtil.encode(newMobile))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(apiResult1 -> {
                    SelfInfo.SelfInfoData info = SelfRepository.this.getSelfInfo();
                    if (info != null && !info.hasPassword()) {
                        info.setHasPassword(true);
                        SelfInfoManager.getInstance().setInfo(info);
                    }
                    return true;
                });
    }

    /**
     * Only the password is encoded; mobile and SMS code are sent as given, and nothing local
     * changes.
     */
    public Single<ApiResult<ResetPasswordBean>> resetPassword(String mobile, String sms, String password) {
        return PassportApi.resetPassword(mobile, sms, CommonUtil.encode(password));
    }

    /**
     * Binds a phone number to the signed-in account, with the SMS code sent to it; the cached self
     * info is fetched again, so the screens show the number.
     */
    public Single<Boolean> bindPhone(String phone, String code) {
        // Sends phone and code as params through executeWithProgress; ApiResult::isSuccess turns
        // the response into a boolean. The self info refetch runs whether that boolean is true or
        // false, and a failed refetch fails the whole call.
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        return RequestBuilder.create().setUrl("/api/user/mine/bind_phone").setParams(params)
                .executeWithProgress(Object.class).map(ApiResult::isSuccess)
                .flatMap(success -> fetchSelfInfo().map(info -> success));
    }

    /**
     * Moves the account to a new phone number; token is what fetchPhoneInfo gave for the old one.
     * The cached self info is fetched again, so the screens show the new number.
     */
    public Single<Boolean> changePhone(String phone, String code, String token) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("token", token);
        // Same flow as bindPhone with the token added: the refetch runs for both outcomes, and a
        // failed refetch fails the call even if the change went through.
        return RequestBuilder.create().setUrl("/api/user/mine/change_phone").setParams(params)
                .executeWithProgress(Object.class).map(ApiResult::isSuccess)
                .flatMap(success -> fetchSelfInfo().map(info -> success));
    }

    public Single<VerifyPhoneBean> fetchPhoneInfo(String identity, String token) {
        return UserApi.verifyPhone(identity, token);
    }

    /**
     * Submits the identity data with the face SDK meta infos, then runs the face check in
     * verifyIdentity.
     */
    public Single<ApiResult<com.evdarex.datacenter.http.modules.base.user.certify.beans.VerifyBean>> verifyCertify(String realName, String mobile, String smsCode, String idNumber) {
        return CertifyApi.submitIdCard(ZIMFacade.getMetaInfos(Utils.getApp()), realName, mobile, smsCode, idNumber)
                .flatMap(this::verifyIdentity);
    }

    /**
     * Same SDK result mapping as verifyRealPerson, but the server check goes through CertifyApi
     * and the cached user is marked as certified instead of real person.
     */
    private SingleSource<ApiResult<com.evdarex.datacenter.http.modules.base.user.certify.beans.VerifyBean>> verifyIdentity(IDBean bean) throws Exception {
        return Single.<Boolean>create(emitter -> {
            ZIMFacadeBuilder.create(com.blankj.utilcode.util.ActivityUtils.getTopActivity()).verify(bean.getCertifyId(), true, response -> {
                if (response == null) {
                    emitter.onError(new CodedException(1, Utils.getApp().getString(StringRes.verify_failed)));
                } else if (response.code == 1000) {
                    emitter.onSuccess(true);
                } else if (response.code == 1003) {
                    emitter.onError(new CodedException(1, Utils.getApp().getString(StringRes.verify_canceled)));
                } else {
                    emitter.onError(new CodedException(1, Utils.getApp().getString(StringRes.verify_failed)));
                }
                return true;
            });
        })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(pass -> CertifyApi.verifyCertify(bean.getCertifyId()))
                .flatMap(r -> {
                    TUser user = getSelfUser();
                    if (user == null) {
                        return Single.just(r);
                    }
                    user.setIsCertified(true);
                    return UserManager.getInstance().saveUsersAsync(Collections.singletonList(user))
                            .map(b -> r);
                });
    }

    public String getToken() {
        return SelfInfoManager.getInstance().getToken();
    }

    /**
     * Null means unchanged: after the server accepts, only non-null arguments are copied onto the
     * cached self user. Fields map to other names on the way: signature to sign, address to
     * region, occupation to job, voice to star. Example: a call with only portrait set changes
     * just the portrait.
     */
    public Single<Boolean> updateSelfProfile(String nickName, String portrait, Integer gender, String signature, String address, Long birthday, String occupation, Integer voice) {
        return UserApi.updateProfile(nickName, portrait, gender, signature, address, birthday, occupation, voice)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(apiResult -> {
                    TUser user = SelfRepository.this.getSelfUser();
                    // With no cached user nothing is saved and true is emitted.
                    if (user == null) {
                        return Single.just(true);
                    }
                    if (nickName != null) {
                        user.setNickName(nickName);
                    }
                    if (portrait != null) {
                        user.setPortrait(portrait);
                    }
                    if (gender != null) {
                        user.setGender(gender);
                    }
                    if (signature != null) {
                        user.setSign(signature);
                    }
                    if (address != null) {
                        user.setRegion(address);
                    }
                    if (birthday != null) {
                        user.setBirthday(birthday);
                    }
                    if (occupation != null) {
                        user.setJob(occupation);
                    }
                    if (voice != null) {
                        user.setStar(voice);
                    }
                    return UserManager.getInstance().saveUsersAsync(Collections.singletonList(user));
                });
    }

    public TUser getSelfUser() {
        return SelfInfoManager.getInstance().getUser();
    }

    /**
     * Always refetches self info from the server, which refreshes the cache through applyUserInfo,
     * then loads the user by id from UserInfoRepository.
     */
    public Single<TUser> fetchSelfUser() {
        return fetchSelfInfo()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(info -> UserInfoRepository.getInstance().getUser(info.getUserId()));
    }

    /**
     * Cached user when present; otherwise the full fetch through fetchSelfUser.
     */
    public Single<TUser> getOrFetchUser() {
        TUser user = getSelfUser();
        if (user == null) {
            return fetchSelfUser();
        }
        return Single.just(user);
    }

    /**
     * The cache writes happen synchronously, so getSelfInfo and getSelfUser see the new values
     * even if the database save later fails; the info is emitted only after the save completes.
     */
    public Single<SelfInfo.SelfInfoData> applyUserInfo(UserInfoBean bean) {
        SelfInfo.SelfInfoData info = SelfInfo.SelfInfoData.of(bean);
        SelfInfoManager.getInstance().setInfo(info);
        SelfInfoManager.getInstance().setUser(bean.toTUser());
        return UserManager.getInstance().saveUsersAsync(Collections.singletonList(bean.toTUser()))
                .map(r -> info);
    }

    /**
     * Submits the identity data with null meta infos and returns the certify id; no face check
     * runs and nothing local changes.
     */
    public Single<IDBean> requestCertify(String realName, String mobile, String smsCode, String idNumber) {
        return CertifyApi.submitIdCard(null, realName, mobile, smsCode, idNumber);
    }

    public Single<BindPhoneState> fetchBindPhoneState() {
        return PhoneBindApi.fetchState();
    }

    /**
     * Pages through the self user's focuses with UserInfoRepository.getFocuses, passing lastId and
     * pageSize through; self info is fetched first if not cached.
     */
    public Single<List<TUser>> fetchFamilyMembers(Long lastId, int pageSize) {
        return getOrFetchSelfInfo()
                .flatMap(selfInfo -> UserInfoRepository.getInstance().getFocuses(selfInfo.getUserId(), lastId, pageSize));
    }

    public Single<IsFocusBean> fetchFocusStatus(List<Long> ids) {
        return FocusApi.checkFocus(ids);

    }

    public Single<LoginInfoBean> fetchLoginInfo() {
        return ChatApi.loginInfo();
    }

    public SelfInfo.SelfInfoData getSelfInfo() {
        return SelfInfoManager.getInstance().getInfo();
    }

    /**
     * Cached info when present; otherwise fetchSelfInfo, which also refreshes the cache.
     */
    public Single<SelfInfo.SelfInfoData> getOrFetchSelfInfo() {
        SelfInfo.SelfInfoData info = SelfInfoManager.getInstance().getInfo();
        if (info == null) {
            return fetchSelfInfo();
        } else {
            return Single.just(info);
        }
    }

    /**
     * Always hits the server; the response is applied on the main thread through applyUserInfo,
     * which caches and persists it.
     */
    public Single<SelfInfo.SelfInfoData> fetchSelfInfo() {
        return sg.SelfProfileApi.getUserInfo()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(this::applyUserInfo);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onNotify(int type, MessageEvent event) {
        // type is the notice code; only 1018 and 1001011 are handled, and any other code is
        // ignored.
        switch (type) {
            case 1018:
                // The payload is parsed with a new Gson each time; only coin id 1 updates the
                // stored count, the same slot fetchCoinNum(1) fills.
                UserCoinNumChangedNotify coinNumChangedNotify = new Gson().fromJson(event.getPayload(), UserCoinNumChangedNotify.class);
                if (coinNumChangedNotify.getData().getCoinId() == 1) {
                    SelfInfoManager.getInstance().setUserId(coinNumChangedNotify.getData().getNum());
                }
                break;

            // Clears the value that fetchDiscountDeadline stores. It marks the cached user as
            // charged only if it was not already. It posts PaySuccessEvent on every such notice.
            // With no cached user, nothing happens and no event is posted.
            case 1001011:
                TUser user = SelfRepository.this.getSelfUser();
                if (user == null) {
                    return;
                }
                SelfInfoManager.getInstance().setBalance(0L);
                if (!user.getIsCharged()) {
                    user.setIsCharged(true);
                    // The cached object is flagged in place, then a copy built with new
                    // TUser(user) is saved; a save error is only logged.
                    UserManager.getInstance().saveUsersAsync(Collections.singletonList(new TUser(user)))
                            .subscribe(Functions.emptyConsumer(), e -> Log.e(getTag(), "addOrUpdateList exception", e));
                }
                getClient().post(new PaySuccessEvent());
                break;
            default:
                break;
        }
    }


    public static String getTag() {
        return TAG;
    }


    /**
     * Called on every message with a sender id, so it holds only the latest sender.
     */
    public static void setLastUserId(long lastUserId) {
        SelfRepository.lastUserId = lastUserId;
    }

    /**
     * Null before the first fetchMusicList completes and again after logout.
     */
    public List<ListBean.MusicBean> getMusicList() {
        return musicList;
    }

    /**
     * Each handler in this run re-posts the event it receives, unchanged, on this object's own
     * client, so listeners of SelfRepository see events that came from the managers it registered
     * with.
     */
    @Subscribe
    public void onFirstRechargeDiscountDeadlineChanged(FirstRechargeDiscountDeadlineChangedEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onToneSetted(ToneSettedEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onSelfInfoChanged(SelfInfoChangedEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onSelfUserExtendInfoChanged(SelfUserExtendInfoChangedEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onToneUpdated(ToneUpdatedEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onToneRemoved(ToneRemovedEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onToneAdded(ToneAddedEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onToneOpenedChanged(ToneOpenedChangedEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onVipChanged(VipChangedEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onSelfFamilyIdChanged(SelfFamilyIdChangedEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onSelfDiamondChanged(SelfDiamondChangedEvent event) {
        getClient().post(event);
    }

    /**
     * Caches only the first extend info in the batch whose user id is the self id; nothing happens
     * when no self info is cached or the batch lacks the self id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserExtendInfoChanged(UserExtendInfoChangedEvent event) {
        SelfInfo.SelfInfoData info = SelfRepository.this.getSelfInfo();
        if (info == null) {
            return;
        }
        long userId = info.getUserId();
        for (TUserExtendInfo extendInfo : event.getList()) {
            if (extendInfo.getUserId() == userId) {
                SelfInfoManager.getInstance().setUserExtendInfo(extendInfo);
                return;
            }
        }
    }

    /**
     * Same matching as onUserExtendInfoChanged, for TUser batches: the first entry with the self
     * id becomes the cached self user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfoChangedEvent event) {
        SelfInfo.SelfInfoData info = SelfRepository.this.getSelfInfo();
        if (info == null) {
            return;
        }
        long userId = info.getUserId();
        for (TUser user : event.getList()) {
            if (user.getUserId() == userId) {
                SelfInfoManager.getInstance().setUser(user);
                return;
            }
        }
    }

    /**
     * Clears the music list and tone flag, posts a null music list so listeners drop theirs, stops
     * location collection and empties SlotManager's tone entries; SelfInfoManager's cached info is
     * not touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        musicList = null;
        initialized = true;
        toneOpened = false;
        getClient().post(new MusicListChangedEvent(null));

        closeLantaRenWindow();
        SlotManager.getInstance().setEntries(new ArrayList<>());
    }

    /**
     * Leaving a room turns tones off; setToneOpened has already applied the change by the time
     * subscribe runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onLantaRenLeaved(LeaveRoomEvent event) {
        setToneOpened(false)
                .subscribe(
                        Functions.emptyConsumer(),
                        e -> Log.e(getTag(), "setIsToneOpened exception", e)
                );
    }

    /**
     * Both lists are refreshed independently: a failure of one is logged and does not stop the
     * other.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onLogin(LoginEvent event) {
        //刷新音乐和铃声列表
        fetchMusicList()
                .subscribe(
                        Functions.emptyConsumer(),
                        e -> Log.e(getTag(), "refreshMusicList exception", e)
                );
        fetchToneList()
                .subscribe(
                        Functions.emptyConsumer(),
                        e -> Log.e(getTag(), "get tone list exception", e)
                );
    }

    /**
     * On success posts a GiftAddedEvent with the same id and coin type and emits true; nothing is
     * cached.
     */
    public Single<Boolean> fetchAndUpdateVoice(long id, int coinType) {
        return FocusApi.fetchVoice(id, coinType)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(r -> {
                    SelfRepository.this.getClient().post(new GiftAddedEvent(id, coinType));
                    return true;
                });
    }

    /**
     * Returns [config, item counts] as an Object array for fetchGiftList to unpack. With no gifts
     * in the config it skips the bag request and pairs the config with an empty list.
     */
    private static Single<Object[]> fetchGifts(ConfigBean config) {
        List<Long> ids = new ArrayList<>();
        for (ConfigBean.GiftBean gift : config.getGifts()) {
            ids.add(gift.getGiftId());
        }
        return ids.size() == 0 ?
                Single.just(new Object[]{config, new ArrayList<ItemsNumBean.ItemNumBean>()}) :
                BagApi.fetchItemsNum(ids)
                        .map(itemsNumBean -> new Object[]{config, Arrays.asList(itemsNumBean.getItems())});
    }

    /**
     * Phone and password are both encoded; emits true on success and changes nothing locally.
     */
    public Single<Boolean> bindAccount(String phone, String password) {
        return UserApi.bindAccount(CommonUtil.encode(phone), CommonUtil.encode(password)).map(apiResult -> true);
    }
}
