/*
 * Keeps room matching and order-receiving state for the logged-in user and posts events when
 * either changes. Server notifies, logout and the order info loaded at login are handled on one
 * single-thread scheduler, so the state fields and the order timer change there in sequence. A
 * match success moves matching to matched, a drop returns matched to idle, and a received order is
 * kept until its end time, when a timer clears it unless a newer order replaced it. fetchConfig
 * joins the server order info with the gift config into a MatchConfig.
 */
package app.user2;

import android.annotation.SuppressLint;
import android.util.Log;

import io.reactivex.disposables.Disposable;

import app.match.MatchApi;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.room.match.beans.LogsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.match.beans.OrderInfoBean;
import com.evdarex.datacenter.notify.RoomMatchOrderReceivedNotify;
import com.evdarex.datacenter.notify.RoomMatchSuccessNotify;

import org.greenrobot.eventbus.Subscribe;

import com.google.gson.Gson;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import startup.StringRes;

import app.model2.MatchConfig;

import io.reactivex.schedulers.Schedulers;

import app.holder.LoginEvent;
import app.holder.LogoutEvent;
import app.holder.MessageEvent;
import app.holder.OrderStateEvent;
import app.holder.MatchStateChangedEvent;

import io.reactivex.CompletableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;

public class RoomMatchManager extends BaseCallManager implements NotifyListener {
    public static volatile RoomMatchManager instance;

    /**
     * One worker thread shared by notify handling, logout, order info and the order timer, so
     * their updates to the fields below do not run at the same time.
     */
    public Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Pending timer for the current order; only one exists, because scheduleOrderTimeout cancels
     * the old one first.
     */
    public Disposable orderTimeout;
    // 0 idle, 1 matching, 2 matched
    public int matchState = 0;
    // 0 not receiving orders, 1 receiving orders
    public int orderState = 0;

    /**
     * Last match success data; it is carried in each MatchStateChangedEvent posted by
     * setMatchState.
     */
    public RoomMatchSuccessNotify.RoomMatchSuccessData matchSuccessData;
    public RoomMatchOrderReceivedNotify.RoomMatchOrderReceivedData orderReceivedData;

    public static final String TAG = "dh";

    /**
     * Registering on LoginManager's bus delivers LoginEvent and LogoutEvent, and the listener
     * delivers the MQTT notifies.
     */
    public RoomMatchManager() {
        LoginManager.getInstance().addListener(this);
        LoginManager.getInstance().getClient().register(this);
    }

    public static RoomMatchManager getInstance() {
        if (instance == null) {
            synchronized (RoomMatchManager.class) {
                if (instance == null) {
                    instance = new RoomMatchManager();
                }
            }
        }
        return instance;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onNotify(int type, MessageEvent messageEvent) {
        // Handling moves to the scheduler thread; an exception there ends the Completable with an
        // error, which logNotifyError logs.
        io.reactivex.Completable.create(emitter -> dispatchNotify(type, messageEvent, emitter))
                .subscribeOn(scheduler)
                .subscribe(RoomMatchManager::onNotifyDone, RoomMatchManager::logNotifyError);
    }

    @Subscribe
    @SuppressLint("CheckResult")
    public void onLogin(LoginEvent event) {
        // Order state follows the server's receiving flag after each login; failures are only
        // logged, leaving orderState unchanged.
        fetchConfig()
                .observeOn(scheduler)
                .subscribe(this::applyOrderInfo, RoomMatchManager::logOrderInfoError);
    }

    @Subscribe
    @SuppressLint("CheckResult")
    public void onLogout(LogoutEvent event) {
        // Runs on the scheduler so the reset cannot interleave with notify handling.
        io.reactivex.Completable.create(this::handleLogout)
                .subscribeOn(scheduler)
                .subscribe(RoomMatchManager::onLogoutDone, RoomMatchManager::logLogoutError);
    }

    private void dispatchNotify(int notifyType, MessageEvent messageEvent, CompletableEmitter emitter) throws Exception {
        switch (notifyType) {
            // match succeeded
            case 5000:
                RoomMatchSuccessNotify successNotify = new Gson().fromJson(messageEvent.getPayload(), RoomMatchSuccessNotify.class);
                // This is stored before setMatchState so the MatchStateChangedEvent built there carries
                // the new data.
                matchSuccessData = successNotify.getData();
                // A success outside the matching state does not change state; the parsed notify is
                // posted as is instead.
                if (matchState == 1) {
                    setMatchState(2);
                } else {
                    getClient().post(successNotify);
                }
                break;
            // drops the match result
            case 5001:
                // This is cleared before setMatchState(0) so the state-0 MatchStateChangedEvent carries
                // null data.
                matchSuccessData = null;
                // Only the matched state goes back to idle; idle and matching stay as they are,
                // and any other value throws, which fails the notify.
                switch (matchState) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        setMatchState(0);
                        break;
                    default:
                        throw new Error("Wrong match state: " + matchState);
                }
                break;
            // an order was received
            case 5002:
                RoomMatchOrderReceivedNotify notify = new Gson().fromJson(messageEvent.getPayload(), RoomMatchOrderReceivedNotify.class);
                orderReceivedData = notify.getData();
                // The timer is set from the new order's end time before the notify is posted.
                scheduleOrderTimeout();
                getClient().post(notify);
                break;
            default:
                break;
        }

        // Reached only when nothing above threw.
        emitter.onComplete();
    }

