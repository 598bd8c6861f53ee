package app.user2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.evdarex.datacenter.notify.MoLiaoCallRefusedNotify;
import com.evdarex.sliao.AppDriver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.holder.MoLiaoCallStateChangedEvent;
import app.holder.NotEnoughMoneyEvent;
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

    /** Logs in once per JVM as the splash and the SMS-code login do; the user allows mic, camera and storage. */
    @Before
    public void login() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (selfId != 0) {
            return;
        }
        selfId = AppDriver.login(PHONE, "Sam", 1);
        // The login subscribes to the user's topics in the background: wait until a push arrives.
        boolean[] arrived = {false};
        LoginManager.getInstance().addListener((type, event) -> arrived[0] |= type == 99999);
        int[] tries = {0};
        assertTrue("subscribed to the user's topics", AppDriver.until(() -> {
            if (tries[0]++ % 25 == 0) {
                AppDriver.server.notifyUser(selfId, 99999, State.map());
            }
            return arrived[0];
        }));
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

    @Test
    public void voiceCallFromChatIsOrderedAndEndsWhenTheServerPushesTheRefusal() {
        long lily = AppDriver.seeded("Lily");
        AppDriver.Events events = new AppDriver.Events();
        CallManager2.getInstance().getClient().register(events);
        // The chat's call button passes no price of its own.
        assertTrue(AppDriver.get(CallManager2.getInstance().startVideoCall(lily, 1, false, null)));
        Map<String, Object> call = lastCall(lily);
        assertNotNull("the server holds the call order", call);
        assertEquals(1, CallManager2.getInstance().getState());
        assertEquals(call.get("callId"), CallManager2.getInstance().getCallRecord().getCallId());

        AppDriver.server.notifyUser(selfId, 7002, State.map("callId", call.get("callId")));
        assertTrue("the refusal arrives over MQTT", AppDriver.until(() -> CallManager2.getInstance().getState() == 0));
        assertTrue(events.has(MoLiaoCallRefusedNotify.class));
        assertTrue(events.events.stream().anyMatch(e -> e instanceof MoLiaoCallStateChangedEvent
                && ((MoLiaoCallStateChangedEvent) e).getState() == 0));
        CallManager2.getInstance().getClient().unregister(events);
    }

    @Test
    public void cancellingAPendingCallCancelsTheOrderOnTheServer() {
        long leo = AppDriver.seeded("Leo");
        AppDriver.get(CallManager2.getInstance().startVideoCall(leo, 1, false, null));
        AppDriver.get(CallManager2.getInstance().endCall());
        assertEquals(0, CallManager2.getInstance().getState());
        assertEquals(3, lastCall(leo).get("state"));
    }

    @Test
    public void callWithoutEnoughCoinsIsRefusedWithTheNotEnoughMoneyEvent() {
        long mia = AppDriver.seeded("Mia");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.account(mia).put("videoPrice", 1_000_000_000L);
        }
        AppDriver.Events events = new AppDriver.Events();
        LoginManager.getInstance().getClient().register(events);
        Object outcome = AppDriver.result(CallManager2.getInstance().startVideoCall(mia, 2, false, null));
        assertTrue("refused", outcome instanceof Throwable);
        assertTrue("not-enough-money for that user", AppDriver.until(() -> events.events.stream().anyMatch(e -> e instanceof NotEnoughMoneyEvent
                && Long.valueOf(mia).equals(((NotEnoughMoneyEvent) e).getOfferId()))));
        assertEquals("no call pending", 0, CallManager2.getInstance().getState());
        assertEquals("no order kept", null, lastCall(mia));
        LoginManager.getInstance().getClient().unregister(events);
    }

    @Test
    public void randomMatchWaitsUntilCancelledOrTimedOutByTheServer() {
        MatchCallManager match = MatchCallManager.getInstance();
        assertTrue(AppDriver.get(match.requestMatch(2)));
        assertEquals(1, match.state);
        synchronized (AppDriver.server.state) {
            assertTrue("queued on the server", AppDriver.server.state.matching.containsKey(selfId));
        }
        AppDriver.get(match.stopMatch());
        assertEquals(0, match.state);
        synchronized (AppDriver.server.state) {
            assertTrue("left the queue", !AppDriver.server.state.matching.containsKey(selfId));
        }

        AppDriver.get(match.requestMatch(1));
        long matchId = match.getMatch().getMatchId();
        AppDriver.server.notifyUser(selfId, 1001010, State.map("matchId", matchId));
        assertTrue("the timeout arrives over MQTT", AppDriver.until(() -> match.state == 0 && match.getMatch() == null));
    }

    @Test
    public void systemNoticeFromTheServerReachesTheNoticeInbox() {
        String text = "Maintenance tonight " + System.nanoTime();
        AppDriver.server.publishNotice(text);
        assertTrue("the notice is stored and shown in the inbox", AppDriver.until(() -> {
            Object page = AppDriver.result(NotifyManager.getInstance().loadNotifyPage());
            return page instanceof result.ApiResult && ((result.ApiResult<?>) page).isPresent()
                    && text.equals(((app.model2.TimedNameRecord) ((result.ApiResult<?>) page).getData()).getContent());
        }));
    }
}
