package app.user2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.mine.FeedbackActivity;
import com.evdarex.sliao.ui.mine.ModifyCommonActivity;
import com.evdarex.sliao.ui.mine.MyBlockListActivity;
import com.evdarex.sliao.ui.mine.SetYouthModePwdActivity;
import com.evdarex.sliao.ui.mine.SettingActivity;
import com.evdarex.sliao.ui.mine.YouthModeActivity;
import com.evdarex.sliao.ui.user.ReportActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.xiayueapp.love.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.State;

/**
 * Own profile edits, the block list, feedback and reports, the youth-mode password, pending
 * certification requests and logging out, through the app's screens and repositories.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    static final String PHONE = "13900000057";
    static boolean launched;

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    /** Starts the app to its login screen once, then signs in by SMS code whenever signed out. */
    @Before
    public void login() {
        if (!launched) {
            new AppDriver(null).reachLogin();
            launched = true;
        }
        if (SelfRepository.getInstance().getToken() == null || SelfRepository.getInstance().getSelfUser() == null) {
            AppDriver.login(PHONE, "Tom", 1);
        }
    }

    static Map<String, Object> serverSelf() {
        synchronized (AppDriver.server.state) {
            return AppDriver.server.state.user(SocialJobsTest.self());
        }
    }

    /** Opens ModifyCommonActivity as the edit screen does, types the text and taps save. */
    static void modify(AppDriver driver, int type, String text) {
        Intent intent = new Intent(AppDriver.app(), ModifyCommonActivity.class).putExtras(ModifyCommonActivity.newArguments(type, "edit", null));
        Activity screen = driver.open(intent);
        ((EditText) screen.findViewById(R.id.et_modify_name)).setText(text);
        driver.click(screen.findViewById(R.id.header_menu));
        assertTrue("saved and closed", driver.await(screen::isFinishing, 10000));
    }

    @Test
    public void editedNicknameAndSignAreSavedAndShownOnTheMinePage() {
        AppDriver driver = new AppDriver(null);
        String nickName = "Sky" + (System.nanoTime() % 1000);
        modify(driver, 0, nickName);
        assertEquals(nickName, serverSelf().get("nickName"));
        modify(driver, 1, "Hello from the sea");
        assertEquals("Hello from the sea", serverSelf().get("sign"));
        // The mine page reloads the own user.
        assertEquals(nickName, AppDriver.get(SelfRepository.getInstance().fetchSelfUser()).getNickName());
        assertEquals("Hello from the sea", SelfRepository.getInstance().getSelfUser().getSign());
    }

    @Test
    public void nicknameWithOnlySpacesIsNotSent() {
        AppDriver driver = new AppDriver(null);
        Object before = serverSelf().get("nickName");
        Intent intent = new Intent(AppDriver.app(), ModifyCommonActivity.class).putExtras(ModifyCommonActivity.newArguments(0, "edit", null));
        Activity screen = driver.open(intent);
        ((EditText) screen.findViewById(R.id.et_modify_name)).setText("   ");
        driver.click(screen.findViewById(R.id.header_menu));
        driver.idle();
        assertFalse(screen.isFinishing());
        assertEquals(before, serverSelf().get("nickName"));
    }

    @Test
    public void blockedUserIsListedAndUnblockRemovesThem() {
        AppDriver driver = new AppDriver(null);
        long leo = AppDriver.seeded("Leo");
        UserHomeActivity profile = SocialJobsTest.openProfile(driver, leo);
        profile.joinBlock();
        assertTrue("blocked", driver.await(() -> State.set(AppDriver.server.state.blocks, SocialJobsTest.self()).contains(leo), 10000));

        MyBlockListActivity list = (MyBlockListActivity) driver.open(new Intent(AppDriver.app(), MyBlockListActivity.class));
        assertTrue("listed", driver.await(() -> list.adapter.getData().size() == 1 && list.adapter.getData().get(0).getUserId() == leo, 10000));
        list.removeUser(leo);
        driver.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertTrue("unblocked", driver.await(() -> list.adapter.getData().isEmpty(), 10000));
        assertFalse(State.set(AppDriver.server.state.blocks, SocialJobsTest.self()).contains(leo));
    }

    @Test
    public void feedbackReachesTheServer() {
        AppDriver driver = new AppDriver(null);
        FeedbackActivity screen = (FeedbackActivity) driver.open(new Intent(AppDriver.app(), FeedbackActivity.class));
        ((EditText) screen.findViewById(R.id.et_report)).setText("The voice room keeps lagging");
        ((EditText) screen.findViewById(R.id.et_user_contact)).setText("mail@example.org");
        driver.click(screen.findViewById(R.id.btn_next));
        assertTrue("closed", driver.await(screen::isFinishing, 10000));
        synchronized (AppDriver.server.state) {
            Map<String, Object> last = AppDriver.server.state.feedback.get(AppDriver.server.state.feedback.size() - 1);
            assertEquals("The voice room keeps lagging", last.get("content"));
            assertEquals("mail@example.org", last.get("contact"));
        }
    }

    @Test
    public void reportOfAUserReachesTheServerOnlyWithTypeAndLongEnoughReason() {
        AppDriver driver = new AppDriver(null);
        long mia = AppDriver.seeded("Mia");
        ReportActivity screen = (ReportActivity) driver.open(new Intent(AppDriver.app(), ReportActivity.class)
                .putExtras(ReportActivity.newArguments(mia, null)));
        screen.findViewById(R.id.rb_2).performClick();
        ((EditText) screen.findViewById(R.id.et_report)).setText("too short");
        driver.click(screen.findViewById(R.id.btn_next));
        assertFalse("a reason under 10 characters stays", screen.isFinishing());
        ((EditText) screen.findViewById(R.id.et_report)).setText("Sends insulting messages all day");
        driver.click(screen.findViewById(R.id.btn_next));
        assertTrue("closed", driver.await(screen::isFinishing, 10000));
        synchronized (AppDriver.server.state) {
            assertEquals(1, AppDriver.server.state.reports.stream().filter(r -> r.get("userId").equals(mia)).count());
            Map<String, Object> report = State.find(AppDriver.server.state.reports, "userId", mia);
            assertEquals(SocialJobsTest.self(), report.get("from"));
            assertEquals("Sends insulting messages all day", report.get("content"));
        }
    }

    @Test
    public void youthModePasswordIsSetAndOnlyTheRightOneUnlocks() {
        AppDriver driver = new AppDriver(null);
        app.store.TeenPasswordManager.getInstance().setPassword(null);
        SettingActivity settings = (SettingActivity) driver.open(new Intent(AppDriver.app(), SettingActivity.class));
        driver.click(settings.findViewById(R.id.tv_setting_youth_mode));
        assertTrue("set screen", driver.await(() -> driver.current() instanceof SetYouthModePwdActivity, 5000));
        ((EditText) driver.current().findViewById(R.id.et_pwd)).setText("2580");
        driver.click(driver.current().findViewById(R.id.btn_next));
        assertTrue("confirm screen", driver.await(() -> driver.current() instanceof SetYouthModePwdActivity
                && ((SetYouthModePwdActivity) driver.current()).mode == 1, 5000));
        ((EditText) driver.current().findViewById(R.id.et_pwd)).setText("2580");
        driver.click(driver.current().findViewById(R.id.btn_next));
        assertTrue("lock screen", driver.await(() -> driver.current() instanceof YouthModeActivity, 5000));
        assertTrue(ConfigManager.getInstance().hasSavedAccount());

        YouthModeActivity lock = (YouthModeActivity) driver.current();
        lock.codeInput.setText("1111");
        driver.click(lock.nextButton);
        assertTrue("a wrong password keeps the lock", ConfigManager.getInstance().hasSavedAccount());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        lock.codeInput.setText("2580");
        driver.click(lock.nextButton);
        assertFalse(ConfigManager.getInstance().hasSavedAccount());
        assertEquals(MainActivity.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void certificationRequestsStayPendingAndTheUserUncertified() {
        AppDriver.get(SelfRepository.getInstance().fetchCertifyId("Wang Fang"));
        assertEquals(Integer.valueOf(1), AppDriver.get(SelfRepository.getInstance().fetchCertifyState()).getState());
        assertEquals(Integer.valueOf(0), AppDriver.get(SelfRepository.getInstance().fetchCertifyStatus()).getState());
        AppDriver.get(SelfRepository.getInstance().fetchSelfInfo());
        assertFalse(SelfRepository.getInstance().getSelfUser().getIsRealPerson());
        assertFalse(SelfRepository.getInstance().getSelfUser().getIsCertified());
    }

    @Test
    public void logoutClearsTheTokenAndReturnsToLogin() {
        AppDriver driver = new AppDriver(null);
        String token = SelfRepository.getInstance().getToken();
        assertNotNull(token);
        SettingActivity settings = (SettingActivity) driver.open(new Intent(AppDriver.app(), SettingActivity.class));
        driver.click(settings.findViewById(R.id.btn_logout));
        driver.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertTrue("login screen", driver.await(() -> driver.current() instanceof LoginActivity, 10000));
        assertNull(SelfRepository.getInstance().getToken());
        synchronized (AppDriver.server.state) {
            assertFalse("server token revoked", AppDriver.server.state.tokens.containsKey(token));
        }
    }
}
