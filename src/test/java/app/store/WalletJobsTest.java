/*
 * Robolectric tests of the wallet: sign-in rewards, the coin log, recharge orders and their
 * payment channels, gifts bought with too few or enough coins, task rewards, VIP state, the
 * diamond-to-coin exchange and the liao-coin detail screen. Each test calls login() first, which
 * stores the user id in selfId. The helpers then work on that user: coins() asks the app's
 * repository for the current coin balance, orderCoins() creates an unpaid order and returns the
 * server's latest order id, and giftsReceived() counts the server's gift logs. Payment always
 * comes from the test server: an order stays unpaid until a test calls markOrderPaid. Server state
 * is shared by all tests in the run and is changed only while holding its lock.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.LogsBean;
import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.common.web.WebActivity;
import com.evdarex.sliao.ui.home.userTask.UserTaskActivity;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardDialog;
import com.evdarex.sliao.ui.mine.CoinDetailActivity;
import com.evdarex.sliao.ui.mine.CoinExchangeActivity;
import com.evdarex.sliao.ui.mine.RechargeActivity;
import com.evdarex.sliao.ui.mine.widget.DiscountRechargeDialog;
import com.xiayueapp.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.error2.CodedException;
import app.holder.NotEnoughMoneyEvent;
import app.notify.RechargeManager;
import app.task.TaskManager;
import app.user2.LoginManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;

/**
 * Wallet jobs: coin balance and log, recharge orders that stay unpaid until the server pays them,
 * gifts with too few and enough coins, daily sign-in, tasks and the VIP state.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends JobsTestBase {

    /**
     * The phone number this class logs in with.
     */
    static final String PHONE = "13900000031";
    /**
     * Written by login() and read by orderCoins, giftsReceived and every server-state lookup for
     * the test user.
     */
    static long selfId;

    /** Logs the test user in once per JVM through the splash's config load and the SMS-code login. */
    static void login() {
        // The returned id becomes selfId for all helpers below.
        selfId = AppDriver.loginOnce(PHONE, "Ben", 1);
    }

    static long coins() {
        // Fetches the balance through the app (type 1 here, type 2 where the exchange test reads
        // diamonds), so each call also refreshes what the app caches.
        return AppDriver.get(SelfRepository.getInstance().fetchCoinNum(1)).getNum();
    }

    /** Orders coins as the wallet does (submit + pay in a channel); the order stays unpaid. */
    static String orderCoins(long goodsId) {
        // Goods id and quantity 1; the order is created unpaid and nothing is credited until the
        // server pays it.
        AppDriver.get(app.user2.ShopManager.getInstance().createPayOrder("com.xiayueapp.love", goodsId, 1, null));
        // Returns the server's newest order for the user, so this is correct only if no other
        // order was created in between.
        return AppDriver.lastOrder(selfId);
    }

    /** Hearts the user received from the test user, as the server records them. */
    static long giftsReceived(long userId) {
        synchronized (AppDriver.server.state) {
            // Compares against the Long 2L, because equals on a boxed number is true only when the
            // box type matches as well.
            return AppDriver.server.state.giftLogs.stream().filter(l -> l.get("to").equals(userId)
                    && l.get("from").equals(selfId) && l.get("giftId").equals(2L)).count();
        }
    }

    @Test
    public void signInCreditsTheRewardOnceAndTheCoinLogShowsIt() {
        login();
        // The balance before sign-in; the reward is checked below as after minus before.
        long before = coins();
        AppDriver.get(MainRepository.getInstance().fetchSignIn());
        long after = coins();
        assertTrue("sign-in reward credited", after > before);
        // The repository's cached balance must match the freshly fetched one, so sign-in updates
        // the app's copy too.
        assertEquals(after, SelfRepository.getInstance().getCoinNum());

        // First page, no filters, 20 rows; the sign-in entry must appear on it.
        List<LogsBean.LogBean> logs = AppDriver.get(SelfRepository.getInstance().fetchExchangeLogsPage(1, null, null, null, null, 20)).getLogs();
        boolean logged = false;
        for (LogsBean.LogBean log : logs) {
            // Matches a row whose amount is the reward and whose closing balance is the new total.
            // With before = 100 and after = 120, that is num 20 and afterNum 120.
            logged |= log.getNum() == after - before && log.getAfterNum() == after;
        }
        assertTrue("the coin log lists the sign-in reward", logged);

        // result hands back the error object rather than throwing, so the refusal is asserted by
        // its type.
        Object second = AppDriver.result(MainRepository.getInstance().fetchSignIn());
        assertTrue("a second sign-in the same day is refused", second instanceof Throwable);
        // The refused second sign-in credits nothing.
        assertEquals(after, coins());
    }

    @Test
    public void rechargeOrderStaysUnpaidUntilTheServerPaysIt() {
        login();
        AppDriver driver = new AppDriver(null);
        RechargeActivity wallet = (RechargeActivity) driver.open(new Intent(AppDriver.app(), RechargeActivity.class));
        TextView balance = wallet.findViewById(R.id.tv_diamond_num);
        RecyclerView offers = wallet.findViewById(R.id.rv_recharge);
        // Both the balance text and the offer list must be filled before their values are read.
        assertTrue("balance and offers load", driver.await(() -> balance.getText().length() > 0
                && offers.getAdapter() != null && offers.getAdapter().getItemCount() > 0, 10000));
        // Zero specs are UNSPECIFIED, and the fixed layout gives the list a size, so the layout
        // manager binds position 0 and findViewByPosition can return it.
        offers.measure(0, 0);
        offers.layout(0, 0, 1000, 1000);
        assertEquals("60 coins cost 6 yuan", "¥6.00",
                ((TextView) offers.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_recharge)).getText().toString());
        long before = coins();
        // May be null when no order exists yet; the new order is then detected by a different id,
        // not merely by the presence of one.
        String previous = AppDriver.lastOrder(selfId);

        driver.payInFirstChannel(wallet);
        assertTrue("an order was created", driver.await(() -> AppDriver.lastOrder(selfId) != null && !AppDriver.lastOrder(selfId).equals(previous), 10000));
        String orderId = AppDriver.lastOrder(selfId);
        // Lets queued work on the main thread finish, so that a payment reaction in the app has
        // run before the server state is checked.
        driver.idle();
        synchronized (AppDriver.server.state) {
            assertEquals(false, AppDriver.server.state.orders.get(orderId).get("paid"));
        }
        // The balance is unchanged while the order stays unpaid.
        assertEquals("an unpaid order adds nothing", before, coins());

        AppDriver.server.markOrderPaid(orderId);
        // Back on the wallet (e.g. from the payment app), it loads the balance again.
        wallet.onResume();
        // The paid order was for the first offer, 60 coins at ¥6.00, so the shown balance must
        // become before + 60.
        assertTrue("the paid coins show in the wallet", driver.await(() -> balance.getText().toString().equals(String.valueOf(before + 60)), 10000));
    }

    /** Short of coins, a man who paid before gets the discount offer: it stays open with his goods below their list price. */
    @Test
    public void giftWithTooFewCoinsIsRefusedAndPromptsARecharge() {
        login();
        // A paid order puts the user among those who paid before, and the discount dialog below
        // depends on that.
        AppDriver.server.markOrderPaid(orderCoins(1));
        // Refreshes the app's copy of the user so that it knows about the payment before the gift
        // fails.
        AppDriver.get(SelfRepository.getInstance().fetchSelfUser());
        AppDriver.Events listener = new AppDriver.Events();
        LoginManager.getInstance().getClient().register(listener);
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), RechargeActivity.class));
        long before = coins();
        long car = 6;
        // Gift 6 bought 100 times, far beyond the balance; the server refuses it with code 9.
        Object outcome = AppDriver.result(MainRepository.getInstance().buyGiftShop(AppDriver.seeded("Lily"), car, 100, 1));
        assertTrue(String.valueOf(outcome), outcome instanceof CodedException && ((CodedException) outcome).getCode() == 9);
        assertTrue("not-enough-money event", driver.await(() -> listener.has(NotEnoughMoneyEvent.class), 5000));
        assertTrue("discount offer", driver.await(() -> !RechargeManager.getInstance().discountDialogs.isEmpty(), 5000));
        // The first open discount dialog; the await above guarantees the map is not empty.
        DiscountRechargeDialog offer = RechargeManager.getInstance().discountDialogs.values().iterator().next();
        assertTrue("60 coins for 6 instead of 7 yuan", driver.await(() -> offer.goodsAdapter.getData().stream()
                .anyMatch(record -> record.getTimestamp() == 1 && record.getScore() == 7 && record.getMaxScore() == 6), 10000));
        assertTrue(offer.isShowing());
        // idleButtons returns every button under the decor view without an action; an empty list
        // means each one responds.
        assertEquals("every button acts", java.util.Collections.emptyList(), AppDriver.idleButtons(offer.getWindow().getDecorView()));
        offer.dismiss();
        // The refused gift and the dismissed offer leave the balance unchanged.
        assertEquals(before, coins());
        LoginManager.getInstance().getClient().unregister(listener);
    }

    @Test
    public void giftAfterAPaidOrderLowersTheBalanceAndItsTaskRewardIsClaimedOnce() {
        login();
        // Goods 2 is paid at once, so the balance covers the 10-coin Heart.
        AppDriver.server.markOrderPaid(orderCoins(2));
        long before = coins();
        long other = AppDriver.seeded("Lily");
        // The count before the gift, so the check below is relative and independent of earlier
        // tests' gifts.
        long received = giftsReceived(other);
        AppDriver.get(MainRepository.getInstance().buyGiftShop(other, 2, 1, 1));
        // Gift 2, quantity 1, takes exactly 10 coins.
        assertEquals("a Heart costs 10 coins", before - 10, coins());
        assertEquals("the receiver's gift record shows it", received + 1, giftsReceived(other));

        // "Send a gift" (task 3) is now finished in the task center's list.
        AppDriver.get(TaskManager.getInstance().getTaskList());
        boolean finished = false;
        for (com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListV2Bean.TaskBean bean : TaskManager.getInstance().taskList.getTasks()) {
            // A task counts as finished when its progress has reached its target.
            finished |= bean.getTaskInfo().getId() == 3 && bean.getCompleteValue() >= bean.getTaskInfo().getTarget();
        }
        assertTrue(finished);
        AppDriver.get(MainRepository.getInstance().getTaskReward(3));
        // Claiming task 3 adds 30 coins on top of the gift's −10, so before = 100 gives 120.
        assertEquals(before - 10 + 30, coins());
        // A second claim is refused and the balance stays the same.
        assertTrue("a reward is paid once", AppDriver.result(MainRepository.getInstance().getTaskReward(3)) instanceof Throwable);
        assertEquals(before - 10 + 30, coins());
    }

    /** A channel paid on a web page opens the order's pay page; the order stays unpaid until the server pays it, then the app shows it paid. */
    @Test
    public void webLinkPaymentOpensTheOrdersPayPage() {
        login();
        AppDriver driver = new AppDriver(null);
        RechargeActivity wallet = (RechargeActivity) driver.open(new Intent(AppDriver.app(), RechargeActivity.class));
        RecyclerView offers = wallet.findViewById(R.id.rv_recharge);
        assertTrue("offers load", driver.await(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() > 0, 10000));
        String previous = AppDriver.lastOrder(selfId);
        // Confirming on the wallet opens the channel dialog, which driver.dialog() returns right
        // after.
        driver.click(wallet.findViewById(R.id.btn_confirm));
        android.app.Dialog channelDialog = driver.dialog();
        RecyclerView channels = channelDialog.findViewById(R.id.rv_title);
        // The await waits until the channel list holds exactly three entries.
        assertTrue("three channels", driver.await(() -> channels.getAdapter().getItemCount() == 3, 10000));
        assertTrue("channels by name", AppDriver.shows(channels, "Alipay") && AppDriver.shows(channels, "WeChat Pay"));
        channels.measure(0, 0);
        channels.layout(0, 0, 1000, 1000);
        // Position 2, the third channel, is the one paid on a web page.
        driver.click(channels.getLayoutManager().findViewByPosition(2));
        assertTrue("the pay page", driver.await(() -> driver.current() instanceof WebActivity, 10000));
        String orderId = AppDriver.lastOrder(selfId);
        assertFalse(orderId.equals(previous));
        // The pay page URL is built from the server address and the new order id.
        assertEquals(AppDriver.server.url() + "/files/pay/" + orderId + ".html", ((WebActivity) driver.current()).url);
        synchronized (AppDriver.server.state) {
            assertEquals(false, AppDriver.server.state.orders.get(orderId).get("paid"));
        }
        // Paid on the page, the app's poll of the order completes the payment.
        long before = coins();
        // The server marks the order paid; the app finds out by polling it, so the toast is
        // awaited with until.
        AppDriver.server.markOrderPaid(orderId);
        assertTrue("paid", AppDriver.until(() -> AppDriver.app().getString(R.string.app_recharge_success).equals(AppDriver.toastText())));
        assertFalse("the channel dialog closes", channelDialog.isShowing());
        TextView balance = wallet.findViewById(R.id.tv_diamond_num);
        // The balance must both have grown and match the text the wallet shows.
        assertTrue("the new balance shows", driver.await(() -> coins() > before && balance.getText().toString().equals(String.valueOf(coins())), 10000));
    }

    @Test
    public void vipStaysOffWithAnUnpaidVipOrder() {
        login();
        // Goods 11 is ordered but never paid.
        orderCoins(11);
        // Fetching the VIP info must still report no VIP, and the server's own record agrees.
        AppDriver.get(SelfRepository.getInstance().fetchVipInfo());
        assertFalse(SelfRepository.getInstance().isVip());
        synchronized (AppDriver.server.state) {
            assertEquals(false, AppDriver.server.state.user(selfId).get("isVip"));
        }
    }

    /** Exchanges earned liao-coins (diamonds) for coins on the exchange screen. */
    @Test
    public void exchangeScreenTurnsEarnedDiamondsIntoCoins() {
        login();
        synchronized (AppDriver.server.state) {
            // 100 diamonds are credited directly on the server, so the exchange always has enough
            // to spend.
            AppDriver.server.state.changeBalance(selfId, server.State.DIAMONDS, 100, "gift", "Gift income");
        }
        long coins = coins();
        // Type 2 reads the diamond balance, against which the screen's total is compared.
        long diamonds = AppDriver.get(SelfRepository.getInstance().fetchCoinNum(2)).getNum();
        AppDriver driver = new AppDriver(null);
        CoinExchangeActivity exchange = (CoinExchangeActivity) driver.open(new Intent(AppDriver.app(), CoinExchangeActivity.class));
        RecyclerView items = exchange.findViewById(R.id.rv_exchange);
        TextView total = exchange.findViewById(R.id.tv_total_num);
        assertTrue("items load", driver.await(() -> items.getAdapter().getItemCount() > 0 && total.getText().length() > 0, 10000));
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        // shows searches the whole window for the text; no label may use that other name for
        // diamonds.
        assertFalse("diamonds go by one name", AppDriver.shows(exchange.getWindow().getDecorView(), "hat coin"));
        driver.click(items.getLayoutManager().findViewByPosition(0));
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        // The first item costs 10 diamonds and gives 10 coins. From 100 diamonds the total shows
        // 90, and coins rise by 10.
        assertTrue("the balance shows the exchange", driver.await(() -> total.getText().toString().equals(String.valueOf(diamonds - 10)), 10000));
        assertEquals(coins + 10, coins());
    }

    /** The liao-coin detail screen lists an income the server recorded, and a gift's row links its sender to his home. */
    @Test
    public void liaoCoinDetailListsTheIncome() {
        login();
        // nanoTime makes the remark unique, so only this run's income row can match.
        String remark = "Gift income " + System.nanoTime();
        long leo = AppDriver.seeded("Leo");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.changeBalance(selfId, server.State.DIAMONDS, 7, "gift", remark);
            // 1000 coins let Leo pay for gift 1, which creates the gift row under test.
            AppDriver.server.state.changeBalance(leo, server.State.COINS, 1000, "test", "");
        }
        AppDriver.asUser(leo, "/api/hall/gift/shop", "userId=" + selfId + "&giftId=1&num=1");
        AppDriver driver = new AppDriver(null);
        CoinDetailActivity detail = (CoinDetailActivity) driver.open(new Intent(AppDriver.app(), CoinDetailActivity.class)
                .putExtras(CoinDetailActivity.createArguments(2, "detail")));
        RecyclerView rows = detail.findViewById(R.id.rv_detail);
        detail.loadFirstPage(); // what the pull-to-refresh runs (autoRefresh needs a laid-out view)
        assertTrue("the income is listed", driver.await(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<LogsBean.LogBean, ?>) rows.getAdapter())
                .getData().stream().anyMatch(log -> log.getNum() == 7 && remark.equals(log.getTransactionName())), 10000));
        assertTrue("the gift names its sender", AppDriver.shows(rows, "User " + leo + " sent you"));
        // Row 0 is expected to be the gift, the latest record, whose text carries the sender link.
        TextView desc = rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_desc);
        android.text.style.ClickableSpan[] links = ((android.text.Spanned) desc.getText()).getSpans(0, desc.length(), android.text.style.ClickableSpan.class);
        // The first clickable span in the row's text links to the sender.
        links[0].onClick(desc);
        assertTrue("his home opens", driver.await(() -> driver.current() instanceof com.evdarex.sliao.ui.user.UserHomeActivity, 10000));
        // The opened home must belong to Leo, which the intent's user-id extra shows; 0 is the
        // fallback when the extra is missing.
        assertEquals(leo, driver.current().getIntent().getLongExtra(com.evdarex.sliao.ui.user.UserHomeActivity.EXTRA_USER_ID, 0));
    }

    /** On the liao-coin detail screen a pull-to-refresh keeps the record type picked in its filter. */
    @Test
    public void liaoCoinDetailRefreshKeepsThePickedType() {
        login();
        String deposit = "Deposit " + System.nanoTime();
        synchronized (AppDriver.server.state) {
            // Category "3" with a unique remark; the second record is a gift that the filter must
            // exclude.
            AppDriver.server.state.changeBalance(selfId, server.State.DIAMONDS, 3, "3", deposit);
            AppDriver.server.state.changeBalance(selfId, server.State.DIAMONDS, 4, "gift", "Gift income " + System.nanoTime());
        }
        AppDriver driver = new AppDriver(null);
        CoinDetailActivity detail = (CoinDetailActivity) driver.open(new Intent(AppDriver.app(), CoinDetailActivity.class)
                .putExtras(CoinDetailActivity.createArguments(2, "detail")));
        com.chad.library.adapter.base.BaseQuickAdapter<LogsBean.LogBean, ?> rows = (com.chad.library.adapter.base.BaseQuickAdapter<LogsBean.LogBean, ?>)
                ((RecyclerView) detail.findViewById(R.id.rv_detail)).getAdapter();
        // Picks type "3" in the filter, as choosing it on screen would.
        detail.loadByFilter("3");
        assertTrue("only the deposits", driver.await(() -> !rows.getData().isEmpty()
                && rows.getData().stream().allMatch(log -> deposit.equals(log.getTransactionName())), 10000));
        android.view.View root = detail.getWindow().getDecorView();
        // The window is laid out at 720 × 2000 because the refresh layout only auto-refreshes once
        // it has been laid out.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) detail.findViewById(R.id.srl_refresh)).autoRefresh();
        // A wait that never succeeds; it simply lets the refresh run for 3 seconds before the
        // check.
        driver.await(() -> false, 3000);
        // After the refresh the list must still hold only the deposit rows, so the refresh kept
        // filter "3".
        assertTrue("still only the deposits", !rows.getData().isEmpty()
                && rows.getData().stream().allMatch(log -> deposit.equals(log.getTransactionName())));
    }

    /** An exchange of more liao-coins than earned is refused with the not-enough-money code and credits nothing. */
    @Test
    public void exchangeOfMoreThanTheEarnedBalanceIsRefused() {
        login();
        long coins = coins();
        // 1000 is more than the earned balance; code 9 is the not-enough-money refusal.
        Object outcome = AppDriver.result(MainRepository.getInstance().exchangeForItem(1000));
        assertTrue(String.valueOf(outcome), outcome instanceof CodedException && ((CodedException) outcome).getCode() == 9);
        assertEquals(coins, coins());
    }

    /** Task center: the server's tasks are listed; a finished one is claimed from its row into the coin balance. */
    @Test
    public void taskCenterListsTheTasksAndPaysAClaimedOne() {
        login();
        // Posting a moment completes the "Post a moment" task, which then becomes claimable.
        AppDriver.get(app.user2.MomentProxy.getInstance().createTextMomentAsync("task done"));
        long before = coins();
        AppDriver driver = new AppDriver(null);
        UserTaskActivity center = (UserTaskActivity) driver.open(new Intent(AppDriver.app(), UserTaskActivity.class));
        assertTrue("the finished task can be claimed", AppDriver.until(() -> taskRow(center, "Post a moment") >= 0
                && center.adapter.getItem(taskRow(center, "Post a moment")).getStatus() == 1));
        // A task not yet finished shows its reward text.
        assertEquals("an open task names its reward", "Up to 30 coins", center.adapter.getItem(taskRow(center, "Send a gift")).getRewardText());
        // The new-user tasks come first, under their own header with the time left, then the daily ones.
        assertTrue(taskRow(center, AppDriver.app().getString(R.string.app_activity_user_task_title_once)) == 0
                && taskRow(center, "Upload an avatar") < taskRow(center, AppDriver.app().getString(R.string.app_activity_user_task_title_daily)));
        // Rows fit: a section header shows only its title, a task row its content under its title.
        center.recyclerView.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        center.recyclerView.layout(0, 0, 1000, 4000);
        // Header views sit before the data rows, so adapter positions are offset by this count.
        int above = center.adapter.getHeaderLayoutCount();
        android.view.View header = center.recyclerView.getLayoutManager().findViewByPosition(above);
        // The section header hides the title and reward views of a task row.
        assertFalse(header.findViewById(R.id.tv_task_title).isShown() || header.findViewById(R.id.tv_task_reward).isShown());
        assertTrue("the new-user countdown", header.findViewById(R.id.tv_countdown).isShown());
        android.view.View row = center.recyclerView.getLayoutManager().findViewByPosition(above + taskRow(center, "Send a gift"));
        // The content's top must not be above the title's bottom, so the two do not overlap.
        assertTrue(row.findViewById(R.id.tv_content).getTop() >= row.findViewById(R.id.tv_task_title).getBottom());
        // The countdown text is captured now so the wait below can see it change.
        String left = ((android.widget.TextView) header.findViewById(R.id.tv_countdown)).getText().toString();
        assertTrue("the countdown moves", AppDriver.until(() -> !left.equals(((android.widget.TextView) center.recyclerView.getLayoutManager()
                .findViewByPosition(above).findViewById(R.id.tv_countdown)).getText().toString())));
        // Clicking the finished row opens the reward dialog, the latest one shown.
        center.adapter.getOnItemClickListener().onItemClick(center.adapter, center.recyclerView, taskRow(center, "Post a moment"));
        driver.click(((UserTaskObtainRewardDialog) ShadowDialog.getLatestDialog()).confirmButton);
        // Claiming pays 20 coins.
        assertTrue("the reward is paid", AppDriver.until(() -> coins() == before + 20));
        // An open task's row opens where it is done: the home tab for a call.
        center.adapter.getOnItemClickListener().onItemClick(center.adapter, center.recyclerView, taskRow(center, "Make a call"));
        // The "Make a call" row opens the main screen.
        assertTrue("the call task opens the home tab", driver.await(() -> driver.current() instanceof com.evdarex.sliao.ui.main.MainActivity, 10000));
        // Finishing the center keeps it from staying open into later tests.
        center.finish();
    }

    static int taskRow(UserTaskActivity center, String title) {
        // Linear search over the adapter's data; it ignores header views, so callers add the
        // header count themselves when looking up a view.
        for (int i = 0; i < center.adapter.getData().size(); i++) {
            if (title.equals(center.adapter.getData().get(i).getTitle())) {
                return i;
            }
        }
        // −1 means no row has that title; the ordering assertion above relies on the titles it
        // looks up being present.
        return -1;
    }
}
