/*
 * Keeps the state of the voice room the user is in and applies room-topic MQTT messages to it.
 * Messages arrive through onMQTTTNotify, move onto a single-thread scheduler, are parsed by their
 * JSON "type" and then update currentRoom, the capped chat-message list or the sing and guess game
 * managers. Each parsed object is then posted on the client from getClient(). Leaving a room runs
 * leaveRoomInternal on that same scheduler, whether it starts from a call, a logout, a dismissal
 * or a kick. It waits for the audio channel to close before it drops the MQTT subscription and
 * clears currentRoom. The remaining methods wrap box, egg, hammer, bag and gift-sale requests;
 * most zip a server response with the shop config and look up gift definitions and goods prices to
 * build view models.
 */
package app.user2;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.SubmitOrderBean;
import com.evdarex.datacenter.http.modules.base.user.bags.beans.ItemsNumBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GiftGoodsBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.dailyactivity.beans.GiftSaleBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.dailyactivity.beans.GiftSaleInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.dailyactivity.beans.GiftSaleParamBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.AllBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.BoxInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.CreateBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.GiftListBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.MyCreatedBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.MyOpenedBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.OpenBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.OpenLogsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.OpenableBean;
import com.evdarex.datacenter.http.modules.business.voice.room.egg.beans.AllLogsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.egg.beans.LogsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.egg.beans.SmashBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean;
import com.evdarex.datacenter.notify.BaseNotify;
import com.evdarex.datacenter.notify.MessageExpressNotify;
import com.evdarex.datacenter.notify.MessageTextNotify;
import com.evdarex.datacenter.notify.RoomAllMicOperatedNotify;
import com.evdarex.datacenter.notify.RoomBackgroundChangedNotify;
import com.evdarex.datacenter.notify.RoomBlackListOperatedNotify;
import com.evdarex.datacenter.notify.RoomBroadcasterApplyNotify;
import com.evdarex.datacenter.notify.RoomBroadcasterApplyOperatedNotify;
import com.evdarex.datacenter.notify.RoomBroadcasterOperatedNotify;
import com.evdarex.datacenter.notify.RoomCounterOperatedNotify;
import com.evdarex.datacenter.notify.RoomDismissedNotify;
import com.evdarex.datacenter.notify.RoomGameGuessChangedNotify;
import com.evdarex.datacenter.notify.RoomGameGuessPassedNotify;
import com.evdarex.datacenter.notify.RoomGameGuessShowedNotify;
import com.evdarex.datacenter.notify.RoomGameSingChangedNotify;
import com.evdarex.datacenter.notify.RoomHotChangedNotify;
import com.evdarex.datacenter.notify.RoomMicUseTypeChangedNotify;
import com.evdarex.datacenter.notify.RoomModeChangedNotify;
import com.evdarex.datacenter.notify.RoomNameChangedNotify;
import com.evdarex.datacenter.notify.RoomNoticeChangedNotify;
import com.evdarex.datacenter.notify.RoomOnlineNumChangedNotify;
import com.evdarex.datacenter.notify.RoomPKPunishmentChangedNotify;
import com.evdarex.datacenter.notify.RoomPKStateChangedNotify;
import com.evdarex.datacenter.notify.RoomPasswordOperatedNotify;
import com.evdarex.datacenter.notify.RoomPublicScreenOperatedNotify;
import com.evdarex.datacenter.notify.RoomSeatBossOperatedNotify;
import com.evdarex.datacenter.notify.RoomSeatDressChangedNotify;
import com.evdarex.datacenter.notify.RoomSeatLockOperatedNotify;
import com.evdarex.datacenter.notify.RoomSeatMicBanOperatedNotify;
import com.evdarex.datacenter.notify.RoomSeatMicOperatedNotify;
import com.evdarex.datacenter.notify.RoomSeatNumChangedNotify;
import com.evdarex.datacenter.notify.RoomSeatScoreChangedNotify;
import com.evdarex.datacenter.notify.RoomSendGiftAllMicNotify;
import com.evdarex.datacenter.notify.RoomSendGiftNotify;
import com.evdarex.datacenter.notify.RoomTimerOperatedNotify;
import com.evdarex.datacenter.notify.RoomTimerTimeAddedNotify;
import com.evdarex.datacenter.notify.RoomTopicChangedNotify;
import com.evdarex.datacenter.notify.RoomUserChatBanOperatedNotify;
import com.evdarex.datacenter.notify.RoomUserEnterLeaveNotify;
import com.evdarex.datacenter.notify.RoomUserKickedNotify;
import com.evdarex.datacenter.notify.RoomUserRoleChangedNotify;
import com.evdarex.datacenter.notify.RoomWillDismissNotify;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;
import com.evdarex.datacenter.proxy.beans.SelfInfo;

import app.egg.EggApi;
import app.bag.BagApi;
import app.guess.PlayGuessApi;
import app.lantaren.sing.VoiceSingApi;
import app.lantaren.LantaRenApi;
import app.shop.GoodsApi;
import app.hall.activity.DailyActivityApi;
import app.box.BoxApi;
import app.mall.VirtualMallApi;
import app.common.DressConverter;
import app.common.MqttTopics;
import app.common.MusicPlayer;
import app.holder.LogoutEvent;
import app.holder.MessageEvent;
import app.holder.GiftAllMicEvent;
import app.holder.GiftSendEvent;
import app.holder.LeaveRoomEvent;
import app.holder.MessageAddedEvent;
import app.holder.ItemsChangedEvent;
import app.model2.ScoreValue;
import app.model2.BaseKeyedEntity;
import app.model2.UserEnterRecord;
import app.model2.UserSessionInfo;
import app.model2.GiftCountEntry;
import app.model2.GiftEntry;
import app.model2.EggSmashResult;
import app.model2.GiftOrder;
import app.model2.GiftOrderList;
import app.model2.GiftPage;
import app.model2.GiftRecordList;
import app.model2.GiftSendRecord;
import app.model2.TimeRatio;
import app.model2.GuessRoundInfo;
import app.model2.RoomState;
import app.model2.SingRoundInfo;
import app.model2.RoomNoticeRecord;
import app.model2.UserNoteRecord;
import app.model2.TimedTarget;
import app.model2.WeightedGift;
import result.ApiResult;
import util.CommonUtil;
import app.mqtt.MqttManager;
import app.startup.RoomService;

import startup.AppInitializer;
import startup.StringRes;
import startup.AudioEngine;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Singleton manager that owns the current room. Its MQTT handling and room teardown share the
 * scheduler field so that they run one at a time.
 */
public class RoomManager extends BaseCallManager {
    public static final String TAG = "mk";
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    public static volatile RoomManager instance;

    /**
     * A single worker thread. leaveRoom and onMQTTTNotify both subscribe on it, so a leave and a
     * message handler never overlap, and work runs in the order it was queued.
     */
    public final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    /**
     * Null while the user is in no room. handleMqttMessage checks it first. appendMessage and the
     * gift dispatchers assume it is set. leaveRoomInternal clears it only after the audio channel
     * has been left.
     */
    public RoomState currentRoom;
    /**
     * Cancelled and cleared by cancelTimer as part of leaving a room.
     */
    public TimerTask heartbeatTask;
    /**
     * Room chat connection. leaveRoomInternal unregisters from its client, disconnects it and sets
     * it to null.
     */
    public MqttManager chatClient;
    /**
     * Disposed and cleared by releaseSubscription during the leave teardown.
     */
    public io.reactivex.disposables.Disposable subscription;
    /**
     * Upper bound on the entries kept in the room's message list; appendMessage trims the list
     * back to the newest 200.
     */
    public final int maxMessages = 200;
    /**
     * Volume callback registered with the audio engine. It is removed at the start of
     * leaveRoomInternal. It also checks getCurrentRoom, so volume lists that arrive while no room
     * is set are dropped, not posted.
     */
    public final AudioEngine.Listener listener = new AudioEngine.Listener() {
        @Override
        public void onAudioVolume(List list) {
            if (getCurrentRoom() != null) {
                getClient().post(new ItemsChangedEvent(list));
            }
        }
    };

    /**
     * Counter behind nextId. It starts at 1, and each call returns the current value and then adds
     * one, so ids come out as 1, 2, 3 in call order.
     */
    public long idCounter = 1;

    /**
     * Lazy singleton. The outer null check skips the lock once the instance exists. The inner
     * check inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static RoomManager getInstance() {
        if (instance == null) {
            synchronized (RoomManager.class) {
                if (instance == null) {
                    instance = new RoomManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registering here is what makes onLogout and onMQTTTNotify receive events from LoginManager's
     * event client.
     */
    public RoomManager() {
        // Subscribe to events
        LoginManager.getInstance().getClient().register(this);
    }

    public RoomState getCurrentRoom() {
        return currentRoom;
    }

