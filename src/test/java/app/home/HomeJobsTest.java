package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.TextsBean;
import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.home.RoomUserScreenActivity;
import com.evdarex.sliao.ui.home.rankList.RankListActivity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.xiayueapp.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.heartbeat.HeartbeatApi;
import app.model.ListItem;
import app.model2.RelationList;
import app.model2.UserProfile;
import app.rank.RankFragment;
import app.user2.AutoGreetManager;
import app.user2.MainRepository;
import server.State;
import text.StringFormatter;

/**
 * Home jobs: the wealth board after a gift, the home list's rows (heartbeat, voice), its filter
 * and tabs, auto-greet texts.
 */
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
        for (RelationList.RelationEntry entry : AppDriver.get(MainRepository.getInstance().fetchHallWealthRank(1)).getRelations()) {
            // The board shows each entry's coins from "since".
            listed |= entry.getUser().getUserId() == selfId && entry.getSince() > 0;
        }
        assertTrue("the sender is on the wealth board with the coins spent", listed);

        // Home's rank button: on the Charm podium, rank 2 shows its gap to rank 1 as the Wealth podium words it.
        AppDriver.get(MainRepository.getInstance().buyGiftShop(AppDriver.seeded("Mia"), 1, 1, 1));
        AppDriver driver = new AppDriver(null);
        driver.click(openHome(driver).ibtn_rank);
        assertTrue("the rank screen", driver.await(() -> driver.current() instanceof RankListActivity, 10000));
        RankListActivity ranks = (RankListActivity) driver.current();
        ranks.viewPager.setCurrentItem(1, false);
        assertTrue("the Charm podium", driver.await(() -> charmPodium(ranks) != null, 10000));
        RankFragment charm = charmPodium(ranks);
        assertEquals("Behind by " + StringFormatter.formatNumber(charm.topThreeList.get(0).getNum() - charm.topThreeList.get(1).getNum()),
                charm.rank2Num.getText().toString());
    }

    /** The all-time Charm page of the rank screen once its podium holds two users, or null. */
    static RankFragment charmPodium(RankListActivity ranks) {
        for (Fragment list : ranks.getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : list.getChildFragmentManager().getFragments()) {
                if (fragment instanceof RankFragment && ((RankFragment) fragment).rankType == 20 && ((RankFragment) fragment).topThreeList.size() >= 2) {
                    return (RankFragment) fragment;
                }
            }
        }
        return null;
    }

    /** The main screen's home tab, its list pages and its tabs. */
    static HomeFragment openHome(AppDriver driver) {
        MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_TAGS[MainActivity.TAB_HOME]);
        assertTrue("recommend list", driver.await(() -> !names(page(home, 0)).isEmpty(), 10000));
        return home;
    }

    /** Taps a home tab; the pager's page animation does not run under Robolectric, so the pager jumps to the page the tab chose. */
    static void tapTab(AppDriver driver, HomeFragment home, TextView tab) {
        driver.click(tab);
        home.view_pager_content.setCurrentItem(home.view_pager_content.getCurrentItem(), false);
        driver.idle();
    }

    /** The home list page of the list type, or null while the pager has not made it. */
    static RecommendCityFragment page(HomeFragment home, int listType) {
        for (Fragment fragment : home.requireActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecommendCityFragment && ((RecommendCityFragment) fragment).listType == listType) {
                return (RecommendCityFragment) fragment;
            }
        }
        return null;
    }

    static List<String> names(RecommendCityFragment page) {
        List<String> names = new ArrayList<>();
        if (page != null && page.adapter != null) {
            for (ListItem item : page.adapter.getData()) {
                if (item.getPayload() instanceof UserProfile) {
                    names.add(((UserProfile) item.getPayload()).getUser().getNickName());
                }
            }
        }
        return names;
    }

    /** The laid-out row of the user in a home list page. */
    static View row(RecommendCityFragment page, String name) {
        page.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        page.recyclerView.layout(0, 0, 1080, 20000);
        return page.recyclerView.getLayoutManager().findViewByPosition(names(page).indexOf(name));
    }

    /** Home rows: a user not greeted yet is offered the heartbeat, which the server records; a user's voice introduction is her voice button, which plays it on the first tap. */
    @Test
    public void heartbeatFromTheHomeListIsRecordedAndShownAsSent() {
        login();
        long other = AppDriver.seeded("Mia");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.users.get(AppDriver.seeded("Lily")).put("voice", State.map("url", "upload/lily-hello.aac", "duration", 9000L, "state", 1));
        }
        AppDriver driver = new AppDriver(null);
        RecommendCityFragment list = page(openHome(driver), 0);
        assertEquals("9″", ((TextView) row(list, "Lily").findViewById(R.id.tv_user_voice)).getText().toString());
        assertEquals(View.GONE, row(list, "Mia").findViewById(R.id.tv_user_voice).getVisibility());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 100));
        // A player refuses start() while it prepares, as a device's does.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        driver.click(row(list, "Lily").findViewById(R.id.tv_user_voice));
        assertTrue("the first tap plays her voice", AppDriver.until(() -> list.player.isPlaying()));
        TextView button = row(list, "Mia").findViewById(R.id.tv_btn_txt);
        assertEquals(list.getString(R.string.app_mine_meet_dashan), button.getText().toString());
        driver.click(row(list, "Mia").findViewById(R.id.vw_btn_bg));
        assertTrue("the heartbeat reaches the server", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                return AppDriver.server.state.heartbeats.stream().anyMatch(h -> h.get("from").equals(selfId) && h.get("to").equals(other));
            }
        }, 10000));
        assertTrue("the row offers a message now", driver.await(() ->
                list.getString(R.string.app_home_private_letter).contentEquals(((TextView) row(list, "Mia").findViewById(R.id.tv_btn_txt)).getText()), 5000));
        assertFalse("no heartbeat offered to her any more",
                AppDriver.get(HeartbeatApi.getHeartbeatStatus(Collections.singletonList(other))).getUsers().contains(other));
    }

    /** The home filter: the ages picked on the filter screen narrow the lists shown so far (recommend, new users). */
    @Test
    public void homeFilterNarrowsTheListToThePickedAges() {
        login();
        AppDriver driver = new AppDriver(null);
        HomeFragment home = openHome(driver);
        tapTab(driver, home, home.tv_new_user);
        assertTrue("new users", driver.await(() -> !names(page(home, 1)).isEmpty(), 10000));
        driver.click(home.ibtn_search);
        assertTrue(driver.await(() -> driver.current() instanceof RoomUserScreenActivity, 5000));
        RoomUserScreenActivity screen = (RoomUserScreenActivity) driver.current();
        assertTrue("the age row says what it filters", AppDriver.shows(screen.findViewById(R.id.ll_user_age), "Age"));
        driver.click(screen.ageLayout);
        screen.agePicker.setSelectOptions(5, 6);
        driver.click(screen.agePicker.dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("22 years~23 years", screen.ageText.getText().toString());
        driver.click(screen.confirmButton);
        Activity main = home.requireActivity();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue("only Lily (22) and Mia (23)", driver.await(() -> names(page(home, 0)).equals(List.of("Lily", "Mia"))
                && names(page(home, 1)).equals(List.of("Lily", "Mia")), 10000));
    }

    /** A man's home lists hold women only; the tab "new users" those registered this week (the same-city tab: SocialJobsTest); a return to Home loads the shown list again. */
    @Test
    public void newUsersTabListsThoseRegisteredThisWeek() {
        login();
        synchronized (AppDriver.server.state) {
            java.util.Map<String, Object> zoe = AppDriver.server.state.newUser(null);
            zoe.put("nickName", "Zoe");
            zoe.put("gender", 0);
            zoe.put("registerTime", System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
        }
        AppDriver driver = new AppDriver(null);
        HomeFragment home = openHome(driver);
        assertTrue("recommended women", driver.await(() -> names(page(home, 0)).equals(List.of("Lily", "Mia", "Zoe")), 10000));
        tapTab(driver, home, home.tv_new_user);
        assertTrue("new users", driver.await(() -> names(page(home, 1)).equals(List.of("Lily", "Mia")), 10000));
        // Mia changes her sign while Messages shows; back on Home after more than 100 ms, the shown list has it with no pull.
        driver.click(home.requireActivity().findViewById(R.id.tv_main_tab_message));
        AppDriver.asUser(AppDriver.seeded("Mia"), "/api/user/info/modify", "sign=Back+from+the+sea");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        driver.click(home.requireActivity().findViewById(R.id.tv_main_tab_home));
        assertTrue("Mia's new sign on the new users list", driver.await(() ->
                "Back from the sea".contentEquals(((TextView) row(page(home, 1), "Mia").findViewById(R.id.tv_user_sign)).getText()), 10000));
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
