/*
 * Drives the treasure-box and backpack-sale screens end to end under Robolectric, checking what
 * the client shows against the server's in-process state. Each test logs in with `login()`, funds
 * users through `give()`, opens screens with an `AppDriver`, clicks through them and waits with
 * `await()` until the server state or the UI reaches the expected value. Box creation and every
 * open try are paid in coins, and the tests check that each charge happens exactly once. Every
 * direct read or write of the server state here is done inside `synchronized
 * (AppDriver.server.state)`, including the ones in the `coins` and `give` helpers.
 */
package app.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.room.games.box.RoomBoxDialog;
import com.evdarex.sliao.ui.room.games.eggs.RoomGoldenEggActivity;
import com.evdarex.sliao.ui.room.games.eggs.exchangeGift.KnapsackMelnoLinActivity;
import com.xiayueapp.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.error2.CodedException;
import app.model2.TimedTarget;
import app.user2.RoomManager;
import server.State;

/** Treasure boxes (create, list, open with coin checks) and the backpack gift sale. */
@RunWith(RobolectricTestRunner.class)
public class BoxJobsTest extends JobsTestBase {

    /**
     * The logged-in test user's id, set by `login()` at the start of each test. It is static so
     * the helpers and the lambdas passed to `await` can read it.
     */
    static long selfId;

    static void login() {
        selfId = AppDriver.loginOnce("13900000302", "Bruno", 1);
    }

    static long coins(long userId) {
        // Java monitors are reentrant, so `coins` can also be called from code that already holds
        // this lock, as the zeroing of the balance in `boxesNeedEnoughCoins` does.
        synchronized (AppDriver.server.state) {
            return AppDriver.server.state.balance(userId, State.COINS);
        }
    }

    static void give(long userId, long amount) {
        synchronized (AppDriver.server.state) {
            // A negative amount takes coins away. The "test" tag marks the change in the server's
            // balance log.
            AppDriver.server.state.changeBalance(userId, State.COINS, amount, "test", "");
        }
    }

    static PrivateChatActivity chat(AppDriver driver) {
        return driver.openChat(AppDriver.seeded("Lily"), true);
    }

    /** Taps the chat's box banner, as the user does, and returns the box dialog it opens. */
    static RoomBoxDialog openBoxDialog(AppDriver driver, PrivateChatActivity chat) {
        // The banner's adapter is set only once its data has loaded. Until then `clickBanner` has
        // no item at position 1 to tap.
        assertTrue("the game banner shows", driver.await(() -> chat.gamesBanner.getAdapter() != null, 10000));
        driver.clickBanner(chat.gamesBanner, 1);
        // The dialog is found by the "box" tag it was shown under. The cast fails if the banner at
        // position 1 opened something else.
        return (RoomBoxDialog) chat.getSupportFragmentManager().findFragmentByTag("box");
    }

    /** Lays the box list out and returns its row at the position. */
    static View boxRow(RoomBoxDialog dialog, int position) {
        dialog.boxRecycler.scrollToPosition(position);
        // Without a measure and layout pass Robolectric gives the RecyclerView no children, and
        // `findViewByPosition` would return null. The fixed 1000×1000 size gives the rows room to
        // be bound.
        dialog.boxRecycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        dialog.boxRecycler.layout(0, 0, 1000, 1000);
        return dialog.boxRecycler.getLayoutManager().findViewByPosition(position);
    }

