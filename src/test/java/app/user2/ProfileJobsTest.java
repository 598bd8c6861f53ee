/*
 * Robolectric tests that drive the app's own-profile screens and repositories against an
 * in-process server whose `AppDriver.server.state` is read and seeded while holding that state
 * object's monitor. Before every test, `login` signs in only when `SelfRepository` lacks a token
 * or own user, so one sign-in carries over between tests until a test such as the logout one
 * clears it. Each test opens a screen through an `AppDriver`, fills views or sets fields directly,
 * clicks, and then checks the server state and the repository caches. `manualCertify` is switched
 * on for one test and switched off in a `finally` so later tests see the default mode.
 */
package app.user2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.mine.AuthenticationActivity;
import com.evdarex.sliao.ui.mine.EditInformationActivity;
import com.evdarex.sliao.ui.mine.FeedbackActivity;
import com.evdarex.sliao.ui.mine.MyAuthenticationActivity;
import com.evdarex.sliao.ui.mine.ModifyCommonActivity;
import com.evdarex.sliao.ui.mine.ModifyUserSignActivity;
import com.evdarex.sliao.ui.mine.MyBlockListActivity;
import com.evdarex.sliao.ui.mine.MyRealAuthenticationActivity;
import com.evdarex.sliao.ui.mine.MyRealRGAuthenticationActivity;
import com.evdarex.sliao.ui.mine.SetYouthModePwdActivity;
import com.evdarex.sliao.ui.mine.SettingActivity;
import com.evdarex.sliao.ui.mine.YouthModeActivity;
import com.evdarex.sliao.ui.user.ReportActivity;
import com.evdarex.sliao.ui.user.UserBaseInformationActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.ui.widget.CommonTipDialog;
import com.xiayueapp.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.dialog.RadioListDialog;
import server.State;