    public static void onNotifyDone() throws Exception {
    }

    public static void logNotifyError(Throwable throwable) throws Exception {
        Log.e(TAG, "handleNotify exception", throwable);
    }

    private void applyOrderInfo(MatchConfig matchConfig) throws Exception {
        if (matchConfig.isEnabled()) {
            setOrderState(1);
        } else {
            setOrderState(0);
        }
    }

    public static void logOrderInfoError(Throwable throwable) throws Exception {
        Log.e(TAG, "getOrderInfo exception", throwable);
    }

    /**
     * The states are reset while matchSuccessData is still set, so the state-0 MatchStateChangedEvent
     * carries the last success data. Both fields are nulled afterwards.
     */
    private void handleLogout(CompletableEmitter emitter) throws Exception {
        setMatchState(0);
        setOrderState(0);
        matchSuccessData = null;
        orderReceivedData = null;
        emitter.onComplete();
    }

    public static void onLogoutDone() throws Exception {
    }

    public static void logLogoutError(Throwable throwable) throws Exception {
        Log.e(TAG, "onLogout exception", throwable);
    }

    /**
     * Equal values return early, so a repeated state produces no MatchStateChangedEvent.
     */
    public final void setMatchState(int matchState) {
        if (this.matchState == matchState) {
            return;
        }
        this.matchState = matchState;
        getClient().post(new MatchStateChangedEvent(matchState, matchSuccessData));
    }

    /**
     * Same early return as setMatchState: an OrderStateEvent is posted only on a real change.
     */
    public final void setOrderState(int orderState) {
        if (this.orderState == orderState) {
            return;
        }
        this.orderState = orderState;
        getClient().post(new OrderStateEvent(orderState));
    }

    // drops the received order once its end time has passed
    public final void scheduleOrderTimeout() {
        cancelOrderTimeout();
        // Captured now, so the timer clears only this order and not one received later.
        long orderId = orderReceivedData.getOrderId();
        // Delay is end time minus server time in milliseconds; e.g. end 10000 and server time 7000
        // fire after 3000 ms.
        orderTimeout = io.reactivex.Completable.timer(orderReceivedData.getEndTime() - ConfigManager.getInstance().getServerTime(), TimeUnit.MILLISECONDS, scheduler)
                .subscribeOn(scheduler)
                .subscribe(() -> clearOrderIfMatch(orderId));
    }

    public final void cancelOrderTimeout() {
        if (orderTimeout != null) {
            if (!orderTimeout.isDisposed()) {
                orderTimeout.dispose();
            }
            orderTimeout = null;
        }
    }

    private void clearOrderIfMatch(long orderId) throws Exception {
        if (orderReceivedData != null && orderReceivedData.getOrderId() == orderId) {
            // Clearing here posts no event.
            orderReceivedData = null;
        }
    }

    public Single<LogsBean> fetchLogs(Long matchId, int page){
        return MatchApi.getMatchLogs(matchId,page);
    }

    public Single<MatchConfig> fetchConfig() {
        // Both requests must succeed; the pair is packed into an array and unpacked in
        // buildMatchConfig.
        return Single.zip(
                MatchApi.getMatchOrderInfo(),
                ShopManager.getInstance().getConfigStream(),
                (orderInfoBean, configBean) -> combineOrderInfo(orderInfoBean, configBean)
        ).map(values -> buildMatchConfig(values));
    }

    public static Object[] combineOrderInfo(OrderInfoBean orderInfoBean, ConfigBean configBean) throws Exception {
        return new Object[]{orderInfoBean, configBean};
    }

    public static MatchConfig buildMatchConfig(Object[] values) throws Exception {
        // values[0] is the order info and values[1] the gift config, as packed by
        // combineOrderInfo.
        OrderInfoBean orderInfoBean = (OrderInfoBean) values[0];
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean configBean = (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean) values[1];
        MatchConfig matchConfig = new MatchConfig();
        matchConfig.setType(orderInfoBean.getGiftNum());
        matchConfig.setRange(orderInfoBean.getRange());
        matchConfig.setEnabled(orderInfoBean.getIsReceiving());
        matchConfig.setLocked(orderInfoBean.getAcceptNewUser());
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean giftBean = configBean.getGiftById(orderInfoBean.getGiftId());
        // A gift id missing from the config throws, so no MatchConfig is emitted and onLogin logs
        // the failure instead of changing orderState.
        if (giftBean == null) {
            throw new Error(Utils.getApp().getString(StringRes.gift_not_found));
        }
        matchConfig.setGift(giftBean);
        return matchConfig;
    }
}