    /** G1/R6: the box dialog of the chat creates a box of ten of the chosen gift (roses), paid in coins. */
    @Test
    public void giftBoxDialogCreatesABoxPaidInCoins() {
        login();
        give(selfId, 100);
        long before = coins(selfId);
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = chat(driver);
        chat.showBoxCreate();
        GiftBoxDialog dialog = (GiftBoxDialog) chat.getSupportFragmentManager().findFragmentByTag("box_create");
        // Waiting for `coinNum` to equal the balance read before the dialog opened shows that both
        // the gift list and the coin load have reached the dialog.
        assertTrue("gifts and coins load", driver.await(() -> !dialog.giftAdapter.getData().isEmpty() && dialog.coinNum == before, 10000));
        dialog.giftList.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        dialog.giftList.layout(0, 0, 1000, 1000);
        View rose = dialog.giftList.getLayoutManager().findViewByPosition(0);
        // The click goes through the adapter's own listener with the laid-out row at position 0,
        // the first gift in the list, just as a real tap would.
        dialog.giftAdapter.getOnItemClickListener().onItemClick(dialog.giftAdapter, rose, 0);
        driver.click(dialog.submitButton);
        // Ten roses at one coin each: the balance must drop by exactly 10 from `before`.
        assertTrue("created", driver.await(() -> coins(selfId) == before - 10, 10000));
        synchronized (AppDriver.server.state) {
            // The newest box is taken as the last one in `boxes`, so this relies on creation
            // appending to that list.
            Map<String, Object> box = AppDriver.server.state.boxes.get(AppDriver.server.state.boxes.size() - 1);
            assertEquals(selfId, box.get("userId"));
            assertEquals(1L, box.get("giftId"));
        }
        assertTrue(AppDriver.get(RoomManager.getInstance().fetchMyCreatedBoxList(null, 20)).size() >= 1);
    }