/**
 * Own profile edits, the block list, feedback and reports, the youth-mode password, pending
 * certification requests and logging out, through the app's screens and repositories.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends JobsTestBase {

    /**
     * Every sign-in in this class uses this one number, so each re-login after a logout returns to
     * the same account.
     */
    static final String PHONE = "13900000057";

    /** Starts the app to its login screen once, then signs in by SMS code whenever signed out. */
    @Before
    public void login() {
        // Runs before every test; the SMS sign-in below runs only when the repository has lost the
        // token or the own user, for example after `logoutClearsTheTokenAndReturnsToLogin` has
        // cleared the token.
        AppDriver.reachLoginOnce();
        if (SelfRepository.getInstance().getToken() == null || SelfRepository.getInstance().getSelfUser() == null) {
            AppDriver.login(PHONE, "Tom", 1);
        }
    }

    /**
     * Looks up the signed-in user's record in the server state while holding the state's monitor,
     * the same lock the other server checks in this class take.
     */
    static Map<String, Object> serverSelf() {
        synchronized (AppDriver.server.state) {
            return AppDriver.server.state.user(SocialJobsTest.self());
        }
    }

    /** Mine page: it shows the own nickname, the fans count and the coin balance the server holds. */
    @Test
    public void minePageShowsNicknameFansAndBalance() {
        long self = SocialJobsTest.self();
        synchronized (AppDriver.server.state) {
            // Seeds the server under its lock: `Lily` is added to the set under `self` in
            // `follows`, and the test expects that to make the fans count read 1. The `COINS`
            // balance is set to 4321, creating `self`'s balance map if none exists, and that is
            // the value `tv_diamond` must show.
            State.set(AppDriver.server.state.follows, AppDriver.seeded("Lily")).add(self);
            AppDriver.server.state.balances.computeIfAbsent(self, k -> new java.util.HashMap<>()).put((long) State.COINS, 4321L);
        }
        // These two visits come before the page is built, so the page has new visitors when it
        // loads and the dot can be checked at load.
        AppDriver.asUser(AppDriver.seeded("Lily"), "/api/user/visit/add", "userId=" + self);
        AppDriver.asUser(AppDriver.seeded("Mia"), "/api/user/visit/add", "userId=" + self);
        // The fragment is hosted in a bare `FragmentActivity`; `commitNow` attaches it
        // synchronously, so `getView` on the next lines is not null.
        androidx.fragment.app.FragmentActivity host = org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        app.mine.click.MineFragment mine = app.mine.click.MineFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        View page = mine.getView();
        // All three texts must match in the same poll: the nickname equal to the server's, fans
        // "1" from the single seeded follow, and balance "4321" from the seeded coins.
        assertTrue("shown", new AppDriver(null).await(() -> String.valueOf(serverSelf().get("nickName")).contentEquals(((TextView) page.findViewById(R.id.tv_nickname)).getText())
                && "1".contentEquals(((TextView) page.findViewById(R.id.tv_fans_num)).getText())
                && "4321".contentEquals(((TextView) page.findViewById(R.id.tv_diamond)).getText()), 10000));
        // The new visitors' dot shows as the page loads, and again on a new visit's push once they were seen.
        assertTrue("the visitor dot", AppDriver.until(() -> mine.vwVisitorPot.isShown()));
        // The hidden-dot check that follows is not polled, so the dot must already be hidden when
        // `get` returns from the reset.
        AppDriver.get(MainRepository.getInstance().resetNewVisitors());
        assertFalse(mine.vwVisitorPot.isShown());
        // Called before the third visit, so that visit and its push come after this wait for
        // `self`.
        AppDriver.awaitPushes(self);
        AppDriver.asUser(AppDriver.seeded("Leo"), "/api/user/visit/add", "userId=" + self);
        assertTrue("the dot on the push", AppDriver.until(() -> mine.vwVisitorPot.isShown()));
        // Each entry a user taps says what it opens, and the VIP card's tag reads on its card.
        for (int entry : new int[]{R.id.fl_user_info, R.id.ll_share_app, R.id.cl_my_diamond, R.id.ll_my_knapsack, R.id.cl_my_income,
                R.id.ll_invite_my_friend, R.id.ll_my_task, R.id.ll_my_grade, R.id.ll_authentication, R.id.ll_setting, R.id.ll_visitor,
                R.id.ll_match_record, R.id.ll_customer, R.id.ll_my_gift_exchange, R.id.ll_my_guard, R.id.cl_online_customer, R.id.ll_my,
                R.id.tv_online_status, R.id.iv_wealth_level, R.id.iv_charmc_level}) {
            // The id's resource entry name is the failure message, so a failing run names the
            // entry for which `word` returned null.
            assertNotNull(page.getResources().getResourceEntryName(entry), AppDriver.word(page.findViewById(entry)));
        }
        // 4.5 is the WCAG AA minimum contrast ratio for normal text.
        assertTrue(AppDriver.contrast(page.findViewById(R.id.tv_vip_tag)) >= 4.5);
        // On the phone's screen a finger drawn up the page (ssl_scroll), once or more, scrolls its last row, My video, into the window.
        android.graphics.Rect shown = new android.graphics.Rect();
        // Fills `shown` with the scroll view's visible area in window coordinates. The drag then
        // runs along its centre line from 5 px above its bottom to 1 px below its top; for a view
        // spanning y 100 to 1900 that is from y 1895 to y 101.
        assertTrue("the page shows", page.findViewById(R.id.ssl_scroll).getGlobalVisibleRect(shown));
        View window = host.getWindow().getDecorView();
        View last = page.findViewById(R.id.ll_my);
        // The condition is true as soon as any part of the `ll_my` row is visible in the window.
        assertTrue("My video in the window", AppDriver.dragUntil(window, shown.centerX(), shown.bottom - 5, shown.top + 1, () -> last.getGlobalVisibleRect(new android.graphics.Rect())));
    }

    /** Opens ModifyCommonActivity as the edit screen does, types the text and taps save. */
    static void modify(AppDriver driver, int type, String text) {
        // In the tests, type 0 edits the server's `nickName` and type 1 its `sign`.
        Intent intent = new Intent(AppDriver.app(), ModifyCommonActivity.class).putExtras(ModifyCommonActivity.newArguments(type, "edit", null));
        Activity screen = driver.open(intent);
        ((EditText) screen.findViewById(R.id.et_modify_name)).setText(text);
        // `header_menu` acts as save; a successful save is judged only by the screen finishing.
        driver.click(screen.findViewById(R.id.header_menu));
        assertTrue("saved and closed", driver.await(screen::isFinishing, 10000));
    }

    @Test
    public void editedNicknameAndSignAreSavedAndShownOnTheMinePage() {
        AppDriver driver = new AppDriver(null);
        // The remainder lies between -999 and 999, so the nickname varies between runs, for
        // example `Sky457`. The server check below therefore cannot pass on a value left by an
        // earlier run.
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
        // The nickname is captured first, so an unchanged value afterwards shows that no update
        // took effect.
        Object before = serverSelf().get("nickName");
        Intent intent = new Intent(AppDriver.app(), ModifyCommonActivity.class).putExtras(ModifyCommonActivity.newArguments(0, "edit", null));
        Activity screen = driver.open(intent);
        ((EditText) screen.findViewById(R.id.et_modify_name)).setText("   ");
        driver.click(screen.findViewById(R.id.header_menu));
        // Lets queued main-thread work run, so an update, had one been sent, would have had a
        // chance to land before the checks.
        driver.idle();
        // A screen that stays open means the save was refused for text made only of spaces.
        assertFalse(screen.isFinishing());
        assertEquals(before, serverSelf().get("nickName"));
    }

    /**
     * Edit profile: attributes picked in the list dialog of the edit screen (height, education, smoking)
     * are both kept and shown, in a colour that reads on the screen, as do the title and the
     * nickname and the placeholder of a row not filled yet. The Smoking value picked there is
     * reached on my home page's Info screen by a finger drawn up it.
     */
    @Test
    public void attributesPickedOnTheEditScreenAreSavedAndShown() {
        AppDriver driver = new AppDriver(null);
        EditInformationActivity edit = (EditInformationActivity) driver.open(new Intent(AppDriver.app(), EditInformationActivity.class));
        // Picks position 1 for height, 2 for education and 1 for smoking. The ids of the first two
        // are checked against the server below; smoking is kept as the row's displayed text.
        long height = pickAttribute(driver, edit, R.id.ll_height, 1, R.id.tv_height);
        long education = pickAttribute(driver, edit, R.id.ll_education, 2, R.id.tv_education);
        pickAttribute(driver, edit, R.id.ll_have_smoking, 1, R.id.tv_have_smoking);
        String smoking = ((TextView) edit.findViewById(R.id.tv_have_smoking)).getText().toString();
        // The failure message is the server's attribute list, so a failing run shows what was
        // actually stored.
        assertTrue(String.valueOf(serverSelf().get("attributes")), ((java.util.List<?>) serverSelf().get("attributes")).containsAll(java.util.Arrays.asList(height, education)));
        // `tv_body` is never picked here, so it shows the placeholder of an unfilled row and is
        // held to the same contrast threshold.
        for (int shown : new int[]{R.id.header_title, R.id.tv_nickname, R.id.tv_height, R.id.tv_education, R.id.tv_body}) {
            assertTrue(edit.getResources().getResourceEntryName(shown), AppDriver.contrast(edit.findViewById(shown)) >= 4.5);
        }
        // My home page > Info: on the phone's screen a finger drawn up the page, once or more, brings the Smoking value into the window.
        UserHomeActivity home = (UserHomeActivity) driver.open(new Intent(AppDriver.app(), UserHomeActivity.class).putExtras(UserHomeActivity.newArguments(SocialJobsTest.self())));
        driver.click(home.findViewById(R.id.tv_base_info));
        assertTrue("Info page", driver.await(() -> driver.current() instanceof UserBaseInformationActivity, 10000));
        UserBaseInformationActivity info = (UserBaseInformationActivity) driver.current();
        assertTrue("the Smoking value", driver.await(() -> smoking.contentEquals(info.haveSmokingView.getText()), 10000));
        View window = info.getWindow().getDecorView();
        // The drag starts 5 px above the window's bottom and ends at y 1, along the window's
        // horizontal middle.
        assertTrue("Smoking in the window", AppDriver.dragUntil(window, window.getWidth() / 2, window.getHeight() - 5, 1, () -> info.haveSmokingView.getGlobalVisibleRect(new android.graphics.Rect())));
    }

    /** Opens the row's list dialog, picks the option at the position; returns its id once the server holds it and the row shows it. */
    static long pickAttribute(AppDriver driver, EditInformationActivity edit, int row, int position, int text) {
        // Asks the parent views to bring a 1-px-wide, row-high rectangle on screen immediately.
        // The visibility check at the end of this method requires the row's text to lie inside the
        // window.
        edit.findViewById(row).requestRectangleOnScreen(new android.graphics.Rect(0, 0, 1, edit.findViewById(row).getHeight()), true);  // the row scrolled into the window, as a finger would
        driver.click(edit.findViewById(row));
        // The dialog is found by its tag; `null` under the same tag later shows that it has
        // closed.
        RadioListDialog dialog = (RadioListDialog) edit.getSupportFragmentManager().findFragmentByTag("user_base_info");
        // Waits for more than `position` options so that `getItem(position)` is in range; position
        // 2 needs at least 3 items.
        assertTrue("options", driver.await(() -> dialog.adapter.getData().size() > position, 10000));
        // An explicit 1080 by 2000 measure and layout makes the layout manager create child views;
        // without a layout pass `findViewByPosition` would find no view to click.
        dialog.rvList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        dialog.rvList.layout(0, 0, 1080, 2000);
        // The id and name are read before the click, because the dialog is expected to close after
        // it.
        long id = dialog.adapter.getItem(position).getId();
        String name = dialog.adapter.getItem(position).getName();
        driver.click(dialog.rvList.getLayoutManager().findViewByPosition(position));
        // `id` is boxed to `Long`, so `contains` only matches if the server list holds `Long`
        // values.
        assertTrue("saved", driver.await(() -> ((java.util.List<?>) serverSelf().get("attributes")).contains(id), 10000));
        // Passes once the row shows the picked name, the text view is visible in the window and
        // the dialog fragment is gone.
        assertTrue("shown", driver.await(() -> name.contentEquals(((TextView) edit.findViewById(text)).getText()) && edit.findViewById(text).getGlobalVisibleRect(new android.graphics.Rect())
                && edit.getSupportFragmentManager().findFragmentByTag("user_base_info") == null, 5000));
        return id;
    }

    /** Profile tags: a tag tapped in the pool moves to the chosen ones and is saved on the user. */
    @Test
    public void chosenProfileTagIsSaved() {
        AppDriver driver = new AppDriver(null);
        ModifyUserSignActivity screen = (ModifyUserSignActivity) driver.open(new Intent(AppDriver.app(), ModifyUserSignActivity.class));
        // The pool loads from the server, so the test waits for at least one tag before reading
        // item 0.
        assertTrue("tag pool", driver.await(() -> !screen.tagAdapter.getData().isEmpty(), 10000));
        // The same explicit measure and layout as in `pickAttribute`, so that position 0 has a
        // view to click.
        screen.tagRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        screen.tagRecycler.layout(0, 0, 1080, 2000);
        String name = screen.tagAdapter.getItem(0).getName();
        driver.click(screen.tagRecycler.getLayoutManager().findViewByPosition(0));
        // Checked without waiting, so tapping a tag must update `selectedTags` synchronously.
        assertTrue(screen.selectedTags.contains(name));
        driver.click(screen.saveView);
        assertTrue("saved", driver.await(screen::isFinishing, 10000));
        // The stored tags are compared as a string, so any value whose text contains the tag name
        // passes.
        assertTrue(String.valueOf(serverSelf().get("tags")).contains(name));
    }

    @Test
    public void blockedUserIsListedAndUnblockRemovesThem() {
        AppDriver driver = new AppDriver(null);
        long leo = AppDriver.seeded("Leo");
        UserHomeActivity profile = SocialJobsTest.openProfile(driver, leo);
        // `joinBlock` is called on the profile directly instead of through its menu.
        profile.joinBlock();
        assertTrue("blocked", driver.await(() -> State.set(AppDriver.server.state.blocks, SocialJobsTest.self()).contains(leo), 10000));

        MyBlockListActivity list = (MyBlockListActivity) driver.open(new Intent(AppDriver.app(), MyBlockListActivity.class));
        // Expects exactly one entry, `Leo`, so a block left on `self` by another test would fail
        // this check.
        assertTrue("listed", driver.await(() -> list.adapter.getData().size() == 1 && list.adapter.getData().get(0).getUserId() == leo, 10000));
        // `removeUser` raises a confirmation; the unblock goes ahead only after its confirm button
        // in the latest dialog is tapped.
        list.removeUser(leo);
        driver.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertTrue("unblocked", driver.await(() -> list.adapter.getData().isEmpty(), 10000));
        // The server's block set is checked only after the list has emptied.
        assertFalse(State.set(AppDriver.server.state.blocks, SocialJobsTest.self()).contains(leo));
    }

    @Test
    public void feedbackReachesTheServer() {
        AppDriver driver = new AppDriver(null);
        FeedbackActivity screen = (FeedbackActivity) driver.open(new Intent(AppDriver.app(), FeedbackActivity.class));
        // The recycler's first child is expected to be the add-picture cell.
        assertEquals("the add-picture cell says so", "Add picture", AppDriver.word(((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(0)));
        ((EditText) screen.findViewById(R.id.et_report)).setText("The voice room keeps lagging");
        ((EditText) screen.findViewById(R.id.et_user_contact)).setText("mail@example.org");
        driver.click(screen.findViewById(R.id.btn_next));
        assertTrue("closed", driver.await(screen::isFinishing, 10000));
        synchronized (AppDriver.server.state) {
            // The newest feedback is the list's last element, so this reads the entry this test
            // just sent.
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
        // The `rb_2` reason is the one whose title the server should store as "Fraud or scam".
        screen.findViewById(R.id.rb_2).performClick();
        ((EditText) screen.findViewById(R.id.et_report)).setText("too short");
        driver.click(screen.findViewById(R.id.btn_next));
        // Checked at once, without waiting; a refused report must keep the screen open.
        assertFalse("a reason under 10 characters stays", screen.isFinishing());
        ((EditText) screen.findViewById(R.id.et_report)).setText("Sends insulting messages all day");
        driver.click(screen.findViewById(R.id.btn_next));
        assertTrue("closed", driver.await(screen::isFinishing, 10000));
        synchronized (AppDriver.server.state) {
            // Exactly one report about `Mia` shows that the refused attempt sent nothing. It also
            // means `State.find` below can only return this test's report.
            assertEquals(1, AppDriver.server.state.reports.stream().filter(r -> r.get("userId").equals(mia)).count());
            Map<String, Object> report = State.find(AppDriver.server.state.reports, "userId", mia);
            assertEquals(SocialJobsTest.self(), report.get("from"));
            assertEquals("Sends insulting messages all day", report.get("content"));
            assertEquals("the reason the user picked", "Fraud or scam", report.get("title"));
        }
    }

    /** A report sent just before the user leaves the app still reaches the server, and its answer closes the screen. */
    @Test
    public void reportSentJustBeforeLeavingTheAppReachesTheServer() {
        AppDriver driver = new AppDriver(null);
        long leo = AppDriver.seeded("Leo");
        ReportActivity screen = (ReportActivity) driver.open(new Intent(AppDriver.app(), ReportActivity.class)
                .putExtras(ReportActivity.newArguments(leo, null)));
        screen.findViewById(R.id.rb_2).performClick();
        ((EditText) screen.findViewById(R.id.et_report)).setText("Asks for money in every chat");
        // `performClick` is called directly, and `leaveApp` follows at once, so the report request
        // starts just before the app leaves the foreground.
        screen.findViewById(R.id.btn_next).performClick();
        driver.leaveApp();
        assertTrue("closed", driver.await(screen::isFinishing, 10000));
        synchronized (AppDriver.server.state) {
            assertEquals(1, AppDriver.server.state.reports.stream().filter(r -> r.get("userId").equals(leo)).count());
        }
    }

    @Test
    public void youthModePasswordIsSetAndOnlyTheRightOneUnlocks() {
        AppDriver driver = new AppDriver(null);
        // Clears any stored youth-mode password, so the flow starts from the set screen rather
        // than another state.
        app.store.TeenPasswordManager.getInstance().setPassword(null);
        SettingActivity settings = (SettingActivity) driver.open(new Intent(AppDriver.app(), SettingActivity.class));
        driver.click(settings.findViewById(R.id.tv_setting_youth_mode));
        assertTrue("set screen", driver.await(() -> driver.current() instanceof SetYouthModePwdActivity, 5000));
        ((EditText) driver.current().findViewById(R.id.et_pwd)).setText("2580");
        driver.click(driver.current().findViewById(R.id.btn_next));
        // Both steps use `SetYouthModePwdActivity`; `mode == 1` marks the confirm step, where the
        // same code must be typed again.
        assertTrue("confirm screen", driver.await(() -> driver.current() instanceof SetYouthModePwdActivity
                && ((SetYouthModePwdActivity) driver.current()).mode == 1, 5000));
        ((EditText) driver.current().findViewById(R.id.et_pwd)).setText("2580");
        driver.click(driver.current().findViewById(R.id.btn_next));
        assertTrue("lock screen", driver.await(() -> driver.current() instanceof YouthModeActivity, 5000));
        // The test reads `hasSavedAccount` as the lock being on: true after the code is set, still
        // true after a wrong code, and false after the right one.
        assertTrue(ConfigManager.getInstance().hasSavedAccount());

        YouthModeActivity lock = (YouthModeActivity) driver.current();
        lock.codeInput.setText("1111");
        driver.click(lock.nextButton);
        assertTrue("a wrong password keeps the lock", ConfigManager.getInstance().hasSavedAccount());
        // A null next started activity means the wrong code opened nothing. This call also takes
        // that intent off the queue before the check at the end.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        lock.codeInput.setText("2580");
        driver.click(lock.nextButton);
        assertFalse(ConfigManager.getInstance().hasSavedAccount());
        assertEquals(MainActivity.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void certificationRequestsStayPendingAndTheUserUncertified() {
        // Sends a certification request first, so the state fetched next is 0, which the message
        // reads as under review.
        AppDriver.get(SelfRepository.getInstance().fetchCertifyId("Wang Fang"));
        assertEquals("under review", Integer.valueOf(0), AppDriver.get(SelfRepository.getInstance().fetchCertifyState()).getState());
        AppDriver driver = new AppDriver(null);
        Activity screen = driver.open(new Intent(AppDriver.app(), MyRealAuthenticationActivity.class));
        // The real-person screen reacts to the pending request by showing a tip dialog, whose
        // content is checked next.
        assertTrue("review tip", driver.await(() -> driver.dialog() instanceof CommonTipDialog && driver.dialog().isShowing(), 10000));
        assertTrue(((CommonTipDialog) driver.dialog()).contentString.contains("审核中"));
        // Dismissing the tip is what finishes the screen, so no second request can start from it.
        driver.dialog().dismiss();
        driver.idle();
        assertTrue("no second request from here", screen.isFinishing());
        AppDriver.get(SelfRepository.getInstance().fetchSelfInfo());
        // While the request is pending, both the real-person flag and the certified flag stay
        // false.
        assertFalse(SelfRepository.getInstance().getSelfUser().getIsRealPerson());
        assertFalse(SelfRepository.getInstance().getSelfUser().getIsCertified());
    }

    /** Real-name certification from the hub: the ID card form reaches the server; the face check fails, so the row offers it again and opens the form. */
    @Test
    public void realNameFormFromTheHubIsSentAndOfferedAgainAfterAFailedFaceCheck() {
        // The permission is granted before any screen opens, so the flow runs with it already
        // held.
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        AppDriver driver = new AppDriver(null);
        MyAuthenticationActivity hub = (MyAuthenticationActivity) driver.open(new Intent(AppDriver.app(), MyAuthenticationActivity.class));
        // The button is checked only once `currentUser` has loaded, so a visible button reflects
        // the loaded state.
        assertTrue("not yet requested", driver.await(() -> hub.currentUser != null && hub.authButton.getVisibility() == View.VISIBLE, 10000));
        driver.click(hub.authButton);
        assertTrue("ID card form", driver.await(() -> driver.current() instanceof AuthenticationActivity, 10000));
        AuthenticationActivity form = (AuthenticationActivity) driver.current();
        assertEquals("ID card number", form.idNumberEdit.getHint().toString());
        form.idNumberEdit.setText("11010519491231002X");
        form.realNameEdit.setText("Li Na");
        driver.click(form.nextButton);
        // Takes the state's lock inside the poll because the server side appends to
        // `certifications`.
        assertTrue("sent", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                return AppDriver.server.state.certifications.stream().anyMatch(sent -> "Li Na".equals(sent.get("realName"))
                        && "11010519491231002X".equals(sent.get("idNumber")) && sent.get("userId").equals(SocialJobsTest.self()));
            }
        }, 10000));
        AppDriver.get(SelfRepository.getInstance().fetchSelfInfo());
        assertFalse("the face check fails: not certified", SelfRepository.getInstance().getSelfUser().getIsCertified());
        // A state of -1 is what the test treats as a failed check that may be tried again.
        assertEquals("failed: may try again", Integer.valueOf(-1), AppDriver.get(SelfRepository.getInstance().fetchCertifyStatus()).getState());
        // Reloads the hub, so its rows reflect the failed state rather than what was shown when it
        // first opened.
        hub.loadUserAndBonus();
        assertTrue("offered again", driver.await(() -> hub.authButton.getVisibility() == View.VISIBLE && hub.authOkView.getVisibility() == View.GONE, 10000));
        driver.click(hub.authButton);
        // `!= form` requires a new form instance, not the first one still on top.
        assertTrue("the ID card form again", driver.await(() -> driver.current() instanceof AuthenticationActivity && driver.current() != form, 10000));
    }

    @Test
    public void logoutClearsTheTokenAndReturnsToLogin() {
        AppDriver driver = new AppDriver(null);
        // The token is kept so the server's token map can be checked for it after logout.
        String token = SelfRepository.getInstance().getToken();
        assertNotNull(token);
        SettingActivity settings = (SettingActivity) driver.open(new Intent(AppDriver.app(), SettingActivity.class));
        driver.click(settings.findViewById(R.id.btn_logout));
        // Logout takes effect only after the confirm button of the latest dialog is tapped.
        driver.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertTrue("login screen", driver.await(() -> driver.current() instanceof LoginActivity, 10000));
        assertNull(SelfRepository.getInstance().getToken());
        synchronized (AppDriver.server.state) {
            assertFalse("server token revoked", AppDriver.server.state.tokens.containsKey(token));
        }
    }

    /** Manual photo certification (server in manual mode): the picked photo is uploaded and sent for review, then the screen closes. */
    @Test
    public void manualCertificationSendsThePickedPhotoForReview() throws Exception {
        // Set directly on the server state; the `finally` clears it, so later tests run in the
        // default mode even if this one fails.
        AppDriver.server.state.manualCertify = true;
        try {
            AppDriver driver = new AppDriver(null);
            MyRealRGAuthenticationActivity screen = (MyRealRGAuthenticationActivity) driver.open(new Intent(AppDriver.app(), MyRealRGAuthenticationActivity.class));
            // `artificial` being set is what keeps this screen open in manual mode.
            assertTrue("manual mode keeps it open", AppDriver.until(() -> screen.artificial));
            java.io.File photo = new java.io.File(AppDriver.app().getCacheDir(), "face.png");
            // Writes only the first four bytes of the PNG signature, enough for a file to exist at
            // the path that is uploaded.
            java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            // The picked media is set directly, skipping the picker, with its real path pointing
            // at the file written above.
            screen.selectedMedia = new com.luck.picture.lib.entity.LocalMedia();
            screen.selectedMedia.setRealPath(photo.getPath());
            driver.click(screen.submitButton);
            assertTrue("sent for review", AppDriver.until(() -> screen.isFinishing() && sentForReview()));
        } finally {
            AppDriver.server.state.manualCertify = false;
        }
    }

    /**
     * Matches a certification of kind `real_person` from `self` whose `fields`, read as text,
     * contain `realName`; the test waits for this together with the screen finishing.
     */
    static boolean sentForReview() {
        synchronized (AppDriver.server.state) {
            return AppDriver.server.state.certifications.stream().anyMatch(c -> "real_person".equals(c.get("kind"))
                    && c.get("userId").equals(SocialJobsTest.self()) && String.valueOf(c.get("fields")).contains("realName"));
        }
    }
}
