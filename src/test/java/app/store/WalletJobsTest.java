package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.LogsBean;
import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.ui.mine.RechargeActivity;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.error2.CodedException;
import app.holder.NotEnoughMoneyEvent;
import app.http.HttpClientManager;
import app.inject.ServiceLocator;
import app.notify.RechargeManager;
import app.task.TaskManager;
import app.user2.ConfigManager;
import app.user2.LoginManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import config.ConfigProvider;
import io.reactivex.Single;
import sdk.PaymentManager;

/**
 * Wallet jobs: coin balance and log, recharge orders that stay unpaid until the server pays them,
 * gifts with too few and enough coins, daily sign-in, tasks and the VIP state.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    static final String PHONE = "13900000031";
    static long selfId;

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    /** Runs a request the way the screens do and waits on the main looper for its outcome. */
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
        // The splash has started this process (the flag the other screens check).
        app.config.AutoSizeHelper.getInstance().setEnabled(true);
        // As the splash does: the server config names the API server, then the app's configs load.
        HttpClientManager.getInstance().setBaseUrl(ServerConfigManager.getInstance().getServerConfig().getData().getApiServer());
        ServerConfigBean config = get(ConfigManager.getInstance().fetchServerConfig(ServiceLocator.get(ConfigProvider.class)));
        HttpClientManager.getInstance().setBaseUrl(config.getData().getApiServer());
        get(ConfigManager.getInstance().loadAllConfigs());
        get(ConfigManager.getInstance().fetchVerifyCode(PHONE, null, null));
        try {
            get(LoginManager.getInstance().loginByPhoneCode(PHONE, AppDriver.server.lastSmsCode(PHONE)));
        } catch (AssertionError unregistered) {
            // A new account (-100) registers on the set-sex screen: nickname, gender, birthday.
            get(LoginManager.getInstance().loginByPhoneNumber("Ben", 1, null, null, null, 631152000000L, null, null, null));
        }
        synchronized (AppDriver.server.state) {
            selfId = AppDriver.server.state.phones.get(PHONE);
        }
    }

    static long coins() {
        return get(SelfRepository.getInstance().fetchCoinNum(1)).getNum();
    }

    /** Orders coins as the wallet does (submit + pay in a channel); the order stays unpaid. */
    static String orderCoins(long goodsId) {
        get(app.user2.ShopManager.getInstance().createPayOrder("com.xiayueapp.love", goodsId, 1, null));
        return lastOrder();
    }

    static String lastOrder() {
        synchronized (AppDriver.server.state) {
            String id = null;
            for (Map<String, Object> order : AppDriver.server.state.orders.values()) {
                if (order.get("userId").equals(selfId)) {
                    id = (String) order.get("orderId");
                }
            }
            return id;
        }
    }

    static long receiver() {
        synchronized (AppDriver.server.state) {
            for (Map<String, Object> user : AppDriver.server.state.users.values()) {
                if ("Lily".equals(user.get("nickName"))) {
                    return (Long) user.get("userId");
                }
            }
        }
        throw new AssertionError("no seeded receiver");
    }

    /** Watches the app's bus for the not-enough-money event. */
    public static class MoneyListener {
        final List<NotEnoughMoneyEvent> events = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onNotEnoughMoney(NotEnoughMoneyEvent event) {
            events.add(event);
        }
    }

    /** Hearts the user received from the test user, as the server records them. */
    static long giftsReceived(long userId) {
        synchronized (AppDriver.server.state) {
            return AppDriver.server.state.giftLogs.stream().filter(l -> l.get("to").equals(userId)
                    && l.get("from").equals(selfId) && l.get("giftId").equals(2L)).count();
        }
    }

    @Test
    public void signInCreditsTheRewardOnceAndTheCoinLogShowsIt() {
        login();
        long before = coins();
        get(MainRepository.getInstance().fetchSignIn());
        long after = coins();
        assertTrue("sign-in reward credited", after > before);
        assertEquals(after, SelfRepository.getInstance().getCoinNum());

        List<LogsBean.LogBean> logs = get(SelfRepository.getInstance().fetchExchangeLogsPage(1, null, null, null, null, 20)).getLogs();
        boolean logged = false;
        for (LogsBean.LogBean log : logs) {
            logged |= log.getNum() == after - before && log.getAfterNum() == after;
        }
        assertTrue("the coin log lists the sign-in reward", logged);

        Object second = result(MainRepository.getInstance().fetchSignIn());
        assertTrue("a second sign-in the same day is refused", second instanceof Throwable);
        assertEquals(after, coins());
    }

    @Test
    public void rechargeOrderStaysUnpaidUntilTheServerPaysIt() {
        login();
        // The device has the Alipay app; without its SDK the payment itself answers "not paid".
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = PaymentManager.ALIPAY_PACKAGE;
        shadowOf(AppDriver.app().getPackageManager()).installPackage(alipay);
        AppDriver driver = new AppDriver(null);
        RechargeActivity wallet = (RechargeActivity) driver.open(new Intent(AppDriver.app(), RechargeActivity.class));
        TextView balance = wallet.findViewById(R.id.tv_diamond_num);
        RecyclerView offers = wallet.findViewById(R.id.rv_recharge);
        assertTrue("balance and offers load", driver.await(() -> balance.getText().length() > 0
                && offers.getAdapter() != null && offers.getAdapter().getItemCount() > 0, 10000));
        long before = coins();
        String previous = lastOrder();

        driver.click(wallet.findViewById(R.id.btn_confirm));
        Dialog channels = ShadowDialog.getLatestDialog();
        RecyclerView channelList = channels.findViewById(R.id.rv_title);
        assertTrue("pay channels load", driver.await(() -> channelList.getAdapter().getItemCount() > 0, 10000));
        channelList.measure(0, 0);
        channelList.layout(0, 0, 1000, 1000);
        driver.click(channelList.getLayoutManager().findViewByPosition(0));
        assertTrue("an order was created", driver.await(() -> lastOrder() != null && !lastOrder().equals(previous), 10000));
        String orderId = lastOrder();
        driver.idle();
        synchronized (AppDriver.server.state) {
            assertEquals(false, AppDriver.server.state.orders.get(orderId).get("paid"));
        }
        assertEquals("an unpaid order adds nothing", before, coins());

        AppDriver.server.markOrderPaid(orderId);
        // Back on the wallet (e.g. from the payment app), it loads the balance again.
        wallet.onResume();
        assertTrue("the paid coins show in the wallet", driver.await(() -> balance.getText().toString().equals(String.valueOf(before + 60)), 10000));
    }

    @Test
    public void giftWithTooFewCoinsIsRefusedAndPromptsARecharge() {
        login();
        MoneyListener listener = new MoneyListener();
        LoginManager.getInstance().getClient().register(listener);
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), RechargeActivity.class));
        long before = coins();
        long car = 6;
        Object outcome = result(MainRepository.getInstance().buyGiftShop(receiver(), car, 100, 1));
        assertTrue(String.valueOf(outcome), outcome instanceof CodedException && ((CodedException) outcome).getCode() == 9);
        assertTrue("not-enough-money event", driver.await(() -> !listener.events.isEmpty(), 5000));
        assertTrue("recharge prompt", driver.await(() -> !RechargeManager.getInstance().rechargeDialogs.isEmpty()
                || !RechargeManager.getInstance().discountDialogs.isEmpty(), 5000));
        assertEquals(before, coins());
        LoginManager.getInstance().getClient().unregister(listener);
    }

    @Test
    public void giftAfterAPaidOrderLowersTheBalanceAndItsTaskRewardIsClaimedOnce() {
        login();
        AppDriver.server.markOrderPaid(orderCoins(2));
        long before = coins();
        long other = receiver();
        long received = giftsReceived(other);
        get(MainRepository.getInstance().buyGiftShop(other, 2, 1, 1));
        assertEquals("a Heart costs 10 coins", before - 10, coins());
        assertEquals("the receiver's gift record shows it", received + 1, giftsReceived(other));

        // "Send a gift" (task 3) is now finished in the task center's list.
        get(TaskManager.getInstance().getTaskList());
        boolean finished = false;
        for (com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListV2Bean.TaskBean bean : TaskManager.getInstance().taskList.getTasks()) {
            finished |= bean.getTaskInfo().getId() == 3 && bean.getCompleteValue() >= bean.getTaskInfo().getTarget();
        }
        assertTrue(finished);
        get(MainRepository.getInstance().getRoomState(3));
        assertEquals(before - 10 + 30, coins());
        assertTrue("a reward is paid once", result(MainRepository.getInstance().getRoomState(3)) instanceof Throwable);
        assertEquals(before - 10 + 30, coins());
    }

    @Test
    public void vipStaysOffWithAnUnpaidVipOrder() {
        login();
        orderCoins(11);
        get(SelfRepository.getInstance().fetchVipInfo());
        assertFalse(SelfRepository.getInstance().isVip());
        synchronized (AppDriver.server.state) {
            assertEquals(false, AppDriver.server.state.user(selfId).get("isVip"));
        }
    }
}
