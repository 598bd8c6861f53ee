package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.qqapi.QQShareActivity;
import com.evdarex.sliao.ui.home.RoomUserScreenActivity;
import com.evdarex.sliao.ui.home.widget.AutoGreetIntroDialog;
import com.evdarex.sliao.ui.home.userTask.UserTaskActivity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.mine.BagDetailActivity;
import com.evdarex.sliao.ui.mine.BindCodeActivity;
import com.evdarex.sliao.ui.mine.MyBackpackActivity;
import com.evdarex.sliao.ui.mine.MyBindCodeListActivity;
import com.evdarex.sliao.ui.mine.MyLevelActivity;
import com.evdarex.sliao.ui.mine.MyVisitorListActivity;
import com.evdarex.sliao.ui.mine.UserShareActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.sliao.ui.widget.NewUserGiftBagDialog;
import com.evdarex.sliao.ui.widget.UserSignInDialog;
import com.evdarex.sliao.ui.widget.UserSignSuccessDialog;
import com.xiayueapp.love.R;

import dialog.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.conversation2.MusicRecognizer;
import app.error2.CodedException;
import app.message.ui.MessageFragment;
import app.notify.InvitationRewardManager;
import app.holder.NeedRealPersonEvent;
import app.user2.AutoGreetManager;
import app.user2.LoginManager;
import app.user2.SelfRepository;

