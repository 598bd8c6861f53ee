/*
 * Exercises gift sending, the backpack, level-up pushes, recharge rewards and the golden-egg game
 * through real screens under Robolectric, with an in-process server whose state the tests seed and
 * inspect directly. Each test first logs in, then writes gifts, bag counts or balances into
 * `AppDriver.server.state` under its lock, and then drives dialogs and activities with an
 * `AppDriver`, waiting with `await` or `until` for asynchronous loads and pushes. Results are
 * checked both on screen (texts, view sizes, dot colours, dialogs shown) and in the server's logs
 * and counts. The tests share the static `selfId` and the server state, and some tests allow for
 * what earlier tests left behind. One example is the recharge-offer test, which accepts either the
 * plain or the discount dialog.
 */
package app.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.mine.BagDetailActivity;
import com.evdarex.sliao.ui.mine.MyBackpackActivity;
import com.evdarex.sliao.ui.mine.widget.DiscountRechargeDialog;
import com.evdarex.sliao.ui.mine.widget.RechargeDialog;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.mine.RechargeActivity;
import com.evdarex.sliao.ui.message.family.FamilyChatActivity;
import com.evdarex.sliao.ui.message.family.FamilySendGiftUserListActivity;
import com.evdarex.sliao.ui.message.square.SquareChatActivity;
import com.evdarex.sliao.ui.message.square.SquareUserListActivity;
import com.evdarex.sliao.ui.room.games.eggs.GoldenEggResultDialogFragment;
import com.evdarex.sliao.ui.room.games.eggs.PrizeRewardDialog;
import com.evdarex.sliao.ui.room.games.eggs.RoomGoldenEggActivity;
import com.evdarex.sliao.ui.room.games.eggs.TodayRankDialog;
import com.evdarex.sliao.ui.user.widget.UserUpLevelDialog;
import com.evdarex.sliao.ui.widget.ObtainGiftDialog;
import com.evdarex.sliao.ui.widget.RoomGiftDialog;
import com.evdarex.sliao.ui.widget.SendGiftDialog;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.xiayueapp.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import app.home.HomeFragment;
import app.notify.ObtainGiftManager;
import app.im.message2.ImMessageManager;
import app.user2.MainRepository;
import app.user2.ShopManager;
import im.talrivex.TalriVexManager;
import server.State;