    @SuppressLint("CheckResult")
    public final Object leaveRoomInternal(int reason) {
        if (currentRoom == null) {
            return true;
        }

        // Music and the volume listener are stopped before the channel is left, so no new volume
        // events start from a room that is being torn down.
        MusicPlayer.getInstance().stop();
        RoomService engine = AppInitializer.getInstance().getListener();
        engine.removeListener(listener);
        // Waiting for response.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // Receives the one value from leaveChannel: a Boolean via collectResult or a Throwable via
        // collectError. Both add to the list before counting the latch down, so after await
        // returns the value is at index 0.
        List<Object> list = new ArrayList<>();
        engine.leaveChannel().subscribe(flag -> collectResult(list, countDownLatch, flag), throwable -> collectError(list, countDownLatch, throwable));
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            return e;
        }
        // On a failed leaveChannel this returns before any teardown. currentRoom, chatClient and
        // the MQTT subscription stay as they were, so a later leave starts from the same state.
        Object result = list.get(0);
        if (result instanceof Throwable) {
            return result;
        }
        // Handle result
        chatClient.getClient().unregister(this);
        chatClient.disconnect();
        chatClient = null;
        // The topic unsubscribe and the exit request both read currentRoom's id, so this block
        // must run before currentRoom is nulled below. The exit request's result is ignored and
        // its failure is only logged through logExitError.
        if (LoginManager.getInstance().isMqttConnected()) {
            // Unsubscribe voice room topic
            MqttManager userClient = LoginManager.getInstance().getUserMqtt();
            if (userClient != null) {
                userClient.getClient().unregister(this);
                userClient.unsubscribe(MqttTopics.getLantaRenTopic(currentRoom.getRoom().getId()).getTopic());
            }
            // Exit the room api
            LantaRenApi.exitLantaRen(currentRoom.getRoom().getId())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> logExitError(throwable));
        }
        // Once this is null, handleMqttMessage and the volume listener ignore anything that
        // arrives. The sing detail is cleared with it, so the next room does not start with the
        // old round.
        currentRoom = null;
        SingRoomLikeManager.getInstance().setDetail(null);
        cancelTimer();
        releaseSubscription();
        MusicPlayer.getInstance().unregister();
        // Send event
        getClient().post(new LeaveRoomEvent(reason));
        return true;
    }

    /**
     * Bridges the Object returned by leaveRoomInternal to a SingleEmitter. A Throwable goes to
     * onError. Any other value is cast to Boolean, and on the paths above that value is true.
     */
    private void awaitLeaveRoom(int reason, SingleEmitter<Boolean> emitter) throws Exception {
        Object result = leaveRoomInternal(reason);
        if (result instanceof Throwable) {
            emitter.onError((Throwable) result);
            return;
        }
        emitter.onSuccess((Boolean) result);
    }

    @SuppressLint("CheckResult")
    public Single<Boolean> leaveRoom(int reason) {
        return Single.<Boolean>create(emitter -> awaitLeaveRoom(reason, emitter))
                .subscribeOn(scheduler);
    }

    /**
     * Shared box-list pipeline. It zips the server list with the shop config, packs the pair into
     * an Object[], then fetchBoxes asks for goods prices of the boxes' gift ids and buildBoxList
     * maps each box to a TimedTarget. An empty box list skips the goods request.
     */
    public Single<List<TimedTarget>> fetchBoxList(Long sceneId, int type) {
        return Single.zip(BoxApi.getBoxList(sceneId, type), ShopManager.getInstance().getConfigStream(), (bean, config) -> packBoxArgs(bean, config)
        ).flatMap(list -> fetchBoxes(list));
    }

    // Create box.
    public Single<ApiResult<CreateBean>> createBox(long params) {
        // With no current room the id sent is 0, so the create request still goes out rather than
        // failing locally.
        RoomState room = currentRoom;
        long roomId;
        if (room == null) {
            roomId = 0;
        } else {
            roomId = room.getRoom().getId();
        }
        return BoxApi.createBox(roomId, params);
    }

    public Single<GiftPage> fetchOpenGiftConfig() {
        // Same zip-then-goods pattern for the gifts a box can be opened with. fetchGiftList
        // returns an empty page with count 0 when the response lists no gifts, and otherwise
        // builds the page with prices.
        return Single.zip(BoxApi.getOpenGiftConfig(), ShopManager.getInstance().getConfigStream(), (bean, config) -> packGiftListArgs(bean, config)
        ).flatMap(args -> fetchGiftList(args));
    }

    // Fetch my box list.
    public Single<List<TimedTarget>> fetchMyCreatedBoxList(Long sceneId, int type) {
        // Created-box variant of the box-list pipeline. An unknown gift id or a gift without goods
        // fails the whole Single, not just that box.
        return Single.zip(BoxApi.getMyCreatedBoxes(sceneId, type), ShopManager.getInstance().getConfigStream(), (bean, config) -> packMyCreatedArgs(bean, config)
        ).flatMap(args -> fetchMyCreatedBoxes(args));
    }

    // Fetch my opened list.
    public Single<List<TimedTarget>> fetchMyOpenedBoxList(Long sceneId, int type) {
        // Opened-box variant. Here the gift ids and box fields are read from the nested box of
        // each entry, and the entry's own id becomes the TimedTarget id.
        return Single.zip(BoxApi.getMyOpenedBoxes(sceneId, type), ShopManager.getInstance().getConfigStream(), (bean, config) -> packMyOpenedArgs(bean, config)
        ).flatMap(args -> fetchMyOpenedBoxes(args));
    }

    @Subscribe
    @SuppressLint("CheckResult")
    public void onLogout(LogoutEvent event) {
        // Leave room
        leaveRoom(3).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> logLeaveRoomFailure(throwable));
    }

    /**
     * MAIN_ORDERED delivers each event on the main thread in posting order. The handler then moves
     * parsing and state changes onto scheduler. Any error, including a payload that is not JSON,
     * is only logged by logMqttError.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    @SuppressLint("CheckResult")
    public void onMQTTTNotify(MessageEvent event) {
        Completable.create(emitter -> handleMqttMessage(event, emitter))
                .subscribeOn(scheduler)
                .subscribe(() -> doNothing(), throwable -> logMqttError(throwable));
    }

    // Open box
    public Single<GiftEntry> fetchOpenResult(long params) {
        // Room id falls back to 0 outside a room, as in createBox. The result needs only a config
        // lookup and no goods prices, so map is used here instead of a second request.
        RoomState room = currentRoom;
        long roomId;
        if (room == null) {
            roomId = 0;
        } else {
            roomId = room.getRoom().getId();
        }
        return Single.zip(BoxApi.getOpenResult(roomId, params), ShopManager.getInstance().getConfigStream(), (bean, config) -> packOpenArgs(bean, config)
        ).map(args -> buildOpenResult(args));
    }

    public Single<OpenLogsBean> fetchOpenLogs(long params) {
        // Passes the request straight through with no config lookup.
        return BoxApi.getOpenLogs(params);
    }

    // Fetch openable box list
    public Single<List<TimedTarget>> fetchOpenableBoxList(Long sceneId, int type) {
        // Openable-box variant of the box-list pipeline. It is built by buildOpenableBoxes, and an
        // empty list returns without a goods request.
        return Single.zip(BoxApi.getOpenableBoxes(sceneId, type), ShopManager.getInstance().getConfigStream(), (bean, config) -> packOpenableArgs(bean, config)
        ).flatMap(args -> fetchOpenableBoxes(args));
    }

    // Submit an order.
    public Single<Boolean> submitOrder(long params, int counts) {
        // The third argument is always null here. The response body is discarded through
        // toSuccess, so any successful order yields TRUE and failures arrive as errors of the
        // Single.
        return VirtualMallApi.submitOrder(params, counts, null).map(bean -> toSuccess(bean));
    }

    /**
     * Ignores the bean's content; reaching this map at all is treated as success.
     */
    public static Boolean toSuccess(SubmitOrderBean bean) throws Exception {
        return Boolean.TRUE;
    }

    /**
     * Converts a guess-game detail into the model the guess manager holds. The players array is
     * copied into a new ArrayList so later list edits do not touch the bean. The revealed flag
     * comes from the caller: true after a fresh fetch, or the previous flag when applying a change
     * notice.
     */
    public final GuessRoundInfo buildGameDetail(DetailBean bean, boolean needShowEffect) {
        GuessRoundInfo roundInfo = new GuessRoundInfo();
        roundInfo.setStatus(bean.getState());
        roundInfo.setStartTime(bean.getStateStartTime());
        roundInfo.setEndTime(bean.getStateEndTime());
        roundInfo.setSeats(bean.getSeats());
        roundInfo.setPlayers(new ArrayList<>(Arrays.asList(bean.getPlayers())));
        roundInfo.setPlayer(bean.getPlayer());
        roundInfo.setPlayEndTime(bean.getPlayEndTime());
        roundInfo.setAnswerer(bean.getAnswerer());
        roundInfo.setTopic(bean.getTopic());
        roundInfo.setTopicId(bean.getTopicId());
        roundInfo.setRevealed(needShowEffect);
        return roundInfo;
    }

    /**
     * Sing counterpart of buildGameDetail. Besides the bean fields it stores the caller's revealed
     * flag, seat index and note. Case 4038 carries these over from the previous detail;
     * handleSingDetail resets them.
     */
    public final SingRoundInfo buildSingDetail(com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean bean,
                                               boolean needShowEffect, int index, String note) {
        SingRoundInfo entity = new SingRoundInfo();
        entity.setStatus(bean.getState());
        entity.setStartTime(bean.getStateStartTime());
        entity.setEndTime(bean.getStateEndTime());
        entity.setSeats(bean.getSeats());
        entity.setPlayers(new ArrayList<>(Arrays.asList(bean.getPlayers())));
        entity.setSinger(bean.getSinger());
        entity.setSingSuccess(bean.getSingSuccess());
        entity.setRound(bean.getRound());
        entity.setTotalRound(bean.getTotalRound());
        entity.setSong(bean.getSong());
        entity.setRevealed(needShowEffect);
        entity.setSeatIndex(index);
        entity.setNote(note);
        return entity;
    }

    /**
     * Runs on scheduler. Each case re-parses the whole payload with Gson into the class for that
     * type, applies it to currentRoom or a game manager, and usually posts the parsed object
     * afterwards so that listeners read already-updated state. Types with no case fall through to
     * onComplete with no effect.
     */
    private void handleMqttMessage(MessageEvent event, CompletableEmitter emitter) throws Exception {
        // Check current room.
        if (currentRoom == null) {
            emitter.onComplete();
            return;
        }
        // Check current topic.
        long roomId = MqttTopics.parseLantaRenId(event.getTopic());
        if (currentRoom.getRoom().getId() != roomId) {
            emitter.onComplete();
            return;
        }
        // Parse the message.
        int type;
        // Only the int "type" field is read at this stage. A malformed payload or a missing "type"
        // ends the Completable with the JSONException.
        try {
            JSONObject jsonObject = new JSONObject(event.getPayload());
            type = jsonObject.getInt("type");
        } catch (JSONException e) {
            emitter.onError(e);
            return;
        }
        RoomService engine = AppInitializer.getInstance().getListener();
        // Parse json.
        switch (type) {
            // Adds a UserSessionInfo chat entry with the next local id and the sender's converted
            // dresses to the capped message list. It then posts the notify.
            case 3014:
                MessageExpressNotify expressNotify = new com.google.gson.Gson().fromJson(event.getPayload(), MessageExpressNotify.class);
                long expressId = nextId();
                UserSessionInfo expressMessage = new UserSessionInfo();
                expressMessage.setId(expressId);
                expressMessage.setTime(expressNotify.getTime());
                expressMessage.setUser(expressNotify.getData().getSender());
                expressMessage.setJoinTime(expressNotify.getData().getType());
                expressMessage.setMuted(false);
                expressMessage.setCollections(DressConverter.convertDressInfos(expressNotify.getData().getDresses()));
                appendMessage(expressMessage);
                getClient().post(expressNotify);
                break;

            case 3015:
                // Adds a UserNoteRecord with the text content as its note and the next local id to
                // the message list, then posts the notify.
                MessageTextNotify textNotify = new com.google.gson.Gson().fromJson(event.getPayload(), MessageTextNotify.class);
                long textId = nextId();
                UserNoteRecord textMessage = new UserNoteRecord();
                textMessage.setId(textId);
                textMessage.setTime(textNotify.getTime());
                textMessage.setUser(textNotify.getData().getSender());
                textMessage.setNote(textNotify.getData().getContent());
                textMessage.setCollections(DressConverter.convertDressInfos(textNotify.getData().getDresses()));
                appendMessage(textMessage);
                getClient().post(textNotify);
                break;

            case 4000:
                // A gift notice whose sender id equals the current user's is not dispatched. When
                // self info is not loaded, every notice is dispatched with fromSelf false.
                RoomSendGiftNotify notify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomSendGiftNotify.class);
                // Ignore user send gift.
                SelfInfo.SelfInfoData self0 = SelfRepository.getInstance().getSelfInfo();
                if (self0 == null || notify.getData().getSender().getUserId() != self0.getUserId()) {
                    dispatchSendGift(notify, false);
                }

                break;

            case 4001:
                // Seats are matched by seat number and only the first match changes. Data type 0
                // sets the boss flag; any other type clears it.
                RoomSeatBossOperatedNotify seatBossOperatedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomSeatBossOperatedNotify.class);
                for (RoomState.RoomMember member : currentRoom.getMembers()) {
                    if (member.getSeatNo() == seatBossOperatedNotify.getData().getSeat()) {
                        member.setIsBoss(seatBossOperatedNotify.getData().getType() == 0);
                        break;
                    }
                }
                getClient().post(seatBossOperatedNotify);
                break;

            case 4003:
                RoomSeatMicOperatedNotify seatMicOperatedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomSeatMicOperatedNotify.class);
                // Matched by user id, skipping empty seats whose user is null. Type 1 marks the
                // mic off and any other type marks it on. The engine mic is not touched here.
                for (RoomState.RoomMember member : currentRoom.getMembers()) {
                    if (member.getUser() == null) {
                        continue;
                    }
                    if (member.getUser().getUserId() == seatMicOperatedNotify.getData().getUser().getUserId()) {
                        member.setIsMicOff(1 == seatMicOperatedNotify.getData().getType());
                        break;
                    }
                }
                getClient().post(seatMicOperatedNotify);
                break;

            case 4004:
                // Matched by seat number like the boss case. Type 0 locks the seat and any other
                // type unlocks it.
                RoomSeatLockOperatedNotify seatLockOperatedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomSeatLockOperatedNotify.class);
                for (RoomState.RoomMember member : currentRoom.getMembers()) {
                    if (member.getSeatNo() == seatLockOperatedNotify.getData().getSeat()) {
                        member.setIsLock(seatLockOperatedNotify.getData().getType() == 0);
                        break;
                    }
                }
                getClient().post(seatLockOperatedNotify);
                break;

            case 4005:
                // Replaces the matched user's seat score with the notice amount rather than adding
                // to it.
                RoomSeatScoreChangedNotify seatScoreChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomSeatScoreChangedNotify.class);
                for (RoomState.RoomMember member : currentRoom.getMembers()) {
                    if (member.getUser() == null) {
                        continue;
                    }
                    if (member.getUser().getUserId() == seatScoreChangedNotify.getData().getUser().getUserId()) {
                        member.setScore(seatScoreChangedNotify.getData().getAmount());
                        break;
                    }
                }
                getClient().post(seatScoreChangedNotify);
                break;

            case 4006:
                // The PK bean held by currentRoom is updated in place, so getPk() must return a
                // non-null bean whenever this type arrives.
                RoomPKStateChangedNotify pkStateChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomPKStateChangedNotify.class);
                com.evdarex.datacenter.http.modules.business.voice.room.common.beans.DetailBean.PKBean pk = currentRoom.getPk();
                pk.setPhase(pkStateChangedNotify.getData().getState());
                pk.setStartTime(pkStateChangedNotify.getData().getStartTime());
                pk.setEndTime(pkStateChangedNotify.getData().getEndTime());
                pk.setResult(pkStateChangedNotify.getData().getResult());
                pk.setRedNum(pkStateChangedNotify.getData().getRedNum());
                pk.setBlueNum(pkStateChangedNotify.getData().getBlueNum());
                getClient().post(pkStateChangedNotify);
                break;

            case 4007:
                RoomCounterOperatedNotify counterOperatedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomCounterOperatedNotify.class);
                // Type 0 only opens the counter. Type 1 closes it and zeroes every seat score.
                // Type 2 zeroes the scores but leaves the counter open. An unknown type is logged,
                // and the notify is still posted.
                switch (counterOperatedNotify.getData().getType()) {
                    case 0: // open
                        currentRoom.getRoom().setIsCounterOpen(true);
                        break;
                    case 1: // close
                        currentRoom.getRoom().setIsCounterOpen(false);
                        for (RoomState.RoomMember member : currentRoom.getMembers()) {
                            member.setScore(0L);
                        }
                        break;
                    case 2: // reset
                        for (RoomState.RoomMember member : currentRoom.getMembers()) {
                            member.setScore(0L);
                        }
                        break;
                    default:
                        Log.e(TAG, "wrong type: " + counterOperatedNotify.getData().getType());
                        break;
                }
                getClient().post(counterOperatedNotify);
                break;

            case 4008:
                RoomTimerOperatedNotify timerOperatedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomTimerOperatedNotify.class);
                // Type 0 stores the notice's end time. Any other type stores 0L, so the room holds
                // no end time afterwards.
                if (timerOperatedNotify.getData().getType() == 0) {
                    currentRoom.getRoom().setTimerEndTime(timerOperatedNotify.getData().getEndTime());
                } else {
                    currentRoom.getRoom().setTimerEndTime(0L);
                }
                getClient().post(timerOperatedNotify);
                break;

            case 4009:
                // The notice carries the new absolute end time, and it replaces the stored one
                // rather than extending it by an amount.
                RoomTimerTimeAddedNotify timerTimeAddedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomTimerTimeAddedNotify.class);
                currentRoom.getRoom().setTimerEndTime(timerTimeAddedNotify.getData().getEndTime());
                getClient().post(timerTimeAddedNotify);
                break;

            case 4010:
                RoomPublicScreenOperatedNotify publicScreenOperatedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomPublicScreenOperatedNotify.class);
                // The public screen is marked open only for type 0.
                currentRoom.getRoom().setIsScreenOpen(publicScreenOperatedNotify.getData().getType() == 0);
                getClient().post(publicScreenOperatedNotify);
                break;

            case 4011:
                RoomTopicChangedNotify topicChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomTopicChangedNotify.class);
                // Only the topic's name is kept on the room; other fields of the topic object are
                // dropped.
                currentRoom.getRoom().setTopic(topicChangedNotify.getData().getTopic().getName());
                getClient().post(topicChangedNotify);
                break;

            case 4012:
                // The three broadcaster notices (4012 to 4014) change no local state and are only
                // re-posted.
                getClient().post(new com.google.gson.Gson().fromJson(event.getPayload(), RoomBroadcasterApplyNotify.class));
                break;

            case 4013:
                getClient().post(new com.google.gson.Gson().fromJson(event.getPayload(), RoomBroadcasterApplyOperatedNotify.class));
                break;

            case 4014:
                getClient().post(new com.google.gson.Gson().fromJson(event.getPayload(), RoomBroadcasterOperatedNotify.class));
                break;

            case 4015:
                RoomNoticeChangedNotify noticeChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomNoticeChangedNotify.class);
                // The notice is stored even when empty. A message entry is added only for
                // non-empty text, so clearing the notice posts the notify but adds nothing to the
                // list.
                currentRoom.getRoom().setNotice(noticeChangedNotify.getData().getNotice());

                if (!TextUtils.isEmpty(noticeChangedNotify.getData().getNotice())) {
                    long id = nextId();
                    RoomNoticeRecord entity = new RoomNoticeRecord();
                    entity.setId(id);
                    entity.setTime(noticeChangedNotify.getTime());
                    entity.setNotice(noticeChangedNotify.getData().getNotice());
                    appendMessage(entity);
                }

                getClient().post(noticeChangedNotify);
                break;

            case 4016:
                RoomOnlineNumChangedNotify onlineNumChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomOnlineNumChangedNotify.class);
                // Stores the online count as given by the notice.
                currentRoom.getRoom().setOnlineNum(onlineNumChangedNotify.getData().getNum());
                getClient().post(onlineNumChangedNotify);
                break;

            case 4017:
                // Uses the TUser from getSelfUser. If the listed user is the current one, type 0
                // mutes the engine mic and sets the black flag. Any other type clears the flag
                // without unmuting.
                TUser self = SelfRepository.getInstance().getSelfUser();
                RoomBlackListOperatedNotify blackListOperatedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomBlackListOperatedNotify.class);
                if (self != null && self.getUserId() == blackListOperatedNotify.getData().getUser().getUserId()) {
                    if (blackListOperatedNotify.getData().getType() == 0) {
                        engine.muteMic();
                        currentRoom.getMy().setIsBlack(true);
                    } else {
                        currentRoom.getMy().setIsBlack(false);
                    }
                }
                getClient().post(blackListOperatedNotify);
                break;

            case 4018:
                RoomAllMicOperatedNotify allMicOperatedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomAllMicOperatedNotify.class);
                // The room-wide mic ban is on only for type 1.
                currentRoom.getRoom().setIsMicBan(1 == allMicOperatedNotify.getData().getType());
                getClient().post(allMicOperatedNotify);
                break;

            case 4019:
                RoomPasswordOperatedNotify passwordOperatedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomPasswordOperatedNotify.class);
                // Type 0 marks the room as having a password; other types clear it.
                currentRoom.getRoom().setHasPassword(passwordOperatedNotify.getData().getType() == 0);
                getClient().post(passwordOperatedNotify);
                break;

            case 4020:
                RoomWillDismissNotify willDismissNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomWillDismissNotify.class);
                // Stores the dismissal time from the notice as the room's end time.
                currentRoom.getRoom().setEndTime(willDismissNotify.getData().getTime());
                getClient().post(willDismissNotify);
                break;

            case 4021:
                // The room leaves with reason 0 when the notice's user id equals the current
                // user's, otherwise with reason 2. leaveRoom is queued on this same single thread,
                // so it runs after this handler, and currentRoom is still set when the notify is
                // posted below.
                RoomDismissedNotify dismissedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomDismissedNotify.class);
                SelfInfo.SelfInfoData self2 = SelfRepository.getInstance().getSelfInfo();
                if (self2 != null && dismissedNotify.getData().getUserId() == self2.getUserId()) {
                    leaveRoom(0).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> logLeaveRoomError(throwable));
                } else {
                    leaveRoom(2).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> logLeaveRoomIssue(throwable));
                }
                getClient().post(dismissedNotify);
                break;

            case 4022:
                RoomBackgroundChangedNotify backgroundChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomBackgroundChangedNotify.class);
                // Replaces the background image URL on the room.
                currentRoom.getRoom().setBgImg(backgroundChangedNotify.getData().getUrl());
                getClient().post(backgroundChangedNotify);
                break;

            case 4023:
                // Holds the matched seat so the engine decision below can read that seat's own
                // mic-off flag.
                RoomState.RoomMember target = null;
                RoomSeatMicBanOperatedNotify seatMicBanOperatedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomSeatMicBanOperatedNotify.class);
                for (RoomState.RoomMember member : currentRoom.getMembers()) {
                    if (member.getUser() == null) {
                        continue;
                    }
                    if (member.getUser().getUserId() == seatMicBanOperatedNotify.getData().getUser().getUserId()) {
                        member.setIsMicBan(1 == seatMicBanOperatedNotify.getData().getType());
                        target = member;
                        break;
                    }
                }

                SelfInfo.SelfInfoData self3 = SelfRepository.getInstance().getSelfInfo();
                // Acts on the engine only when the current user is the target. Ban type 1 mutes.
                // Lifting the ban unmutes only if the seat was found and its mic-off flag is
                // clear. For example, a user whose seat shows mic off stays muted after the ban is
                // lifted.
                if (self3 != null && self3.getUserId() == seatMicBanOperatedNotify.getData().getUser().getUserId()) {
                    if (1 == seatMicBanOperatedNotify.getData().getType()) {
                        engine.muteMic();
                    } else {
                        if (target != null && !target.getIsMicOff()) {
                            engine.unmuteMic();
                        }
                    }
                }
                getClient().post(seatMicBanOperatedNotify);
                break;

            case 4024:
                RoomPKPunishmentChangedNotify pkPunishmentChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomPKPunishmentChangedNotify.class);
                // Only the punishment field of the PK bean changes; phase and counts stay as they
                // are.
                currentRoom.getPk().setPunish(pkPunishmentChangedNotify.getData().getPunish());
                getClient().post(pkPunishmentChangedNotify);
                break;

            case 4025:
                RoomUserChatBanOperatedNotify userChatBanOperatedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomUserChatBanOperatedNotify.class);
                // The chat-ban flag is recorded only for the current user (type 1 bans). Notices
                // about others are just posted.
                SelfInfo.SelfInfoData self4 = SelfRepository.getInstance().getSelfInfo();
                if (self4 != null && self4.getUserId() == userChatBanOperatedNotify.getData().getUser().getUserId()) {
                    currentRoom.getMy().setIsChatBan(1 == userChatBanOperatedNotify.getData().getType());
                }
                getClient().post(userChatBanOperatedNotify);
                break;

            case 4026:
                RoomUserRoleChangedNotify userRoleChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomUserRoleChangedNotify.class);
                // The role is stored only when the current user is the subject; the type field is
                // stored as the role value.
                SelfInfo.SelfInfoData self5 = SelfRepository.getInstance().getSelfInfo();
                if (self5 != null && self5.getUserId() == userRoleChangedNotify.getData().getUser().getUserId()) {
                    currentRoom.getMy().setRole(userRoleChangedNotify.getData().getType());
                }
                getClient().post(userRoleChangedNotify);
                break;

            case 4027:
                RoomHotChangedNotify hotChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomHotChangedNotify.class);
                // Replaces the room's hot value with the one from the notice.
                currentRoom.getRoom().setHot(hotChangedNotify.getData().getHot());
                getClient().post(hotChangedNotify);
                break;

            case 4028:
                RoomUserEnterLeaveNotify userEnterLeaveNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomUserEnterLeaveNotify.class);
                // Only type 0 adds a UserEnterRecord to the message list. Other types are posted
                // with no list entry.
                if (userEnterLeaveNotify.getData().getType() == 0) { // enter
                    long enterId = nextId();
                    UserEnterRecord enterMessage = new UserEnterRecord();
                    enterMessage.setId(enterId);
                    enterMessage.setTime(userEnterLeaveNotify.getTime());
                    enterMessage.setUser(userEnterLeaveNotify.getData().getUser());
                    appendMessage(enterMessage);
                }
                getClient().post(userEnterLeaveNotify);
                break;

            case 4029:
                RoomNameChangedNotify nameChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomNameChangedNotify.class);
                // Stores the new room name; no message entry is added.
                currentRoom.getRoom().setName(nameChangedNotify.getData().getName());
                getClient().post(nameChangedNotify);
                break;

            case 4030:
                RoomMicUseTypeChangedNotify micUseTypeChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomMicUseTypeChangedNotify.class);
                // Stores the type from the notice as the room's mic use type.
                currentRoom.getRoom().setMicUseType(micUseTypeChangedNotify.getData().getType());
                getClient().post(micUseTypeChangedNotify);
                break;

            case 4033:
                RoomSendGiftAllMicNotify sendGiftAllMicNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomSendGiftAllMicNotify.class);
                // Ignore user send gift.
                SelfInfo.SelfInfoData data33 = SelfRepository.getInstance().getSelfInfo();
                if (data33 == null || sendGiftAllMicNotify.getData().getSender().getUserId() != data33.getUserId()) {
                    dispatchSendGiftAllMic(sendGiftAllMicNotify);
                }
                break;

            case 4034:
                RoomSeatNumChangedNotify seatNumChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomSeatNumChangedNotify.class);
                // Rebuilds the seats from the notice, adds back the first member of the old list,
                // and sorts by RoomMember's natural order. The seat count excludes that kept
                // member. For example, 8 seats in the notice plus 1 kept gives 9 members, and the
                // seat count is set to 8.
                List<RoomState.RoomMember> members = buildSeats(seatNumChangedNotify.getData().getSeats());
                members.add(currentRoom.getMembers().get(0));
                Collections.sort(members);

                currentRoom.getRoom().setSeat(members.size() - 1);
                currentRoom.setMembers(members);
                getClient().post(seatNumChangedNotify);
                break;

            case 4035:
                // Any user's kick is posted. Only a kick of the current user triggers
                // leaveRoom(4), which runs after this handler finishes.
                RoomUserKickedNotify userKickedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomUserKickedNotify.class);
                SelfInfo.SelfInfoData self35 = SelfRepository.getInstance().getSelfInfo();
                if (self35 != null && self35.getUserId() == userKickedNotify.getData().getUser().getUserId()) {
                    leaveRoom(4).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), t -> logLeaveRoomFault(t));
                }
                getClient().post(userKickedNotify);
                break;

            case 4036:
                RoomSeatDressChangedNotify seatDressChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomSeatDressChangedNotify.class);
                // Only the matched user's first seat is changed. Type 0 removes the first dress of
                // the same dress type and appends the converted new one, so the new dress ends up
                // last. Other types only remove that first match.
                for (RoomState.RoomMember member : currentRoom.getMembers()) {
                    if (member.getUser() == null) {
                        continue;
                    }
                    if (member.getUser().getUserId() == seatDressChangedNotify.getData().getUser().getUserId()) {
                        if (seatDressChangedNotify.getData().getType() == 0) { // add
                            for (int i = 0; i < member.getSeatDresses().size(); ++i) {
                                if (member.getSeatDresses().get(i).getDressType() == seatDressChangedNotify.getData().getDressType()) {
                                    member.getSeatDresses().remove(i);
                                    break;
                                }
                            }
                            member.getSeatDresses().add(DressConverter.convertSeatDress(seatDressChangedNotify.getData().getSeatDress()));
                        } else { // remove
                            for (int i = 0; i < member.getSeatDresses().size(); ++i) {
                                if (member.getSeatDresses().get(i).getDressType() == seatDressChangedNotify.getData().getDressType()) {
                                    member.getSeatDresses().remove(i);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                getClient().post(seatDressChangedNotify);
                break;

            case 4037:
                RoomModeChangedNotify modeChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomModeChangedNotify.class);
                // Status and game are stored before the switch, so the notify posted at the end
                // carries the already-updated room.
                currentRoom.setStatus(modeChangedNotify.getData().getMode());
                currentRoom.setGame(modeChangedNotify.getData().getGame());

                switch (modeChangedNotify.getData().getMode()) {
                    case 0: // None
                        // Mode 0 re-registers the music player and drops any sing detail. Mode 1
                        // unregisters the player and fetches the detail of the new game. Unknown
                        // modes or game ids only warn, and the notify is still posted.
                        MusicPlayer.getInstance().register();
                        SingRoomLikeManager.getInstance().setDetail(null);
                        break;
                    case 1: // Game
                    {
                        MusicPlayer.getInstance().unregister();
                        switch ((int) modeChangedNotify.getData().getGame().getId()) {
                            case 1: {// Sing
                                // roomId is the topic's id, which the check at the top made equal
                                // to currentRoom's. The fetched detail is handled back on
                                // scheduler.
                                VoiceSingApi.getSingDetail(roomId)
                                        .observeOn(scheduler)
                                        .subscribe(bean -> handleSingDetail(bean), throwable -> logDetailError(throwable));
                                break;
                            }
                            case 2: // Guess
                                PlayGuessApi.fetchDetail(roomId)
                                        .observeOn(scheduler)
                                        .subscribe(bean -> handleDetailFetched(bean), throwable -> logDetailFailure(throwable));
                                break;
                            default:
                                CommonUtil.warn("Wrong game id: " + modeChangedNotify.getData().getGame().getId());
                                break;
                        }
                        break;
                    }
                    default:
                        CommonUtil.warn("Wrong mode: " + modeChangedNotify.getData().getMode());
                        break;
                }
                getClient().post(modeChangedNotify);
                break;

            case 4038:
                RoomGameSingChangedNotify gameSingChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomGameSingChangedNotify.class);
                // The revealed flag, seat index and note carry over from the previous sing detail.
                // With no previous detail they default to true, 0 and null.
                SingRoundInfo singDetail = SingRoomLikeManager.getInstance().getDetail();
                boolean needShow = true;
                int lastIndex = 0;
                String note = null;
                if (singDetail != null) {
                    needShow = singDetail.getRevealed();
                    lastIndex = singDetail.seatIndex;
                    note = singDetail.getNote();
                }
                com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean singData = gameSingChangedNotify.getData();
                // The seat index resets only when it was 2. For example, with previous index 2 and
                // state 6 it stays 2 if the singer is the current user and drops to 0 otherwise.
                // States 1 to 5 and 7 to 9 drop it to 0, and an unknown state keeps 2 with a
                // warning. Any other previous index is carried unchanged.
                int index = 0;
                if (lastIndex == 2) {
                    switch (singData.getState()) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                        case 9:
                            break;
                        case 6:
                            TUser self38 = SelfRepository.getInstance().getSelfUser();
                            if (self38 != null && singData.getSinger() == self38.getUserId()) {
                                index = lastIndex;
                            }
                            break;
                        default:
                            CommonUtil.warn("Wrong state: " + gameSingChangedNotify.getData().getState());
                            index = lastIndex;
                            break;
                    }
                } else {
                    index = lastIndex;
                }
                SingRoundInfo singInfo = buildSingDetail(singData, needShow, index, note);
                // Unlike most cases, nothing is posted on this class's client; the new detail goes
                // only to SingRoomLikeManager.
                SingRoomLikeManager.getInstance().setDetail(singInfo);
                break;

            case 4039:
                // The revealed flag defaults to true and is taken from the guess manager's current
                // state when one exists, so a running round keeps its reveal setting.
                boolean needShowEffect = true;
                RoomGameGuessChangedNotify gameGuessChangedNotify = new com.google.gson.Gson().fromJson(event.getPayload(), RoomGameGuessChangedNotify.class);
                GuessRoundInfo detail = GameGuessLikeManager.getInstance().getState();
                if (detail != null) {
                    needShowEffect = detail.getRevealed();
                }
                GameGuessLikeManager.getInstance().updateState(buildGameDetail(gameGuessChangedNotify.getData(), needShowEffect));
                break;

            case 4040:
                // Both guess notices (4040 and 4041) are handed to the guess manager without
                // touching currentRoom.
                GameGuessLikeManager.getInstance().postGuessShowed(new com.google.gson.Gson().fromJson(event.getPayload(), RoomGameGuessShowedNotify.class));
                break;

            case 4041:
                GameGuessLikeManager.getInstance().postGuessPassed(new com.google.gson.Gson().fromJson(event.getPayload(), RoomGameGuessPassedNotify.class));
                break;
        }
        // Reached for handled types and for types with no case. Only the early returns above skip
        // it.
        emitter.onComplete();
    }

    /**
     * Empty completion callback for the MQTT Completable; only errors are acted on.
     */
    public static void doNothing() throws Exception {
    }

    /**
     * Logs a failed sing-detail fetch from the mode-change case; the sing detail is left as it
     * was.
     */
    public static void logDetailError(Throwable throwable) throws Exception {
        Log.e(TAG, "fetchDetail exception", throwable);
    }

    /**
     * Logs a failed guess-detail fetch from the mode-change case; the guess state is left as it
     * was.
     */
    public static void logDetailFailure(Throwable throwable) throws Exception {
        Log.e(TAG, "fetchDetail exception", throwable);
    }

    /**
     * Logs a failed exit request sent during leaveRoomInternal. The local teardown has already
     * gone ahead regardless.
     */
    public static void logExitError(Throwable throwable) throws Exception {
        Log.e(TAG, "exit exception", throwable);
    }

    /**
     * Logs a failed leave started by onLogout.
     */
    public static void logLeaveRoomFailure(Throwable throwable) throws Exception {
        Log.e(TAG, "leaveRoom exception", throwable);
    }

    /**
     * Logs a failed leave after the current user's own dismissal notice.
     */
    public static void logLeaveRoomError(Throwable throwable) throws Exception {
        Log.e(TAG, "leaveRoom exception", throwable);
    }

    /**
     * Logs a failed leave after a dismissal by another user.
     */
    public static void logLeaveRoomIssue(Throwable throwable) throws Exception {
        Log.e(TAG, "leaveRoom exception", throwable);
    }

    /**
     * Logs a failed leave after the current user was kicked.
     */
    public static void logLeaveRoomFault(Throwable throwable) throws Exception {
        Log.e(TAG, "leaveRoom exception", throwable);
    }

    /**
     * Receives any error from handleMqttMessage, including JSON and Gson parse failures.
     */
    public static void logMqttError(Throwable throwable) throws Exception {
        Log.e(TAG, "onMQTTTNotify exception", throwable);
    }

    /**
     * Stores the error before releasing the latch, so leaveRoomInternal finds it at index 0 once
     * await returns.
     */
    public static void collectError(List<Object> list, CountDownLatch countDownLatch, Throwable throwable) throws Exception {
        list.add(throwable);
        countDownLatch.countDown();
    }

    /**
     * Stores the Boolean before releasing the latch, for the same reason as collectError.
     */
    public static void collectResult(List<Object> list, CountDownLatch countDownLatch, Boolean flag) throws Exception {
        list.add(flag);
        countDownLatch.countDown();
    }

    /**
     * A freshly fetched sing detail starts revealed, at seat index 0 and with no note, and
     * replaces whatever the manager held.
     */
    private void handleSingDetail(com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean bean) throws Exception {
        SingRoundInfo entity = buildSingDetail(bean, true, 0, null);
        SingRoomLikeManager.getInstance().setDetail(entity);
    }

    /**
     * A freshly fetched guess detail starts revealed and replaces the manager's state.
     */
    private void handleDetailFetched(DetailBean bean) throws Exception {
        GuessRoundInfo entity = buildGameDetail(bean, true);
        GameGuessLikeManager.getInstance().updateState(entity);
    }

    /**
     * Looks up the gift, and the bonus gift when present, in the local shop config. It returns
     * silently if the config is missing or either gift is unknown, so no event is posted at all.
     * Only pond level 0 gifts also get an on-screen message entry.
     */
    public void dispatchSendGift(RoomSendGiftNotify notify, boolean fromSelf) {
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config = ShopManager.getInstance().getLocalConfig();
        if (config == null) {
            return;
        }
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift = config.getGiftById(notify.getData().getGift().getId());
        if (gift == null) {
            return;
        }
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean srcGift = null;
        GiftBaseInfo srcGiftEntity = notify.getData().getSrcGift();
        if (srcGiftEntity != null) {
            srcGift = config.getGiftById(srcGiftEntity.getId());
            if (srcGift == null) {
                return;
            }
        }
        // Links the posted event to its message entry. For example, when nextId returns 17 the
        // record id and the event key are both 17; at any other pond level the key stays null.
        Long key = null;
        if (gift.getPondLevel() == 0) { // show on screen
            key = nextId();
            GiftSendRecord entity = new GiftSendRecord();
            entity.setId(key);
            entity.setTime(notify.getTime());
            entity.setSender(notify.getData().getSender());
            entity.setReceiver(notify.getData().getReceiver());
            entity.setGift(gift);
            entity.setCount(notify.getData().getAmount());
            entity.setBonusGift(srcGift);
            appendMessage(entity);
        }

        // Send event.
        GiftSendEvent.GiftSendData data = new GiftSendEvent.GiftSendData();
        data.setSender(notify.getData().getSender());
        data.setGift(notify.getData().getGift());
        data.setAmount(notify.getData().getAmount());
        data.setReceiver(notify.getData().getReceiver());
        data.setPrice(notify.getData().getPrice());
        data.setLottery(notify.getData().getLottery());
        data.setSrcGift(notify.getData().getSrcGift());
        data.setKey(key);
        data.setFromSelf(fromSelf);
        BaseNotify<GiftSendEvent.GiftSendData> giftSendEvent = new GiftSendEvent();
        giftSendEvent.setTime(notify.getTime());
        giftSendEvent.setType(notify.getType());
        giftSendEvent.setData(data);
        getClient().post(giftSendEvent);
    }

    /**
     * Walks the goods response, skipping gifts without goods. For each one it takes the first bag
     * entry with the same gift id and uses the goods price as its score. Bag gifts missing from
     * the response are left out, and the output follows the response order.
     */
    public static List<ScoreValue> buildGiftShopItems(List<GiftCountEntry> params, GiftGoodsBean bean) throws Exception {
        List<ScoreValue> list = new ArrayList<>();
        for (GiftGoodsBean.GiftBean giftBean : bean.getGifts()) {
            if (giftBean.getGoods() == null) {
                continue;
            }
            for (GiftCountEntry info : params) {
                if (info.getGift().getGiftId() == giftBean.getId()) {
                    ScoreValue entity = new ScoreValue();
                    entity.setGift(info.getGift());
                    entity.setCount(info.getCount());
                    entity.setScore(giftBean.getGoods().getPrice());
                    list.add(entity);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Same flow as dispatchSendGift for gifts sent to all mics. There is no receiver and no bonus
     * gift, so the on-screen record gets a null bonus and the event has no receiver.
     */
    public final void dispatchSendGiftAllMic(RoomSendGiftAllMicNotify notify) {
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config = ShopManager.getInstance().getLocalConfig();
        if (config == null) {
            return;
        }
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift = config.getGiftById(notify.getData().getGift().getId());
        if (gift == null) {
            return;
        }
        Long key = null;
        if (gift.getPondLevel() == 0) { // show on screen
            key = nextId();
            GiftSendRecord entity = new GiftSendRecord();
            entity.setId(key);
            entity.setTime(notify.getTime());
            entity.setSender(notify.getData().getSender());
            entity.setGift(gift);
            entity.setCount(notify.getData().getAmount());
            entity.setBonusGift(null);
            appendMessage(entity);
        }

        // Send event.
        GiftAllMicEvent.GiftAllMicData data = new GiftAllMicEvent.GiftAllMicData();
        data.setSender(notify.getData().getSender());
        data.setGift(notify.getData().getGift());
        data.setAmount(notify.getData().getAmount());
        data.setPrice(notify.getData().getPrice());
        data.setLottery(notify.getData().getLottery());
        data.setKey(key);
        BaseNotify<GiftAllMicEvent.GiftAllMicData> giftAllMicEvent = new GiftAllMicEvent();
        giftAllMicEvent.setTime(notify.getTime());
        giftAllMicEvent.setType(notify.getType());
        giftAllMicEvent.setData(data);
        getClient().post(giftAllMicEvent);
    }

    /**
     * Safe to call repeatedly: it cancels a task only if one is set, then clears the field.
     */
    public final void cancelTimer() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    /**
     * Disposes only if not already disposed, then clears the field, so a second call does nothing.
     */
    public final void releaseSubscription() {
        if (subscription != null) {
            if (!subscription.isDisposed()) {
                subscription.dispose();
            }
            subscription = null;
        }
    }

    /**
     * Needs a non-null currentRoom. It appends to the room's list (named seats here) and trims to
     * the newest maxMessages entries. For example, at 201 entries it keeps indices 1 to 200. It
     * then posts MessageAddedEvent for the new entry.
     */
    public final void appendMessage(BaseKeyedEntity entity) {
        CopyOnWriteArrayList<BaseKeyedEntity> seats = currentRoom.getSeats();
        seats.add(entity);
        int length = seats.size();
        if (length > maxMessages) {
            // subList is only a view, so it is copied into a new CopyOnWriteArrayList, and the
            // room is pointed at that list.
            seats = new CopyOnWriteArrayList<>(seats.subList(length - maxMessages, length));
            currentRoom.setSeats(seats);
        }
        getClient().post(new MessageAddedEvent(entity));
    }

    /**
     * Post-increment: it returns the current counter, then advances it. The first call yields 1.
     */
    public final long nextId() {
        return idCounter++;
    }

    /**
     * Maps each server seat to a RoomMember, converting both dress lists. An empty array gives an
     * empty list; order follows the array.
     */
    public final List<RoomState.RoomMember> buildSeats(com.evdarex.datacenter.http.modules.business.voice.room.common.beans.DetailBean.SeatBean[] beans) {
        List<RoomState.RoomMember> list = new ArrayList<>();
        for (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.DetailBean.SeatBean bean : beans) {
            RoomState.RoomMember member = new RoomState.RoomMember();
            member.setSeatNo(bean.getSeatNo());
            member.setUser(bean.getUser());
            member.setScore(bean.getCount());
            member.setIsBoss(bean.getIsBoss());
            member.setIsLock(bean.getIsLock());
            member.setIsMicOff(bean.getIsMicOff());
            member.setIsMicBan(bean.getIsMicBan());
            member.setGiftId(bean.getGiftId());
            member.setDresses(DressConverter.convertDressInfos(bean.getDresses()));
            member.setSeatDresses(DressConverter.convertSeatDressList(bean.getSeatDresses()));
            list.add(member);
        }
        return list;
    }

    /**
     * The pack methods exist to feed Single.zip. Index 0 holds the response bean and index 1 the
     * config, and the matching fetch and build methods cast the values back by position.
     */
    public static Object[] packMyOpenedArgs(MyOpenedBean bean, ConfigBean config) throws Exception {
        return new Object[]{bean, config};
    }

    /**
     * Each opened entry wraps a box. The GiftOrder gets the inner box id while the TimedTarget
     * gets the entry's own id. An unknown gift or missing goods price fails the whole list.
     */
    public static List<TimedTarget> buildMyOpenedBoxes(MyOpenedBean bean, com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config, GiftGoodsBean goodsBean) throws Exception {
        List<TimedTarget> list = new ArrayList<>();
        for (MyOpenedBean.BoxBean box : bean.getBoxes()) {
            GiftOrder entity = new GiftOrder();
            entity.setId(box.getBox().getId());
            entity.setUser(box.getBox().getUser());
            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift = config.getGiftById(box.getBox().getGiftId());
            if (gift == null) {
                throw new Error(Utils.getApp().getString(StringRes.gift_unknown_id));
            }
            entity.setGift(gift);
            // -1 marks "no price found". It is also kept when the matching gift has null goods, so
            // both cases end in the gift_no_goods exception.
            double price = -1;
            for (GiftGoodsBean.GiftBean giftBean : goodsBean.getGifts()) {
                if (giftBean.getId() == box.getBox().getGiftId()) {
                    if (giftBean.getGoods() != null) {
                        price = giftBean.getGoods().getPrice();
                    }
                    break;
                }
            }
            if (price == -1) {
                throw new Exception(Utils.getApp().getString(StringRes.gift_no_goods));
            }
            entity.setPrice(price);
            entity.setGiftNum(box.getBox().getGiftNum());
            entity.setState(box.getBox().getState());
            entity.setOpenUsers(box.getBox().getOpenUsers());
            entity.setWinner(box.getBox().getWinner());

            TimedTarget info = new TimedTarget();
            info.setId(box.getId());
            info.setBox(entity);
            list.add(info);
        }
        return list;
    }

    /**
     * Collects every nested box's gift id for one goods request. An empty list returns an empty
     * result without a request; duplicate ids are passed as they are.
     */
    public static SingleSource fetchMyOpenedBoxes(Object[] params) throws Exception {
        // Unpack the params
        MyOpenedBean bean = (MyOpenedBean) params[0];
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config = (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean) params[1];
        List<Long> configs = new ArrayList<>();
        for (MyOpenedBean.BoxBean box : bean.getBoxes()) {
            configs.add(box.getBox().getGiftId());
        }
        // Request for goods.
        if (configs.size() == 0) {
            return Single.just(new ArrayList<>());
        }
        return GoodsApi.fetchGiftGoods(configs)
                .map(goodsBean -> buildMyOpenedBoxes(bean, config, goodsBean));
    }

    public static Object[] packMyCreatedArgs(MyCreatedBean bean, ConfigBean config) throws Exception {
        return new Object[]{bean, config};
    }

    /**
     * Same as fetchBoxes but over openable boxes, finished by buildOpenableBoxes.
     */
    public static SingleSource fetchOpenableBoxes(Object[] list) throws Exception {
        // Unpack the params
        OpenableBean bean = (OpenableBean) list[0];
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config = (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean) list[1];
        List<Long> configs = new ArrayList<>();
        for (BoxInfoBean box : bean.getBoxes()) {
            configs.add(box.getGiftId());
        }
        // Request for goods.
        if (configs.size() == 0) {
            return Single.just(new ArrayList<>());
        }
        return GoodsApi.fetchGiftGoods(configs)
                .map(goodsBean -> buildOpenableBoxes(bean, config, goodsBean));
    }

    /**
     * Packs the openable-box response with the config for the openable pipeline's zip.
     */
    public static Object[] packOpenableArgs(OpenableBean bean, ConfigBean config) throws Exception {
        return new Object[]{bean, config};
    }

    /**
     * Same mapping as buildBoxList for the user's created boxes. The GiftOrder id doubles as the
     * TimedTarget id.
     */
    public static List<TimedTarget> buildMyCreatedBoxes(MyCreatedBean bean, com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config, GiftGoodsBean goodsBean) throws Exception {
        List<TimedTarget> list = new ArrayList<>();
        for (BoxInfoBean box : bean.getBoxes()) {
            GiftOrder entity = new GiftOrder();
            entity.setId(box.getId());
            entity.setUser(box.getUser());
            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift = config.getGiftById(box.getGiftId());
            if (gift == null) {
                throw new Error(Utils.getApp().getString(StringRes.gift_unknown_id));
            }
            entity.setGift(gift);
            double price = -1;
            for (GiftGoodsBean.GiftBean giftBean : goodsBean.getGifts()) {
                if (giftBean.getId() == box.getGiftId()) {
                    if (giftBean.getGoods() != null) {
                        price = giftBean.getGoods().getPrice();
                    }
                    break;
                }
            }
            if (price == -1) {
                throw new Exception(Utils.getApp().getString(StringRes.gift_no_goods));
            }
            entity.setPrice(price);
            entity.setGiftNum(box.getGiftNum());
            entity.setState(box.getState());
            entity.setOpenUsers(box.getOpenUsers());
            entity.setWinner(box.getWinner());

            TimedTarget info = new TimedTarget();
            info.setId(entity.getId());
            info.setBox(entity);
            list.add(info);
        }
        return list;
    }

    /**
     * Gathers the created boxes' gift ids. An empty list returns early; otherwise it fetches goods
     * and builds with buildMyCreatedBoxes.
     */
    public static SingleSource fetchMyCreatedBoxes(Object[] params) throws Exception {
        // Unpack the params
        MyCreatedBean bean = (MyCreatedBean) params[0];
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config = (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean) params[1];
        List<Long> configs = new ArrayList<>();
        for (BoxInfoBean box : bean.getBoxes()) {
            configs.add(box.getGiftId());
        }
        // Request for goods.
        if (configs.size() == 0) {
            return Single.just(new ArrayList<>());
        }
        return GoodsApi.fetchGiftGoods(configs)
                .map(goodsBean -> buildMyCreatedBoxes(bean, config, goodsBean));
    }

    /**
     * Same mapping as buildBoxList for boxes the user can open; any box whose gift has no price
     * fails the whole list.
     */
    public static List<TimedTarget> buildOpenableBoxes(OpenableBean bean, com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config, GiftGoodsBean goodsBean) throws Exception {
        List<TimedTarget> list = new ArrayList<>();
        for (BoxInfoBean box : bean.getBoxes()) {
            GiftOrder entity = new GiftOrder();
            entity.setId(box.getId());
            entity.setUser(box.getUser());
            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift = config.getGiftById(box.getGiftId());
            if (gift == null) {
                throw new Error(Utils.getApp().getString(StringRes.gift_unknown_id));
            }
            entity.setGift(gift);
            double price = -1;
            for (GiftGoodsBean.GiftBean giftBean : goodsBean.getGifts()) {
                if (giftBean.getId() == box.getGiftId()) {
                    if (giftBean.getGoods() != null) {
                        price = giftBean.getGoods().getPrice();
                    }
                    break;
                }
            }
            if (price == -1) {
                throw new Exception(Utils.getApp().getString(StringRes.gift_no_goods));
            }
            entity.setPrice(price);
            entity.setGiftNum(box.getGiftNum());
            entity.setState(box.getState());
            entity.setOpenUsers(box.getOpenUsers());
            entity.setWinner(box.getWinner());

            TimedTarget info = new TimedTarget();
            info.setId(entity.getId());
            info.setBox(entity);
            list.add(info);
        }
        return list;
    }

    /**
     * Builds one GiftOrder per box with its config gift and goods price, wrapped in a TimedTarget
     * keyed by the box id. The list keeps the server order.
     */
    public static List<TimedTarget> buildBoxList(AllBean bean, com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config, GiftGoodsBean goodsBean) throws Exception {
        List<TimedTarget> list = new ArrayList<>();
        for (BoxInfoBean box : bean.getBoxes()) {
            GiftOrder entity = new GiftOrder();
            entity.setId(box.getId());
            entity.setUser(box.getUser());
            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift = config.getGiftById(box.getGiftId());
            if (gift == null) {
                throw new Error(Utils.getApp().getString(StringRes.gift_unknown_id));
            }
            entity.setGift(gift);
            double price = -1;
            for (GiftGoodsBean.GiftBean giftBean : goodsBean.getGifts()) {
                if (giftBean.getId() == box.getGiftId()) {
                    if (giftBean.getGoods() != null) {
                        price = giftBean.getGoods().getPrice();
                    }
                    break;
                }
            }
            if (price == -1) {
                throw new Exception(Utils.getApp().getString(StringRes.gift_no_goods));
            }
            entity.setPrice(price);
            entity.setGiftNum(box.getGiftNum());
            entity.setState(box.getState());
            entity.setOpenUsers(box.getOpenUsers());
            entity.setWinner(box.getWinner());

            TimedTarget info = new TimedTarget();
            info.setId(entity.getId());
            info.setBox(entity);
            list.add(info);
        }
        return list;
    }

    public static Object[] packBoxArgs(AllBean bean, ConfigBean config) throws Exception {
        return new Object[]{bean, config};
    }

    /**
     * Unpacks the zipped pair and collects every box's gift id. An empty list returns without a
     * request; otherwise the goods are fetched and the list is built by buildBoxList.
     */
    public static SingleSource fetchBoxes(Object[] list) throws Exception {
        // Unpack the params
        AllBean bean = (AllBean) list[0];
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config = (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean) list[1];
        List<Long> configs = new ArrayList<>();
        for (BoxInfoBean box : bean.getBoxes()) {
            configs.add(box.getGiftId());
        }
        // Request for goods.
        if (configs.size() == 0) {
            return Single.just(new ArrayList<>());
        }
        return GoodsApi.fetchGiftGoods(configs)
                .map(goodsBean -> buildBoxList(bean, config, goodsBean));
    }

    public static Object[] packGiftListArgs(GiftListBean bean, ConfigBean config) throws Exception {
        return new Object[]{bean, config};
    }

    /**
     * Each gift in the list needs both a config entry and a priced goods entry. The first missing
     * one ends the build with an error, and the page keeps the server order.
     */
    public static GiftPage buildGiftList(GiftListBean bean, com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config, GiftGoodsBean goodsBean) throws Exception {
        GiftPage entity = new GiftPage();
        List<GiftPage.GiftPageItem> list = new ArrayList<>();
        for (GiftListBean.GiftBean gift : bean.getGifts()) {
            GiftPage.GiftPageItem info = new GiftPage.GiftPageItem();
            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean giftBean = config.getGiftById(gift.getId());
            if (giftBean == null) {
                throw new Error(Utils.getApp().getString(StringRes.gift_unknown_id));
            }
            info.setGift(giftBean);
            double price = -1;
            for (GiftGoodsBean.GiftBean pricedGift : goodsBean.getGifts()) {
                if (pricedGift.getId() == gift.getId()) {
                    if (pricedGift.getGoods() != null) {
                        price = pricedGift.getGoods().getPrice();
                    }
                    break;
                }
            }
            if (price == -1) {
                throw new Exception(Utils.getApp().getString(StringRes.gift_no_goods));
            }
            info.setPrice(price);

            list.add(info);

            // Set the num.
            entity.setCount(gift.getNum());
        }
        entity.setGifts(list);
        return entity;
    }

    /**
     * An empty gift list returns a ready-made page with no gifts and count 0, without asking for
     * goods.
     */
    public static SingleSource fetchGiftList(Object[] list) throws Exception {
        // Unpack the params
        GiftListBean bean = (GiftListBean) list[0];
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config = (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean) list[1];
        List<Long> configs = new ArrayList<>();
        for (GiftListBean.GiftBean gift : bean.getGifts()) {
            configs.add(gift.getId());
        }
        // Request for goods.
        if (configs.size() == 0) {
            GiftPage entity = new GiftPage();
            entity.setGifts(new ArrayList<>());
            entity.setCount(0);
            return Single.just(entity);
        }
        return GoodsApi.fetchGiftGoods(configs)
                .map(goodsBean -> buildGiftList(bean, config, goodsBean));
    }

    public static Object[] packOpenArgs(OpenBean bean, ConfigBean config) throws Exception {
        return new Object[]{bean, config};
    }

    /**
     * Needs no prices. The opened gift is resolved from config and paired with the number of gifts
     * won.
     */
    public static GiftEntry buildOpenResult(Object[] list) throws Exception {
        // Unpack the params
        OpenBean bean = (OpenBean) list[0];
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config = (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean) list[1];

        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift = config.getGiftById(bean.getGiftId());
        if (gift == null) {
            throw new Error(Utils.getApp().getString(StringRes.gift_unknown_id));
        }
        GiftEntry entity = new GiftEntry();
        entity.setGift(gift);
        entity.setCount(bean.getGiftNum());
        return entity;
    }

    public static Object[] packAllLogsArgs(AllLogsBean bean, ConfigBean config) throws Exception {
        return new Object[]{bean, config};
    }

    /**
     * Maps every egg log to an order item with its config gift, count and time. An unknown gift id
     * fails the whole page; empty logs give an empty list.
     */
    public static GiftOrderList buildAllLogs(Object[] params) throws Exception {
        // Unpack the params
        AllLogsBean bean = (AllLogsBean) params[0];
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config = (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean) params[1];

        List<GiftOrderList.GiftOrderItem> list = new ArrayList<>();
        // Transform
        for (AllLogsBean.LogBean log : bean.getLogs()) {
            GiftOrderList.GiftOrderItem info = new GiftOrderList.GiftOrderItem();
            info.setOrderId(log.getId());
            info.setBuyer(log.getUser());
            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift = config.getGiftById(log.getGiftId());
            if (gift == null) {
                throw new Error(Utils.getApp().getString(StringRes.gift_unknown_id));
            }
            info.setGift(gift);
            info.setCount(log.getGiftNum());
            info.setCreateTime(log.getTime());
            list.add(info);
        }

        GiftOrderList info = new GiftOrderList();
        info.setOrders(list);
        return info;
    }

    public static Object[] packLogsArgs(LogsBean bean, ConfigBean config) throws Exception {
        return new Object[]{bean, config};
    }

    /**
     * Same mapping for the per-room egg logs, filling sender, gift, count and send time for each
     * record.
     */
    public static GiftRecordList buildLogs(Object[] params) throws Exception {
        // Unpack the params
        LogsBean bean = (LogsBean) params[0];
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config = (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean) params[1];

        List<GiftRecordList.GiftRecord> list = new ArrayList<>();
        // Transform
        for (LogsBean.LogBean log : bean.getLogs()) {
            GiftRecordList.GiftRecord info = new GiftRecordList.GiftRecord();
            info.setRecordId(log.getId());
            info.setSender(log.getUser());
            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift = config.getGiftById(log.getGiftId());
            if (gift == null) {
                throw new Error(Utils.getApp().getString(StringRes.gift_unknown_id));
            }
            info.setGift(gift);
            info.setCount(log.getGiftNum());
            info.setSendTime(log.getTime());
            list.add(info);
        }

        GiftRecordList info = new GiftRecordList();
        info.setRecords(list);
        return info;
    }

    public static Object[] packSmashArgs(SmashBean bean, ConfigBean config) throws Exception {
        return new Object[]{bean, config};
    }

    /**
     * Keeps one item per egg in server order. Only winning eggs get a gift selection resolved from
     * config; losing eggs keep selected false and no gift.
     */
    public static EggSmashResult buildSmashResult(Object[] params) throws Exception {
        // Unpack the params
        SmashBean bean = (SmashBean) params[0];
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config = (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean) params[1];

        List<EggSmashResult.GiftItem> list = new ArrayList<>();
        // Transform
        for (SmashBean.EggBean egg : bean.getEggs()) {
            EggSmashResult.GiftItem info = new EggSmashResult.GiftItem();
            info.setSelected(egg.getIsWin());
            if (egg.getIsWin()) {
                com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift = config.getGiftById(egg.getGift().getId());
                if (gift == null) {
                    throw new Exception(Utils.getApp().getString(StringRes.gift_unknown_id));
                }
                EggSmashResult.GiftItem.GiftSelection win = new EggSmashResult.GiftItem.GiftSelection();
                win.setGift(gift);
                win.setCount(egg.getGift().getNum());
                info.setGift(win);
            }
            list.add(info);
        }

        EggSmashResult info = new EggSmashResult();
        info.setEntries(list);
        return info;
    }

    public static Object[] packGiftGoodsArgs(GiftGoodsBean bean, ConfigBean config) throws Exception {
        return new Object[]{bean, config};
    }

    /**
     * Loads the egg config of the given type, then prices and sorts its gifts through
     * fetchEggGifts.
     */
    public Single<List<WeightedGift>> fetchEggShopGifts(int type) {
        return EggApi.getEggConfig(type).flatMap(config -> fetchEggGifts(config));
    }

    /**
     * An empty gift array returns an empty list. Otherwise the primitive id array is boxed into a
     * List so it can serve both as the goods request and as the order for buildSortedGifts.
     */
    public static SingleSource fetchEggGifts(com.evdarex.datacenter.http.modules.business.voice.room.egg.beans.ConfigBean bean) throws Exception {
        if (bean.getGifts().length == 0) {
            return Single.just(new ArrayList<>());
        }

        List<Long> ids = Arrays.asList(com.blankj.utilcode.util.ArrayUtils.toObject(bean.getGifts()));

        return Single.zip(GoodsApi.fetchGiftGoods(ids), ShopManager.getInstance().getConfigStream(), (a, b) -> packGiftGoodsArgs(a, b))
                .map(params -> buildSortedGifts(ids, params));
    }

    /**
     * One WeightedGift per id, in ids order and including any duplicates, with the goods price as
     * its weight. The LinkedList is then sorted by WeightedGift's natural order.
     */
    public static List<WeightedGift> buildSortedGifts(List<Long> ids, Object[] params) throws Exception {
        GiftGoodsBean goodsBean = (GiftGoodsBean) params[0];
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean goldConfig = (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean) params[1];
        List<WeightedGift> result = new LinkedList<>();
        for (long id : ids) {
            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift = goldConfig.getGiftById(id);
            if (gift == null) {
                throw new Error(Utils.getApp().getString(StringRes.gift_unknown_id));
            }
            WeightedGift selection = new WeightedGift();
            selection.setGift(gift);
            double price = -1;
            for (GiftGoodsBean.GiftBean giftBean : goodsBean.getGifts()) {
                if (giftBean.getId() == id) {
                    if (giftBean.getGoods() != null) {
                        price = giftBean.getGoods().getPrice();
                    }
                    break;
                }
            }
            if (price == -1) {
                throw new Exception(Utils.getApp().getString(StringRes.gift_no_goods));
            }
            selection.setWeight(price);
            result.add(selection);
        }
        Collections.sort(result);
        return result;
    }


    /**
     * Waits for the shop config first, because the egg shop id inside it is what selects the goods
     * to request.
     */
    public Single<TimeRatio> fetchHammerGoodsByType(int type) {
        return ShopManager.getInstance().getConfigStream()
                .flatMap(config -> fetchHammerGoods(type, config));
    }

    /**
     * Zips the room config, which maps hammer types to item ids, with the goods of the egg shop,
     * then resolves one hammer via buildHammerGoods.
     */
    public static SingleSource fetchHammerGoods(int type, com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean bean) throws Exception {
        return Single.zip(ShopManager.getInstance().getRoomConfig(),
                GoodsApi.fetchGoods(Collections.singletonList(bean.getEggShopId())), (a, b) -> packHammerArgs(a, b))
                .map(list -> buildHammerGoods(type, list));
    }

    /**
     * Two lookups, each failing with its own message. First the hammer whose type matches gives an
     * item id, with -1 meaning none matched. Then the first goods entry whose first item has that
     * id is chosen.
     */
    public static TimeRatio buildHammerGoods(int type, Object[] list) throws Exception {
        com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean roomConfig = (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean) list[0];
        GoodsBean goodsBean = (GoodsBean) list[1];
        // Check item
        long itemId = -1;
        for (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean.HammerBean hammer : roomConfig.getHammers()) {
            if (hammer.getType() == type) {
                itemId = hammer.getId();
                break;
            }
        }
        if (itemId == -1) {
            throw new Exception(Utils.getApp().getString(StringRes.unsupported_egg_type));
        }
        // Check goods
        GoodsInfoBean goods = null;
        for (GoodsInfoBean info : goodsBean.getGoods()) {
            // Reads only the first item of each goods entry, so every goods entry here must carry
            // at least one item.
            if (info.getItems()[0].getId() == itemId) {
                goods = info;
                break;
            }
        }
        if (goods == null) {
            throw new Exception(Utils.getApp().getString(StringRes.no_egg_hammer_goods));
        }
        // The goods id goes into time and the price into ratio, as the buy-hammer dialog reads them.
        TimeRatio selection = new TimeRatio();
        selection.setTime(goods.getId());
        selection.setRatio(goods.getPrice());
        return selection;
    }

    public static Object[] packHammerArgs(com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean roomConfig, GoodsBean bean) throws Exception {
        return new Object[]{roomConfig, bean};
    }

    /**
     * Resolves the hammer item id for the type, asks the bag for that item's count, and returns
     * the number held.
     */
    public Single<Long> fetchHammerItemId(int type) {
        return ShopManager.getInstance().getRoomConfig()
                .flatMap(bean -> fetchHammerId(type, bean))
                .map(bean -> toItemNum(bean));
    }

    /**
     * Only one id was requested, so the count is read from the first returned item.
     */
    public static Long toItemNum(ItemsNumBean bean) throws Exception {
        return bean.getItems()[0].getNum();
    }

    /**
     * Same hammer lookup as buildHammerGoods, but an unknown type becomes an error Single instead
     * of a thrown exception.
     */
    public static SingleSource<ItemsNumBean> fetchHammerId(int type, com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean bean) throws Exception {
        // Check item
        long itemId = -1;
        for (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean.HammerBean hammer : bean.getHammers()) {
            if (hammer.getType() == type) {
                itemId = hammer.getId();
                break;
            }
        }
        if (itemId == -1) {
            return Single.error(new Exception(Utils.getApp().getString(StringRes.unsupported_egg_type)));
        }
        return BagApi.fetchItemsNum(Collections.singletonList(itemId));
    }

    /**
     * Chains the user's gift list into a goods request, so only gifts that have a price reach the
     * result.
     */
    public Single<List<ScoreValue>> fetchBagItems() {
        return SelfRepository.getInstance().fetchGiftList()
                .flatMap(list -> fetchGiftShopItems(list));
    }

    /**
     * An empty gift list returns at once. Otherwise one goods request covers all gift ids, and
     * buildGiftShopItems pairs each count with its price.
     */
    public static SingleSource fetchGiftShopItems(List<GiftCountEntry> list) throws Exception {
        if (list.size() == 0) {
            return Single.just(new ArrayList<>());
        }

        List<Long> ids = new ArrayList<>();
        for (GiftCountEntry entity : list) {
            ids.add(entity.getGift().getGiftId());
        }

        return GoodsApi.fetchGiftGoods(ids)
                .map(bean -> buildGiftShopItems(list, bean));
    }

    public Single<ApiResult<GiftSaleBean>> fetchGiftSaleRecords(List<GiftSaleParamBean> list) {
        // Submits the sale list unchanged and returns the raw API result.
        return DailyActivityApi.submitGiftSale(list);
    }

    public Single<GiftSaleInfoBean> fetchGiftSaleInfo() {
        // Returns the gift sale info response with no conversion.
        return DailyActivityApi.getGiftSaleInfo();
    }

    public Single<GiftOrderList> fetchAllEggLogs(int page) {
        // Subscribes on the io scheduler rather than the room scheduler; gifts unknown to the
        // config fail the page.
        return Single.zip(EggApi.getAllLogs(page), ShopManager.getInstance().getConfigStream(), (bean, config) -> packAllLogsArgs(bean, config))
                .map(args -> buildAllLogs(args)).subscribeOn(Schedulers.io());
    }

    public Single<GiftRecordList> fetchEggLogs(Long startId, int type, int size) {
        // Room id falls back to 0 outside a room. The zip is subscribed on the room scheduler, so
        // the request is queued behind pending MQTT or leave work.
        RoomState room = currentRoom;
        long roomId = room == null ? 0L : room.getRoom().getId();
        return Single.zip(EggApi.getLogs(roomId, startId, type, size), ShopManager.getInstance().getConfigStream(), (bean, config) -> packLogsArgs(bean, config))
                .subscribeOn(scheduler).map(args -> buildLogs(args));
    }

    public Single<EggSmashResult> smashEgg(int type, int count) {
        // Sends count and type with the current room id (0 when none). The outcome is resolved
        // against config by buildSmashResult.
        RoomState room = currentRoom;
        long roomId = room == null ? 0L : room.getRoom().getId();
        return Single.zip(EggApi.smashEgg(roomId, count, type), ShopManager.getInstance().getConfigStream(), (bean, config) -> packSmashArgs(bean, config))
                .subscribeOn(scheduler).map(args -> buildSmashResult(args));
    }
}