/**
 * Growth jobs: inviting and binding, search by ID, new-user gifts and the main screen's sign-in,
 * the backpack, visitors for a paid VIP, wealth level-up, auto-greet start and stop.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthJobsTest extends JobsTestBase {

    static final String PHONE = "13900000177";
    static long selfId;

    /** Logs the test user (a man) in once per JVM through the splash's config load and the SMS-code login. */
    static void login() {
        selfId = AppDriver.loginOnce(PHONE, "Sam", 1);
    }

    /**
     * From the invite screen, whose bind-parent entry shows while no inviter is bound: an
     * application by user ID and screenshot is listed in the bind records as under review, then
     * the inviter's code typed on the bind screen is bound and the server records the inviter.
     */
    @Test
    public void inviterCodeTypedOnTheBindScreenIsBound() throws Exception {
        login();
        long inviter = AppDriver.seeded("Leo");
        AppDriver driver = new AppDriver(null);
        UserShareActivity share = (UserShareActivity) driver.open(new Intent(AppDriver.app(), UserShareActivity.class));
        assertTrue("the bind-parent entry shows", driver.await(() -> share.bindParentText.getVisibility() == View.VISIBLE, 10000));
        driver.click(share.actionBar.getHeaderMenuText());
        assertTrue("the bind screen opens", driver.await(() -> driver.current() instanceof BindCodeActivity, 10000));
        BindCodeActivity bind = (BindCodeActivity) driver.current();
        ((RadioGroup) bind.findViewById(R.id.rg_tab)).check(R.id.rb_audio);
        ((EditText) bind.findViewById(R.id.et_real_name)).setText(String.valueOf(inviter));
        java.io.File screenshot = new java.io.File(AppDriver.app().getCacheDir(), "invite.png");
        java.nio.file.Files.write(screenshot.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        bind.invitePicPath = AppDriver.get(SelfRepository.getInstance().uploadImages(
                java.util.Collections.singletonList(new app.upload.MediaFile(screenshot.getPath())), null)).get(0);
        driver.click(bind.findViewById(R.id.btn_next));
        driver.click(bind.actionBar.getHeaderMenuText());
        assertTrue("the bind records open", driver.await(() -> driver.current() instanceof MyBindCodeListActivity, 10000));
        MyBindCodeListActivity records = (MyBindCodeListActivity) driver.current();
        assertTrue("the application is under review", driver.await(() -> records.adapter.getData().size() == 1
                && records.adapter.getItem(0).getUserId() == inviter && "Under review".equals(records.adapter.getItem(0).getStatusStr()), 10000));

        ((RadioGroup) bind.findViewById(R.id.rg_tab)).check(R.id.rb_text);
        ((EditText) bind.findViewById(R.id.et_real_name)).setText(String.valueOf(inviter));
        driver.click(bind.findViewById(R.id.btn_next));
        assertTrue("the inviter is bound", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                return Long.valueOf(inviter).equals(AppDriver.server.state.account(selfId).get("inviter"));
            }
        }, 10000));
    }

    /** Searching a user's ID on the filter screen opens that user's profile. */
    @Test
    public void searchByIdOpensTheUsersProfile() {
        login();
        long lily = AppDriver.seeded("Lily");
        AppDriver driver = new AppDriver(null);
        RoomUserScreenActivity screen = (RoomUserScreenActivity) driver.open(new Intent(AppDriver.app(), RoomUserScreenActivity.class)
                .putExtras(RoomUserScreenActivity.createArgs(new app.model.FilterParams())));
        ((EditText) screen.findViewById(R.id.et_search_user)).setText(String.valueOf(lily));
        driver.click(screen.findViewById(R.id.btn_search));
        assertTrue("the profile opens", driver.await(() -> driver.current() instanceof UserHomeActivity, 10000));
        assertEquals(lily, driver.current().getIntent().getLongExtra(UserHomeActivity.EXTRA_USER_ID, 0));
    }

    /** The new-user gift is claimed once and its roses show in the backpack. */
    @Test
    public void newUserGiftIsClaimedOnceIntoTheBackpack() {
        login();
        AppDriver.get(TaskManager.getInstance().getRegisterAward());
        synchronized (AppDriver.server.state) {
            assertEquals(5, AppDriver.server.state.bagCount(selfId, 1));
        }
        assertTrue("a second claim is refused", AppDriver.result(TaskManager.getInstance().getRegisterAward()) instanceof Throwable);
        AppDriver driver = new AppDriver(null);
        MyBackpackActivity bag = (MyBackpackActivity) driver.open(new Intent(AppDriver.app(), MyBackpackActivity.class));
        RecyclerView list = bag.findViewById(R.id.rv_backpack);
        assertTrue("the backpack lists the roses", driver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10000));
        // Its records, a page of twenty and then the next, name the claim, the item and the count left after it.
        synchronized (AppDriver.server.state) {
            for (int i = 0; i < 20; i++) {
                AppDriver.server.state.changeBag(selfId, 1, i % 2 == 0 ? 1 : -1, "test");
            }
        }
        driver.click(bag.findViewById(R.id.header_menu));
        assertTrue(driver.await(() -> driver.current() instanceof BagDetailActivity, 10000));
        BagDetailActivity records = (BagDetailActivity) driver.current();
        // What the screen runs once laid out: the refresh, then the next page.
        View root = records.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
        records.refreshLayout.autoRefresh();
        assertTrue("the first page", driver.await(() -> records.adapter.getData().size() == 20, 10000));
        records.refreshLayout.autoLoadMore();
        assertTrue("the next page", driver.await(() -> records.adapter.getData().size() == 21, 10000));
        records.recyclerView.scrollToPosition(20);
        assertTrue("the claim", AppDriver.shows(records.recyclerView, "New user gift") && AppDriver.shows(records.recyclerView, "[Rose]Balance 5"));
    }

    /**
     * Auto-greet starts only for a real person. A certified woman with an approved text starts it
     * from the Messages tab's greet bar and stops it there; a stop at the server shows on the bar.
     */
    @Test
    public void autoGreetNeedsARealPersonAndStopsAtTheServer() {
        login();
        AppDriver.Events listener = new AppDriver.Events();
        LoginManager.getInstance().getClient().register(listener);
        Object refused = AppDriver.result(AutoGreetManager.getInstance().startGreet());
        assertTrue(String.valueOf(refused), refused instanceof CodedException && ((CodedException) refused).getCode() == 11);
        assertTrue("real-person prompt", AppDriver.until(() -> listener.has(NeedRealPersonEvent.class)));
        assertEquals(0, AutoGreetManager.getInstance().getGreetState());
        LoginManager.getInstance().getClient().unregister(listener);

        long her = AppDriver.login("13900000178", "Nina", 0);
        try {
            long textId = AppDriver.get(AutoGreetManager.getInstance().addText("Hello, shall we talk?")).getId();
            synchronized (AppDriver.server.state) {
                AppDriver.server.state.user(her).put("isRealPerson", true);
                AppDriver.server.state.user(her).put("isCertified", true);
                AppDriver.server.state.greets.get(her).stream().filter(g -> g.get("id").equals(textId)).forEach(g -> g.put("state", 2));
            }
            AppDriver.get(SelfRepository.getInstance().fetchSelfInfo());
            AppDriver.awaitPushes(her);
            AppDriver driver = new AppDriver(null);
            MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
            driver.click(main.findViewById(R.id.tv_main_tab_message));
            MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof MessageFragment).findFirst().get();
            assertTrue("the greet bar shows", driver.await(() -> messages.greetLayout.getVisibility() == View.VISIBLE, 10000));
            TextView operate = messages.greetLayout.findViewById(R.id.tv_greet_operate);
            driver.click(operate);
            assertTrue("the intro comes first", driver.dialog() instanceof AutoGreetIntroDialog);
            driver.dialog().dismiss();
            AppDriver.sleep(1100); // the bar takes one tap a second
            driver.click(operate);
            assertTrue("greeting starts", driver.await(() -> AutoGreetManager.getInstance().getGreetState() == 2
                    && operate.getText().toString().equals(main.getString(R.string.app_home_auto_greet_idle_open)), 10000));
            synchronized (AppDriver.server.state) {
                assertTrue("running at the server", AppDriver.server.state.account(her).get("greetId") != null);
            }
            AppDriver.sleep(1100);
            driver.click(operate);
            assertTrue("a tap stops it", driver.await(() -> AutoGreetManager.getInstance().getGreetState() == 0
                    && operate.getText().toString().equals(main.getString(R.string.app_home_auto_greet_idle_close)), 10000));
            synchronized (AppDriver.server.state) {
                assertTrue("stopped at the server", AppDriver.server.state.account(her).get("greetId") == null);
            }
            AppDriver.sleep(1100);
            driver.click(operate);
            assertTrue("started again", driver.await(() -> AutoGreetManager.getInstance().getGreetState() == 2, 10000));
            AppDriver.asUser(her, "/api/user/greet/stop", "");
            assertTrue("the server's stop shows on the bar", driver.await(() -> AutoGreetManager.getInstance().getGreetState() == 0
                    && operate.getText().toString().equals(main.getString(R.string.app_home_auto_greet_idle_close)), 10000));
            main.finish();
        } finally {
            AppDriver.login(PHONE, "Sam", 1);
        }
    }

    /** Music recognition sends a sample to the recognition host and tells whether an answer carries music. */
    @Test
    public void musicRecognitionTellsWhetherTheAnswerCarriesMusic() throws Exception {
        login();
        java.io.File sample = new java.io.File(AppDriver.app().getCacheDir(), "sample.aac");
        java.nio.file.Files.write(sample.toPath(), new byte[]{1, 2, 3, 4});
        assertTrue("the host's answer is read", AppDriver.get(MusicRecognizer.getInstance().recognize(sample.getPath(), "Moon River")));
        assertTrue(MusicRecognizer.parseRecognitionResult("{\"status\":{\"code\":0},\"metadata\":{\"music\":[{\"title\":\"Moon River\"}]}}"));
        assertFalse(MusicRecognizer.parseRecognitionResult("{\"status\":{\"code\":1001,\"msg\":\"No result\"}}"));
    }

    /** A man who paid for VIP sees the full visitor list. */
    @Test
    public void paidVipOpensTheFullVisitorList() {
        login();
        long mia = AppDriver.seeded("Mia");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.visitors.computeIfAbsent(selfId, k -> new java.util.ArrayList<>())
                    .add(new java.util.HashMap<>(java.util.Map.of("id", AppDriver.server.state.newId(), "userId", mia, "time", System.currentTimeMillis() / 1000, "isNew", true)));
        }
        AppDriver.get(app.user2.ShopManager.getInstance().createPayOrder("com.xiayueapp.love", 11, 1, null));
        AppDriver.server.markOrderPaid(AppDriver.lastOrder(selfId));
        AppDriver.get(SelfRepository.getInstance().fetchVipInfo());
        assertTrue(SelfRepository.getInstance().isVip());
        AppDriver driver = new AppDriver(null);
        MyVisitorListActivity visitors = (MyVisitorListActivity) driver.open(new Intent(AppDriver.app(), MyVisitorListActivity.class));
        RecyclerView list = visitors.findViewById(R.id.rv_violation);
        assertTrue("the visitor is listed", driver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10000));
    }

    /** The main screen offers the new-user gift, then the daily sign-in, whose success leads to the task center. */
    @Test
    public void mainScreenOffersTheNewUserGiftThenTheDailySignIn() {
        login();
        long coins = AppDriver.get(SelfRepository.getInstance().fetchCoinNum(1)).getNum();
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), MainActivity.class));
        assertTrue("gift bag offered", driver.await(() -> driver.dialog() instanceof NewUserGiftBagDialog, 10000));
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("sign-in offered", driver.await(() -> driver.dialog() instanceof UserSignInDialog
                && driver.dialog().findViewById(R.id.btn_sign).getVisibility() == View.VISIBLE, 10000));
        driver.click(driver.dialog().findViewById(R.id.btn_sign));
        assertTrue("sign-in success", driver.await(() -> driver.dialog() instanceof UserSignSuccessDialog, 10000));
        driver.click(driver.dialog().findViewById(R.id.btn_more));
        assertTrue("task center opens", driver.await(() -> driver.reached(UserTaskActivity.class), 10000));
        assertEquals("gift bag and day-1 sign-in credited", coins + 20 + 5, AppDriver.get(SelfRepository.getInstance().fetchCoinNum(1)).getNum());
    }

    /** Spending coins raises the wealth level: the server's push shows the level-up dialog and the level screen shows it. */
    @Test
    public void spendingRaisesTheWealthLevelWithADialogAndOnTheLevelScreen() {
        login();
        AppDriver.awaitPushes(selfId);
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), MainActivity.class));
        AppDriver.get(app.user2.ShopManager.getInstance().createPayOrder("com.xiayueapp.love", 2, 1, null));
        AppDriver.server.markOrderPaid(AppDriver.lastOrder(selfId));
        AppDriver.get(app.user2.MainRepository.getInstance().buyGiftShop(AppDriver.seeded("Mia"), 2, 10, 1));
        assertTrue("level-up dialog", driver.await(() -> app.notify.LevelUpDialogManager.getInstance().dialog != null, 10000));
        MyLevelActivity level = (MyLevelActivity) driver.open(new Intent(AppDriver.app(), MyLevelActivity.class)
                .putExtras(MyLevelActivity.createArguments(0)));
        TextView current = level.findViewById(R.id.tv_wealth_lv_low);
        assertTrue(current.getText().toString(), driver.await(() -> current.getText().toString().equals(
                level.getString(R.string.app_mine_my_level_lv, "2")), 10000));
    }

    /**
     * A friend who bound the own code recharges: the reward dialog shows on the main screen. The
     * invite screen, opened from the Mine tab, shows the own code, the income from that recharge,
     * the friend with when the friend was last seen, and its share panel's QQ entry opens the QQ
     * share.
     */
    @Test
    public void inviteScreenShowsTheCodeAndTheFriendWhoBoundIt() {
        login();
        AppDriver.awaitPushes(selfId);
        long max = AppDriver.seeded("Max");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.account(max).put("inviter", selfId);
            AppDriver.server.state.account(max).put("invitedTime", System.currentTimeMillis());
        }
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
        AppDriver.asUser(max, "/api/trans/mall/order/submit", "id=2");
        AppDriver.server.markOrderPaid(AppDriver.lastOrder(max));
        InvitationRewardManager rewards = InvitationRewardManager.getInstance();
        assertTrue("the reward dialog shows", driver.await(() -> rewards.currentDialog != null && rewards.currentDialog.isShowing(), 10000));
        rewards.currentDialog.dismiss();

        driver.click(main.findViewById(R.id.tv_main_tab_mine));
        driver.click(main.findViewById(R.id.ll_invite_my_friend));
        assertTrue("the invite screen opens", driver.await(() -> driver.current() instanceof UserShareActivity, 10000));
        UserShareActivity share = (UserShareActivity) driver.current();
        TextView code = share.findViewById(R.id.tv_my_invitation_code);
        assertTrue("own code shown", driver.await(() -> code.getText().toString().endsWith(String.valueOf(selfId)), 10000));
        app.mine.click.ShareInvitationFragment income = (app.mine.click.ShareInvitationFragment) share.tabFragments.get(0);
        assertTrue("the recharge's income is listed", driver.await(() -> income.userAdapter.getData().size() == 1
                && income.userAdapter.getItem(0).getUser().getUserId() == max && income.userAdapter.getItem(0).getAmount() == 3, 10000));
        driver.click(share.findViewById(R.id.tv_table2));
        app.mine.click.ShareInvitationFragment invitations = (app.mine.click.ShareInvitationFragment) share.tabFragments.get(1);
        assertTrue("the friend is listed", driver.await(() -> invitations.invitationAdapter.getData().size() == 1
                && invitations.invitationAdapter.getItem(0).getUser().getUserId() == max
                && invitations.totalShareNumView.getText().toString().contains("1"), 10000));
        assertTrue("last seen at the recharge", System.currentTimeMillis() - invitations.invitationAdapter.getItem(0).getLastSeen() < 60000);

        driver.click(share.findViewById(R.id.iv_invite_friends));
        ShareDialog panel = (ShareDialog) share.getSupportFragmentManager().findFragmentByTag(UserShareActivity.INVITATION_SHARE_TAG);
        driver.click(panel.qqView);
        assertTrue("the QQ share opens", driver.await(() -> driver.reached(QQShareActivity.class), 10000));
        assertTrue(String.valueOf(AppDriver.toastText()), driver.await(() -> "QQ is not installed".equals(AppDriver.toastText()), 10000));
    }
}
