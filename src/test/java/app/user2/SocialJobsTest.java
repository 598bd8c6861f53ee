package app.user2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.xiayueapp.love.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.model2.CommentList;
import app.model2.MomentContent;
import app.model2.UserProfile;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import server.State;

/**
 * Home user lists, following, profile visits and moments (publish, feed, like, comment, delete),
 * through the repositories and screens the app uses, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    static final String PHONE = "13900000042";

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    static boolean signedIn;

    /**
     * Once per class: starts the app up to its login screen (the splash loads the server config,
     * the privacy policy is accepted), then signs in with an SMS code as that screen does.
     */
    @Before
    public void login() {
        if (signedIn) {
            return;
        }
        AppDriver driver = new AppDriver(null);
        driver.launch();
        assertTrue("privacy dialog", driver.await(() -> driver.dialog() != null && driver.dialog().isShowing(), 10000));
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("login screen", driver.await(() -> driver.current() instanceof LoginActivity, 20000));
        await(ConfigManager.getInstance().fetchVerifyCode(PHONE, null, null));
        try {
            await(LoginManager.getInstance().loginByPhoneCode(PHONE, AppDriver.server.lastSmsCode(PHONE)));
        } catch (AssertionError unregistered) {
            // A new account (-100) registers on the set-sex screen: nickname, gender, birthday.
            await(LoginManager.getInstance().loginByPhoneNumber("Ann", 1, null, null, null, 631152000000L, null, null, null));
        }
        signedIn = true;
    }

    /** Runs the main looper until the request completes; its error fails the test. */
    static <T> T await(Single<T> single) {
        AtomicReference<Object> result = new AtomicReference<>();
        Disposable disposable = single.subscribe(value -> result.set(value), error -> result.set(error));
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            AppDriver.sleep(10);
        }
        disposable.dispose();
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        assertNotNull("no answer", result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    static long self() {
        return SelfRepository.getInstance().getSelfUser().getUserId();
    }

    /** A seeded user of the server stand-in, by nickname. */
    static long seeded(String nickName) {
        for (Map<String, Object> user : AppDriver.server.state.users.values()) {
            if (nickName.equals(user.get("nickName"))) {
                return (Long) user.get("userId");
            }
        }
        throw new AssertionError(nickName);
    }

    static UserHomeActivity openProfile(AppDriver driver, long userId) {
        Intent intent = new Intent(AppDriver.app(), UserHomeActivity.class).putExtras(UserHomeActivity.newArguments(userId));
        return (UserHomeActivity) driver.open(intent);
    }

    static long publish(String text) {
        return await(MomentProxy.getInstance().createTextMomentAsync(text)).getContentId();
    }

    static List<String> texts(List<MomentContent> moments) {
        List<String> texts = new ArrayList<>();
        for (MomentContent moment : moments) {
            texts.add(moment.getContent().getContent());
        }
        return texts;
    }

    @Test
    public void homeRecommendListShowsOtherUsers() {
        List<UserProfile> users = await(MainRepository.getInstance().loadRecommendedUsers(false, null, null, null, null, 1, 20, false));
        List<String> names = new ArrayList<>();
        for (UserProfile user : users) {
            assertTrue("not oneself", user.getUser().getUserId() != self());
            names.add(user.getUser().getNickName());
        }
        assertTrue(names.toString(), names.contains("Lily") && names.contains("Leo"));
    }

    @Test
    public void followFromProfileShowsInFollowsAndFans() {
        AppDriver driver = new AppDriver(null);
        long lily = seeded("Lily");
        UserHomeActivity profile = openProfile(driver, lily);
        TextView follow = profile.findViewById(R.id.tv_follow);
        driver.click(follow);
        assertTrue("button shows followed", driver.await(() ->
                profile.getString(R.string.app_user_home_followed).contentEquals(follow.getText()), 10000));

        List<Long> follows = new ArrayList<>();
        for (TUser user : await(SelfRepository.getInstance().fetchFamilyMembers(null, 20))) {
            follows.add(user.getUserId());
        }
        assertTrue("in my follows", follows.contains(lily));
        List<Long> fans = new ArrayList<>();
        for (TUser user : await(UserRepository2.getInstance().getFans(lily, null, 20))) {
            fans.add(user.getUserId());
        }
        assertTrue("in her fans", fans.contains(self()));
        assertTrue(await(SelfRepository.getInstance().fetchFocusInfo()).getFocusNum() >= 1);
    }

    @Test
    public void openingAProfileRecordsAVisitTheOtherUserSees() {
        AppDriver driver = new AppDriver(null);
        long mia = seeded("Mia");
        openProfile(driver, mia);
        assertTrue("visit recorded", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                for (Map<String, Object> visit : AppDriver.server.state.visitors.getOrDefault(mia, new ArrayList<>())) {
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
        String text = "Sunny day " + System.nanoTime();
        publish(text);
        assertTrue("in the feed", texts(await(MomentProxy.getInstance().loadRecommendAsync(1, 20))).contains(text));
        assertTrue("in my list", texts(await(MomentProxy.getInstance().loadContentListAsync(self(), null, 20))).contains(text));
    }

    @Test
    public void likingAMomentCountsOnceEvenWhenRepeated() {
        long id = publish("Like me " + System.nanoTime());
        await(MomentProxy.getInstance().likeMomentAsync(id, true));
        await(MomentProxy.getInstance().likeMomentAsync(id, true));
        MomentContent moment = await(MomentProxy.getInstance().loadFirstContentAsync(id));
        assertTrue(moment.getContent().getIsLike());
        assertEquals(1, moment.getContent().getLikeNum());
        await(MomentProxy.getInstance().likeMomentAsync(id, false));
        assertEquals(0, await(MomentProxy.getInstance().loadFirstContentAsync(id)).getContent().getLikeNum());
    }

    @Test
    public void commentOnAMomentIsListedUnderIt() {
        long id = publish("Comment here " + System.nanoTime());
        await(MomentProxy.getInstance().createCommentAsync(id, "Nice one"));
        CommentList comments = await(MomentProxy.getInstance().loadCommentsAsync(id, null, 20));
        assertEquals(1, comments.getComments().size());
        assertEquals("Nice one", comments.getComments().get(0).getComment().getContent());
        assertEquals(1, await(MomentProxy.getInstance().loadFirstContentAsync(id)).getContent().getCommentNum());
    }

    @Test
    public void deletingOwnMomentRemovesItButNotAnotherUsersMoment() {
        String text = "Gone soon " + System.nanoTime();
        long id = publish(text);
        await(MomentProxy.getInstance().deleteMomentAsync(id));
        assertFalse(texts(await(MomentProxy.getInstance().loadRecommendAsync(1, 20))).contains(text));

        long others;
        synchronized (AppDriver.server.state) {
            others = AppDriver.server.state.newId();
            AppDriver.server.state.moments.add(State.map("id", others, "contentId", others, "userId", seeded("Leo"), "type", 0,
                    "content", "Leo's", "likeNum", 0, "commentNum", 0, "time", System.currentTimeMillis(), "state", 1));
        }
        try {
            await(MomentProxy.getInstance().deleteMomentAsync(others));
        } catch (AssertionError expected) {
            // the server refuses
        }
        assertNotNull(State.find(AppDriver.server.state.moments, "id", others));
    }
}
