package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.TextsBean;
import com.evdarex.sliao.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;

import app.heartbeat.HeartbeatApi;
import app.http.HttpClientManager;
import app.inject.ServiceLocator;
import app.model2.RelationList;
import app.store.ServerConfigManager;
import app.user2.AutoGreetManager;
import app.user2.ConfigManager;
import app.user2.LoginManager;
import app.user2.MainRepository;
import config.ConfigProvider;
import io.reactivex.Single;

/** Home jobs: the wealth board after a gift, heartbeats from the home list, auto-greet texts. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    static final String PHONE = "13900000061";
    static long selfId;

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    static Object result(Single<?> single) {
        Object[] box = {null};
        single.subscribe(v -> box[0] = v, e -> box[0] = e);
        long end = System.currentTimeMillis() + 15000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            AppDriver.sleep(20);
        }
        assertNotNull("no answer in time", box[0]);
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

    /** Logs the test user in once per JVM through the splash's config load and the SMS-code login. */
    static void login() {
        if (selfId != 0) {
            return;
        }
        app.config.AutoSizeHelper.getInstance().setEnabled(true);
        HttpClientManager.getInstance().setBaseUrl(ServerConfigManager.getInstance().getServerConfig().getData().getApiServer());
        ServerConfigBean config = get(ConfigManager.getInstance().fetchServerConfig(ServiceLocator.get(ConfigProvider.class)));
        HttpClientManager.getInstance().setBaseUrl(config.getData().getApiServer());
        get(ConfigManager.getInstance().loadAllConfigs());
        get(ConfigManager.getInstance().fetchVerifyCode(PHONE, null, null));
        try {
            get(LoginManager.getInstance().loginByPhoneCode(PHONE, AppDriver.server.lastSmsCode(PHONE)));
        } catch (AssertionError unregistered) {
            get(LoginManager.getInstance().loginByPhoneNumber("Ben", 1, null, null, null, 631152000000L, null, null, null));
        }
        synchronized (AppDriver.server.state) {
            selfId = AppDriver.server.state.phones.get(PHONE);
        }
    }

    static long lily() {
        synchronized (AppDriver.server.state) {
            for (Map<String, Object> user : AppDriver.server.state.users.values()) {
                if ("Lily".equals(user.get("nickName"))) {
                    return (Long) user.get("userId");
                }
            }
        }
        throw new AssertionError("no seeded user");
    }

    @Test
    public void senderOfAGiftAppearsOnTodaysWealthBoard() {
        login();
        get(app.user2.ShopManager.getInstance().createPayOrder("com.xiayueapp.love", 2, 1, null));
        String orderId = null;
        synchronized (AppDriver.server.state) {
            for (Map<String, Object> order : AppDriver.server.state.orders.values()) {
                if (order.get("userId").equals(selfId)) {
                    orderId = (String) order.get("orderId");
                }
            }
        }
        AppDriver.server.markOrderPaid(orderId);
        get(MainRepository.getInstance().buyGiftShop(lily(), 2, 1, 1));
        // RankFragment asks with the last digit of rank type 11: today.
        boolean listed = false;
        for (RelationList.RelationEntry entry : get(MainRepository.getInstance().fetchGiftRank(1)).getRelations()) {
            listed |= entry.getUser().getUserId() == selfId;
        }
        assertTrue("the sender is on the wealth board", listed);
    }

    @Test
    public void heartbeatFromTheHomeListIsRecordedAndShownAsSent() {
        login();
        long other = lily();
        long before;
        synchronized (AppDriver.server.state) {
            before = AppDriver.server.state.heartbeats.stream().filter(h -> h.get("from").equals(selfId) && h.get("to").equals(other)).count();
        }
        get(MainRepository.getInstance().loadHeartbeat(other));
        synchronized (AppDriver.server.state) {
            assertEquals(before + 1, AppDriver.server.state.heartbeats.stream()
                    .filter(h -> h.get("from").equals(selfId) && h.get("to").equals(other)).count());
        }
        assertTrue("the list shows the heartbeat as sent",
                get(HeartbeatApi.getHeartbeatStatus(Collections.singletonList(other))).getUsers().contains(other));
    }

    @Test
    public void autoGreetTextIsSavedAtTheServerAndReadBackThenDeleted() {
        login();
        String text = "Hi, nice to meet you " + System.nanoTime();
        TextsBean.TextBean added = get(AutoGreetManager.getInstance().addText(text));
        boolean listed = false;
        for (TextsBean.TextBean bean : get(AutoGreetManager.getInstance().getTexts()).getTexts()) {
            listed |= text.equals(bean.getText()) && bean.getId() == added.getId();
        }
        assertTrue("the greeting is listed", listed);
        get(AutoGreetManager.getInstance().deleteGreet(added.getId()));
        for (TextsBean.TextBean bean : get(AutoGreetManager.getInstance().getTexts()).getTexts()) {
            assertTrue("deleted greeting gone", bean.getId() != added.getId());
        }
    }
}