/**
 * Gifts, level-ups and games: a backpack gift from the chat's gift panel, the wealth and charm
 * level-up dialogs the server's pushes raise, and a hammer bought with coins to smash an egg.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest extends JobsTestBase {

    /**
     * The logged-in test user's id, set by `login()` at the start of every test and read by
     * helpers and lambdas.
     */
    static long selfId;

    /** Logs the test user in once per JVM through the splash's config load and the SMS-code login. */
    static void login() {
        selfId = AppDriver.loginOnce("13900000093", "Gus", 1);
    }

    static long bag(long userId, long itemId) {
        // Reads the count under the state lock, so it is safe to call from inside `await` lambdas
        // while the server is changing the bag.
        synchronized (AppDriver.server.state) {
            return AppDriver.server.state.bagCount(userId, itemId);
        }
    }

    /**
     * The chat's gift panel sends a backpack gift: the backpack loses it and the receiver gets it.
     * Thirteen backpack gifts fill two pages, each with its dot, the second selected on a swipe.
     */
    @Test
    public void backpackGiftFromTheChatGiftPanelReachesTheReceiver() {
        login();
        long lily = AppDriver.seeded("Lily");
        synchronized (AppDriver.server.state) {
            // Two of gift 3 go into the backpack. That is why the id list below leaves out 3.
            AppDriver.server.state.changeBag(selfId, 3, 2, "test");
            // Seven more gifts, each like one of the first six, and one of each in the backpack:
            // thirteen backpack gifts, two pages of the panel.
            for (long giftId = 8; giftId <= 14; giftId++) {
                // Each new gift copies an existing gift's map. For example, id 8 gives (8-8)%6+1 =
                // 1, id 13 gives 6, and id 14 wraps back to 1. Only the ids and the name are then
                // changed, so the server has distinct gifts with known prices.
                Map<String, Object> gift = new java.util.LinkedHashMap<>(AppDriver.server.state.gift((giftId - 8) % 6 + 1));
                gift.put("giftId", giftId);
                gift.put("id", giftId);
                gift.put("name", gift.get("name") + " " + giftId);
                AppDriver.server.state.gifts.add(gift);
            }
            // Twelve ids plus gift 3 from above make the backpack's thirteen kinds. The new ids 8
            // to 14 exist only because of the loop above.
            for (long giftId : new long[]{1, 2, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14}) {
                AppDriver.server.state.changeBag(selfId, giftId, 1, "test");
            }
        }
        // The hall config is fetched again after the server's gift list changed and before any
        // screen opens.
        AppDriver.get(MainRepository.getInstance().loadHallConfig());
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = driver.openChat(lily, true);
        chat.showSendGift();
        SendGiftDialog panel = (SendGiftDialog) chat.getSupportFragmentManager().findFragmentByTag("send_gift");
        assertEquals("Backpack", AppDriver.word(panel.requireView().findViewById(R.id.btn_backpack_item)));
        // `idleButtons` returns the buttons in the panel that have no action, so an empty list
        // means each button responds.
        assertEquals("every button acts", java.util.Collections.emptyList(), AppDriver.idleButtons(panel.requireView()));
        assertEquals("its pictures say what they are", java.util.Arrays.asList("Gift panel", "Countdown units", "Countdown tens", "Combo effect"), java.util.Arrays.asList(AppDriver.word(panel.bgImage),
                AppDriver.word(panel.digitGeImage), AppDriver.word(panel.digitShiImage), AppDriver.word((View) panel.svgaView.getParent())));
        int[] tabAt = new int[2];
        panel.backpackTabBtn.getLocationInWindow(tabAt);
        // The bottom of the backpack tab (its window y plus its height) must not pass the bottom
        // of the dialog's decor view.
        assertTrue("the tab row lies inside the 320x470 window", tabAt[1] + panel.backpackTabBtn.getHeight() <= panel.requireDialog().getWindow().getDecorView().getHeight());
        driver.click(panel.requireView().findViewById(R.id.btn_backpack_item));
        assertTrue("backpack loads", driver.await(() -> panel.bagGifts != null && panel.bagGifts.size() > 10, 10000));
        // A dot for each page, each the size of its drawable, side by side on the panel's window;
        // a swipe to the second page selects the second dot.
        View window = panel.requireDialog().getWindow().getDecorView();
        // The panel's window is laid out again at its own current size so the dots added for the
        // loaded pages have real sizes and positions.
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        android.view.ViewGroup dots = panel.requireView().findViewById(R.id.ll_dot);
        assertEquals("a dot for each page", 2, dots.getChildCount());
        View firstDot = dots.getChildAt(0).findViewById(R.id.v_dot);
        View secondDot = dots.getChildAt(1).findViewById(R.id.v_dot);
        for (View dot : new View[]{firstDot, secondDot}) {
            assertTrue("the dot shows whole", AppDriver.wholeInWindow(dot));
            // Each dot must be exactly the size of its background drawable, with no stretching or
            // clipping by its parent.
            assertEquals("as wide as its drawable", dot.getBackground().getIntrinsicWidth(), dot.getWidth());
            assertEquals("as high as its drawable", dot.getBackground().getIntrinsicHeight(), dot.getHeight());
        }
        int[] firstAt = new int[2];
        int[] secondAt = new int[2];
        firstDot.getLocationInWindow(firstAt);
        secondDot.getLocationInWindow(secondAt);
        // The second dot must start at or after the first dot's right edge and sit at the same
        // top, so they neither overlap nor stack.
        assertTrue("side by side", secondAt[0] >= firstAt[0] + firstDot.getWidth() && secondAt[1] == firstAt[1]);
        int normal = android.graphics.Color.parseColor("#BDBDBD");
        int selected = android.graphics.Color.parseColor("#F23CAC");
        // `solid` with an empty state set reads the fill colour the drawable shows in its default
        // state. The selected page's dot uses the pink colour and the other dots use the grey one.
        assertEquals("the first page's dot selected", Integer.valueOf(selected), AppDriver.solid(firstDot.getBackground(), new int[0]));
        assertEquals(Integer.valueOf(normal), AppDriver.solid(secondDot.getBackground(), new int[0]));
        int[] pagerAt = new int[2];
        panel.giftPager.getLocationInWindow(pagerAt);
        // The swipe runs from 90% to 10% of the pager's width at its middle height. On a pager 300
        // px wide at x 0, for example, it goes from 270 to 30.
        float fromX = pagerAt[0] + panel.giftPager.getWidth() * 0.9f;
        float toX = pagerAt[0] + panel.giftPager.getWidth() * 0.1f;
        float y = pagerAt[1] + panel.giftPager.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Ten moves each cover a tenth of the distance, and the main looper moves on 16 ms before
        // each one. The drag therefore spans about 160 ms of clock time, as a real finger would.
        for (int step = 1; step <= 10; step++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, y, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, toX, y, 0));
        // One second of looper time lets the pager finish settling on the new page before its
        // current item is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("the swipe turns the page", 1, panel.giftPager.getCurrentItem());
        assertEquals("the second page's dot selected", Integer.valueOf(selected), AppDriver.solid(secondDot.getBackground(), new int[0]));
        assertEquals(Integer.valueOf(normal), AppDriver.solid(firstDot.getBackground(), new int[0]));
        // The first backpack entry's gift id is read through `getUserId`, and that is the gift the
        // send button sends.
        long giftId = panel.bagGifts.get(0).getUserId();
        long before = bag(selfId, giftId);
        driver.click(panel.requireView().findViewById(R.id.ll_send_gift));
        // Sending takes exactly one of that gift from the bag, so the count must drop from
        // `before` to `before - 1`.
        assertTrue("sent", driver.await(() -> bag(selfId, giftId) == before - 1, 10000));
        synchronized (AppDriver.server.state) {
            assertTrue(AppDriver.server.state.giftLogs.stream().anyMatch(log -> log.get("from").equals(selfId)
                    && log.get("to").equals(lily) && log.get("giftId").equals(giftId)));
        }
        assertTrue("the panel closes", driver.await(() -> !panel.isAdded(), 5000));
        // `until` keeps polling until the chat's message list holds a custom message of the type
        // checked here, the notice the send adds to the chat.
        assertTrue("the gift notice shows in the chat", AppDriver.until(() -> ((MessageListAdapter) chat.chatLayout.getMessageLayout().getAdapter())
                .getData().stream().anyMatch(info -> Integer.valueOf(1000017).equals(ImMessageManager.getInstance().getCustomType(info.getTimMessage())))));
        synchronized (AppDriver.server.state) {
            // IM addresses are the platform code, an underscore and the user id. The check looks
            // for a message from this user's address to the receiver's.
            assertTrue("and goes to the receiver", AppDriver.server.state.imMessages.stream()
                    .anyMatch(message -> message.get("to").equals(State.PLATFORM_CODE + "_" + lily) && message.get("from").equals(State.PLATFORM_CODE + "_" + selfId)));
        }
        chat.finish();
    }

    /** A pull on the backpack screen loads the backpack again: a gift that came meanwhile shows in its count. */
    @Test
    public void backpackScreenShowsAGiftThatCameMeanwhileAfterAPull() {
        login();
        synchronized (AppDriver.server.state) {
            // One more of gift 1 makes sure the backpack lists it before the screen opens.
            AppDriver.server.state.changeBag(selfId, 1, 1, "test");
        }
        long before = bag(selfId, 1);
        AppDriver driver = new AppDriver(null);
        MyBackpackActivity screen = (MyBackpackActivity) driver.open(new Intent(AppDriver.app(), MyBackpackActivity.class));
        // Returns the value the screen shows for gift 1, read through `getSentAt`, or -1 while
        // gift 1 is not in the list yet.
        java.util.function.LongSupplier shown = () -> screen.backpackAdapter.getData().stream()
                .filter(record -> record.getGift() != null && record.getGift().getGiftId() == 1)
                .mapToLong(record -> record.getSentAt()).findFirst().orElse(-1);
        assertTrue("loaded", driver.await(() -> shown.getAsLong() == before, 10000));
        synchronized (AppDriver.server.state) {
            // The count rises on the server behind the screen's back, so only a reload can show
            // it.
            AppDriver.server.state.changeBag(selfId, 1, 1, "test");
        }
        View root = screen.getWindow().getDecorView();
        // The screen is given a real size first. `autoRefresh` runs only on a laid-out refresh
        // layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
        screen.refreshLayout.autoRefresh();
        assertTrue("the pull shows the new count", driver.await(() -> shown.getAsLong() == before + 1, 10000));
        screen.finish();
    }

    /** A shop gift the coins cannot pay for opens the recharge offer instead of sending. */
    @Test
    public void shopGiftTheCoinsCannotPayForOpensTheRechargeOffer() {
        login();
        synchronized (AppDriver.server.state) {
            // The coin entry in the balance map is set straight to 0. The key is cast to long to
            // match the map's key type.
            AppDriver.server.state.balances.get(selfId).put((long) State.COINS, 0L);
        }
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = driver.openChat(AppDriver.seeded("Lily"), true);
        chat.showSendGift();
        SendGiftDialog panel = (SendGiftDialog) chat.getSupportFragmentManager().findFragmentByTag("send_gift");
        assertTrue("gifts load", driver.await(() -> panel.normalGifts != null && !panel.normalGifts.isEmpty(), 10000));
        // Sending the default shop gift with no coins must open a recharge dialog and must not
        // send anything.
        driver.click(panel.requireView().findViewById(R.id.ll_send_gift));
        // One who has recharged before (an earlier test of this class) is offered the discount instead.
        assertTrue("the recharge offer opens", driver.await(() -> (driver.dialog() instanceof RechargeDialog
                || driver.dialog() instanceof DiscountRechargeDialog) && driver.dialog().isShowing(), 10000));
        driver.dialog().dismiss();
        chat.finish();
    }

    /** A custom gift count too large for a number is refused with the prompt; the count dialog stays open. */
    @Test
    public void customGiftCountTooLargeIsRefusedWithThePrompt() {
        login();
        long lily = AppDriver.seeded("Lily");
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = driver.openChat(lily, true);
        chat.showSendGift();
        SendGiftDialog panel = (SendGiftDialog) chat.getSupportFragmentManager().findFragmentByTag("send_gift");
        // The count button opens the number popup, and its "other" entry opens the dialog for
        // typing a custom count.
        driver.click(panel.requireView().findViewById(R.id.ll_sepcial));
        driver.click(panel.numPopup.getContentView().findViewById(R.id.ll_other_num));
        app.chat.input.GiftNumInputDialog count = (app.chat.input.GiftNumInputDialog) chat.getSupportFragmentManager().findFragmentByTag("send_gift_num_input");
        assertTrue("the count dialog", count != null && count.isAdded());
        // Eleven nines, 99999999999, is larger than Integer.MAX_VALUE (2147483647).
        count.numberInput.setText("99999999999");
        driver.click(count.confirmButton);
        assertEquals(chat.getString(R.string.app_dialog_send_gift_num_input_toasty), AppDriver.toastText());
        // A refused count leaves the dialog showing so the user can correct the number.
        assertTrue("still open", count.isAdded());
        chat.finish();
    }

    /** The family chat's gift panel sends one gift to each member picked in the member list it opens. */
    @Test
    public void familyGiftPanelSendsToEveryMemberPickedInTheList() throws Exception {
        login();
        java.io.File cover = new java.io.File(AppDriver.app().getCacheDir(), "cover.png");
        // Family creation uploads a cover, so a small file is written into the app's cache dir
        // first.
        java.nio.file.Files.write(cover.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        long familyId = AppDriver.get(MainRepository.getInstance().createFamily("Givers", new app.upload.MediaFile(cover.getPath()))).getId();
        long lily = AppDriver.seeded("Lily");
        long mia = AppDriver.seeded("Mia");
        synchronized (AppDriver.server.state) {
            // Both seeded users are added straight into the new family's member list with role 3,
            // so the picker has exactly two people to list.
            for (Map<String, Object> family : AppDriver.server.state.families) {
                if (family.get("id").equals(familyId)) {
                    for (long member : new long[]{lily, mia}) {
                        ((List<Map<String, Object>>) family.get("members")).add(State.map("userId", member, "role", 3, "time", 0L, "mutedUntil", 0L, "top", false, "noDisturb", false));
                    }
                }
            }
            // A thousand coins is enough for one shop gift to each of the two members.
            AppDriver.server.state.changeBalance(selfId, State.COINS, 1000, "test", "");
        }
        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), FamilyChatActivity.class);
        intent.putExtras(FamilyChatActivity.newArguments(familyId, "Givers"));
        FamilyChatActivity chat = (FamilyChatActivity) driver.open(intent);
        chat.showGiftDialog(null);
        RoomGiftDialog panel = (RoomGiftDialog) chat.getSupportFragmentManager().findFragmentByTag("send_gift");
        driver.click(panel.requireView().findViewById(R.id.ll_square_send_user));
        assertTrue("the member list", driver.await(() -> driver.current() instanceof FamilySendGiftUserListActivity
                && ((FamilySendGiftUserListActivity) driver.current()).userAdapter.getData().size() == 2, 10000));
        FamilySendGiftUserListActivity picker = (FamilySendGiftUserListActivity) driver.current();
        RecyclerView users = picker.findViewById(R.id.rv_user);
        // Measuring with a zero spec (UNSPECIFIED) and then laying out at 1000×2000 makes the
        // RecyclerView bind both rows, so children 0 and 1 exist to be tapped.
        users.measure(0, 0);
        users.layout(0, 0, 1000, 2000);
        driver.click(users.getChildAt(0));
        driver.click(users.getChildAt(1));
        driver.click(picker.findViewById(R.id.btn_confirm));
        // Robolectric does not return an activity's result on its own. The picker's result code
        // and intent are handed to the family chat by hand, for the request the chat started.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue("gifts load", driver.await(() -> panel.giftItems != null && !panel.giftItems.isEmpty(), 10000));
        // The first gift on the panel is the one that gets sent, and its id is read through
        // `getUserId`.
        long giftId = panel.giftItems.get(0).getUserId();
        driver.click(panel.requireView().findViewById(R.id.ll_send_gift));
        assertTrue("both members got the gift", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                // Logs from this user with this gift are reduced to their distinct receivers. A
                // count of 2 means each picked member got the gift and neither was counted twice.
                return AppDriver.server.state.giftLogs.stream().filter(log -> log.get("from").equals(selfId) && log.get("giftId").equals(giftId)
                        && (log.get("to").equals(lily) || log.get("to").equals(mia))).map(log -> log.get("to")).distinct().count() == 2;
            }
        }, 10000));
    }

    /** The square's gift panel for a woman opens the picker with her in its strip; a tap there takes her out before her page was ever shown. */
    @Test
    public void squarePickerTakesAWomanOutOfItsStripBeforeHerPageIsShown() {
        login();
        long lily = AppDriver.seeded("Lily");
        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), SquareChatActivity.class);
        // The square is opened for the room id its manager returns.
        intent.putExtras(SquareChatActivity.newArgs(AppDriver.get(TalriVexManager.getInstance().getTalriVexRoomId())));
        SquareChatActivity square = (SquareChatActivity) driver.open(intent);
        // This call opens the gift panel for the given user, so the picker starts with her already
        // selected.
        square.onRangeChanged(lily, 0, 1, false);
        assertTrue("the panel opens for her", driver.await(() -> square.getSupportFragmentManager().findFragmentByTag("send_gift") != null, 10000));
        RoomGiftDialog panel = (RoomGiftDialog) square.getSupportFragmentManager().findFragmentByTag("send_gift");
        driver.click(panel.requireView().findViewById(R.id.ll_square_send_user));
        assertTrue("the picker", driver.await(() -> driver.current() instanceof SquareUserListActivity, 10000));
        SquareUserListActivity picker = (SquareUserListActivity) driver.current();
        assertEquals(1, picker.selectionAdapter.getData().size());
        // The strip is laid out so its single chip exists as child 0 to be tapped.
        picker.selectionList.measure(0, 0);
        picker.selectionList.layout(0, 0, 1000, 200);
        driver.click(picker.selectionList.getChildAt(0));
        // The tap must empty both the picker's selection and the strip's adapter.
        assertTrue("she left the strip", picker.selectedUsers.isEmpty() && picker.selectionAdapter.getData().isEmpty());
        picker.finish();
        square.finish();
    }

    /** Back on the gift tab before the backpack tab's list has come, the square's gift panel still shows the shop's gifts. */
    @Test
    public void squareGiftPanelKeepsTheShopWhenTheBackpackComesAfterLeavingItsTab() {
        login();
        synchronized (AppDriver.server.state) {
            // One gift 3 in the bag makes sure the backpack tab has a list to load.
            AppDriver.server.state.changeBag(selfId, 3, 1, "test");
        }
        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), SquareChatActivity.class);
        intent.putExtras(SquareChatActivity.newArgs(AppDriver.get(TalriVexManager.getInstance().getTalriVexRoomId())));
        SquareChatActivity square = (SquareChatActivity) driver.open(intent);
        square.showSendGiftDialog(null);
        RoomGiftDialog panel = (RoomGiftDialog) square.getSupportFragmentManager().findFragmentByTag("send_gift");
        assertTrue("gifts load", driver.await(() -> panel.giftItems != null && !panel.giftItems.isEmpty(), 10000));
        // Switching to the backpack and straight back to the gifts, before the backpack's load
        // returns, sets up the late arrival this test covers.
        panel.backpackButton.performClick();
        panel.giftButton.performClick();
        assertTrue("the backpack's list comes", driver.await(() -> panel.backpackItems != null, 10000));
        // An identity check: the pager's adapter must still hold the very same shop list after the
        // late backpack list has come.
        assertTrue("the gift tab shows the shop", panel.giftItems == ((adapter.GiftPagerAdapter) panel.giftPager.getAdapter()).gifts);
        square.finish();
    }

    /** Spending coins and receiving a gift raise the wealth and charm levels; each shows a level-up dialog on the main screen. */
    @Test
    public void levelUpsPushedByTheServerShowTheirDialogsOnTheMainScreen() {
        login();
        // The test waits until the client is receiving this user's server pushes, so the level-up
        // notices are not lost.
        AppDriver.awaitPushes(selfId);
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), MainActivity.class));
        synchronized (AppDriver.server.state) {
            // The 188 coins pay for the gift bought below, and spending them raises the wealth
            // level.
            AppDriver.server.state.changeBalance(selfId, State.COINS, 188, "test", "");
        }
        AppDriver.get(MainRepository.getInstance().buyGiftShop(AppDriver.seeded("Mia"), 5, 1, 1));
        assertTrue("wealth level dialog", driver.await(() -> driver.dialog() instanceof UserUpLevelDialog && driver.dialog().isShowing(), 10000));
        UserUpLevelDialog wealth = (UserUpLevelDialog) driver.dialog();
        // Type 0 is the wealth level-up and type 1, checked below, is the charm level-up.
        assertEquals(0, wealth.type);
        wealth.dismiss();

        synchronized (AppDriver.server.state) {
            AppDriver.server.state.changeBalance(AppDriver.seeded("Mia"), State.COINS, 104, "test", "");
        }
        // The other user sends this user two of gift 4 through the server API, which raises this
        // user's charm level.
        AppDriver.asUser(AppDriver.seeded("Mia"), "/api/hall/gift/shop", "userId=" + selfId + "&giftId=4&num=2&type=1");
        assertTrue("charm level dialog", driver.await(() -> driver.dialog() != wealth && driver.dialog() instanceof UserUpLevelDialog
                && driver.dialog().isShowing(), 10000));
        assertEquals(1, ((UserUpLevelDialog) driver.dialog()).type);
        synchronized (AppDriver.server.state) {
            // The server state agrees with the dialogs: both levels are now 2.
            assertEquals(2, AppDriver.server.state.user(selfId).get("level"));
            assertEquals(2, AppDriver.server.state.user(selfId).get("charmLvl"));
        }
        driver.dialog().dismiss();
    }

    /** A level-up dialog still open on a screen that closes does not hold back the next level-up's dialog. */
    @Test
    public void levelUpDialogLeftOnAClosedScreenDoesNotHoldBackTheNext() {
        login();
        AppDriver.awaitPushes(selfId);
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), MainActivity.class));
        // The recharge screen is on top, so the wealth dialog opens on it.
        Activity recharge = driver.open(new Intent(AppDriver.app(), RechargeActivity.class));
        // The server's level pushes (notify 1015 and 1016), as a level-up sends them.
        AppDriver.server.notifyUser(selfId, 1015, State.map("level", 2));
        assertTrue("wealth level dialog", driver.await(() -> driver.dialog() instanceof UserUpLevelDialog && driver.dialog().isShowing(), 10000));
        UserUpLevelDialog wealth = (UserUpLevelDialog) driver.dialog();
        // The recharge screen is torn down through its lifecycle controller while the wealth
        // dialog on it was never dismissed.
        AppDriver.controllers.get(recharge).pause().stop().destroy();
        AppDriver.server.notifyUser(selfId, 1016, State.map("charmLevel", 2));
        assertTrue("charm level dialog", driver.await(() -> driver.dialog() != wealth && driver.dialog() instanceof UserUpLevelDialog
                && driver.dialog().isShowing(), 10000));
        driver.dialog().dismiss();
        // The dismiss reaches the manager through the main looper, which is dropped between tests.
        driver.idle();
    }

    /**
     * A first recharge of 300 coins puts three of the dearest hammers (copper, 100 coins) in the
     * backpack; the next screen opened (the recharge screen) says so, and its button opens the eggs
     * of that hammer.
     */
    @Test
    public void firstRechargeHammersAreToldAndOpenTheirEggs() {
        login();
        AppDriver.awaitPushes(selfId);
        // Hammer kind 103 is counted first so the reward is checked as a difference from earlier
        // tests' leftovers.
        long hammers = bag(selfId, 103);
        AppDriver.get(ShopManager.getInstance().createPayOrder("com.xiayueapp.love", 2, 1, null));
        // The server marks this user's last order as paid, as a payment callback would.
        AppDriver.server.markOrderPaid(AppDriver.lastOrder(selfId));
        // `pendingCheck` is set once the client has heard of the payment, and the bag is checked
        // only after that.
        assertTrue("the payment is heard", AppDriver.until(() -> ObtainGiftManager.getInstance().pendingCheck));
        assertEquals(hammers + 3, bag(selfId, 103));
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), RechargeActivity.class));
        assertTrue("the popup", driver.await(() -> driver.dialog() instanceof ObtainGiftDialog && driver.dialog().isShowing(), 10000));
        ObtainGiftDialog popup = (ObtainGiftDialog) driver.dialog();
        assertEquals("You obtained copper hammers × 3", popup.titleView.getText().toString());
        assertEquals("Smash eggs", AppDriver.word(popup.gameButton));
        driver.click(popup.gameButton);
        assertTrue("the eggs open", driver.await(() -> driver.current() instanceof RoomGoldenEggActivity, 10000));
        RoomGoldenEggActivity eggs = (RoomGoldenEggActivity) driver.current();
        // Hammer type 2 is the one the popup's button selects, so the egg screen opens on the
        // hammers just given.
        assertEquals(2, eggs.getViewModel().getHammerType());
        // The counter must show the bag's new total of the earlier count plus three.
        assertTrue("the hammers show", driver.await(() -> eggs.hammerNumText.getText().toString().equals(String.valueOf(hammers + 3)), 10000));
    }

    /**
     * The Home tab's game banner opens the golden eggs; there a hammer is bought with coins ("+"),
     * one smash uses it and puts the prize in the backpack, and the egg records and today's rank
     * list the win.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the column's real text heights place the banner
    public void hammerBoughtWithCoinsSmashesAnEggForABackpackGift() {
        login();
        long coins;
        synchronized (AppDriver.server.state) {
            // `changeBalance` returns the balance after the ten coins are added, and that value is
            // the baseline for the purchase check.
            coins = AppDriver.server.state.changeBalance(selfId, State.COINS, 10, "test", "");
        }
        // The smash's prize is one of gifts 1 to 3, the three kinds in the prize pool, so their
        // summed counts must rise by exactly one.
        long gifts = bag(selfId, 1) + bag(selfId, 2) + bag(selfId, 3);
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof HomeFragment).findFirst().get();
        assertTrue("the game banner shows", driver.await(() -> home.gameBanner.isShown() && home.gameBanner.getAdapter() != null, 10000));
        android.graphics.Rect shown = new android.graphics.Rect();
        // The visible rect covers the view's full height only if nothing, such as the tab bar,
        // clips the banner.
        assertTrue("whole, with its word at its bottom edge, above the tab bar", home.gameBanner.getGlobalVisibleRect(shown) && shown.height() == home.gameBanner.getHeight());
        driver.clickBanner(home.gameBanner, 0);
        assertTrue("the eggs open", driver.await(() -> driver.current() instanceof RoomGoldenEggActivity, 10000));
        RoomGoldenEggActivity eggs = (RoomGoldenEggActivity) driver.current();
        driver.click(eggs.rewardButton);
        GoldenEggResultDialogFragment prizes = (GoldenEggResultDialogFragment) eggs.getSupportFragmentManager()
                .findFragmentByTag(RoomGoldenEggActivity.CRASH_RESULT_TAG);
        assertTrue("the prize pool of the hammer's eggs", driver.await(() -> prizes.giftAdapter.getData().size() == 3
                && AppDriver.shows(prizes.giftResultView, "Rose") && AppDriver.shows(prizes.giftResultView, "Kiss"), 10000));
        assertEquals("Prizes", prizes.titleView.getText().toString());
        prizes.dismiss();
        driver.click(eggs.findViewById(R.id.ll_add_hammer));
        android.app.Dialog buy = ((androidx.fragment.app.DialogFragment) eggs.getSupportFragmentManager()
                .findFragmentByTag(RoomGoldenEggActivity.BUY_HAMMER_TAG)).requireDialog();
        TextView price = buy.findViewById(R.id.tv_hammer_price);
        assertTrue("the hammer's price loads", driver.await(() -> price.getText().toString().contains("10"), 10000));
        driver.click(buy.findViewById(R.id.btn_buy));
        // Hammer kind 101 is the one the "+" dialog sells, at 10 coins each.
        assertTrue("bought", driver.await(() -> bag(selfId, 101) == 1, 10000));
        synchronized (AppDriver.server.state) {
            assertEquals(coins - 10, AppDriver.server.state.balance(selfId, State.COINS));
        }
        TextView hammers = eggs.findViewById(R.id.tv_hammer_num);
        assertTrue("one hammer shows", driver.await(() -> hammers.getText().toString().contains("1"), 10000));
        driver.click(eggs.findViewById(R.id.btn_once));
        // One smash uses up the single hammer.
        assertTrue("the hammer is used", driver.await(() -> bag(selfId, 101) == 0, 10000));
        assertEquals("a prize in the backpack", gifts + 1, bag(selfId, 1) + bag(selfId, 2) + bag(selfId, 3));
        driver.click(eggs.recordButton);
        PrizeRewardDialog records = (PrizeRewardDialog) eggs.getSupportFragmentManager().findFragmentByTag(RoomGoldenEggActivity.REWARD_RECORD_TAG);
        assertTrue("the records list the win", driver.await(() -> records.adapter.getData().stream()
                .anyMatch(record -> record.getSender().getUserId() == selfId), 10000));
        records.dismiss();
        driver.click(eggs.todayRankButton);
        TodayRankDialog rank = (TodayRankDialog) eggs.getSupportFragmentManager().findFragmentByTag(RoomGoldenEggActivity.TODAY_RANK_TAG);
        assertTrue("today's rank lists the win", driver.await(() -> rank.adapter.getData().stream()
                .anyMatch(order -> order.getBuyer().getUserId() == selfId), 10000));
        rank.dismiss();
        // The backpack records, a page of twenty and then the next, name the smash, the item and the count left after it;
        // a gift sent from the backpack links its receiver.
        synchronized (AppDriver.server.state) {
            // Twenty bag changes alternate +1 and -1, ten of each, so the count is unchanged. The
            // extra +1 below leaves one gift 1 to send, and together with the send this makes
            // enough records for a second page of twenty.
            for (int i = 0; i < 20; i++) {
                AppDriver.server.state.changeBag(selfId, 1, i % 2 == 0 ? 1 : -1, "test");
            }
            AppDriver.server.state.changeBag(selfId, 1, 1, "test");
        }
        long leo = AppDriver.seeded("Leo");
        // The send from the backpack to a third user becomes the newest record, which is the first
        // row of the first page.
        AppDriver.asUser(selfId, "/api/hall/gift/bag", "userId=" + leo + "&giftId=1&num=1");
        MyBackpackActivity bag = (MyBackpackActivity) driver.open(new Intent(AppDriver.app(), MyBackpackActivity.class));
        driver.click(bag.findViewById(R.id.header_menu));
        assertTrue(driver.await(() -> driver.current() instanceof BagDetailActivity, 10000));
        BagDetailActivity bagRecords = (BagDetailActivity) driver.current();
        // What the screen runs once laid out: the refresh, then the next page.
        View root = bagRecords.getWindow().getDecorView();
        // As in the backpack test, the screen is laid out so the refresh and load-more calls run.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
        bagRecords.refreshLayout.autoRefresh();
        assertTrue("the first page", driver.await(() -> bagRecords.adapter.getData().size() == 20, 10000));
        // The newest row's description must contain exactly one clickable span, the link to the
        // gift's receiver.
        assertTrue("the gift links its receiver", AppDriver.shows(bagRecords.recyclerView, "User " + leo + " got your gift")
                && ((android.text.Spanned) ((TextView) bagRecords.recyclerView.getChildAt(0).findViewById(R.id.tv_desc)).getText())
                .getSpans(0, 1000, android.text.style.ClickableSpan.class).length == 1);
        bagRecords.refreshLayout.autoLoadMore();
        assertTrue("the next page", driver.await(() -> bagRecords.adapter.getData().size() > 20, 10000));
        // Scrolling to the last row binds the oldest records, among them the smash that used the
        // hammer and left its balance at 0.
        bagRecords.recyclerView.scrollToPosition(bagRecords.adapter.getData().size() - 1);
        assertTrue("the smash", AppDriver.shows(bagRecords.recyclerView, "Smash egg")
                && AppDriver.shows(bagRecords.recyclerView, "[Golden hammer] Balance 0"));
    }
}