    /**
     * G1/R6: the chat's game banner opens the box dialog, which lists another user's box; a tap
     * flips its row and its open button tries it, each try costing a gift's price, until it is won.
     */
    @Test
    public void boxOfAnotherUserIsOpenedFromTheBoxDialogUntilWon() {
        login();
        long mia = AppDriver.seeded("Mia");
        give(mia, 200);
        // The other user creates box kind 2 directly through the server API. Their 200 coins pay
        // for it, and this user's balance is untouched.
        AppDriver.asUser(mia, "/api/lantaren/box/create", "roomId=0&boxId=2");
        give(selfId, 100);
        long before = coins(selfId);
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = chat(driver);
        RoomBoxDialog dialog = openBoxDialog(driver, chat);
        assertTrue("the box is listed", driver.await(() -> dialog.coinNum != null && dialog.boxAdapter.getData().stream()
                .anyMatch(b -> b.getTarget().getHost().getUserId() == mia), 10000));
        // The rules say what a try costs and what it can win.
        driver.click(dialog.explainImage);
        BoxNoticeDialog rules = (BoxNoticeDialog) chat.getSupportFragmentManager().findFragmentByTag("box_notice");
        assertTrue(AppDriver.shows(rules.requireDialog().getWindow().getDecorView(), "each try costs one gift's price"));
        rules.dismiss();
        TimedTarget box = dialog.boxAdapter.getData().stream().filter(b -> b.getTarget().getHost().getUserId() == mia).findFirst().get();
        // The box's id is carried in the target's `getRoomId` field. Later checks match the
        // server-side lists on that value.
        long boxId = box.getTarget().getRoomId();
        int position = dialog.boxAdapter.getData().indexOf(box);
        View row = boxRow(dialog, position);
        assertTrue("no try yet", AppDriver.shows(row, "0 tries so far"));
        // The first tap flips the row to its back, which shows the price and the open button.
        driver.click(row);
        assertTrue("what a try costs", AppDriver.shows(row, "A try costs one Heart"));
        synchronized (AppDriver.server.state) {
            // The first tries win nothing.
            AppDriver.server.state.random.setSeed(1);
        }
        int tries = 0;
        // The loop stops at the first win (level becomes nonzero) or after ten tries, so a seed
        // that never wins fails the assertion below instead of hanging.
        while (box.getTarget().getLevel() == 0 && tries < 10) {
            long coins = coins(selfId);
            // The latest toast is kept before the click so the `await` can tell when a new toast
            // appears, even if its text is the same as the last one.
            android.widget.Toast told = org.robolectric.shadows.ShadowToast.getLatestToast();
            driver.click(row.findViewById(R.id.rl_open_box));
            assertTrue("the try's outcome is told", driver.await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != told, 10000));
            // Each try is checked against the balance just before it, so a double charge or a
            // missed charge fails on the try where it happens.
            assertEquals("a try is paid", coins - 10, coins(selfId));
            tries++;
        }
        assertEquals("won", 1, box.getTarget().getLevel());
        // For example, winning on the third try leaves `before - 30`.
        assertEquals("each try costs the gift's price", before - 10L * tries, coins(selfId));
        synchronized (AppDriver.server.state) {
            // A win puts the box's ten gifts of kind 2 into the winner's bag.
            assertEquals("the ten gifts are won", 10L, AppDriver.server.state.bagCount(selfId, 2));
        }
        assertTrue("no longer openable", AppDriver.get(RoomManager.getInstance().fetchOpenableBoxList(null, 20)).stream()
                .noneMatch(b -> b.getTarget().getRoomId() == boxId));
        assertEquals("the box is listed once for all its tries", 1, AppDriver.get(RoomManager.getInstance().fetchMyOpenedBoxList(null, 20)).stream()
                .filter(b -> b.getTarget().getRoomId() == boxId).count());
        // The box just won comes first in this user's opened list.
        assertEquals(boxId, AppDriver.get(RoomManager.getInstance().fetchMyOpenedBoxList(null, 20)).get(0).getTarget().getRoomId());
    }

    /**
     * A try at a box that someone else won meanwhile fails, and the dialog reloads the list it
     * shows: the 'can open' list, which no longer has the box.
     */
    @Test
    public void failedTryReloadsTheCanOpenListTheDialogShows() {
        login();
        long mia = AppDriver.seeded("Mia");
        give(mia, 200);
        AppDriver.asUser(mia, "/api/lantaren/box/create", "roomId=0&boxId=2");
        long boxId;
        synchronized (AppDriver.server.state) {
            // The id is read right after creation, under the lock, as the last entry of `boxes`.
            boxId = (Long) AppDriver.server.state.boxes.get(AppDriver.server.state.boxes.size() - 1).get("id");
        }
        give(selfId, 100);
        AppDriver driver = new AppDriver(null);
        RoomBoxDialog dialog = openBoxDialog(driver, chat(driver));
        assertTrue("the boxes load", driver.await(() -> dialog.coinNum != null && !dialog.boxAdapter.getData().isEmpty(), 10000));
        // The type button opens the filter popup, and its "can open" entry sets `dialog.type` to 1
        // and reloads the list.
        driver.click(dialog.selectTypeButton);
        driver.click(dialog.popup.canOpenText);
        assertTrue("the boxes that can be opened", driver.await(() -> dialog.type == 1 && dialog.boxAdapter.getData().stream()
                .anyMatch(b -> b.getTarget().getRoomId() == boxId), 10000));
        long max = AppDriver.seeded("Max");
        synchronized (AppDriver.server.state) {
            // The box is marked won by a third user directly in the server state, without telling
            // the client. The row the dialog shows is now stale, so the next try must fail.
            Map<String, Object> won = State.find(AppDriver.server.state.boxes, "id", boxId);
            won.put("state", 1);
            won.put("winnerId", max);
        }
        int position = dialog.boxAdapter.getData().indexOf(dialog.boxAdapter.getData().stream()
                .filter(b -> b.getTarget().getRoomId() == boxId).findFirst().get());
        View row = boxRow(dialog, position);
        // As in the previous test, the row is flipped first so its open button can be clicked.
        driver.click(row);
        driver.click(row.findViewById(R.id.rl_open_box));
        assertTrue("the 'can open' list loses the box", driver.await(() -> dialog.boxAdapter.getData().stream()
                .noneMatch(b -> b.getTarget().getRoomId() == boxId), 10000));
        // After the reload the dialog still uses the "can open" filter and has not gone back to
        // another list.
        assertEquals(1, dialog.type);
    }

    /** Creating or opening a box without enough coins is refused with the not-enough-money code and changes nothing. */
    @Test
    public void boxesNeedEnoughCoins() {
        login();
        long max = AppDriver.seeded("Max");
        give(max, 5200);
        AppDriver.asUser(max, "/api/lantaren/box/create", "roomId=0&boxId=6");
        long boxId;
        synchronized (AppDriver.server.state) {
            // The change is minus the current balance, which sets this user's coins to exactly
            // zero whatever earlier tests left.
            AppDriver.server.state.changeBalance(selfId, State.COINS, -coins(selfId), "test", "");
            boxId = (Long) AppDriver.server.state.boxes.get(AppDriver.server.state.boxes.size() - 1).get("id");
        }
        Object open = AppDriver.result(RoomManager.getInstance().fetchOpenResult(boxId));
        // `AppDriver.result` returns the call's failure instead of throwing it, so the exception's
        // class and code can be checked directly.
        assertTrue(String.valueOf(open), open instanceof CodedException && ((CodedException) open).getCode() == 9);
        Object create = AppDriver.result(RoomManager.getInstance().createBox(1));
        assertTrue(String.valueOf(create), create instanceof CodedException && ((CodedException) create).getCode() == 9);
        synchronized (AppDriver.server.state) {
            // The refused open left the box's open count at zero.
            assertEquals(0, AppDriver.server.state.boxes.stream().filter(b -> b.get("id").equals(boxId)).findFirst().get().get("openUsers"));
        }
    }

    /** G4/R10/R11: the egg screen's exchange opens the backpack exchange, which sells all backpack gifts for coins. */
    @Test
    public void backpackGiftsAreSoldFromTheExchangeScreen() {
        login();
        synchronized (AppDriver.server.state) {
            // The change is 2 minus the current count, so the user ends with exactly two of gift 3
            // whatever earlier tests left in the bag.
            AppDriver.server.state.changeBag(selfId, 3, 2 - AppDriver.server.state.bagCount(selfId, 3), "test");
            // Gifts 2 and 1 are emptied so that gift 3 is the only entry the exchange screen
            // lists, which is why the wait below expects a list of size 1.
            AppDriver.server.state.changeBag(selfId, 2, -AppDriver.server.state.bagCount(selfId, 2), "test");
            AppDriver.server.state.changeBag(selfId, 1, -AppDriver.server.state.bagCount(selfId, 1), "test");
        }
        long before = coins(selfId);
        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), RoomGoldenEggActivity.class);
        intent.putExtras(RoomGoldenEggActivity.createArguments(true, 0));
        RoomGoldenEggActivity eggs = (RoomGoldenEggActivity) driver.open(intent);
        View exchange = eggs.findViewById(R.id.iv_exchange);
        // The exchange icon starts hidden and becomes visible only once the egg screen allows the
        // sale.
        assertTrue("the sale is open", driver.await(() -> exchange.getVisibility() == View.VISIBLE, 10000));
        driver.click(exchange);
        assertTrue(driver.await(() -> driver.current() instanceof KnapsackMelnoLinActivity, 10000));
        KnapsackMelnoLinActivity screen = (KnapsackMelnoLinActivity) driver.current();
        assertTrue("the backpack loads", driver.await(() -> screen.giftAdapter.getData().size() == 1, 10000));
        // "All" selects the whole quantity before confirming.
        driver.click(screen.allButton);
        driver.click(screen.confirmButton);
        // Two of gift 3 at 20 coins each: the balance must rise by 40.
        assertTrue("sold", driver.await(() -> coins(selfId) == before + 2 * 20, 10000));
        synchronized (AppDriver.server.state) {
            assertEquals(0, AppDriver.server.state.bagCount(selfId, 3));
        }
    }
}
