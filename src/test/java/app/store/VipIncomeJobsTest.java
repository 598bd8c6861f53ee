package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.common.web.WebActivity;
import com.evdarex.sliao.ui.main.ExitFirstRechargeDialog;
import com.evdarex.sliao.ui.main.ExitUserDialog;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.mine.MyIncomeActivity;
import com.evdarex.sliao.ui.mine.MyVipActivity;
import com.evdarex.sliao.ui.widget.VipIntroDialog;
import com.xiayueapp.love.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import app.error2.CodedException;
import app.holder.NeedCertifyEvent;
import app.http.RequestBuilder;
import app.notify.CertifyDialogManager;
import app.notify.RechargeManager;
import app.user2.LoginManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.web.JsBridge;

/** VIP and income jobs: buying VIP stays unpaid, withdrawing needs certification. */
@RunWith(RobolectricTestRunner.class)
public class VipIncomeJobsTest extends JobsTestBase {

    static final String PHONE = "13900000041";
    static long selfId;

    /** Logs in once per JVM as WalletJobsTest does (splash config load, SMS-code login). */
    static void login() {
        selfId = AppDriver.loginOnce(PHONE, "Tom", 1);
    }

    /** The VIP screen lists the privileges, links the agreements and sells the month for 30 yuan; the order stays unpaid. */
    @Test
    public void vipScreenShowsGoodsAndABoughtVipStaysUnpaid() {
        login();
        AppDriver driver = new AppDriver(null);
        MyVipActivity vip = (MyVipActivity) driver.open(new Intent(AppDriver.app(), MyVipActivity.class));
        RecyclerView goods = vip.findViewById(R.id.rv_goods);
        assertTrue("VIP goods load", driver.await(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 0, 10000));
        assertEquals(30.0, vip.goodsAdapter.getItem(0).getPrice(), 0);
        assertTrue("privileges", driver.await(() -> vip.privilegeAdapter.getItemCount() == 6, 10000));
        Spanned explain = (Spanned) vip.explainText.getText();
        ClickableSpan[] links = explain.getSpans(0, explain.length(), ClickableSpan.class);
        assertEquals("user agreement, privacy policy, VIP agreement", 3, links.length);
        links[2].onClick(vip.explainText);
        assertTrue("the VIP agreement", driver.await(() -> driver.current() instanceof WebActivity
                && ((WebActivity) driver.current()).url.endsWith("/files/vip_agreement.html"), 5000));

        driver.payInFirstChannel(vip);
        assertTrue("an order was created", driver.await(() -> AppDriver.lastOrder(selfId) != null, 10000));
        driver.idle();
        synchronized (AppDriver.server.state) {
            assertEquals(false, AppDriver.server.state.orders.get(AppDriver.lastOrder(selfId)).get("paid"));
            assertEquals(false, AppDriver.server.state.user(selfId).get("isVip"));
        }
        AppDriver.get(SelfRepository.getInstance().fetchVipInfo());
        assertFalse(SelfRepository.getInstance().isVip());
    }

