package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.evdarex.sliao.ui.home.widget.AutoGreetRestrictDialog;
import com.evdarex.sliao.ui.home.userTask.UserTaskActivity;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardDialog;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardSuccessfulDialog;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.message.ConversationListFragment;
import com.evdarex.sliao.ui.mine.BindCodeActivity;
import com.evdarex.sliao.ui.mine.MyBindCodeListActivity;
import com.evdarex.sliao.ui.mine.MyLevelActivity;
import com.evdarex.sliao.ui.mine.MyVisitorListActivity;
import com.evdarex.sliao.ui.mine.NotificationSettingsActivity;
import com.evdarex.sliao.ui.mine.UserShareActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.NewUserGiftBagDialog;
import com.evdarex.sliao.ui.widget.UserSignInDialog;
import com.evdarex.sliao.ui.widget.UserSignSuccessDialog;
import com.xiayueapp.love.R;

import dialog.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.error2.CodedException;
import app.message.ui.MessageFragment;
import app.notify.InvitationRewardManager;
import app.holder.NeedRealPersonEvent;
import app.user2.AutoGreetManager;
import app.user2.LoginManager;
import app.user2.NotifyManager;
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
     * the inviter's code typed on the bind screen is bound and the server records the inviter. A
     * long-pressed bind record offers its removal, which asks first.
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
        assertEquals("By invitation code", AppDriver.word(bind.findViewById(R.id.rb_text)));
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
        // A long-pressed row offers its removal, which asks first and then sends the row's user to the block-list removal.
        synchronized (AppDriver.server.state) {
            server.State.set(AppDriver.server.state.blocks, selfId).add(inviter);
        }
        AppDriver.shows(records.recyclerView, "uid:" + inviter);
        records.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        driver.click(shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete));
        assertTrue("the removal asks first", driver.dialog() instanceof CommonWhiteDialog && driver.dialog().isShowing());
        driver.click(((CommonWhiteDialog) driver.dialog()).confirmButton);
        assertTrue("the removal reaches the server", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                return !server.State.set(AppDriver.server.state.blocks, selfId).contains(inviter);
            }
        }, 10000));

        ((RadioGroup) bind.findViewById(R.id.rg_tab)).check(R.id.rb_text);
        ((EditText) bind.findViewById(R.id.et_real_name)).setText(String.valueOf(inviter));
        driver.click(bind.findViewById(R.id.btn_next));
        assertTrue("the inviter is bound", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                return Long.valueOf(inviter).equals(AppDriver.server.state.account(selfId).get("inviter"));
            }
        }, 10000));
    }

    /** Typing a user's ID on the filter screen lists that user as a result row; searching it opens her profile. */
    @Test
    public void searchByIdOpensTheUsersProfile() {
        login();
        long lily = AppDriver.seeded("Lily");
        AppDriver driver = new AppDriver(null);
        RoomUserScreenActivity screen = (RoomUserScreenActivity) driver.open(new Intent(AppDriver.app(), RoomUserScreenActivity.class)
                .putExtras(RoomUserScreenActivity.createArgs(new app.model.FilterParams())));
        ((EditText) screen.findViewById(R.id.et_search_user)).setText(String.valueOf(lily));
        assertTrue("her row is listed", driver.await(() -> AppDriver.shows(screen.searchList, "Lily"), 10000));
        assertFalse("typing opens no profile", driver.reached(UserHomeActivity.class));
        driver.click(screen.findViewById(R.id.btn_search));
        assertTrue("the profile opens", driver.await(() -> driver.current() instanceof UserHomeActivity, 10000));
        assertEquals(lily, driver.current().getIntent().getLongExtra(UserHomeActivity.EXTRA_USER_ID, 0));
    }

    /**
     * A new woman's task strip leads with the register reward; its card claims it into her coins,
     * once, and then shows it claimed.
     */
    @Test
    public void newUserRegisterRewardIsClaimedOnceFromTheTaskStrip() {
        login();
        AppDriver.login("13900000179", "Eve", 0);
        try {
            long coins = AppDriver.get(SelfRepository.getInstance().fetchCoinNum(1)).getNum();
            AppDriver driver = new AppDriver(null);
            ConversationListFragment list = driver.openMessagesTab();
            assertTrue("the register card leads the strip", AppDriver.until(() -> list.femaleTaskContainer.isShown()
                    && list.taskItemContainer.getChildCount() == 6));
            View card = list.taskItemContainer.getChildAt(0);
            TextView state = card.findViewById(R.id.tv_reward_num);
            assertEquals("Claim", AppDriver.word(state));
            driver.click(card);
            UserTaskObtainRewardDialog claim = (UserTaskObtainRewardDialog) driver.dialog();
            assertEquals("You got 50 coins", claim.rewardNumView.getText().toString());
            driver.click(claim.confirmButton);
            assertTrue("the reward is paid", AppDriver.until(() -> driver.dialog() instanceof UserTaskObtainRewardSuccessfulDialog
                    && "Claimed".equals(AppDriver.word(state))));
            assertEquals(coins + 50, AppDriver.get(SelfRepository.getInstance().fetchCoinNum(1)).getNum());
            assertTrue("a second claim is refused", AppDriver.result(TaskManager.getInstance().getRegisterAward()) instanceof Throwable);
            list.requireActivity().finish();
        } finally {
            AppDriver.login(PHONE, "Sam", 1);
            // The greet state that each login loads is in before the test ends.
            AppDriver.get(AutoGreetManager.getInstance().fetchGreetState());
        }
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
            MessageFragment messages = openGreetBar(driver, main);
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
                    && "Start auto greeting".equals(AppDriver.word(operate)), 10000));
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

    /** The main screen's Messages tab, once it shows the greet bar. */
    static MessageFragment openGreetBar(AppDriver driver, MainActivity main) {
        driver.click(main.findViewById(R.id.tv_main_tab_message));
        MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageFragment).findFirst().get();
        assertTrue("the greet bar shows", driver.await(() -> messages.greetLayout.getVisibility() == View.VISIBLE, 10000));
        return messages;
    }

    /** With call notices off, the greet bar lists them as unmet; the row's button opens the screen that turns them on. */
    @Test
    public void greetCheckOpensTheCallNoticeSetting() {
        login();
        long her = AppDriver.login("13900000176", "Ada", 0);
        try {
            synchronized (AppDriver.server.state) {
                AppDriver.server.state.user(her).put("isRealPerson", true);
                AppDriver.server.state.user(her).put("isCertified", true);
            }
            AppDriver.get(SelfRepository.getInstance().fetchSelfInfo());
            AutoGreetManager.getInstance().setCallNotifyOpen(true); // the intro was seen
            NotifyManager.getInstance().setCallNotifyEnabled(false);
            AppDriver driver = new AppDriver(null);
            MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
            MessageFragment messages = openGreetBar(driver, main);
            driver.click(messages.greetLayout.findViewById(R.id.tv_greet_operate));
            assertTrue("the check shows", driver.await(() -> driver.dialog() instanceof AutoGreetRestrictDialog, 10000));
            driver.click(driver.dialog().findViewById(R.id.btn_call_notify));
            assertTrue("the call notice setting opens", driver.await(() -> driver.current() instanceof NotificationSettingsActivity, 10000));
            main.finish();
        } finally {
            NotifyManager.getInstance().setCallNotifyEnabled(true);
            AppDriver.login(PHONE, "Sam", 1);
        }
    }

    /**
     * A man's visitors are counted once each in the preview; once he paid for VIP, the full list has
     * a row per visitor, the newest visit first, with how often each came.
     */
    @Test
    public void paidVipOpensTheFullVisitorList() {
        login();
        AppDriver.asUser(AppDriver.seeded("Mia"), "/api/user/visit/add", "userId=" + selfId);
        AppDriver.asUser(AppDriver.seeded("Lily"), "/api/user/visit/add", "userId=" + selfId);
        AppDriver.asUser(AppDriver.seeded("Mia"), "/api/user/visit/add", "userId=" + selfId);
        AppDriver preview = new AppDriver(null);
        MyVisitorListActivity summary = (MyVisitorListActivity) preview.open(new Intent(AppDriver.app(), MyVisitorListActivity.class));
        assertTrue("two visitors", preview.await(() -> AppDriver.shows(summary.findViewById(R.id.tv_visitor_tip), "Visitors: 2."), 10000));
        summary.finish();
        AppDriver.get(app.user2.ShopManager.getInstance().createPayOrder("com.xiayueapp.love", 11, 1, null));
        AppDriver.server.markOrderPaid(AppDriver.lastOrder(selfId));
        AppDriver.get(SelfRepository.getInstance().fetchVipInfo());
        assertTrue(SelfRepository.getInstance().isVip());
        AppDriver driver = new AppDriver(null);
        MyVisitorListActivity visitors = (MyVisitorListActivity) driver.open(new Intent(AppDriver.app(), MyVisitorListActivity.class));
        RecyclerView list = visitors.findViewById(R.id.rv_violation);
        assertTrue("a row per visitor", driver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000));
        assertTrue(AppDriver.shows(list, "Lily"));  // laid out
        assertEquals(java.util.List.of("Mia", "Visited you 2 times", "Lily", "Visited you 1 time"), java.util.List.of(visitRow(list, 0, R.id.tv_user_name),
                visitRow(list, 0, R.id.tv_visit_num), visitRow(list, 1, R.id.tv_user_name), visitRow(list, 1, R.id.tv_visit_num)));
        assertTrue("no VIP offer over the full list", !visitors.findViewById(R.id.btn_confirm).isShown() && !visitors.findViewById(R.id.tv_explain).isShown());
    }

    /** The text of a view in the visitor list's row. */
    static String visitRow(RecyclerView list, int position, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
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
        assertTrue(AppDriver.shows(level.getWindow().getDecorView(), "My wealth level"));
    }

    /**
     * A friend who bound the own code recharges: the reward dialog shows on the main screen. The
     * invite screen, opened from the Mine tab, shows the own code, the income from that recharge,
     * the friend with when the friend was last seen and the own rank by that income; its share
     * panel shows the QR code of the invite link, whose page names the own code, and its QQ entry
     * opens the QQ share.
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
        driver.click(share.findViewById(R.id.tv_table3));
        app.mine.click.ShareInvitationFragment rank = (app.mine.click.ShareInvitationFragment) share.tabFragments.get(2);
        assertTrue("the inviter ranks by the income", driver.await(() -> rank.rankAdapter.getData().size() == 1
                && rank.rankAdapter.getItem(0).getName().equals("Sam") && rank.rankAdapter.getItem(0).getPrice() == 3
                && rank.rankAdapter.getItem(0).getPosition() == 1, 10000));

        // The share panel's QR code holds the invite link, whose page names the own code.
        driver.click(share.findViewById(R.id.iv_invite_friends));
        ShareDialog linkPanel = (ShareDialog) share.getSupportFragmentManager().findFragmentByTag(UserShareActivity.INVITATION_SHARE_TAG);
        String[] qr = {null};
        String qrAddress = AppDriver.server.url() + "/open/api/mine/code?userId=" + selfId;
        assertTrue("the QR code shows", driver.await(() -> (qr[0] = qrText(linkPanel.qrImageView, qrAddress)) != null, 10000));
        assertEquals("Copy link", AppDriver.word(linkPanel.linkView));
        driver.click(linkPanel.linkView);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AppDriver.app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue("the link is copied", driver.await(() -> clipboard.hasPrimaryClip() && qr[0].contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()), 10000));
        assertTrue(AppDriver.fetch(qr[0]).contains("Invitation code: <b>" + selfId + "</b>"));
        driver.idle();

        driver.click(share.findViewById(R.id.iv_invite_friends));
        ShareDialog panel = (ShareDialog) share.getSupportFragmentManager().findFragmentByTag(UserShareActivity.INVITATION_SHARE_TAG);
        driver.click(panel.qqView);
        assertTrue("the QQ share opens", driver.await(() -> driver.reached(QQShareActivity.class), 10000));
        assertTrue(String.valueOf(AppDriver.toastText()), driver.await(() -> "QQ is not installed".equals(AppDriver.toastText()), 10000));
    }

    /** The share panel's Save writes the card's picture into the DCIM folder and hands it to the gallery under that file's name. */
    @Test
    public void sharePanelSavesTheCardToTheGalleryUnderItsFileName() {
        login();
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver driver = new AppDriver(null);
        UserShareActivity share = (UserShareActivity) driver.open(new Intent(AppDriver.app(), UserShareActivity.class));
        driver.click(share.findViewById(R.id.iv_invite_friends));
        ShareDialog panel = (ShareDialog) share.getSupportFragmentManager().findFragmentByTag(UserShareActivity.INVITATION_SHARE_TAG);
        driver.click(panel.saveView);
        java.util.List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> inserts = shadowOf(AppDriver.app().getContentResolver()).getInsertStatements();
        assertTrue("handed to the gallery", driver.await(() -> !inserts.isEmpty(), 10000));
        String name = inserts.get(0).getContentValues().getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME);
        java.io.File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        assertTrue(name, name.startsWith("Screenshot_") && new java.io.File(dcim, name).isFile());
        panel.dismiss();
    }

    /** A reward dialog still open on a screen that closes does not hold back the next invitation reward. */
    @Test
    public void rewardDialogLeftOnAClosedScreenDoesNotHoldBackTheNextReward() {
        login();
        AppDriver.awaitPushes(selfId);
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), MainActivity.class));
        android.app.Activity share = driver.open(new Intent(AppDriver.app(), UserShareActivity.class));
        InvitationRewardManager rewards = InvitationRewardManager.getInstance();
        // The server's reward push (notify 1001012), as an invited user's paid order sends it.
        AppDriver.server.notifyUser(selfId, 1001012, server.State.map("amount", 3));
        assertTrue("the first reward shows", driver.await(() -> rewards.currentDialog != null && rewards.currentDialog.isShowing(), 10000));
        android.app.Dialog first = rewards.currentDialog;
        AppDriver.controllers.get(share).pause().stop().destroy();
        AppDriver.server.notifyUser(selfId, 1001012, server.State.map("amount", 5));
        assertTrue("the next reward shows", driver.await(() -> rewards.currentDialog != null && rewards.currentDialog != first
                && rewards.currentDialog.isShowing(), 10000));
        rewards.currentDialog.dismiss();
        // The dismiss reaches the manager through the main looper, which is dropped between tests.
        driver.idle();
    }

    /**
     * The text of the QR code an image view shows once its picture from the address has loaded,
     * or null. The picture is read again from the address: Robolectric's bitmap decoder crops,
     * rather than scales, a picture decoded to the view's smaller size.
     */
    static String qrText(android.widget.ImageView view, String address) {
        com.bumptech.glide.request.Request request = (com.bumptech.glide.request.Request) view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        if (request == null || !request.isComplete()) {
            return null;
        }
        android.graphics.Bitmap bitmap;
        try (java.io.InputStream in = new java.net.URL(address).openStream()) {
            bitmap = android.graphics.BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                    new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (com.google.zxing.ReaderException e) {
            return null;
        }
    }
}
