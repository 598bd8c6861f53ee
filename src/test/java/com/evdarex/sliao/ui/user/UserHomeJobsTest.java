package com.evdarex.sliao.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.common.CommonShareFriendsActivity;
import com.evdarex.sliao.ui.mine.EditInformationActivity;
import com.xiayueapp.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.State;

import app.model2.MomentContent;
import app.chat.input.GiftDetailDialog;
import app.ui.user.UserDataFragment;
import app.user2.MainRepository;
import app.user2.MomentProxy;
import app.user2.SelfRepository;

/** A user's home page and the screens its entries and actions open, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeJobsTest extends JobsTestBase {

    static final String PHONE = "13900000088";

    /** Once per class: starts the app to its login screen, then signs up a woman with an SMS code. */
    @Before
    public void login() {
        AppDriver.signInOnce(PHONE, "Ruby", 0);
    }

    /**
     * Passes the extras from UserHomeActivity.newArguments for the id. The driver returns the
     * created activity.
     */
    static UserHomeActivity home(AppDriver driver, long userId) {
        return (UserHomeActivity) driver.open(new Intent(AppDriver.app(), UserHomeActivity.class).putExtras(UserHomeActivity.newArguments(userId)));
    }

    /** Clicks the entry on the user's home page and waits for the screen it opens. */
    static <T extends Activity> T entry(AppDriver driver, long userId, int id, Class<T> type) {
        // Every call opens a fresh home page, so two calls stack two pages.
        UserHomeActivity home = home(driver, userId);
        driver.click(home.findViewById(id));
        // The screen's simple name is the failure message, naming the entry that opened nothing.
        assertTrue(type.getSimpleName(), driver.await(() -> type.isInstance(driver.current()), 10000));
        return type.cast(driver.current());
    }

    /**
     * Base info entry: the home page's Profile tab lists the user's base information in colours
     * that read on the rows' ground, and her gift wall a gift's price and intimacy in whole numbers;
     * the base information screen shows their nickname, gender and attributes.
     */
    @Test
    public void baseInfoEntryShowsTheUsersInformation() {
        // Ten coins match the price that the gift detail below is expected to show.
        coins(SelfRepository.getInstance().getSelfUser().getUserId(), 10);
        // Buys a gift for Lily, so her gift wall holds a Heart slot.
        AppDriver.get(MainRepository.getInstance().buyGiftShop(AppDriver.seeded("Lily"), 2, 1, 1));
        synchronized (AppDriver.server.state) {
            // The attribute list replaces any attributes she had. The base info screen names the
            // id through the dictionary loaded at start.
            AppDriver.server.state.user(AppDriver.seeded("Lily")).put("attributes", new java.util.ArrayList<>(java.util.Arrays.asList(6L)));  // 50-60 kg
        }
        AppDriver driver = new AppDriver(null);
        UserHomeActivity home = home(driver, AppDriver.seeded("Lily"));
        // The Profile tab's fragment is found among the page's fragments, not through a tag.
        UserDataFragment profile = (UserDataFragment) home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserDataFragment).findFirst().get();
        assertTrue("base info rows", driver.await(() -> !profile.userBaseInfoAdapter.getData().isEmpty(), 10000));
        // Measures and lays out the list at 720 pixels wide. Without this the RecyclerView makes
        // no row views and findViewByPosition returns null.
        profile.baseInfoList.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        profile.baseInfoList.layout(0, 0, 720, profile.baseInfoList.getMeasuredHeight());
        TextView row = profile.baseInfoList.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_user_sign);
        // Each coloured run of the first row is checked on its own.
        for (ForegroundColorSpan span : ((Spanned) row.getText()).getSpans(0, row.length(), ForegroundColorSpan.class)) {
            row.setTextColor(span.getForegroundColor());  // the colour a run is drawn in, for the contrast check
            // 4.5 to 1 is the WCAG minimum contrast for normal text.
            assertTrue(row.getText() + " reads", AppDriver.contrast(row) >= 4.5);
        }
        assertTrue("the gift wall", driver.await(() -> profile.giftWallAdapter.getData().stream().anyMatch(slot -> "Heart".equals(slot.getGift().getName())), 10000));
        profile.redGiftList.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        profile.redGiftList.layout(0, 0, 720, profile.redGiftList.getMeasuredHeight());
        // The Heart slot's index in the adapter is its position in the laid-out list.
        int heart = profile.giftWallAdapter.getData().indexOf(profile.giftWallAdapter.getData().stream().filter(slot -> "Heart".equals(slot.getGift().getName())).findFirst().get());
        driver.click(profile.redGiftList.getLayoutManager().findViewByPosition(heart));
        assertTrue("the gift's detail", driver.await(() -> home.getSupportFragmentManager().findFragmentByTag("show_gift_detail_dialog") != null, 10000));
        // The price and intimacy must read as whole numbers, 10 and 10.
        assertEquals("10 coins  +10 intimacy", ((GiftDetailDialog) home.getSupportFragmentManager().findFragmentByTag("show_gift_detail_dialog")).giftPrice.getText().toString());
        ((GiftDetailDialog) home.getSupportFragmentManager().findFragmentByTag("show_gift_detail_dialog")).dismiss();
        UserBaseInformationActivity screen = entry(driver, AppDriver.seeded("Lily"), R.id.tv_base_info, UserBaseInformationActivity.class);
        assertTrue(driver.await(() -> "Lily".contentEquals(screen.nicknameView.getText()), 10000));
        assertEquals(screen.getString(R.string.app_common_female), screen.genderView.getText().toString());
        // The name expected for the id 6 set above.
        assertEquals("her weight, named by the dictionary the start loaded", "50-60 kg", screen.weightView.getText().toString());
        // An unfilled row must show its label, Annual income, with the placeholder, and never the
        // wording Year income.
        assertTrue("an unfilled row says so under its label", AppDriver.shows(screen.getWindow().getDecorView(), "Annual income")
                && AppDriver.shows(screen.getWindow().getDecorView(), "Not filled in") && !AppDriver.shows(screen.getWindow().getDecorView(), "Year income"));
    }

    /** Gives the user coins on the server, as a recharge would. */
    static void coins(long userId, long coins) {
        synchronized (AppDriver.server.state) {
            // Expects the user to have a balance map already, or this throws. merge creates the
            // coins entry if the map lacks one.
            AppDriver.server.state.balances.get(userId).merge((long) State.COINS, coins, Long::sum);
        }
    }

    /**
     * Guardians: gifts make their senders guards. The top guard of the user (Lily, the larger
     * gift) fills the header, a woman may guard a man too, and Mine → My guard lists the man I guard.
     * The guard list arriving before the user still fills my row and a working guard button.
     */
    @Test
    public void guardiansEntryShowsTheTopGuardAndMyGuardListsWhomIGuard() {
        long leo = AppDriver.seeded("Leo");
        long lily = AppDriver.seeded("Lily");
        coins(lily, 200);
        // Lily sends Leo gift 5 with her 200 coins, while the signed-in user sends gift 2 with 10
        // coins. The larger gift puts Lily first and the signed-in user second.
        AppDriver.asUser(lily, "/api/hall/gift/shop", "userId=" + leo + "&giftId=5&num=1");
        coins(SelfRepository.getInstance().getSelfUser().getUserId(), 10);
        AppDriver.get(MainRepository.getInstance().buyGiftShop(leo, 2, 1, 1));
        AppDriver driver = new AppDriver(null);
        UserHomeActivity home = home(driver, leo);
        final UserGuardianActivity screen;
        // The page reads the user from the local database: held there, the guard list arrives first.
        synchronized (app.db.DatabaseExecutor.getInstance()) {
            driver.click(home.findViewById(R.id.tv_guardian));
            assertTrue(driver.await(() -> driver.current() instanceof UserGuardianActivity, 10000));
            screen = (UserGuardianActivity) driver.current();
            assertTrue("my rank-2 row", driver.await(() -> screen.adapter.getData().stream().anyMatch(item -> item.getRank() == 2 && item.getUser().getUserId() == SelfRepository.getInstance().getSelfUser().getUserId()), 10000));
            // Checked while the lock is still held. Afterwards the read can finish.
            assertTrue("the list came first", screen.targetUser == null);
        }
        // Once the lock is released, the user loads and fills the header with the top guard's
        // name.
        assertTrue(driver.await(() -> "Lily".contentEquals(screen.nameText.getText()) && screen.targetUser != null, 10000));
        assertEquals(View.VISIBLE, screen.taButton.getVisibility());
        driver.click(screen.taButton);
        assertTrue("guard dialog", driver.await(() -> driver.dialog() instanceof com.evdarex.sliao.ui.user.widget.UserGuardDialog && driver.dialog().isShowing(), 10000));
        // The dialog tells me what I still lack to pass the top guard (Lily): one coin more than the gap.
        com.evdarex.sliao.ui.user.widget.UserGuardDialog guard = (com.evdarex.sliao.ui.user.widget.UserGuardDialog) driver.dialog();
        // My value is the experience of the rank-2 row, which is my row.
        long myValue = screen.adapter.getData().stream().filter(item -> item.getRank() == 2).findFirst().get().getLevelInfo().getExp();
        // The amount lacking is the top guard's experience minus mine plus one. For example, top
        // 200 and mine 10 give 191.
        String lacking = screen.getString(R.string.app_dialog_user_guard_desc_text3, String.valueOf(guard.guardInfo.getLevelInfo().getExp() - myValue + 1));
        assertTrue(lacking, driver.await(() -> lacking.contentEquals(guard.descTV.getText()), 10000));
        // Dismissed, so the dialog does not stay in front of what opens next.
        driver.dialog().dismiss();

        // A bare activity hosts MineFragment on its own, without the main screen.
        androidx.fragment.app.FragmentActivity host = org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        app.mine.click.MineFragment mine = app.mine.click.MineFragment.newInstance(null);
        // commitNow attaches the fragment at once, so its view exists for the click below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        driver.click(mine.getView().findViewById(R.id.ll_my_guard));
        assertTrue("my guard", driver.await(() -> driver.current() instanceof com.evdarex.sliao.ui.mine.GuardianActivity, 10000));
        com.evdarex.sliao.ui.mine.GuardianActivity guards = (com.evdarex.sliao.ui.mine.GuardianActivity) driver.current();
        assertTrue("Leo listed", driver.await(() -> {
            // The first page is looked up by the tag "f0". It is null until the page is created,
            // which the wait allows for.
            app.mine.click.GuardianFragment page = (app.mine.click.GuardianFragment) guards.getSupportFragmentManager().findFragmentByTag("f0");
            return page != null && page.recyclerView.getVisibility() == View.VISIBLE
                    && page.adapter.getData().stream().anyMatch(item -> item.getUser().getUserId() == leo);
        }, 10000));
    }

    /**
     * Moments entry: the user's moment list shows their moments; a text moment has no voice label.
     * Another user of the same gender's list shows none of hers.
     */
    @Test
    public void momentsEntryListsTheUsersMoments() {
        // A unique text, so a moment left by an earlier test cannot satisfy the check.
        String text = "My own moment " + System.nanoTime();
        AppDriver.get(MomentProxy.getInstance().createTextMomentAsync(text));
        AppDriver driver = new AppDriver(null);
        UserDynamicActivity screen = entry(driver, SelfRepository.getInstance().getSelfUser().getUserId(), R.id.tv_dynamic, UserDynamicActivity.class);
        // AppDriver.until polls the adapter until the moment appears.
        assertTrue(AppDriver.until(() -> {
            for (MomentContent moment : screen.listLoader.adapter.getData()) {
                if (text.equals(moment.getContent().getContent())) {
                    return true;
                }
            }
            return false;
        }));
        assertFalse("no voice label", AppDriver.shows(screen.listLoader.recyclerView, "Voice info"));
        // Another woman's moments are not served to her: each of their rows would offer her Delete.
        AppDriver.asUser(AppDriver.seeded("Lily"), "/api/content/moment/create", "{\"type\":0,\"content\":\"Lily's moment\",\"images\":[]}");
        UserDynamicActivity hers = entry(driver, AppDriver.seeded("Lily"), R.id.tv_dynamic, UserDynamicActivity.class);
        // The footer's No More Data text shows that loading has ended, so the empty check below
        // does not run too early.
        assertTrue("her list loaded", AppDriver.until(() -> AppDriver.shows(hers.listLoader.refreshLayout, "No More Data")));
        assertTrue("none of her moments", hers.listLoader.adapter.getData().isEmpty());
        // Her count must also read zero in the title.
        assertTrue("nor counted", AppDriver.until(() -> AppDriver.shows(hers.actionBar, "Lily's moments (0)")));
    }

    /** Medal wall entry: the medals are listed, lit by what each user did: my gift lights Mia's "Admired" and my "Generous". */
    @Test
    public void medalWallEntryListsTheMedalsEachUserEarned() {
        long mia = AppDriver.seeded("Mia");
        long self = SelfRepository.getInstance().getSelfUser().getUserId();
        // One coin for gift 1 sent to Mia, which should light her Admired and the sender's
        // Generous medal.
        coins(self, 1);
        AppDriver.get(MainRepository.getInstance().buyGiftShop(mia, 1, 1, 1));
        AppDriver driver = new AppDriver(null);
        UserMedalWallActivity hers = entry(driver, mia, R.id.tv_medal_wall, UserMedalWallActivity.class);
        assertTrue(driver.await(() -> !hers.adapter.getData().isEmpty(), 10000));
        // Newcomer is expected to be the first medal listed.
        assertEquals("Newcomer", hers.adapter.getData().get(0).getConfig().getName());
        assertTrue(owned(hers, "Admired") && !owned(hers, "Generous"));
        UserMedalWallActivity mine = entry(driver, self, R.id.tv_medal_wall, UserMedalWallActivity.class);
        assertTrue(driver.await(() -> !mine.adapter.getData().isEmpty(), 10000));
        assertTrue(owned(mine, "Generous") && !owned(mine, "Admired"));
        // A medal of her wall says nothing of owning it; my own says that I own it.
        hers.showMedalDialog(hers.adapter.getData().get(0), false);
        assertFalse(AppDriver.shows(driver.dialog().getWindow().getDecorView(), "own this medal"));
        driver.dialog().dismiss();
        mine.showMedalDialog(mine.adapter.getData().get(0), true);
        assertTrue(AppDriver.shows(driver.dialog().getWindow().getDecorView(), "You own this medal"));
    }

    /**
     * True only when a medal of that name is listed and marked owned.
     */
    static boolean owned(UserMedalWallActivity wall, String medal) {
        return wall.adapter.getData().stream().anyMatch(entry -> medal.equals(entry.getConfig().getName()) && entry.isOwned());
    }

    /** Avatar: the user's album lists their photo; its preview likes it for that user. */
    @Test
    public void avatarOpensTheAlbumWhosePreviewLikesAPhoto() {
        long mia = AppDriver.seeded("Mia");
        // A unique URL, so the like check below matches this photo only.
        String url = "upload/mia-" + System.nanoTime() + ".jpg";
        synchronized (AppDriver.server.state) {
            // Creates Mia's photo list if she has none and adds one entry. State.map builds the
            // entry from key and value pairs.
            AppDriver.server.state.photos.computeIfAbsent(mia, k -> new java.util.ArrayList<>()).add(
                    server.State.map("photoId", 7001L, "id", 7001L, "url", url, "state", 2, "time", System.currentTimeMillis()));
        }
        AppDriver driver = new AppDriver(null);
        UserAlbumEditActivity album = entry(driver, mia, R.id.iv_avatar, UserAlbumEditActivity.class);
        assertTrue("photo listed", driver.await(() -> album.adapter.getData().size() == 1, 10000));
        // Another user's album hides the confirm button.
        assertEquals(View.GONE, album.confirmButton.getVisibility());
        // Lays out the album list so its first row exists to be clicked.
        album.albumRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        album.albumRecycler.layout(0, 0, 1080, 2000);
        driver.click(album.albumRecycler.getLayoutManager().findViewByPosition(0));
        assertTrue("preview", driver.await(() -> driver.current() instanceof CustomGPreviewActivity, 10000));
        CustomGPreviewActivity preview = (CustomGPreviewActivity) driver.current();
        driver.click(preview.likesText);
        assertTrue("liked", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                // A like counts only if it is addressed to Mia and its URL ends with this photo's
                // path.
                return AppDriver.server.state.hallLikes.stream().anyMatch(like -> like.get("to").equals(mia) && String.valueOf(like.get("url")).endsWith(url));
            }
        }, 10000));
    }

    /** A double tap on the preview's like, faster than the server's answer, likes the photo once. */
    @Test
    public void doubleTapOnThePreviewsLikeLikesThePhotoOnce() {
        long zoe;
        String url = "upload/zoe-" + System.nanoTime() + ".jpg";
        synchronized (AppDriver.server.state) {
            // A fresh user, so the photo starts with no likes whatever earlier tests did.
            zoe = (Long) AppDriver.server.state.newUser(null).get("userId");
            AppDriver.server.state.photos.computeIfAbsent(zoe, k -> new java.util.ArrayList<>()).add(
                    server.State.map("photoId", 7002L, "id", 7002L, "url", url, "state", 2, "time", System.currentTimeMillis()));
        }
        AppDriver driver = new AppDriver(null);
        UserAlbumEditActivity album = entry(driver, zoe, R.id.iv_avatar, UserAlbumEditActivity.class);
        assertTrue("photo listed", driver.await(() -> album.adapter.getData().size() == 1, 10000));
        album.albumRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        album.albumRecycler.layout(0, 0, 1080, 2000);
        driver.click(album.albumRecycler.getLayoutManager().findViewByPosition(0));
        assertTrue("preview", driver.await(() -> driver.current() instanceof CustomGPreviewActivity, 10000));
        CustomGPreviewActivity preview = (CustomGPreviewActivity) driver.current();
        // The preview must show 0 before the taps, or the single-like check below would mean
        // nothing.
        assertTrue("not liked yet", driver.await(() -> "0".equals(preview.likesText.getText().toString()), 10000));
        // Two clicks run back to back on the main thread, before the server's answer to the first
        // can be handled.
        preview.likesText.performClick();
        preview.likesText.performClick();
        assertTrue("count raised", driver.await(() -> !"0".equals(preview.likesText.getText().toString()), 10000));
        // Runs pending tasks, so a late answer or a second request has landed before the count is
        // read.
        driver.idle();
        // Both the shown count and the server's like list must hold exactly one like.
        assertEquals("1", preview.likesText.getText().toString());
        synchronized (AppDriver.server.state) {
            assertEquals(1, AppDriver.server.state.hallLikes.stream().filter(like -> String.valueOf(like.get("url")).endsWith(url)).count());
        }
    }

    /** Chat and gift actions open the private chat with that user, the gift one with its gift panel. */
    @Test
    public void chatAndGiftOpenThePrivateChat() {
        AppDriver driver = new AppDriver(null);
        long lily = AppDriver.seeded("Lily");
        UserHomeActivity home = home(driver, lily);
        // Each click's started intent is taken right after it, so chat and gift are not mixed up.
        driver.click(home.findViewById(R.id.tv_chat));
        Intent chat = shadowOf(AppDriver.app()).getNextStartedActivity();
        driver.click(home.findViewById(R.id.tv_gift));
        Intent gift = shadowOf(AppDriver.app()).getNextStartedActivity();
        // Both actions open the same screen. They differ only in their extras.
        assertEquals(chat.getComponent(), gift.getComponent());
        assertTrue(chat.getComponent().getClassName(), chat.getComponent().getClassName().contains("PrivateChat"));
        assertTrue(String.valueOf(chat.getExtras()), chat.getExtras().toString().contains(String.valueOf(lily)));
        // The gift intent carries a true flag among its extras, for opening the gift panel.
        assertTrue(String.valueOf(gift.getExtras()), gift.getExtras().toString().contains("true"));
    }

    /** Share: the user's card goes through IM to the friend picked on the share screen; the friend's chat shows it linked to her home. */
    @Test
    public void shareSendsTheUsersCardToThePickedFriend() {
        AppDriver driver = new AppDriver(null);
        long leo = AppDriver.seeded("Leo");
        long mia = AppDriver.seeded("Mia");
        long self = SelfRepository.getInstance().getSelfUser().getUserId();
        // Following Leo makes him a friend, whom the share list then offers.
        driver.click(home(driver, leo).findViewById(R.id.tv_follow));
        // State.set gives the set of users the signed-in user follows.
        assertTrue("a friend", driver.await(() -> server.State.set(AppDriver.server.state.follows, self).contains(leo), 10000));
        CommonShareFriendsActivity share = entry(driver, mia, R.id.tv_share, CommonShareFriendsActivity.class);
        assertTrue("friends listed", driver.await(() -> share.friendsAdapter.getData().stream().anyMatch(user -> user.getUserId() == leo), 10000));
        // Runs pending main-thread work, so the list's rows exist before the send below.
        driver.idle();
        // Sending with nobody picked must only bring the warning toast.
        driver.click(share.myPartyView);
        assertTrue("nobody picked yet", driver.await(() -> "Pick at least one friend to share with".equals(AppDriver.toastText()), 5000));
        int row = share.friendsAdapter.getData().indexOf(share.friendsAdapter.getData().stream().filter(user -> user.getUserId() == leo).findFirst().get());
        // Picks Leo by his row's select view, found at his index in the adapter.
        driver.click(share.peopleList.getLayoutManager().findViewByPosition(row).findViewById(R.id.ll_select));
        driver.click(share.myPartyView);
        assertTrue("sent", driver.await(share::isFinishing, 10000));

        String data = null;
        synchronized (AppDriver.server.state) {
            for (Map<String, Object> message : AppDriver.server.state.imMessages) {
                // Keeps the data of the last message addressed to Leo's IM user code.
                if (app.common.CacheKeys.buildUserCode(leo).equals(message.get("to"))) {
                    data = (String) ((Map<?, ?>) message.get("elem")).get("data");
                }
            }
        }
        assertTrue("the relay holds it for the friend", data != null);
        // The payload is Base64 with no line wrapping. The IM SDK rebuilds the custom message from
        // its bytes.
        com.tencent.imsdk.v2.V2TIMMessage card = com.tencent.imsdk.v2.V2TIMManager.getMessageManager().createCustomMessage(android.util.Base64.decode(data, android.util.Base64.NO_WRAP));
        // The row the chat kit makes of it in the friend's chat.
        com.tencent.qcloud.tim.uikit.modules.message.MessageInfo chatRow = com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter.toMessageInfo(card);
        assertTrue(String.valueOf(chatRow), chatRow instanceof app.im.message.SystemTipPayload);
        String shown = ((app.im.message.SystemTipPayload) chatRow).getContent();
        // The row must link Mia's name to her home page by her id.
        assertTrue(shown, shown.contains("<a href=\"app://user_home?id=" + mia + "\">Mia</a>"));
    }

    /** With a full page of friends, a pull on the share screen's list reloads it and its refresh ends. */
    @Test
    public void pullOnAFullShareListEndsItsRefresh() {
        AppDriver driver = new AppDriver(null);
        long self = SelfRepository.getInstance().getSelfUser().getUserId();
        java.util.List<Long> friends = new java.util.ArrayList<>();
        synchronized (AppDriver.server.state) {
            // Twenty new friends fill the first page, which the wait below expects to hold at
            // least 20.
            for (int i = 0; i < 20; i++) {
                Map<String, Object> user = AppDriver.server.state.newUser(null);
                user.put("nickName", "Friend " + i);
                friends.add((Long) user.get("userId"));
            }
            State.set(AppDriver.server.state.follows, self).addAll(friends);
        }
        try {
            CommonShareFriendsActivity share = entry(driver, AppDriver.seeded("Mia"), R.id.tv_share, CommonShareFriendsActivity.class);
            assertTrue("a full page", driver.await(() -> share.friendsAdapter.getData().size() >= 20, 10000));
            // Added after the first load, so only a reload can list this friend.
            synchronized (AppDriver.server.state) {
                Map<String, Object> user = AppDriver.server.state.newUser(null);
                user.put("nickName", "Late friend");
                friends.add((Long) user.get("userId"));
                State.set(AppDriver.server.state.follows, self).add((Long) user.get("userId"));
            }
            // Lays out the whole window so the refresh layout has a size to run its refresh in.
            View root = share.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 2000);
            // Starts the refresh as a pull on the list would.
            share.refreshLayout.autoRefresh();
            assertTrue("reloaded", driver.await(() -> share.friendsAdapter.getData().stream().anyMatch(user -> "Late friend".equals(user.getNickName())), 10000));
            // State None means the refresh finished instead of spinning on.
            assertTrue("the refresh ends", driver.await(() -> share.refreshLayout.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None, 10000));
        } finally {
            synchronized (AppDriver.server.state) {
                // Removes every friend added here, so other tests' share lists stay as they were.
                State.set(AppDriver.server.state.follows, self).removeAll(friends);
            }
        }
    }

    /** Personal video: a real person (as her login loads her) picks a video on the edit screen's row; it is uploaded with its length. */
    @Test
    public void personalVideoOfARealPersonIsUploadedWithItsLength() throws Exception {
        long self = SelfRepository.getInstance().getSelfUser().getUserId();
        // Marks the user as a real person on the server. The fetch below makes the app load it as
        // at login.
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.user(self).put("isRealPerson", true);
        }
        try {
            AppDriver.get(SelfRepository.getInstance().fetchSelfInfo());
            // Grants the media permissions up front, so no permission prompt stops the flow.
            shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppDriver driver = new AppDriver(null);
            EditInformationActivity edit = (EditInformationActivity) driver.open(new Intent(AppDriver.app(), EditInformationActivity.class));
            View row = edit.findViewById(R.id.cl_personality_video);
            assertTrue("video row", driver.await(() -> row.getVisibility() == View.VISIBLE, 10000));
            driver.click(row);
            assertTrue("upload screen", driver.await(() -> driver.reached(com.evdarex.sliao.ui.mine.UserUploadVideoActivity.class), 10000));
            // Taken from the driver's list of created screens rather than from the current one.
            com.evdarex.sliao.ui.mine.UserUploadVideoActivity upload = (com.evdarex.sliao.ui.mine.UserUploadVideoActivity) driver.screens.stream()
                    .filter(screen -> screen instanceof com.evdarex.sliao.ui.mine.UserUploadVideoActivity).findFirst().get();
            // The picker hands back the video chosen in the gallery; the device reads its first frame.
            java.io.File video = new java.io.File(AppDriver.app().getCacheDir(), "intro.mp4");
            byte[] bytes = "intro-video-bytes".getBytes("UTF-8");
            java.nio.file.Files.write(video.toPath(), bytes);
            // Registers a 320 by 240 frame at time 0 for the file's path, so reading its first
            // frame finds a picture.
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888));
            com.luck.picture.lib.entity.LocalMedia picked = new com.luck.picture.lib.entity.LocalMedia();
            picked.setPath(video.getPath());
            picked.setRealPath(video.getPath());
            // The length is in milliseconds and must reach the server unchanged, as 8000.
            picked.setDuration(8000);
            // Lets the upload screen's picker request be recorded before it is answered.
            driver.idle();
            // Answers the pending picker request with the picked video, in the result form
            // PictureSelector reads back.
            shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    com.luck.picture.lib.PictureSelector.putIntentResult(new java.util.ArrayList<>(java.util.Collections.singletonList(picked))));
            assertTrue("picked", driver.await(() -> upload.localVideo != null, 5000));
            driver.click(upload.btnConfirm);
            assertTrue("uploaded", driver.await(upload::isFinishing, 10000));
            synchronized (AppDriver.server.state) {
                Map<String, Object> saved = AppDriver.server.state.videos.get(self);
                // The upload must carry the picked length, and its URL must end with the file's
                // name.
                assertEquals(8000L, saved.get("duration"));
                assertTrue(String.valueOf(saved.get("url")).endsWith("intro.mp4"));
            }
        } finally {
            synchronized (AppDriver.server.state) {
                // Restores the uncertified state and drops the saved video, then refetches the
                // self info so later tests see that state.
                AppDriver.server.state.user(self).put("isRealPerson", false);
                AppDriver.server.state.videos.remove(self);
            }
            AppDriver.get(SelfRepository.getInstance().fetchSelfInfo());
        }
    }

    /** Video call action: the server holds a call order from me to that user. */
    @Test
    public void videoCallActionOrdersACall() {
        // Granted first, so the call can be ordered without a permission prompt.
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver driver = new AppDriver(null);
        long leo = AppDriver.seeded("Leo");
        long self = SelfRepository.getInstance().getSelfUser().getUserId();
        driver.click(home(driver, leo).findViewById(R.id.tv_video_call));
        assertTrue("call ordered", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                // Any call from the signed-in user to Leo counts, since the map's keys are not
                // known here.
                for (Map<String, Object> call : AppDriver.server.state.calls.values()) {
                    if (call.get("from").equals(self) && call.get("to").equals(leo)) {
                        return true;
                    }
                }
                return false;
            }
        }, 10000));
    }

    /** Personal video: without real-person certification the row offers the certification, never the upload. */
    @Test
    public void personalVideoUploadStaysShutWithoutRealPersonCertification() {
        AppDriver driver = new AppDriver(null);
        EditInformationActivity edit = (EditInformationActivity) driver.open(new Intent(AppDriver.app(), EditInformationActivity.class));
        View video = edit.findViewById(R.id.cl_personality_video);
        // An uncertified user's video row shows with no cover.
        assertTrue("video row", driver.await(() -> video.getVisibility() == View.VISIBLE && edit.findViewById(R.id.ccv_video_cover).getVisibility() == View.GONE, 10000));
        driver.click(video);
        assertTrue("certification offered", driver.await(() -> driver.dialog() instanceof com.evdarex.sliao.ui.widget.CommonWhiteDialog && driver.dialog().isShowing(), 5000));
        driver.click(((com.evdarex.sliao.ui.widget.CommonWhiteDialog) driver.dialog()).confirmButton);
        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        // The certification screen must be the only activity started: the null check below rules
        // out an upload screen.
        assertEquals(com.evdarex.sliao.ui.mine.MyRealAuthenticationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shadowOf(AppDriver.app()).getNextStartedActivity() == null);
    }

    /** Own page: only the edit button shows; an edit answered "userEdit" reloads the header. */
    @Test
    public void ownPageEditOpensEditInformationAndReloadsTheHeader() {
        AppDriver driver = new AppDriver(null);
        long self = SelfRepository.getInstance().getSelfUser().getUserId();
        UserHomeActivity home = home(driver, self);
        // The own page hides the bottom action bar.
        assertEquals(View.GONE, home.bottomLayout.getVisibility());
        driver.click(home.editView);
        // The edit screen is started for a result, which is answered directly below.
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EditInformationActivity.class.getName(), edit.getComponent().getClassName());
        synchronized (AppDriver.server.state) {
            // Changes the nickname on the server first, so only a reload of the header can show
            // it.
            AppDriver.server.state.user(self).put("nickName", "Ruby Rose");
        }
        // The userEdit flag in the result is what makes the page reload its header.
        shadowOf(home).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("userEdit", true));
        assertTrue(driver.await(() -> "Ruby Rose".contentEquals(home.nicknameView.getText()), 10000));
    }
}
