package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.TextsBean;
import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.heartbeat.HeartbeatApi;
import app.model2.RelationList;
import app.user2.AutoGreetManager;
import app.user2.MainRepository;

/** Home jobs: the wealth board after a gift, heartbeats from the home list, auto-greet texts. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends JobsTestBase {

    static final String PHONE = "13900000061";
    static long selfId;

    /** Logs the test user in once per JVM through the splash's config load and the SMS-code login. */
    static void login() {
        selfId = AppDriver.loginOnce(PHONE, "Ben", 1);
    }

    @Test
    public void senderOfAGiftAppearsOnTodaysWealthBoard() {
        login();
        AppDriver.get(app.user2.ShopManager.getInstance().createPayOrder("com.xiayueapp.love", 2, 1, null));
        AppDriver.server.markOrderPaid(AppDriver.lastOrder(selfId));
        AppDriver.get(MainRepository.getInstance().buyGiftShop(AppDriver.seeded("Lily"), 2, 1, 1));
        // RankFragment asks with the last digit of rank type 11: today.
        boolean listed = false;
        for (RelationList.RelationEntry entry : AppDriver.get(MainRepository.getInstance().fetchGiftRank(1)).getRelations()) {
            listed |= entry.getUser().getUserId() == selfId;
        }
        assertTrue("the sender is on the wealth board", listed);
    }

    @Test
    public void heartbeatFromTheHomeListIsRecordedAndShownAsSent() {
        login();
        long other = AppDriver.seeded("Lily");
        long before;
        synchronized (AppDriver.server.state) {
            before = AppDriver.server.state.heartbeats.stream().filter(h -> h.get("from").equals(selfId) && h.get("to").equals(other)).count();
        }
        AppDriver.get(MainRepository.getInstance().loadHeartbeat(other));
        synchronized (AppDriver.server.state) {
            assertEquals(before + 1, AppDriver.server.state.heartbeats.stream()
                    .filter(h -> h.get("from").equals(selfId) && h.get("to").equals(other)).count());
        }
        assertTrue("the list shows the heartbeat as sent",
                AppDriver.get(HeartbeatApi.getHeartbeatStatus(Collections.singletonList(other))).getUsers().contains(other));
    }

    @Test
    public void autoGreetTextIsSavedAtTheServerAndReadBackThenDeleted() {
        login();
        String text = "Hi, nice to meet you " + System.nanoTime();
        TextsBean.TextBean added = AppDriver.get(AutoGreetManager.getInstance().addText(text));
        boolean listed = false;
        for (TextsBean.TextBean bean : AppDriver.get(AutoGreetManager.getInstance().getTexts()).getTexts()) {
            listed |= text.equals(bean.getText()) && bean.getId() == added.getId();
        }
        assertTrue("the greeting is listed", listed);
        AppDriver.get(AutoGreetManager.getInstance().deleteGreet(added.getId()));
        for (TextsBean.TextBean bean : AppDriver.get(AutoGreetManager.getInstance().getTexts()).getTexts()) {
            assertTrue("deleted greeting gone", bean.getId() != added.getId());
        }
    }
}
