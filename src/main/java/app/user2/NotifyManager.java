/*
 * Turns stored notification records into display items and relays notification and setting events.
 * It also stores pushed notifications and exposes message preferences held in UserSettingCache.
 * Incoming pushes reach onNotify, which keeps only allowed types, reads "time" and optional "data"
 * from the JSON, drops gender-mismatched ones and saves the rest to the store. Stored records come
 * back through SystemNotifyAddedEvent or the page loaders, and convertNotify builds their text
 * with getNotifyText and wraps it in a record with buildNotifyItem. The constructor registers this
 * object on the setting and notify store buses and with LoginManager, so callers should use
 * getInstance rather than constructing it.
 */
package app.user2;

import android.annotation.SuppressLint;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TNotify;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.ShowLevelInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.ShowMedalInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.ShowPositionBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.BoxOpenedNotify;
import com.evdarex.datacenter.notify.ClubApplyRefusedNotify;
import com.evdarex.datacenter.notify.ClubBeRemovedNotify;
import com.evdarex.datacenter.notify.ClubDismissedNotify;
import com.evdarex.datacenter.notify.ClubInviteRefusedNotify;
import com.evdarex.datacenter.notify.ClubMemberQuitNotify;
import com.evdarex.datacenter.notify.GuildApplyOperatedNotify;
import com.evdarex.datacenter.notify.GuildApplyReceivedNotify;
import com.evdarex.datacenter.notify.GuildBeRemovedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTSystemNotifyRichTextNotify;
import com.evdarex.datacenter.notify.MoLiaoVisitNotify;
import com.evdarex.datacenter.notify.PartyApplyAgreeNotify;
import com.evdarex.datacenter.notify.PartyApplyReceivedNotify;
import com.evdarex.datacenter.notify.PartyCanceledNotify;

import org.greenrobot.eventbus.Subscribe;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import result.ApiResult;

import text.StringFormatter;

import app.model2.TimedNameRecord;

import app.holder.CallNotifyOpenEvent;
import app.holder.SystemNotifyUnreadNumChangedEvent;
import app.holder.MessageEvent;
import app.holder.NotifyAddedEvent;
import app.holder.SystemNotifyAddedEvent;

import app.store.UserSettingCache;

import api.UserSettingsApi;

import org.json.JSONException;
import org.json.JSONObject;

import startup.StringRes;

import io.reactivex.Single;

public class NotifyManager extends BaseCallManager implements NotifyListener {
    public static final String TAG = "ua";
    /**
     * Volatile so a thread reading it outside the lock in getInstance sees a fully constructed
     * manager, not one still being built.
     */
    public static volatile NotifyManager instance;

