/*
 * Robolectric tests that run the app against the in-process test server held by AppDriver and
 * check what the server offers or pushes to the user: home banners, announcements, broadcasts on
 * the home marquee, the large-gift confirmation, the first-recharge offer dialog and card-code
 * redemption. The @BeforeClass step sets up the offer window and the banner in the shared server
 * state before any test runs. Each test first calls login(), which stores the user id in the
 * static selfId. coins() reads that user's coin balance from the server state. The tests touch the
 * server state only while holding its lock, and the broadcast test tears its own screen down so
 * that later tests' notices do not reach its marquee.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.evdarex.datacenter.notify.EggRewardNotify;
import com.evdarex.datacenter.notify.GameBoxCreatedNotify;
import com.evdarex.datacenter.notify.LuckyGiftRewardNotify;
import com.evdarex.datacenter.notify.RoomGiftSentNotify;
import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.mine.RechargeActivity;
import com.evdarex.sliao.ui.mine.widget.ExchangeCardGiftBagDialog;
import com.evdarex.sliao.ui.mine.widget.LimitedTimeOfferRechargeDialog;
import com.evdarex.sliao.ui.widget.SendGiftDialog;
import com.evdarex.sliao.ui.widget.SendGiftTipsDialog;
import com.xiayueapp.love.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.error2.CodedException;
import app.home.HomeFragment;
import app.user2.MainRepository;
import app.notice2.NoticeManager;
import app.notify.RechargeManager;
import app.user2.ConfigManager;
import app.user2.LoginManager;
import app.user2.SelfRepository;
import app.user2.ShopManager;
import server.State;

/**
 * Offers and notices from the server: home banners, announcements, the large-gift confirmation,
 * the first-recharge limited-time offer and card-code redemption.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersJobsTest extends JobsTestBase {

    /**
     * Set by login() and read by coins() and by every server-state call below; it stays 0 until a
     * test has logged in.
     */
    static long selfId;

    /** Turns on the first-recharge offer and adds a home banner. */
    @BeforeClass
    public static void offers() {
        // Every direct read or write of the server state in these tests holds this same lock, so a
        // change here is never seen half done by another thread that takes the lock.
        synchronized (AppDriver.server.state) {
            // 30 × 60 000 ms = 1 800 000 ms, thirty minutes; the L suffix makes the product a
            // long. The first-recharge test relies on the deadline lying this far past the server
            // time.
            AppDriver.server.state.firstRechargeOfferMillis = 30 * 60_000L;
            // homeScreenShowsTheServersBanner expects exactly one banner, so this is the only
            // banner the test setup adds.
            AppDriver.server.state.banners.add(State.map("adType", 0, "image", AppDriver.server.url() + "/files/defaultavatarman.png", "url", ""));
        }
    }

    static void login() {
        // The returned id is what coins() and the server-state edits in each test use as "self".
        selfId = AppDriver.loginOnce("13900000301", "Otto", 1);
    }

    static long coins() {
        // Reads the server's own ledger rather than the app's cached balance, so the assertions
        // compare against what was actually charged or credited.
        synchronized (AppDriver.server.state) {
            return AppDriver.server.state.balance(selfId, State.COINS);
        }
    }

    /** H5: the home screen shows the server's banners of its ad place. */
    @Test
    public void homeScreenShowsTheServersBanner() {
        login();
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
        // await polls the lambda until it returns true or 10 000 ms pass; it yields false while no
        // HomeFragment with a bound banner adapter exists yet.
        assertTrue("one banner shows", driver.await(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HomeFragment && ((HomeFragment) fragment).banner_home.getAdapter() != null) {
                    // getRealCount is checked only once the adapter is set, because before binding
                    // the banner has nothing to count.
                    return ((HomeFragment) fragment).banner_home.getRealCount() == 1;
                }
            }
            return false;
        }, 10000));
    }

    /** Waits until the app hears the server's public topic. */
    static void awaitPublicTopic() {
        // A one-element array, so the lambda can set a flag that the enclosing method then reads;
        // a plain local would have to be effectively final.
        boolean[] subscribed = {false};
        // The flag is OR-ed, so once an event of type 99999 has arrived it stays true, whatever
        // events follow.
        LoginManager.getInstance().addListener((type, event) -> subscribed[0] |= type == 99999);
        int[] tries = {0};
        assertTrue("subscribed to the public topic", AppDriver.until(() -> {
            // Sends the probe on the first poll and then every 25th (polls 0, 25, 50, …), so a
            // probe sent before the subscription was in place is repeated instead of being waited
            // on forever.
            if (tries[0]++ % 25 == 0) {
                AppDriver.server.notifyAll(99999, State.map());
            }
            return subscribed[0];
        }));
    }

    /** M15: an announcement the server publishes reaches the announcement queue. */
    @Test
    public void publishedAnnouncementIsQueuedForTheMarquee() {
        login();
        awaitPublicTopic();
        List<String> shown = new ArrayList<>();
        NoticeManager notices = NoticeManager.getInstance();
        // Each time the manager notifies, the listener records the newest notice's content, which
        // is the last element of its list.
        notices.addListener(() -> shown.add(notices.notices.get(notices.notices.size() - 1).getContent()));
        // nanoTime makes the text unique, so a notice left over from an earlier test cannot
        // satisfy the wait below.
        String text = "Party tonight " + System.nanoTime();
        AppDriver.server.publishNotice(text);
        assertTrue(AppDriver.until(() -> shown.contains(text)));
    }

    /**
     * R9: a box created, an egg smashed, a big gift and a lucky gift's big win are broadcast to
     * everyone; the home marquee shows them. A lucky gift's win is paid back to its sender.
     */
    @Test
    public void gameBroadcastsReachTheHomeMarquee() {
        login();
        awaitPublicTopic();
        long mia = AppDriver.seeded("Mia");
        long max = AppDriver.seeded("Max");
        long lily = AppDriver.seeded("Lily");
        AppDriver.Events events = new AppDriver.Events();
        // Registered on the login client so that every notify the app receives lands in
        // events.events, which the final assertion searches.
        LoginManager.getInstance().getClient().register(events);
        AppDriver driver = new AppDriver(null);
        // Built here so that it can be closed again: its marquees would take later tests' notices.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // findFirst().get() throws if the main screen hosts no HomeFragment, so the test fails
        // here rather than at the marquee check.
        HomeFragment home = (HomeFragment) screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof HomeFragment).findFirst().get();
        synchronized (AppDriver.server.state) {
            // Mia gets 200 coins to pay for the box; Max gets item 101 in his bag plus 520 coins
            // for the egg smash and the gift to Lily.
            AppDriver.server.state.changeBalance(mia, State.COINS, 200, "test", "");
            AppDriver.server.state.changeBag(max, 101, 1, "test");
            AppDriver.server.state.changeBalance(max, State.COINS, 520, "test", "");
        }
        AppDriver.asUser(mia, "/api/lantaren/box/create", "roomId=0&boxId=2");
        // Only the first child of the marquee frame is read, so the box broadcast must be the
        // first notice shown.
        assertTrue("the marquee shows the new box", driver.await(() -> home.acvNotice.contentFrame.getChildCount() > 0
                && ((android.widget.TextView) home.acvNotice.contentFrame.getChildAt(0)).getText().toString().contains("Mia sent a treasure box in Hall: Heart × 10"), 10000));
        AppDriver.asUser(max, "/api/lantaren/egg/smash", "roomId=0&num=1&type=0");
        AppDriver.asUser(max, "/api/hall/gift/shop", "userId=" + lily + "&giftId=6&num=1&type=1");
        int lottery = 0;
        // The loop repeats until the server awards a lottery multiple of at least 5, which the
        // LuckyGiftRewardNotify check below requires.
        while (lottery < 5) {
            synchronized (AppDriver.server.state) {
                // Each round tops up 10 coins first, so the one-gift purchase of gift 7 is always
                // covered.
                AppDriver.server.state.changeBalance(selfId, State.COINS, 10, "test", "");
            }
            long before = coins();
            lottery = AppDriver.get(MainRepository.getInstance().buyGiftShop(lily, 7, 1, 1)).getLottery();
            // The purchase costs 10 and the win pays back 10 × lottery. With before = 50 and
            // lottery = 0 the balance becomes 40; with lottery = 5 it becomes 90.
            assertEquals("the win is paid back", before - 10 + 10 * lottery, coins());
        }
        // All four notifies must be present together: the box by Mia with num 10, the egg by Max,
        // gift 6 received by Lily, and a lucky win of 5 or more.
        assertTrue("all four are heard", AppDriver.until(() -> events.events.stream().anyMatch(e -> e instanceof GameBoxCreatedNotify
                && ((GameBoxCreatedNotify) e).getData().getUser().getUserId() == mia && ((GameBoxCreatedNotify) e).getData().getNum() == 10)
                && events.events.stream().anyMatch(e -> e instanceof EggRewardNotify && ((EggRewardNotify) e).getData().getUser().getUserId() == max)
                && events.events.stream().anyMatch(e -> e instanceof RoomGiftSentNotify && ((RoomGiftSentNotify) e).getData().getGift().getId() == 6
                        && ((RoomGiftSentNotify) e).getData().getReceiver().getUserId() == lily)
                && events.events.stream().anyMatch(e -> e instanceof LuckyGiftRewardNotify && ((LuckyGiftRewardNotify) e).getData().getLottery() >= 5)));
        // Unregistering stops this collector from gathering the notifies of later tests.
        LoginManager.getInstance().getClient().unregister(events);
        // Walks the controller through pause and stop before destroy, the order an activity leaves
        // the screen.
        screen.pause().stop().destroy();
    }

    /** F3: a gift worth more than the server's limit asks for confirmation before it is sent. */
    @Test
    public void costlyGiftAsksForConfirmationBeforeSending() {
        login();
        long lily = AppDriver.seeded("Lily");
        synchronized (AppDriver.server.state) {
            // 600 coins cover the 520-coin gift, and the await below checks that the panel's
            // balance has caught up to at least 520.
            AppDriver.server.state.changeBalance(selfId, State.COINS, 600, "test", "");
        }
        long before = coins();
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = driver.openChat(lily, true);
        chat.showSendGift();
        SendGiftDialog panel = (SendGiftDialog) chat.getSupportFragmentManager().findFragmentByTag("send_gift");
        assertTrue("gifts and balance load", driver.await(() -> panel.normalGifts != null && !panel.normalGifts.isEmpty() && panel.balance >= 520, 10000));
        for (int i = 0; i < panel.normalGifts.size(); i++) {
            // Picks the gift priced 520; if several share that price, the last one wins because
            // the loop keeps overwriting selectedIndex.
            if (panel.normalGifts.get(i).getBalance() == 520) {
                panel.selectedIndex = i;
            }
        }
        driver.click(panel.requireView().findViewById(R.id.ll_send_gift));
        assertTrue("confirmation asked", driver.await(() -> driver.dialog() instanceof SendGiftTipsDialog && driver.dialog().isShowing(), 5000));
        // Equal balances prove that opening the tips dialog charged nothing; the charge only
        // follows the confirm click below.
        assertEquals("nothing sent yet", before, coins());
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        // Exactly 520 is deducted after confirming, which shows that the gift sent is the one
        // selected above.
        assertTrue("sent after confirming", driver.await(() -> coins() == before - 520, 10000));
    }

    /** J6: a new user's first-recharge offer runs until its deadline and ends with the first payment. */
    @Test
    public void firstRechargeOfferShowsItsCountdownUntilTheFirstPayment() {
        login();
        // The value read through getDiamondNum is used here as the offer deadline: it must lie
        // after the server time while the offer runs, and the end of the test expects it to fall
        // to 0.
        assertTrue("the offer runs", SelfRepository.getInstance().getDiamondNum() > ConfigManager.getInstance().getServerTime());
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), RechargeActivity.class));
        // With a null argument the recharge flow chooses its own dialog; the await expects the
        // limited-time offer while the deadline runs.
        RechargeManager.getInstance().showRechargeFlow(null);
        assertTrue("offer dialog", driver.await(() -> driver.dialog() instanceof LimitedTimeOfferRechargeDialog && driver.dialog().isShowing(), 10000));
        android.widget.TextView countdown = driver.dialog().findViewById(R.id.tv_countdown);
        // Any digit in the text counts as a running countdown; the full text is the failure
        // message.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches(".*\\d.*"));
        // The countdown and the pay button's word read on what lies under them.
        assertTrue(AppDriver.contrast(countdown) >= 4.5);
        assertTrue(AppDriver.contrast(driver.dialog().findViewById(R.id.btn_confirm)) >= 3);
        // Laid out on a screen tall enough, the list shows every offer in full, the chosen last one too.
        androidx.recyclerview.widget.RecyclerView offers = driver.dialog().findViewById(R.id.rv_content);
        // More than one offer must load, otherwise the check that the last one is fully visible
        // proves nothing.
        assertTrue("the offers load", driver.await(() -> offers.getAdapter().getItemCount() > 1, 10000));
        View content = ((android.view.ViewGroup) driver.dialog().findViewById(android.R.id.content)).getChildAt(0);
        // Width stays exactly as laid out; height may grow up to 4000 px, so the list is sized to
        // its full content rather than to the test screen.
        content.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        // canScrollVertically(1) being false means nothing lies below the list's visible end after
        // that full-height layout.
        assertFalse("no offer is hidden below the list's end", offers.canScrollVertically(1));
        // Asks for a normal layout pass again, so the manual measure above does not stay in force
        // for the rest of the test.
        content.requestLayout();
        // Closing it asks whether to give the offer up; the buttons say what they do, and leaving closes both.
        android.app.Dialog offer = driver.dialog();
        driver.click(offer.findViewById(R.id.iv_close));
        assertTrue("the give-up question", driver.await(() -> driver.dialog() != offer && driver.dialog().isShowing(), 10000));
        android.app.Dialog giveUp = driver.dialog();
        assertEquals("Pay now", AppDriver.word(giveUp.findViewById(R.id.btn_confirm)));
        assertEquals("Leave", AppDriver.word(giveUp.findViewById(R.id.btn_cancel)));
        driver.click(giveUp.findViewById(R.id.btn_cancel));
        assertTrue("left", !offer.isShowing() && !giveUp.isShowing());
        // Goods 2, quantity 1, with a null last argument; the order is created unpaid, and the
        // next line has the server pay it.
        AppDriver.get(ShopManager.getInstance().createPayOrder("com.xiayueapp.love", 2, 1, null));
        AppDriver.server.markOrderPaid(AppDriver.lastOrder(selfId));
        // Only a payment that has gone through should reset the deadline value to 0; until polls
        // for it because the app learns this asynchronously.
        assertTrue("the offer ends", AppDriver.until(() -> SelfRepository.getInstance().getDiamondNum() == 0));
        assertEquals(0L, (long) AppDriver.get(SelfRepository.getInstance().fetchDiscountDeadline()));
    }

    /** J14: a card code held by the server is redeemed once from the card dialog. */
    @Test
    public void cardCodeIsRedeemedOnceFromTheCardDialog() {
        login();
        synchronized (AppDriver.server.state) {
            // The server holds the code with type 1, which the callback must report back.
            AppDriver.server.state.cardCodes.put("GIFT-2024", State.map("type", 1));
        }
        long before = coins();
        AppDriver driver = new AppDriver(null);
        RechargeActivity screen = (RechargeActivity) driver.open(new Intent(AppDriver.app(), RechargeActivity.class));
        // −1 marks that no exchange has been reported yet; onExchanged overwrites it with the type
        // the server returns.
        int[] type = {-1};
        ExchangeCardGiftBagDialog dialog = new ExchangeCardGiftBagDialog(screen);
        dialog.setCallback(new ExchangeCardGiftBagDialog.ExchangeCardGiftBagCallback() {
            // Only onExchanged matters to the test; onDismiss is left empty because the dialog's
            // closing is checked through isShowing.
            @Override
            public void onExchanged(int exchangedType, String cdkey) {
                type[0] = exchangedType;
            }

            @Override
            public void onDismiss() {
            }
        });
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_input_change_code)).setText("GIFT-2024");
        driver.click(dialog.findViewById(R.id.btn_confirm));
        // Both conditions are needed: the callback reported type 1 and the dialog has closed
        // itself after redeeming.
        assertTrue("redeemed", driver.await(() -> type[0] == 1 && !dialog.isShowing(), 10000));
        // The redeemed card adds 200 coins to the server balance.
        assertEquals("a card of 20 yuan credits 200 coins", before + 200, coins());
        // result returns the failure as an object instead of throwing, so the refusal of a second
        // redemption can be checked by its type.
        Object again = AppDriver.result(ShopManager.getInstance().getExchange("GIFT-2024"));
        assertTrue("a used code is refused", again instanceof CodedException);
        // The refused attempt leaves the balance at before + 200, showing that the code paid out
        // only once.
        assertEquals(before + 200, coins());
    }
}