    @Test
    public void withdrawWithoutCertificationIsRefusedWithTheCertifyGate() {
        login();
        AppDriver.Events listener = new AppDriver.Events();
        LoginManager.getInstance().getClient().register(listener);
        AppDriver driver = new AppDriver(null);
        MyIncomeActivity income = (MyIncomeActivity) driver.open(new Intent(AppDriver.app(), MyIncomeActivity.class));
        int logs;
        synchronized (AppDriver.server.state) {
            logs = AppDriver.server.state.coinLogs.size();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("num", 100L);
        Object outcome = AppDriver.result(RequestBuilder.create().setUrl("/api/trans/withdraw/apply").setParams(params).execute(Object.class));
        assertTrue(String.valueOf(outcome), outcome instanceof CodedException && ((CodedException) outcome).getCode() == 10);
        assertTrue("certification event", driver.await(() -> listener.has(NeedCertifyEvent.class), 5000));
        assertTrue("certify dialog", driver.await(() -> CertifyDialogManager.getInstance().certifyDialogs.get(income) != null, 5000));
        synchronized (AppDriver.server.state) {
            assertEquals("no withdrawal recorded", logs, AppDriver.server.state.coinLogs.size());
        }
        LoginManager.getInstance().getClient().unregister(listener);
    }

    /**
     * A woman whose certification the server passed after she logged in, with a Crown's income
     * (94 diamonds), opens her income from the mine tab, sees 9.40 yuan, opens the guide and withdraws on the withdrawal page.
     */
    @Test
    public void certifiedWomanWithIncomeReachesTheWithdrawalPage() throws Exception {
        long woman = AppDriver.login("13900000042", "Wendy", 0);
        try {
            long leo = AppDriver.seeded("Leo");
            AppDriver driver = new AppDriver(null);
            MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
            // The mine tab has shown her uncertified; the certification passes while she is on Home.
            driver.click(main.findViewById(R.id.tv_main_tab_mine));
            driver.click(main.findViewById(R.id.tv_main_tab_home));
            synchronized (AppDriver.server.state) {
                AppDriver.server.state.user(woman).put("isRealPerson", true);
                AppDriver.server.state.user(woman).put("isCertified", true);
                AppDriver.server.state.changeBalance(leo, server.State.COINS, 188, "recharge", "Recharge");
            }
            AppDriver.asUser(leo, "/api/hall/gift/shop", "userId=" + woman + "&giftId=5&num=1");
            driver.click(main.findViewById(R.id.tv_main_tab_mine));
            assertTrue("known as certified", AppDriver.until(() -> SelfRepository.getInstance().getSelfUser().getIsCertified()));
            assertEquals("Greet settings", android.view.View.VISIBLE, main.findViewById(R.id.ll_recharge).getVisibility());
            driver.click(main.findViewById(R.id.cl_my_income));
            assertTrue("the income screen", driver.await(() -> driver.current() instanceof MyIncomeActivity, 10000));
            MyIncomeActivity income = (MyIncomeActivity) driver.current();
            assertTrue("94 diamonds are 9.40 yuan", driver.await(() -> income.canWithdrawalText.getText().toString().equals("￥9.40"), 10000));
            assertTrue("rated now, again in a week", driver.await(() -> income.levelTipText.getText().toString()
                    .equals(income.getString(R.string.app_my_wallet_level_tip, "7")), 10000));
            // The title the screen paints white reads on its title bar; the records icon says what it opens.
            assertTrue(AppDriver.contrast(income.findViewById(R.id.header_title)) >= 4.5);
            assertEquals(AppDriver.app().getString(R.string.app_label_records), AppDriver.word(income.findViewById(R.id.header_img)));
            assertEquals("How withdrawals work", AppDriver.word(income.findViewById(R.id.tv_guide)));
            driver.click(income.findViewById(R.id.tv_guide));
            assertTrue("the guide", driver.await(() -> driver.current() instanceof WebActivity
                    && (AppDriver.server.url() + "/files/withdraw_guide.html").equals(((WebActivity) driver.current()).url), 10000));
            driver.click(income.explainIcon);
            assertTrue("the rating page", driver.await(() -> driver.current() instanceof WebActivity
                    && AppDriver.fetch(((WebActivity) driver.current()).url).contains("User rating"), 10000));
            driver.current().finish();
            driver.click(income.withdrawalButton);
            assertTrue("the withdrawal page", driver.await(() -> driver.current() instanceof WebActivity
                    && ((WebActivity) driver.current()).url.endsWith("/files/withdraw.html"), 10000));
            // The page asks the bridge for the token and applies with it (Robolectric runs no script: the test does the page's part).
            WebActivity page = (WebActivity) driver.current();
            ((JsBridge) shadowOf(page.webView).getJavascriptInterface("moliao")).getToken("{\"callbackId\":1}");
            assertTrue("the token comes back", driver.await(() -> String.valueOf(shadowOf(page.webView).getLastEvaluatedJavascript())
                    .contains(SelfRepository.getInstance().getToken()), 5000));
            String reply = shadowOf(page.webView).getLastEvaluatedJavascript();
            String token = new JSONObject(reply.substring(reply.indexOf('\'') + 1, reply.lastIndexOf('\''))).getString("params");
            assertTrue("more than she has is refused", apply(token, 100).contains("\"code\":" + server.AppServer.NO_MONEY));
            assertTrue(apply(token, 90).contains("\"code\":0"));
            synchronized (AppDriver.server.state) {
                assertEquals(4L, AppDriver.server.state.balance(woman, server.State.DIAMONDS));
                assertTrue("the withdrawal is recorded", AppDriver.server.state.coinLogs.stream().anyMatch(log -> log.get("userId").equals(woman)
                        && "withdraw".equals(log.get("category")) && Long.valueOf(-90).equals(log.get("num"))));
            }
        } finally {
            AppDriver.login(PHONE, "Tom", 1);
        }
    }

    /** Posts the withdrawal page's application with the token the bridge gave it; returns the reply's JSON. */
    static String apply(String token, long diamonds) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(AppDriver.server.url() + "/api/trans/withdraw/apply").openConnection();
        connection.setRequestProperty("authorization", token);
        connection.setDoOutput(true);
        connection.getOutputStream().write(("num=" + diamonds).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Leaving the main screen, a user who never paid is offered the first recharge; declining the
     * exit opens the quick recharge popup, whose order stays unpaid; the cancelled payment offers VIP
     * until "don't show today" is ticked. With more than 50 coins he is offered a video chat with an
     * online woman instead, and with none to match, a chat with the woman whose message he has not read.
     */
    @Test
    public void leavingTheMainScreenOffersTheFirstRechargeToAUserWhoNeverPaid() {
        login();
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), MainActivity.class)).onBackPressed();
        assertTrue("first-recharge exit offer", driver.await(() -> driver.dialog() instanceof ExitFirstRechargeDialog, 5000));
        driver.click(driver.dialog().findViewById(R.id.btn_cancel));
        assertTrue("recharge offer", driver.await(() -> !RechargeManager.getInstance().rechargeDialogs.isEmpty(), 5000));
        Dialog offers = RechargeManager.getInstance().rechargeDialogs.values().iterator().next();
        RecyclerView goods = offers.findViewById(R.id.rv_good);
        assertTrue("offers load", driver.await(() -> goods.getAdapter().getItemCount() > 0, 10000));
        String previous = AppDriver.lastOrder(selfId);
        driver.payInFirstChannel(offers.findViewById(R.id.btn_recharge));
        assertTrue("an order was created", driver.await(() -> AppDriver.lastOrder(selfId) != null && !AppDriver.lastOrder(selfId).equals(previous), 10000));
        driver.idle();
        synchronized (AppDriver.server.state) {
            assertEquals(false, AppDriver.server.state.orders.get(AppDriver.lastOrder(selfId)).get("paid"));
        }
        // The payment was cancelled: a man is offered VIP; with "don't show today" ticked, the next cancel offers nothing.
        assertTrue("VIP offer", driver.await(() -> driver.dialog() instanceof VipIntroDialog && driver.dialog().isShowing(), 5000));
        VipIntroDialog vip = (VipIntroDialog) driver.dialog();
        assertEquals("Do not show again today", AppDriver.word(vip.notShowCheckBox));
        vip.notShowCheckBox.setChecked(true);
        driver.click(vip.closeButton);
        String cancelled = AppDriver.lastOrder(selfId);
        driver.payInFirstChannel(offers.findViewById(R.id.btn_recharge));
        assertTrue("a second order", driver.await(() -> !AppDriver.lastOrder(selfId).equals(cancelled), 10000));
        driver.idle();
        assertFalse("no VIP offer again today", driver.dialog() instanceof VipIntroDialog);
        // With more than 50 coins he is offered a video chat instead: with an online woman, never another man nor Lily, who closed her account.
        long mia = AppDriver.seeded("Mia");
        long lily = AppDriver.seeded("Lily");
        AppDriver.asUser(lily, "/api/user/mine/close", "");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.changeBalance(selfId, server.State.COINS, 100, "recharge", "Recharge");
            for (java.util.Map<String, Object> user : AppDriver.server.state.users.values()) {
                user.put("online", user.get("userId").equals(mia) || user.get("userId").equals(lily) || user.get("gender").equals(1) ? 1 : 0);
            }
        }
        AppDriver.get(SelfRepository.getInstance().fetchCoinNum(1));
        for (int pick = 0; pick < 10; pick++) {
            assertEquals(mia, (long) AppDriver.get(MainRepository.getInstance().fetchRandomMatchUser()).getUserId());
        }
        driver.open(new Intent(AppDriver.app(), MainActivity.class)).onBackPressed();
        assertTrue("a video chat with her", driver.await(() -> driver.dialog() instanceof ExitUserDialog && ((ExitUserDialog) driver.dialog()).uid == mia, 5000));
        // With no woman online, the match is refused.
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.user(mia).put("online", 0);
        }
        assertTrue(AppDriver.result(MainRepository.getInstance().fetchRandomMatchUser()) instanceof Throwable);
        // Then a chat is offered with the woman whose message he has not read, titled with what is true of her.
        AppDriver.imSend(mia, selfId, "{\"type\":1,\"text\":\"still there?\"}");
        android.app.Activity main = driver.openMessagesTab().requireActivity();
        assertTrue("her message is unread", driver.await(() -> MainRepository.getInstance().getUnreadCount() > 0, 10000));
        main.onBackPressed();
        assertTrue("a chat with her", driver.await(() -> driver.dialog() instanceof ExitUserDialog && ((ExitUserDialog) driver.dialog()).type == 1, 5000));
        ExitUserDialog chat = (ExitUserDialog) driver.dialog();
        assertTrue(chat.titleText.getText().toString(), driver.await(() -> "Mia sent you a message".contentEquals(chat.titleText.getText()), 5000));
    }
}