    /**
     * Each construction registers another subscriber on both buses and another login listener, so
     * a second instance would receive every event twice.
     */
    public NotifyManager() {
        UserSettingCache.getInstance().getClient().register(this);
        app.store.NotifyManager.getInstance().getClient().register(this);
        LoginManager.getInstance().addListener(this);
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating and registering a
     * manager.
     */
    public static NotifyManager getInstance() {
        if (instance == null) {
            synchronized (NotifyManager.class) {
                if (instance == null) {
                    instance = new NotifyManager();
                }
            }
        }
        return instance;
    }

    /**
     * The is* getters and set* methods below read and write only the local UserSettingCache, with
     * no server call; the "show" flag maps to the cache's message-top setting.
     */
    public boolean isSoundEnabled() {
        return UserSettingCache.getInstance().isMessageSoundOpen();
    }

    public boolean isVibrateEnabled() {
        return UserSettingCache.getInstance().isMessageVibrationOpen();
    }

    public boolean isShowEnabled() {
        return UserSettingCache.getInstance().isMessageTopOpen();
    }

    public boolean isCallNotifyOpen() {
        return UserSettingCache.getInstance().isCallNotifyOpen();
    }

    public boolean isMsgNotifyOpen() {
        return UserSettingCache.getInstance().isMessageNotifyOpen();
    }

    /**
     * Synchronous read of the store's cached unread count, unlike getUnreadCount, which returns
     * the store's fetch as a Single.
     */
    public int getNotifyCursor() {
        return app.store.NotifyManager.getInstance().getUnreadCount();
    }

    /**
     * The text is resolved first, possibly asynchronously for visit notifies, and then packed into
     * a record. The per-type JSON parsing runs inside getNotifyText when this is called, before
     * anyone subscribes.
     */
    public final Single<TimedNameRecord> convertNotify(TNotify notify) {
        return getNotifyText(notify)
                .map(text -> buildNotifyItem(notify, text));
    }

    /**
     * Dispatches on the numeric type: each case parses notify.getData() into its own data class
     * with Gson and fills a localized template through StringFormatter. Template results are
     * wrapped in quote marks by wrapNotifyText. Only type 1023 can do further asynchronous work;
     * every other branch returns an already-completed Single.
     */
    public final Single<String> getNotifyText(TNotify notify) {
        switch (notify.getType()) {
            case 1002: {
                ClubApplyRefusedNotify.ClubApplyRefusedData data = new Gson().fromJson(notify.getData(), ClubApplyRefusedNotify.ClubApplyRefusedData.class);
                return Single.just(wrapNotifyText(
                        StringFormatter.format(Utils.getApp().getString(StringRes.hint_club_apply_refuse), data.getClub().getName())
                ));
            }
            case 1003: {
                ClubInviteRefusedNotify.ClubInviteRefusedData data = new Gson().fromJson(notify.getData(), ClubInviteRefusedNotify.ClubInviteRefusedData.class);
                return Single.just(wrapNotifyText(
                        StringFormatter.format(Utils.getApp().getString(StringRes.hint_club_invite_refuse), data.getInvitee().getShowName())
                ));
            }
            case 1004: {
                ClubDismissedNotify.ClubDismissedData data = new Gson().fromJson(notify.getData(), ClubDismissedNotify.ClubDismissedData.class);
                return Single.just(wrapNotifyText(
                        StringFormatter.format(Utils.getApp().getString(StringRes.hint_club_dismiss), data.getClub().getName())
                ));
            }
            case 1005: {
                ClubBeRemovedNotify.ClubBeRemovedData data = new Gson().fromJson(notify.getData(), ClubBeRemovedNotify.ClubBeRemovedData.class);
                return Single.just(wrapNotifyText(
                        StringFormatter.format(Utils.getApp().getString(StringRes.hint_be_kicked), data.getClub().getName())
                ));
            }
            case 1006: {
                ClubMemberQuitNotify.ClubMemberQuitData data = new Gson().fromJson(notify.getData(), ClubMemberQuitNotify.ClubMemberQuitData.class);
                return Single.just(wrapNotifyText(
                        StringFormatter.format(Utils.getApp().getString(StringRes.hint_club_receive_quit), data.getUser().getShowName(), data.getClub().getName())
                ));
            }
            case 1008: {
                GuildApplyReceivedNotify.GuildApplyReceivedData data = new Gson().fromJson(notify.getData(), GuildApplyReceivedNotify.GuildApplyReceivedData.class);
                return Single.just(wrapNotifyText(
                        StringFormatter.format(Utils.getApp().getString(StringRes.hint_family_receive_apply), data.getApplicant().getShowName(), data.getFamily().getName())
                ));
            }
            case 1009: {
                GuildApplyOperatedNotify.GuildApplyOperatedData data = new Gson().fromJson(notify.getData(), GuildApplyOperatedNotify.GuildApplyOperatedData.class);
                // An operation type of 0 selects the "passed" template; any other value, for
                // example 1, selects the "refused" one.
                if (data.getType() == 0) {
                    return Single.just(wrapNotifyText(
                            StringFormatter.format(Utils.getApp().getString(StringRes.hint_family_apply_pass), data.getFamily().getName())
                    ));
                } else {
                    return Single.just(wrapNotifyText(
                            StringFormatter.format(Utils.getApp().getString(StringRes.hint_family_apply_refuse), data.getFamily().getName())
                    ));
                }
            }
            case 1010: {
                GuildBeRemovedNotify.GuildBeRemovedData data = new Gson().fromJson(notify.getData(), GuildBeRemovedNotify.GuildBeRemovedData.class);
                return Single.just(wrapNotifyText(
                        StringFormatter.format(Utils.getApp().getString(StringRes.hint_be_kicked_from_family), data.getFamily().getName())
                ));
            }
            case 1011: {
                PartyApplyReceivedNotify.PartyApplyReceivedData data = new Gson().fromJson(notify.getData(), PartyApplyReceivedNotify.PartyApplyReceivedData.class);
                return Single.just(wrapNotifyText(
                        StringFormatter.format(Utils.getApp().getString(StringRes.hint_party_receive_apply), data.getApplicant().getShowName(), data.getParty().getName())
                ));
            }
            case 1012: {
                PartyApplyAgreeNotify.PartyApplyAgreeData data = new Gson().fromJson(notify.getData(), PartyApplyAgreeNotify.PartyApplyAgreeData.class);
                final String giftName;
                {
                    // The gift name comes from the local shop config by id; if the id is not found
                    // there, the generic gift label is used so the template still gets a name.
                    ConfigBean.GiftBean giftBean = ShopManager.getInstance().getLocalConfig().getGiftById(data.getGift().getId());
                    giftName = (giftBean == null) ? Utils.getApp().getString(StringRes.common_gift) : giftBean.getName();
                }
                return Single.just(wrapNotifyText(
                        StringFormatter.format(Utils.getApp().getString(StringRes.hint_party_apply_and_send_gift_success), data.getParty().getName(), giftName, data.getCoin())
                ));
            }
            case 1013: {
                PartyCanceledNotify.PartyCanceledData data = new Gson().fromJson(notify.getData(), PartyCanceledNotify.PartyCanceledData.class);
                return Single.just(wrapNotifyText(
                        StringFormatter.format(Utils.getApp().getString(StringRes.hint_party_cancel), data.getParty().getName())
                ));
            }
            case 1014: {
                BoxOpenedNotify.BoxOpenedData data = new Gson().fromJson(notify.getData(), BoxOpenedNotify.BoxOpenedData.class);
                // The same local-config lookup and generic-label fallback serve both the win and
                // the lose template; only the string resource differs.
                ConfigBean.GiftBean giftBean = ShopManager.getInstance().getLocalConfig().getGiftById(data.getGift().getId());
                if (data.getIsWin()) {
                    return Single.just(wrapNotifyText(
                            StringFormatter.format(Utils.getApp().getString(StringRes.hint_gift_box_win), data.getUser().getShowName(), (giftBean == null) ? Utils.getApp().getString(StringRes.common_gift) : giftBean.getName(), data.getNum())
                    ));
                } else {
                    return Single.just(wrapNotifyText(
                            StringFormatter.format(Utils.getApp().getString(StringRes.hint_gift_box_lose), data.getUser().getShowName(), (giftBean == null) ? Utils.getApp().getString(StringRes.common_gift) : giftBean.getName(), data.getNum())
                    ));
                }
            }
            case 1023: {
                MoLiaoVisitNotify.MoLiaoVisitData data = new Gson().fromJson(notify.getData(), MoLiaoVisitNotify.MoLiaoVisitData.class);
                // Users allowed to see visitors get the visitor's name. The cached user record is
                // preferred so the displayed name follows the local copy, and the user embedded in
                // the notify is the fallback. Everyone else gets a fixed sentence that names
                // nobody.
                if (SelfRepository.getInstance().canSeeVisitors()) {
                    return UserInfoRepository.getInstance().getCachedUser(data.getUser().getUserId())
                            .map(r -> {
                                TUser user = r.isPresent() ? r.get() : data.getUser();
                                return wrapNotifyText(
                                        StringFormatter.format(Utils.getApp().getString(StringRes.hint_user_become_favourite), user.getShowName())
                                );
                            });
                } else {
                    return Single.just(wrapNotifyText(
                            Utils.getApp().getString(StringRes.hint_you_favourite_someone)
                    ));
                }
            }
            // Rich-text system notices return their content as is, without the quote marks the
            // other types get.
            case 1001000: {
                return Single.just(
                        new Gson().fromJson(notify.getData(), MoLiaoMQTTSystemNotifyRichTextNotify.Data.class).getContent()
                );
            }
        }
        // Types with no case fall through to here: the type is logged and the text is empty, so
        // convertNotify still emits a record with empty content instead of failing.
        Log.e(TAG, "Wrong notify type: " + notify.getType());
        return Single.just("");
    }

    /**
     * Puts the centre text between the left and right inside-quote string resources, in that
     * order.
     */
    public final String wrapNotifyText(String centerText) {
        return Utils.getApp().getString(StringRes.inside_quotes_left_mark)
                + centerText
                + Utils.getApp().getString(StringRes.inside_quotes_right_mark);
    }

    public Single<Integer> getUnreadCount() {
        return app.store.NotifyManager.getInstance().fetchUnreadCount();
    }

    /**
     * Converts the store's most recent notify into ApiResult.of(record), or emits
     * ApiResult.empty() when the store has none, so callers get an empty result rather than an
     * error.
     */
    public Single<ApiResult<TimedNameRecord>> loadNotifyPage() {
        return app.store.NotifyManager.getInstance().observeLatestNotify()
                .flatMap(r -> {
                    if (r.isPresent()) {
                        return convertNotify(r.get()).map(ApiResult::of);
                    } else {
                        return Single.just(ApiResult.empty());
                    }
                });
    }

    /**
     * Loads one page from the store by cursor and page size, then observes the unread count before
     * building the list. An empty page short-circuits to an empty list, because Single.zip needs
     * at least one source to emit anything. Otherwise every notify is converted and zipped; zip
     * hands results back in source order, so the list matches the store's order. Any single
     * conversion error fails the whole page.
     */
    public Single<List<TimedNameRecord>> loadNotifyList(Long cursor, int pageSize) {
        return app.store.NotifyManager.getInstance().loadNotifyPage(cursor, pageSize)
                .flatMap(notifyList -> app.store.NotifyManager.getInstance().observeUnreadCount()
                        .flatMap(count -> {
                            if (notifyList.size() == 0) {
                                return Single.just(new ArrayList<>());
                            }
                            List<Single<TimedNameRecord>> zSources = new ArrayList<>(notifyList.size());
                            for (TNotify notify : notifyList) {
                                zSources.add(convertNotify(notify));
                            }
                            return Single.zip(zSources, objects -> {
                                List<TimedNameRecord> result = new ArrayList<>(objects.length);
                                // Every zipped source is a convertNotify result, so each element
                                // casts to TimedNameRecord.
                                for (Object object : objects) {
                                    result.add((TimedNameRecord) object);
                                }
                                return result;
                            });
                        }));
    }

    /**
     * The server response is replaced by true and failures arrive as the Single's error. The local
     * cache flag is not touched; callers set it separately with setSoundEnabled.
     */
    public Single<Boolean> updateSoundEnabled(boolean enabled) {
        return UserSettingsApi.updateSoundEnabled(enabled).map(r -> true);
    }

    /**
     * Same as the sound update: the response maps to true and the local vibrate flag stays as it
     * was.
     */
    public Single<Boolean> updateVibrateEnabled(boolean enabled) {
        return UserSettingsApi.updateVibrateEnabled(enabled).map(r -> true);
    }

    /**
     * This getter and the three below pass straight through to UserSettingsApi with no caching or
     * mapping.
     */
    public Single<InfoBean> getSettingInfo() {
        return UserSettingsApi.getInfo();
    }

    public Single<ShowMedalInfoBean> getMedalInfo() {
        return UserSettingsApi.getShowMedalInfo();
    }

    public Single<ShowLevelInfoBean> getLevelInfo() {
        return UserSettingsApi.getShowLevelInfo();
    }

    public Single<ShowPositionBean> getPositionInfo() {
        return UserSettingsApi.getShowPosition();
    }

    /**
     * These setters change only the local cache; pair them with the update* calls when the server
     * must agree.
     */
    public void setSoundEnabled(boolean enabled) {
        UserSettingCache.getInstance().setMessageSoundOpen(enabled);
    }

    public void setVibrateEnabled(boolean enabled) {
        UserSettingCache.getInstance().setMessageVibrationOpen(enabled);
    }

    public void setShowEnabled(boolean enabled) {
        UserSettingCache.getInstance().setMessageTopOpen(enabled);
    }

    public void setCallNotifyEnabled(boolean enabled) {
        UserSettingCache.getInstance().setCallNotifyOpen(enabled);
    }

    public void setMsgNotifyEnabled(boolean enabled) {
        UserSettingCache.getInstance().setMessageNotifyOpen(enabled);
    }

    /**
     * Converts a newly stored system notify and posts the result as NotifyAddedEvent on this
     * manager's bus. Conversion errors delivered to the subscriber are logged rather than
     * rethrown. The subscription is not kept, which is why the CheckResult lint is suppressed.
     */
    @Subscribe
    @SuppressLint("CheckResult")
    public void onSystemNotifyAdded(SystemNotifyAddedEvent event) {
        if (event.getNotify() == null) {
            return;
        }
        convertNotify(event.getNotify())
                .subscribe(r -> postNotifyAdded(r), e -> logResolveSystemNoticeError(e));
    }

    private void logResolveSystemNoticeError(Throwable e) {
        Log.e(TAG, "resolveSystemNotice exception", e);
    }

    private void postNotifyAdded(TimedNameRecord newNotify) {
        getClient().post(new NotifyAddedEvent(newNotify));
    }

    /**
     * Re-posts the store's unread-count change on this manager's own bus so listeners need only
     * register here.
     */
    @Subscribe
    public void onSystemNotifyUnreadNumChanged(SystemNotifyUnreadNumChangedEvent event) {
        getClient().post(event);
    }

    /**
     * Relays the call-notify switch event from the setting cache onto this bus unchanged.
     */
    @Subscribe
    public void onCallNotifyOpenChanged(CallNotifyOpenEvent event) {
        getClient().post(event);
    }

    /**
     * Only types listed by app.store.NotifyManager are stored. The content must be JSON with a long
     * "time"; if it is malformed or lacks "time", the notify is logged and dropped. "data" is
     * optional and stays null when absent.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onNotify(int notifyType, MessageEvent event) {
        boolean canHandle = false;
        // Linear scan of the store's allowed types; each Integer is unboxed for the comparison
        // with notifyType.
        for (Integer type : app.store.NotifyManager.getInstance().getAllowedTypes()) {
            if (type == notifyType) {
                canHandle = true;
                break;
            }
        }
        if (canHandle) {
            JSONObject object = null;
            long time = 0L;
            try {
                object = new JSONObject(event.getContent());
                // A missing or non-numeric "time" throws here, so a notify without a time is
                // logged and never stored.
                time = object.getLong("time");
            } catch (JSONException e) {
                Log.e(TAG, "handleNotify exception", e);
                return;
            }
            String dataString = null;
            Integer gender = null;
            // When "data" exists but is not a JSON object, getJSONObject throws and the notify is
            // dropped. When "data" is absent, dataString and gender both stay null.
            if (object.has("data")) {
                try {
                    dataString = object.getJSONObject("data").toString();
                } catch (JSONException e) {
                    Log.e(TAG, "handleNotify exception", e);
                    return;
                }
                try {
                    // Gender is read with fastjson from the re-serialized data. Any parse failure
                    // or a missing key leaves gender null, which turns off the gender filter below
                    // rather than dropping the notify.
                    gender = com.alibaba.fastjson.JSON.parseObject(dataString).getInteger("gender");
                } catch (Exception ignored) {
                }
            }
            // Every stored notify starts unread, with the type from the push and time and data as
            // parsed above.
            TNotify notify = new TNotify();
            notify.setType(notifyType);
            notify.setTime(time);
            notify.setData(dataString);
            notify.setRead(false);
            // Notifies aimed at one gender are dropped for users of the other
            if (gender != null) {
                // If the local self user is not available, the notify is kept. For example, data
                // gender 1 against a user whose gender is 2 returns before saving.
                TUser user = SelfRepository.getInstance().getSelfUser();
                if (user != null && !gender.equals(user.getGender())) {
                    return;
                }
            }
            // Saving is fire-and-forget: success is ignored with an empty consumer and failures
            // are only logged. The store's own events then report the addition.
            app.store.NotifyManager.getInstance().saveNotify(notify)
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), e -> logAddNotifyError(e));
        }
    }

    private static void logAddNotifyError(Throwable e) {
        Log.e(TAG, "add notify exception", e);
    }

    /**
     * The record takes its id and time from the stored notify. Its name is always the fixed
     * system-notification label, and only the content varies by type.
     */
    private static TimedNameRecord buildNotifyItem(TNotify notify, String text) {
        TimedNameRecord item = new TimedNameRecord();
        item.setId(notify.getId());
        item.setTime(notify.getTime());
        item.setName(Utils.getApp().getString(StringRes.system_notification));
        item.setContent(text);
        return item;
    }
}
