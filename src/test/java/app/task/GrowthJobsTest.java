package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.home.RoomUserScreenActivity;
import com.evdarex.sliao.ui.home.userTask.UserTaskActivity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.mine.BindCodeActivity;
import com.evdarex.sliao.ui.mine.MyBackpackActivity;
import com.evdarex.sliao.ui.mine.MyLevelActivity;
import com.evdarex.sliao.ui.mine.MyVisitorListActivity;
import com.evdarex.sliao.ui.mine.UserShareActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.sliao.ui.widget.NewUserGiftBagDialog;
import com.evdarex.sliao.ui.widget.UserSignInDialog;
import com.evdarex.sliao.ui.widget.UserSignSuccessDialog;
import com.xiayueapp.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.error2.CodedException;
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

    /** Binds the inviter's code on the bind screen; the server records the inviter. */
    @Test
    public void inviterCodeTypedOnTheBindScreenIsBound() {
        login();
        long inviter = AppDriver.seeded("Leo");
        AppDriver driver = new AppDriver(null);
        BindCodeActivity bind = (BindCodeActivity) driver.open(new Intent(AppDriver.app(), BindCodeActivity.class));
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
    }

    /** Auto-greet starts only for a real person and stops at the server. */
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

        synchronized (AppDriver.server.state) {
            AppDriver.server.state.user(selfId).put("isRealPerson", true);
        }
        assertTrue(AppDriver.get(AutoGreetManager.getInstance().startGreet()).getGreetId() > 0);
        assertTrue("greeting runs", AutoGreetManager.getInstance().getGreetState() != 0);
        AppDriver.get(AutoGreetManager.getInstance().stopGreet());
        assertEquals(0, AutoGreetManager.getInstance().getGreetState());
        synchronized (AppDriver.server.state) {
            assertTrue("stopped at the server", AppDriver.server.state.account(selfId).get("greetId") == null);
        }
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

    /** The invite screen shows the own code, and its invitations tab lists a friend who bound it. */
    @Test
    public void inviteScreenShowsTheCodeAndTheFriendWhoBoundIt() {
        login();
        long max = AppDriver.seeded("Max");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.account(max).put("inviter", selfId);
            AppDriver.server.state.account(max).put("invitedTime", System.currentTimeMillis());
        }
        AppDriver driver = new AppDriver(null);
        UserShareActivity share = (UserShareActivity) driver.open(new Intent(AppDriver.app(), UserShareActivity.class));
        TextView code = share.findViewById(R.id.tv_my_invitation_code);
        assertTrue("own code shown", driver.await(() -> code.getText().toString().endsWith(String.valueOf(selfId)), 10000));
        driver.click(share.findViewById(R.id.tv_table2));
        app.mine.click.ShareInvitationFragment invitations = (app.mine.click.ShareInvitationFragment) share.tabFragments.get(1);
        assertTrue("the friend is listed", driver.await(() -> invitations.invitationAdapter.getData().size() == 1
                && invitations.invitationAdapter.getItem(0).getUser().getUserId() == max
                && invitations.totalShareNumView.getText().toString().contains("1"), 10000));
    }
}
