package app.user2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.datacenter.notify.MoLiaoCallRefusedNotify;
import com.evdarex.sliao.AppDriver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.holder.MoLiaoCallStateChangedEvent;
import app.holder.NotEnoughMoneyEvent;
import app.http.HttpClientManager;
import app.inject.ServiceLocator;
import app.store.ServerConfigManager;
import config.ConfigProvider;
import io.reactivex.Single;
import server.State;

/**
 * Calls and matching: a call order from the chat's call path, the server's MQTT pushes that end
 * it, the not-enough-coins refusal, random matching, and a system notice pushed to every user.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    static final String PHONE = "13900000053";
    static long selfId;

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    /** Runs a request the way the screens do and waits on the main looper for its outcome. */
    static Object result(Single<?> single) {
        Object[] box = {null};
        single.subscribe(v -> box[0] = v, e -> box[0] = e);
        assertTrue("no answer in time", waitFor(() -> box[0] != null));
        return box[0];
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Single<T> single) {
        Object value = result(single);
        if (value instanceof Throwable) {
            throw new AssertionError((Throwable) value);
        }
        return (T) value;
    }

    interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds (MQTT pushes arrive on other threads). */
    static boolean waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            AppDriver.sleep(20);
        }
        return condition.holds();
    }

    /** Logs in once per JVM as the splash and the SMS-code login do; the user allows mic, camera and storage. */
    @Before
    public void login() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (selfId != 0) {
            return;
        }
        app.config.AutoSizeHelper.getInstance().setEnabled(true);
        HttpClientManager.getInstance().setBaseUrl(ServerConfigManager.getInstance().getServerConfig().getData().getApiServer());
        ServerConfigBean config = get(ConfigManager.getInstance().fetchServerConfig(ServiceLocator.get(ConfigProvider.class)));
        HttpClientManager.getInstance().setBaseUrl(config.getData().getApiServer());
        get(ConfigManager.getInstance().loadAllConfigs());
        get(ConfigManager.getInstance().fetchVerifyCode(PHONE, null, null));
        Object login = result(LoginManager.getInstance().loginByPhoneCode(PHONE, AppDriver.server.lastSmsCode(PHONE)));
        if (login instanceof Throwable) {
            // A new account has no sex yet (-100): the set-sex screen registers one, then logs in.
            assertEquals(-100, ((app.error2.CodedException) login).getCode());
            get(LoginManager.getInstance().loginByPhoneNumber("Sam", 1, null, null, null, 631152000000L, null, null, null));
        }
        synchronized (AppDriver.server.state) {
            selfId = AppDriver.server.state.phones.get(PHONE);
        }
        // The login subscribes to the user's topics in the background: wait until a push arrives.
        boolean[] arrived = {false};
        LoginManager.getInstance().addListener((type, event) -> arrived[0] |= type == 99999);
        int[] tries = {0};
        assertTrue("subscribed to the user's topics", waitFor(() -> {
            if (tries[0]++ % 25 == 0) {
                AppDriver.server.notifyUser(selfId, 99999, State.map());
            }
            return arrived[0];
        }));
    }

    static long seeded(String nickName) {
        synchronized (AppDriver.server.state) {
            for (Map<String, Object> user : AppDriver.server.state.users.values()) {
                if (nickName.equals(user.get("nickName"))) {
                    return (Long) user.get("userId");
                }
            }
        }
        throw new AssertionError(nickName);
    }

    /** The newest call order the server holds from the test user to the given user. */
    static Map<String, Object> lastCall(long to) {
        synchronized (AppDriver.server.state) {
            Map<String, Object> last = null;
            for (Map<String, Object> call : AppDriver.server.state.calls.values()) {
                if (call.get("from").equals(selfId) && call.get("to").equals(to)) {
                    last = call;
                }
            }
            return last;
        }
    }

    /** Records what the call managers and the login bus post. */
    public static class Events {
        final List<Object> events = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCallState(MoLiaoCallStateChangedEvent event) {
            events.add(event);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onRefused(MoLiaoCallRefusedNotify event) {
            events.add(event);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onNotEnoughMoney(NotEnoughMoneyEvent event) {
            events.add(event);
        }
    }

    @Test
    public void voiceCallFromChatIsOrderedAndEndsWhenTheServerPushesTheRefusal() {
        long lily = seeded("Lily");
        Events events = new Events();
        CallManager2.getInstance().getClient().register(events);
        // The chat's call button passes no price of its own.
        assertTrue(get(CallManager2.getInstance().startVideoCall(lily, 1, false, null)));
        Map<String, Object> call = lastCall(lily);
        assertNotNull("the server holds the call order", call);
        assertEquals(1, CallManager2.getInstance().getState());
        assertEquals(call.get("callId"), CallManager2.getInstance().getCallRecord().getCallId());

        AppDriver.server.notifyUser(selfId, 7002, State.map("callId", call.get("callId")));
        assertTrue("the refusal arrives over MQTT", waitFor(() -> CallManager2.getInstance().getState() == 0));
        assertTrue(events.events.stream().anyMatch(e -> e instanceof MoLiaoCallRefusedNotify));
        assertTrue(events.events.stream().anyMatch(e -> e instanceof MoLiaoCallStateChangedEvent
                && ((MoLiaoCallStateChangedEvent) e).getState() == 0));
        CallManager2.getInstance().getClient().unregister(events);
    }

    @Test
    public void cancellingAPendingCallCancelsTheOrderOnTheServer() {
        long leo = seeded("Leo");
        get(CallManager2.getInstance().startVideoCall(leo, 1, false, null));
        get(CallManager2.getInstance().endCall());
        assertEquals(0, CallManager2.getInstance().getState());
        assertEquals(3, lastCall(leo).get("state"));
    }

    @Test
    public void callWithoutEnoughCoinsIsRefusedWithTheNotEnoughMoneyEvent() {
        long mia = seeded("Mia");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.account(mia).put("videoPrice", 1_000_000_000L);
        }
        Events events = new Events();
        LoginManager.getInstance().getClient().register(events);
        Object outcome = result(CallManager2.getInstance().startVideoCall(mia, 2, false, null));
        assertTrue("refused", outcome instanceof Throwable);
        assertTrue("not-enough-money for that user", waitFor(() -> events.events.stream().anyMatch(e -> e instanceof NotEnoughMoneyEvent
                && Long.valueOf(mia).equals(((NotEnoughMoneyEvent) e).getOfferId()))));
        assertEquals("no call pending", 0, CallManager2.getInstance().getState());
        assertEquals("no order kept", null, lastCall(mia));
        LoginManager.getInstance().getClient().unregister(events);
    }

    @Test
    public void randomMatchWaitsUntilCancelledOrTimedOutByTheServer() {
        MatchCallManager match = MatchCallManager.getInstance();
        assertTrue(get(match.requestMatch(2)));
        assertEquals(1, match.state);
        synchronized (AppDriver.server.state) {
            assertTrue("queued on the server", AppDriver.server.state.matching.containsKey(selfId));
        }
        get(match.stopMatch());
        assertEquals(0, match.state);
        synchronized (AppDriver.server.state) {
            assertTrue("left the queue", !AppDriver.server.state.matching.containsKey(selfId));
        }

        get(match.requestMatch(1));
        long matchId = match.getMatch().getMatchId();
        AppDriver.server.notifyUser(selfId, 1001010, State.map("matchId", matchId));
        assertTrue("the timeout arrives over MQTT", waitFor(() -> match.state == 0 && match.getMatch() == null));
    }

    @Test
    public void systemNoticeFromTheServerReachesTheNoticeInbox() {
        String text = "Maintenance tonight " + System.nanoTime();
        AppDriver.server.publishNotice(text);
        assertTrue("the notice is stored and shown in the inbox", waitFor(() -> {
            Object page = result(NotifyManager.getInstance().loadNotifyPage());
            return page instanceof result.ApiResult && ((result.ApiResult<?>) page).isPresent()
                    && text.equals(((app.model2.TimedNameRecord) ((result.ApiResult<?>) page).getData()).getContent());
        }));
    }
}
