/*
 * Drives the signed-in app under Robolectric to check home user lists, following, profile visits
 * and moments, mixing three routes: repository calls that AppDriver.get blocks on, screens opened
 * through AppDriver instances, and direct edits of AppDriver.server.state made under that object's
 * lock. Each test sets up its data first (seeded users Lily, Mia, Leo and Max, or new records),
 * then acts as the user and waits for the looper to settle before asserting. The JVM keeps a
 * single account and server for all tests, so moment texts are made unique and counts are checked
 * with at least rather than exactly where earlier tests could already have added to them.
 */
package app.user2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.common.VideoPlayerDetailedActivity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.mine.FansFollowActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.xiayueapp.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.home.HomeFragment;
import app.home.RecommendCityFragment;
import app.mine.click.FansFollowFragment;
import app.model2.CommentList;
import app.model2.MomentContent;
import app.model2.UserProfile;
import server.State;

/**
 * Home user lists, following, profile visits and moments (publish, feed, like, comment, delete),
 * through the repositories and screens the app uses, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends JobsTestBase {

    /**
     * The same phone is used for the sign-in and for reading the stored account back in the
     * same-city test.
     */
    static final String PHONE = "13900000042";

    /** Once per class: starts the app up to its login screen, then signs in with an SMS code. */
    @Before
    public void login() {
        // The first call in this JVM runs the whole launch and login, and later calls return the
        // cached id. The 1 selects male on the set-sex step, which runs only if the server answers
        // -100 for a new account.
        AppDriver.signInOnce(PHONE, "Ann", 1);
    }

    /**
     * The id is read from SelfRepository on each call, so it is always that of the account the
     * login stored.
     */
    static long self() {
        return SelfRepository.getInstance().getSelfUser().getUserId();
    }

    /**
     * driver.open sets the activity up, idles the looper and makes it the driver's current screen.
     */
    static UserHomeActivity openProfile(AppDriver driver, long userId) {
        Intent intent = new Intent(AppDriver.app(), UserHomeActivity.class).putExtras(UserHomeActivity.newArguments(userId));
        return (UserHomeActivity) driver.open(intent);
    }

    /**
     * Blocks until the Single answers, for up to 15 s, and any error fails the test. The content
     * id it returns is what the like, comment and delete calls take.
     */
    static long publish(String text) {
        return AppDriver.get(MomentProxy.getInstance().createTextMomentAsync(text)).getContentId();
    }

    /**
     * Takes the text inside each moment's content record, in list order, and an empty feed gives
     * an empty list.
     */
    static List<String> texts(List<MomentContent> moments) {
        List<String> texts = new ArrayList<>();
        for (MomentContent moment : moments) {
            texts.add(moment.getContent().getContent());
        }
        return texts;
    }

    /** The home tab's list shows other users; the video icon of a woman who put a video on her profile plays it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // real text widths and heights lay out the rows and the header
    public void homeRecommendListShowsOtherUsersAndTheVideoIconPlaysTheirVideo() {
        // This is read straight from the repository, before any screen opens, to check what the
        // server lists for this account.
        List<UserProfile> users = AppDriver.get(MainRepository.getInstance().loadRecommendedUsers(false, null, null, null, null, 1, 20, false));
        List<String> names = new ArrayList<>();
        for (UserProfile user : users) {
            assertTrue("not oneself", user.getUser().getUserId() != self());
            names.add(user.getUser().getNickName());
        }
        assertTrue(names.toString(), names.contains("Lily") && names.contains("Mia") && !names.contains("Leo"));

        String video = AppDriver.server.url() + "/files/lily-at-the-beach.mp4";
        long lily = AppDriver.seeded("Lily");
        // The upload is posted as Lily with a fresh token, then her video record is edited under
        // the state lock, since the server's own threads read that map concurrently.
        AppDriver.asUser(lily, "/api/user/video/upload", "url=" + video + "&duration=12");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.videos.get(lily).put("state", 2);  // the review passes
        }
        // A null pictures folder means no screenshots are saved.
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
        // listType 0 picks the first home list, and the later tests pick 1 and 2. get() throws if
        // no such fragment is attached.
        RecommendCityFragment home = (RecommendCityFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecommendCityFragment && ((RecommendCityFragment) f).listType == 0).findFirst().get();
        // await idles the main looper every 20 ms, opens any activity started meanwhile and gives
        // up after 10 s.
        assertTrue("the list shows Lily and Mia", driver.await(() -> row(home, "Lily") >= 0 && row(home, "Mia") >= 0, 10000));
        // getGlobalVisibleRect clips to the window, so a visible height equal to the view's height
        // means no part of the name is cut off.
        assertTrue("unscrolled, the first row's name shows whole above the tab bar, on one line", driver.await(() -> {
            RecyclerView.ViewHolder first = home.recyclerView.findViewHolderForAdapterPosition(0);
            TextView name = first == null ? null : first.itemView.findViewById(R.id.tv_user_name);
            Rect shown = new Rect();
            return name != null && name.getGlobalVisibleRect(shown) && shown.height() == name.getHeight() && name.getLineCount() == 1;
        }, 10000));
        assertFalse("no stray label atop the list", AppDriver.shows(home.getView(), "User voice"));
        // Unspecified measure specs and a 10000 px tall layout bind enough rows for icon() to find
        // Lily's holder.
        home.recyclerView.measure(0, 0);
        home.recyclerView.layout(0, 0, 720, 10000);
        View lilysIcon = icon(home, "Lily");
        assertEquals(View.VISIBLE, lilysIcon.getVisibility());
        // drawnWords records every drawText call while the icon draws offscreen, so the word must
        // be drawn as one string.
        assertEquals("the icon says what it plays", List.of("Video"), AppDriver.drawnWords(lilysIcon));
        driver.click(lilysIcon);
        assertTrue("the player opens", driver.await(() -> driver.current() instanceof VideoPlayerDetailedActivity, 10000));
        // The player's path must equal the uploaded URL character for character.
        assertEquals(video, ((VideoPlayerDetailedActivity) driver.current()).videoInfo.getPath());
    }

    /**
     * The home tab's same-city tab reports where the device is; the server keeps it with the
     * account, and the tab lists the users who reported a position nearby (Lily across town), not
     * those far away (Mia in Beijing).
     */
    @Test
    public void sameCityTabReportsTheDevicesLocationWhichTheServerKeeps() {
        // Lily reports a fix about 0.026 degrees of longitude and 0.020 of latitude from the
        // device below, while Mia's is about 5.07 and 8.67 degrees away.
        AppDriver.asUser(AppDriver.seeded("Lily"), "/api/user/reportGPS", "longitude=121.5&latitude=31.25");
        AppDriver.asUser(AppDriver.seeded("Mia"), "/api/user/reportGPS", "longitude=116.4074&latitude=39.9042");
        // Both permissions are granted and a GPS fix is planted before the main screen opens, so
        // the app's location read finds this fix.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(121.4737);
        here.setLatitude(31.2304);
        LocationManager locations = AppDriver.app().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Sends a marker push every 25 polls, until the session's push subscription delivers one,
        // and fails after 30 s.
        AppDriver.awaitPushes(self());
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
        driver.click(main.findViewById(R.id.tv_same_city));
        // account(PHONE) reads the server's map for this phone under the lock, and the stored
        // values must be Doubles equal to the fix exactly.
        assertTrue("the server keeps the location", driver.await(() -> Double.valueOf(121.4737).equals(AppDriver.account(PHONE).get("longitude"))
                && Double.valueOf(31.2304).equals(AppDriver.account(PHONE).get("latitude")), 10000));
        RecommendCityFragment sameCity = (RecommendCityFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecommendCityFragment && ((RecommendCityFragment) f).listType == 2).findFirst().get();
        // The list is reloaded after the location is stored, so its request is answered with the
        // new position.
        sameCity.scrollToTopAndRefresh();
        assertTrue("the tab lists Lily", driver.await(() -> row(sameCity, "Lily") >= 0, 10000));
        // Counting all adapter entries, not only UserProfile rows, also rules out any extra entry.
        assertEquals("and only her", 1, sameCity.adapter.getData().size());
    }

    /** After a tab switch, one pull at the list's top reloads it: a woman who closed her account leaves it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the header's real height places the list
    public void afterATabSwitchOnePullAtTheListsTopReloadsIt() {
        long eve;
        // Eve is made directly in the server state, and the returned map is live, so the puts
        // below change the stored user. Gender 0 is female, as the login code uses it.
        synchronized (AppDriver.server.state) {
            Map<String, Object> user = AppDriver.server.state.newUser(null);
            user.put("nickName", "Eve");
            user.put("gender", 0);
            eve = (Long) user.get("userId");
        }
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
        driver.click(main.findViewById(R.id.tv_new_user));
        // The home fragment is found by the tag MainActivity keeps for its home tab.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_TAGS[MainActivity.TAB_HOME]);
        home.view_pager_content.setCurrentItem(home.view_pager_content.getCurrentItem(), false);  // the page animation does not run here
        driver.idle();
        RecommendCityFragment newUsers = (RecommendCityFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecommendCityFragment && ((RecommendCityFragment) f).listType == 1).findFirst().get();
        // Waiting for RefreshState.None as well means the pull below starts from an idle refresh
        // layout.
        assertTrue("the new users list Eve", driver.await(() -> row(newUsers, "Eve") >= 0 && newUsers.refreshLayout.getState() == RefreshState.None, 10000));
        // Eve's account closes only after she is listed, so just a reload can drop her.
        AppDriver.asUser(eve, "/api/user/mine/close", "");
        Rect shown = new Rect();
        // The list's visible rectangle gives the point where the finger goes down.
        assertTrue("the list's top shows", newUsers.recyclerView.getGlobalVisibleRect(shown));
        View window = main.getWindow().getDecorView();  // a finger from the list's top down to the screen's foot
        // With the list top at 300 and a 1280 px window, the finger goes down at 305, moves from
        // 315 to 1275 in 10 px steps 16 ms apart, 97 moves in all, and lifts at 1279.
        AppDriver.drag(window, shown.centerX(), shown.top + 5, window.getHeight() - 1, android.os.SystemClock.uptimeMillis());
        assertTrue("one pull reloads the list without Eve", driver.await(() -> row(newUsers, "Eve") < 0, 10000));
    }

    /**
     * Returns the first index whose payload is a UserProfile with that nickname, or -1 if there is
     * none. Entries with other payloads are skipped, and with duplicate names the earliest wins.
     */
    static int row(RecommendCityFragment list, String name) {
        for (int i = 0; i < list.adapter.getData().size(); i++) {
            Object payload = list.adapter.getData().get(i).getPayload();
            if (payload instanceof UserProfile && name.equals(((UserProfile) payload).getUser().getNickName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Needs the row to be bound, and otherwise the holder lookup gives null and this throws.
     */
    static View icon(RecommendCityFragment list, String name) {
        return list.recyclerView.findViewHolderForAdapterPosition(row(list, name)).itemView.findViewById(R.id.iv_user_video);
    }

    @Test
    public void followFromProfileShowsInFollowsAndFans() {
        AppDriver driver = new AppDriver(null);
        long lily = AppDriver.seeded("Lily");
        UserHomeActivity profile = openProfile(driver, lily);
        TextView follow = profile.findViewById(R.id.tv_follow);
        driver.click(follow);
        // contentEquals compares the string resource with whatever CharSequence the button holds.
        assertTrue("button shows followed", driver.await(() ->
                profile.getString(R.string.app_user_home_followed).contentEquals(follow.getText()), 10000));

        List<Long> follows = new ArrayList<>();
        for (TUser user : AppDriver.get(SelfRepository.getInstance().fetchFamilyMembers(null, 20))) {
            follows.add(user.getUserId());
        }
        assertTrue("in my follows", follows.contains(lily));
        List<Long> fans = new ArrayList<>();
        for (TUser user : AppDriver.get(UserInfoRepository.getInstance().getFans(lily, null, 20))) {
            fans.add(user.getUserId());
        }
        assertTrue("in her fans", fans.contains(self()));
        // At least one, because the account persists across tests in this JVM.
        assertTrue(AppDriver.get(SelfRepository.getInstance().fetchFocusInfo()).getFocusNum() >= 1);
    }

    /** A fan is followed back from the fans page that the Mine tab's fans count opens. */
    @Test
    public void fanIsFollowedBackFromTheFansList() {
        long max = AppDriver.seeded("Max");
        // Max follows the signed-in user through the server API, as the server then lists him
        // among this account's fans.
        AppDriver.asUser(max, "/api/user/follow/add", "userId=" + self());
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
        driver.click(main.findViewById(R.id.tv_main_tab_mine));
        driver.click(main.findViewById(R.id.tv_fans_num));
        assertTrue("the fans page opens", driver.await(() -> driver.current() instanceof FansFollowActivity, 10000));
        FansFollowActivity page = (FansFollowActivity) driver.current();
        // Waits for data and at least one child view, so getChildAt(0) below is a bound row.
        assertTrue("the fan is listed", driver.await(() -> {
            FansFollowFragment fans = (FansFollowFragment) page.getSupportFragmentManager().findFragmentByTag("f1");
            return fans != null && fans.mAdapter != null && !fans.mAdapter.getData().isEmpty() && fans.mRv.getChildCount() > 0;
        }, 10000));
        View follow = ((FansFollowFragment) page.getSupportFragmentManager().findFragmentByTag("f1")).mRv.getChildAt(0)
                .findViewById(R.id.btn_follow_user_room);
        assertEquals("the follow button shows", View.VISIBLE, follow.getVisibility());
        // idleButtons collects the words of visible Buttons, CompoundButtons excepted, that have
        // no click listener, so an empty list means each one has a listener.
        assertEquals("every button acts", java.util.Collections.emptyList(), AppDriver.idleButtons(page.getWindow().getDecorView()));
        driver.click(follow);
        assertTrue("the fan is followed", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                // State.set returns the ids this account follows, and it is read inside the lock.
                return State.set(AppDriver.server.state.follows, self()).contains(max);
            }
        }, 10000));
        page.finish();
        main.finish();
    }

    @Test
    public void openingAProfileRecordsAVisitTheOtherUserSees() {
        AppDriver driver = new AppDriver(null);
        long mia = AppDriver.seeded("Mia");
        openProfile(driver, mia);
        assertTrue("visit recorded", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                // getOrDefault covers a user with no visits yet, and iterating inside the lock
                // keeps the list from changing meanwhile.
                for (Map<String, Object> visit : AppDriver.server.state.visitors.getOrDefault(mia, new ArrayList<>())) {
                    // Compares the stored boxed id with the boxed self() id.
                    if (visit.get("userId").equals(self())) {
                        return true;
                    }
                }
                return false;
            }
        }, 10000));
    }

    @Test
    public void publishedTextMomentShowsInFeedAndOwnList() {
        // The nanoTime suffix keeps the text unique among moments left by earlier tests.
        String text = "Sunny day " + System.nanoTime();
        publish(text);
        assertTrue("in the feed", texts(AppDriver.get(MomentProxy.getInstance().loadRecommendAsync(1, 20))).contains(text));
        assertTrue("in my list", texts(AppDriver.get(MomentProxy.getInstance().loadContentListAsync(self(), null, 20))).contains(text));
    }

    @Test
    public void likingAMomentCountsOnceEvenWhenRepeated() {
        long id = publish("Like me " + System.nanoTime());
        // Liking twice must leave the count at one, and the unlike below must bring it back to
        // zero.
        AppDriver.get(MomentProxy.getInstance().likeMomentAsync(id, true));
        AppDriver.get(MomentProxy.getInstance().likeMomentAsync(id, true));
        MomentContent moment = AppDriver.get(MomentProxy.getInstance().loadFirstContentAsync(id));
        assertTrue(moment.getContent().getIsLike());
        assertEquals(1, moment.getContent().getLikeNum());
        AppDriver.get(MomentProxy.getInstance().likeMomentAsync(id, false));
        assertEquals(0, AppDriver.get(MomentProxy.getInstance().loadFirstContentAsync(id)).getContent().getLikeNum());
    }

    @Test
    public void commentOnAMomentIsListedUnderIt() {
        long id = publish("Comment here " + System.nanoTime());
        AppDriver.get(MomentProxy.getInstance().createCommentAsync(id, "Nice one"));
        CommentList comments = AppDriver.get(MomentProxy.getInstance().loadCommentsAsync(id, null, 20));
        // The moment is new, so exactly one comment is expected.
        assertEquals(1, comments.getComments().size());
        assertEquals("Nice one", comments.getComments().get(0).getComment().getContent());
        assertEquals(1, AppDriver.get(MomentProxy.getInstance().loadFirstContentAsync(id)).getContent().getCommentNum());
    }

    @Test
    public void deletingOwnMomentRemovesItButNotAnotherUsersMoment() {
        String text = "Gone soon " + System.nanoTime();
        long id = publish(text);
        // Deleting must succeed, since get fails the test on an error.
        AppDriver.get(MomentProxy.getInstance().deleteMomentAsync(id));
        assertFalse(texts(AppDriver.get(MomentProxy.getInstance().loadRecommendAsync(1, 20))).contains(text));

        long others;
        synchronized (AppDriver.server.state) {
            // The new id serves as both the id and the content id of a moment owned by Leo.
            others = AppDriver.server.state.newId();
            AppDriver.server.state.moments.add(State.map("id", others, "contentId", others, "userId", AppDriver.seeded("Leo"), "type", 0,
                    "content", "Leo's", "likeNum", 0, "commentNum", 0, "time", System.currentTimeMillis(), "state", 1));
        }
        // A refusal surfaces as the AssertionError from get, which is expected here, and the check
        // below is what decides the test.
        try {
            AppDriver.get(MomentProxy.getInstance().deleteMomentAsync(others));
        } catch (AssertionError expected) {
            // the server refuses
        }
        assertNotNull(State.find(AppDriver.server.state.moments, "id", others));
    }
}
