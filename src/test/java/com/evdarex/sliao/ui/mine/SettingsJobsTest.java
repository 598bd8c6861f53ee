package com.evdarex.sliao.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.common.web.WebActivity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.xiayueapp.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.user2.ConfigManager;
import app.user2.NotifyManager;
import app.web.JsBridge;
import app.user2.SelfRepository;

/**
 * The setting screen and what it opens: account and security (phone, passwords, cancelling the
 * account), new-message and notification settings, about us and the chat price gate.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends JobsTestBase {

    /**
     * The signed-in number of most tests here. The masked form expected on the account screen
     * keeps its first three digits, 137, and its last four, 0201.
     */
    static final String PHONE = "13700000201";

    /** Starts the app to its login screen once, then signs the user in by SMS code. */
    @Before
    public void login() {
        AppDriver.reachLoginOnce();
        AppDriver.login(PHONE, "Ann", 0);
        // Waits for the self info, so the screens opened next read this user's profile rather than
        // one left by an earlier test.
        AppDriver.get(SelfRepository.getInstance().fetchSelfInfo());
    }

    /** The setting screen's rows open their screens. */
    @Test
    public void settingRowsOpenTheirScreens() {
        AppDriver driver = new AppDriver(null);
        SettingActivity settings = (SettingActivity) driver.open(new Intent(AppDriver.app(), SettingActivity.class));
        // Rows and expected screens are paired by index, so a row added here needs its screen at
        // the same position in the array below.
        int[] rows = {R.id.tv_setting_account, R.id.tv_setting_new_message, R.id.tv_setting_notification,
                R.id.tv_setting_block_list, R.id.tv_setting_stealth_list, R.id.tv_setting_about};
        Class<?>[] screens = {AccountSettingsActivity.class, NewMessageSettingsActivity.class, NotificationSettingsActivity.class,
                MyBlockListActivity.class, MyYingShengkListActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            driver.click(settings.findViewById(rows[i]));
            // The screen is read from the application's record of started activities instead of
            // being waited for. Each click must therefore record exactly one start for its own
            // comparison.
            assertEquals(screens[i].getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** L8: the stealth list shows the users one stays hidden from; removing one shows one again. */
    @Test
    public void stealthListShowsHiddenUsersAndRemovesThem() {
        AppDriver driver = new AppDriver(null);
        // Lily is a seeded user looked up by name. The server keys the hidden-from set by the
        // signed-in user's id, found through the phones map.
        long lily = AppDriver.seeded("Lily");
        synchronized (AppDriver.server.state) {
            // The set is created on first use, so this works whether or not the user already hides
            // from anyone.
            AppDriver.server.state.hiddenFrom.computeIfAbsent(AppDriver.server.state.phones.get(PHONE), k -> new java.util.HashSet<>()).add(lily);
        }
        MyYingShengkListActivity screen = (MyYingShengkListActivity) driver.open(new Intent(AppDriver.app(), MyYingShengkListActivity.class));
        // The list arrives from the server asynchronously, hence the wait for exactly one row
        // rather than a single check.
        assertTrue("listed", driver.await(() -> screen.adapter.getData().size() == 1, 10000));
        assertEquals(lily, screen.adapter.getData().get(0).getUserId());
        assertTrue("the row is named", AppDriver.shows(screen.findViewById(R.id.block_rv_violation), "Lily"));
        // The confirm dialog is opened by calling the screen's own method with Lily's id, not
        // through a tap on her row.
        screen.showRemoveConfirmDialog(lily);
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("removed", driver.await(() -> screen.adapter.getData().isEmpty(), 10000));
    }

    /** Account settings show the masked phone; a first password is set, then changed only with the right old one. */
    @Test
    public void passwordIsSetThenChangedFromTheAccountSettings() {
        AppDriver driver = new AppDriver(null);
        // Drops the stored password so the row offers a first password. The fetch after it makes
        // the app see the change.
        AppDriver.account(PHONE).remove("password");
        AppDriver.get(SelfRepository.getInstance().fetchSelfInfo());
        AccountSettingsActivity account = (AccountSettingsActivity) driver.open(new Intent(AppDriver.app(), AccountSettingsActivity.class));
        // Compares against the masked number worked out from PHONE.
        assertTrue("the phone row shows the number", AppDriver.shows(account.findViewById(R.id.ll_phone_bind), "137****0201"));
        // AppDriver.word reads what the icon says, so the check covers its wording, not just its
        // presence.
        assertEquals("the WeChat row's icon says what it does", "Bind", AppDriver.word(account.wechatBindIcon));
        driver.click(account.findViewById(R.id.ll_login_pwd));
        assertTrue("set screen", driver.await(() -> driver.current() instanceof SetPwdActivity, 5000));
        SetPwdActivity set = (SetPwdActivity) driver.current();
        set.newPwdInput.setText("first123");
        set.confirmPwdInput.setText("first123");
        driver.click(set.confirmButton);
        assertTrue("set", driver.await(set::isFinishing, 10000));
        // The server keeps the encoded value, so the expectation is passed through the same
        // AppDriver.encoded.
        assertEquals(AppDriver.encoded("first123"), AppDriver.account(PHONE).get("password"));

        // An emptied hint text on the row means a password is now set. The next tap must then open
        // the change screen, not the set screen.
        assertTrue("row shows the password set", driver.await(() -> account.pwdSetText.getText().toString().isEmpty(), 5000));
        // Without this pause the second tap would fall inside the row's one-second window and open
        // nothing.
        AppDriver.sleep(1100); // the row takes one tap a second
        driver.click(account.findViewById(R.id.ll_login_pwd));
        assertTrue("modify screen", driver.await(() -> driver.current() instanceof ModifyPwdActivity, 5000));
        ModifyPwdActivity modify = (ModifyPwdActivity) driver.current();
        ((EditText) modify.findViewById(R.id.et_oldpwd)).setText("wrong789");
        ((EditText) modify.findViewById(R.id.et_newpwd)).setText("second456");
        ((EditText) modify.findViewById(R.id.et_confirm_newpwd)).setText("second456");
        driver.click(modify.findViewById(R.id.btn_confirm));
        // A wrong old password must only bring the refusal toast: the screen stays open and the
        // stored password is still the first one.
        assertTrue("refused", driver.await(() -> "wrong password".equals(AppDriver.toastText()), 10000));
        assertFalse(modify.isFinishing());
        assertEquals(AppDriver.encoded("first123"), AppDriver.account(PHONE).get("password"));
        ((EditText) modify.findViewById(R.id.et_oldpwd)).setText("first123");
        // Pauses over a second again before the confirm button is tapped a second time.
        AppDriver.sleep(1100);
        driver.click(modify.findViewById(R.id.btn_confirm));
        assertTrue("changed", driver.await(modify::isFinishing, 10000));
        assertEquals(AppDriver.encoded("second456"), AppDriver.account(PHONE).get("password"));
    }

    /** Message sound and vibration choices are kept and reach the server. */
    @Test
    public void newMessageSoundAndVibrationReachTheServer() {
        AppDriver driver = new AppDriver(null);
        // Reads the current sound choice first, because earlier tests may have left either value.
        // The test only expects it to flip.
        boolean sound = NotifyManager.getInstance().isSoundEnabled();
        NewMessageSettingsActivity screen = (NewMessageSettingsActivity) driver.open(new Intent(AppDriver.app(), NewMessageSettingsActivity.class));
        driver.click(screen.findViewById(R.id.tb_message_sound));
        // Each switch is tapped once. The local sound choice changes at once, while the server
        // copy arrives later and is awaited below.
        driver.click(screen.findViewById(R.id.tb_message_vibrate));
        assertEquals(!sound, NotifyManager.getInstance().isSoundEnabled());
        // Waits until both keys exist on the account, so neither assertion below reads a value
        // that has not arrived yet.
        assertTrue("sent", driver.await(() -> AppDriver.account(PHONE).get("sound") != null && AppDriver.account(PHONE).get("vibrate") != null, 10000));
        assertEquals(!sound, AppDriver.account(PHONE).get("sound"));
        // The vibration value before the tap is not recorded, so the server's value is matched
        // against the app's value after it.
        assertEquals(NotifyManager.getInstance().isVibrateEnabled(), AppDriver.account(PHONE).get("vibrate"));
    }

    /** L14: the notification settings' call-notice switch is kept. */
    @Test
    public void notificationSettingsKeepTheCallNoticeSwitch() {
        AppDriver driver = new AppDriver(null);
        // Only the local value is checked here: the switch must invert whatever value it started
        // from.
        boolean before = NotifyManager.getInstance().isCallNotifyOpen();
        NotificationSettingsActivity screen = (NotificationSettingsActivity) driver.open(new Intent(AppDriver.app(), NotificationSettingsActivity.class));
        driver.click(screen.findViewById(R.id.tb_call_notify));
        assertEquals(!before, NotifyManager.getInstance().isCallNotifyOpen());
    }

    /** About us shows the version and opens the user agreement page. */
    @Test
    public void aboutUsShowsTheVersionAndOpensTheAgreement() {
        AppDriver driver = new AppDriver(null);
        AboutUsActivity about = (AboutUsActivity) driver.open(new Intent(AppDriver.app(), AboutUsActivity.class));
        // Expects the build's version name and version code in this fixed wording.
        assertEquals("Version 1.0.0 (1)", about.versionText.getText().toString());
        driver.click(about.userAgreementButton);
        assertTrue("agreement page", driver.await(() -> driver.current() instanceof WebActivity, 5000));
    }

    /** A page opened with its own title shows the page's confirm dialog and keeps that title. */
    @Test
    public void titledPageShowsItsConfirmDialogAndKeepsItsTitle() {
        AppDriver driver = new AppDriver(null);
        AboutUsActivity about = (AboutUsActivity) driver.open(new Intent(AppDriver.app(), AboutUsActivity.class));
        driver.click(about.userAgreementButton);
        assertTrue("agreement page", driver.await(() -> driver.current() instanceof WebActivity, 5000));
        WebActivity page = (WebActivity) driver.current();
        // A null chrome client would mean the page's script dialogs never reach the app.
        android.webkit.WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        assertTrue("the page's dialogs reach the app", chrome != null);
        // A one-slot array lets the lambda below record the answer, since a lambda can only
        // capture effectively final locals.
        boolean[] confirmed = new boolean[1];
        // Calls the chrome client as the web view would for a script confirm. The result's
        // receiver stores what the dialog answered.
        chrome.onJsConfirm(page.webView, page.url, "Agree to the terms?", new android.webkit.JsResult(result -> confirmed[0] = result.getResult()));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) driver.dialog();
        assertTrue(dialog.isShowing());
        // The positive button must confirm the script's result, which sets confirmed[0] through
        // the receiver above.
        driver.click(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue("the page gets the answer", confirmed[0]);
        // A page title from the web content must not replace the title the screen was opened with.
        chrome.onReceivedTitle(page.webView, "agreement.html");
        assertEquals(page.getString(R.string.app_about_us_user_agreement), page.titleText.getText().toString());
    }

    /**
     * Mine, customer service: the page is the help page, whose web bridge opens customer service
     * and the feedback screen; a feedback with its type, text, contact and a picture reaches the server.
     */
    @Test
    public void customerServicePageOpensFeedbackAndCustomerService() throws Exception {
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
        driver.click(main.findViewById(R.id.tv_main_tab_mine));
        // Customer service is reached from the Mine tab's row, which opens the help web page.
        driver.click(main.findViewById(R.id.ll_customer));
        assertTrue("customer service", driver.await(() -> driver.current() instanceof WebActivity, 5000));
        WebActivity help = (WebActivity) driver.current();
        // Takes the object registered on the web view under "moliao", so its methods can be called
        // as the page's script would call them.
        JsBridge bridge = (JsBridge) shadowOf(help.webView).getJavascriptInterface("moliao");
        // The JSON carries the callback id the bridge answers to. Each call gets a different id.
        bridge.toService("{\"callbackId\":2}");
        // The new customer-service page must be a second WebActivity, not the help page itself.
        assertTrue("customer service again", driver.await(() -> driver.current() instanceof WebActivity && driver.current() != help, 5000));
        bridge.toFeedback("{\"callbackId\":1}");
        assertTrue("feedback", driver.await(() -> driver.current() instanceof FeedbackActivity, 5000));
        // The bridge answers the page by running its callback function in the help page's web
        // view.
        assertTrue(shadowOf(help.webView).getLastEvaluatedJavascript().contains("__onCallNativeCallback"));
        FeedbackActivity feedback = (FeedbackActivity) driver.current();
        ((android.widget.RadioButton) feedback.findViewById(R.id.rb_3)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.et_report)).setText("The gift panel does not open");
        ((EditText) feedback.findViewById(R.id.et_user_contact)).setText("ann@example.org");
        // Writes a small file to the cache and hands it to the image adapter directly, skipping
        // the gallery picker, so the upload has a real file to send.
        java.io.File picture = new java.io.File(AppDriver.app().getCacheDir(), "feedback.png");
        java.nio.file.Files.write(picture.toPath(), "feedback-picture".getBytes("UTF-8"));
        com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
        media.setPath(picture.getPath());
        media.setRealPath(picture.getPath());
        media.setFileName(picture.getName());
        feedback.imageAdapter.setData(new java.util.ArrayList<>(java.util.Collections.singletonList(media)));
        driver.click(feedback.findViewById(R.id.btn_next));
        assertTrue("sent", driver.await(feedback::isFinishing, 10000));
        synchronized (AppDriver.server.state) {
            // Reads the newest feedback under the state lock, since the server adds entries to
            // this list.
            java.util.Map<String, Object> last = AppDriver.server.state.feedback.get(AppDriver.server.state.feedback.size() - 1);
            // The third radio button, rb_3, is expected to reach the server as type 2.
            assertEquals(2, last.get("type"));
            assertEquals("The gift panel does not open", last.get("content"));
            assertEquals("ann@example.org", last.get("contact"));
            assertTrue(String.valueOf(last.get("images")).contains("feedback.png"));
        }
    }

    /** Price gate: an uncertified woman sees no price rows. */
    @Test
    public void priceRowsStayHiddenWithoutRealPersonCertification() {
        // Runs as PHONE, whose user has no real-person certification, so the price details stay
        // hidden.
        RechargeSettingActivity screen = (RechargeSettingActivity) new AppDriver(null).open(new Intent(AppDriver.app(), RechargeSettingActivity.class));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_detail_setting).getVisibility());
    }

    /**
     * Cancelling the account shows its terms and needs them ticked and a confirm; the server then
     * closes it and ends its session. Logging in again offers to withdraw the closing.
     */
    @Test
    public void accountIsCancelledOnlyAfterAgreementAndConfirm() {
        // A number of its own, so closing this account leaves PHONE usable by the other tests.
        String phone = "13700000202";
        long userId = AppDriver.login(phone, "Bye", 1);
        AppDriver.awaitPushes(userId);
        AppDriver driver = new AppDriver(null);
        CancellationActivity screen = (CancellationActivity) driver.open(new Intent(AppDriver.app(), CancellationActivity.class));
        assertEquals(AppDriver.server.url() + "/files/close_agreement.html", shadowOf(screen.webView).getLastLoadedUrl());
        assertTrue(AppDriver.word(screen.findViewById(R.id.box_check_agree)).contains("cancellation terms"));
        // Confirming before the box is ticked must only show the warning toast and go no further.
        driver.click(screen.findViewById(R.id.btn_confirm));
        assertEquals(screen.getString(R.string.app_activity_cancellation_toasty_context), AppDriver.toastText());
        ((android.widget.CheckBox) screen.findViewById(R.id.box_check_agree)).setChecked(true);
        driver.click(screen.findViewById(R.id.btn_confirm));
        // The terms are ticked now, so the confirm opens a dialog, and its own confirm sends the
        // closing.
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("closed", driver.await(() -> Boolean.TRUE.equals(AppDriver.server.state.user(userId).get("closed")), 10000));
        assertTrue("signed out", driver.await(() -> driver.current() instanceof LoginActivity, 10000));
        // A closed session leaves no token, which is why the app falls back to the login screen.
        assertNull(SelfRepository.getInstance().getToken());

        LoginActivity login = (LoginActivity) driver.current();
        // Asks the server for a code directly, because here the login form is filled by hand
        // instead of through its get-code button.
        AppDriver.get(ConfigManager.getInstance().fetchVerifyCode(phone, null, null));
        driver.click(login.findViewById(R.id.iv_is_agree));
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_very_phone)).setText(AppDriver.server.lastSmsCode(phone));
        driver.click(login.findViewById(R.id.tv_login));
        // Logging in to a closed account brings up the withdrawal offer before any main screen.
        assertTrue("withdrawing offered", driver.await(() -> driver.dialog() instanceof CommonWhiteDialog && driver.dialog().isShowing(), 10000));
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("main screen", driver.await(() -> driver.reached(MainActivity.class), 20000));
        // The confirm must clear the closed mark on the server as well as let the user in.
        assertFalse("withdrawn", Boolean.TRUE.equals(AppDriver.server.state.user(userId).get("closed")));
    }

    /** L2: the phone number is moved after codes to the old and the new number. */
    @Test
    public void phoneNumberIsChangedAfterBothCodes() {
        String old = "13700000203";
        // Differs from the old number only in one digit, so the masked form expected below is
        // 137****0213.
        String fresh = "13700000213";
        long userId = AppDriver.login(old, "Moe", 1);
        AppDriver.get(SelfRepository.getInstance().fetchSelfInfo());
        AppDriver driver = new AppDriver(null);
        AccountSettingsActivity account = (AccountSettingsActivity) driver.open(new Intent(AppDriver.app(), AccountSettingsActivity.class));
        driver.click(account.findViewById(R.id.ll_phone_bind));
        assertTrue("old phone step", driver.await(() -> driver.current() instanceof BindPhoneActivity, 5000));
        BindPhoneActivity step1 = (BindPhoneActivity) driver.current();
        // Step one proves the old number by its code.
        enterCode(driver, step1, old);
        // Step two is a new BindPhoneActivity instance, told apart from step one by identity.
        assertTrue("new phone step", driver.await(() -> driver.current() != step1 && driver.current() instanceof BindPhoneActivity, 10000));
        BindPhoneActivity step2 = (BindPhoneActivity) driver.current();
        ((EditText) step2.findViewById(R.id.et_phone)).setText(fresh);
        enterCode(driver, step2, fresh);
        assertTrue("changed", driver.await(step2::isFinishing, 10000));
        // The account screen left open behind the steps must refresh to the new number.
        assertTrue("the account screen shows the new number", driver.await(() -> "137****0213".equals(account.phoneText.getText().toString()), 10000));
        synchronized (AppDriver.server.state) {
            // The same user id now sits under the new number, and the old number is gone from the
            // map.
            assertEquals(userId, (long) AppDriver.server.state.phones.get(fresh));
            assertFalse(AppDriver.server.state.phones.containsKey(old));
        }
    }

    /**
     * Gets a fresh code for the number on a BindPhoneActivity step, types it in and confirms.
     */
    static void enterCode(AppDriver driver, BindPhoneActivity screen, String phone) {
        synchronized (AppDriver.server.state) {
            // Clears any earlier code first. Otherwise the wait below could pass on a stale code
            // before the new one is sent.
            AppDriver.server.state.smsCodes.remove(phone);
        }
        driver.click(screen.findViewById(R.id.ctv_code));
        assertTrue("code sent", driver.await(() -> AppDriver.server.lastSmsCode(phone) != null, 10000));
        ((EditText) screen.findViewById(R.id.et_code)).setText(AppDriver.server.lastSmsCode(phone));
        driver.click(screen.findViewById(R.id.btn_confirm));
    }

    /**
     * L9: a real-person-certified woman of charm level 1 sets her voice price to the first paid
     * tier; a tier above her rating is refused. The WeChat row shows.
     */
    @Test
    public void voicePriceIsSavedOnlyWhenUnlocked() {
        // A newly signed-in user whose certification is set on the server next. The self info is
        // then refetched so the app sees it.
        long userId = AppDriver.login("13700000204", "Eve", 0);
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.user(userId).put("isRealPerson", true);
        }
        AppDriver.get(SelfRepository.getInstance().fetchSelfInfo());
        AppDriver driver = new AppDriver(null);
        RechargeSettingActivity screen = (RechargeSettingActivity) driver.open(new Intent(AppDriver.app(), RechargeSettingActivity.class));
        // Certification opens the price rows, and the wechatPriceLayout row shows as well.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_detail_setting).getVisibility());
        assertEquals(View.VISIBLE, screen.wechatPriceLayout.getVisibility());
        // Index 3 is above her rating: the toast refuses it, and the server's voicePrice stays at
        // 0.
        pickVoicePrice(driver, screen, 3);
        assertEquals(screen.getString(R.string.app_activity_recharge_setting_show_input_out_ratting), AppDriver.toastText());
        assertEquals(0L, AppDriver.account("13700000204").get("voicePrice"));
        // Index 1, the first paid tier, is expected to be saved as 10.
        pickVoicePrice(driver, screen, 1);
        assertTrue("saved", driver.await(() -> Long.valueOf(10).equals(AppDriver.account("13700000204").get("voicePrice")), 10000));
    }

    /**
     * Opens the voice price picker, waits until its first list reaches the index, sets the first
     * wheel's choice directly and confirms.
     */
    static void pickVoicePrice(AppDriver driver, RechargeSettingActivity screen, int index) {
        driver.click(screen.findViewById(R.id.ll_voice_price));
        // Setting selected[0] before the options arrive could point past the end of the list,
        // hence the wait for more than index items.
        assertTrue("options", driver.await(() -> screen.voicePricePicker.options1Items.size() > index, 10000));
        screen.voicePricePicker.selected[0] = index;
        driver.click(screen.voicePricePicker.dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
    }

    /** L11 gate: greeting images ask for real-person certification first. */
    @Test
    public void greetImagesAskForRealPersonCertification() {
        AppDriver driver = new AppDriver(null);
        GreetSettingActivity screen = (GreetSettingActivity) driver.open(new Intent(AppDriver.app(), GreetSettingActivity.class));
        // The image tab's fragment is created lazily, so the test waits until it exists and has a
        // view.
        driver.click(screen.findViewById(R.id.rb_image));
        assertTrue("image page", AppDriver.until(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof GreetSettingImageFragment && f.getView() != null)));
        GreetSettingImageFragment page = (GreetSettingImageFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GreetSettingImageFragment).findFirst().get();
        // Without certification the add button opens the certification dialog instead of a picker.
        driver.click(page.getView().findViewById(R.id.btn_add));
        assertTrue(driver.dialog().isShowing());
        assertEquals(screen.getString(R.string.app_my_wallet_dialog_real_person_content),
                ((TextView) driver.dialog().findViewById(R.id.tv_content)).getText().toString());
    }

    /** L10: the WeChat id is set with a price inside the server's range; outside it is refused. A purchase of it shows in her records. */
    @Test
    public void weChatIdIsSetOnlyWithAPriceInRange() {
        AppDriver driver = new AppDriver(null);
        WechatSettingActivity screen = (WechatSettingActivity) driver.open(new Intent(AppDriver.app(), WechatSettingActivity.class));
        driver.click(screen.findViewById(R.id.ll_wechat));
        android.app.Dialog dialog = driver.dialog();
        ((EditText) dialog.findViewById(R.id.et_wechat)).setText("ann_wx_88");
        ((EditText) dialog.findViewById(R.id.et_price)).setText("5");
        // A price of 5 falls outside the server's range. The dialog's tip then names 1000, and the
        // id is not saved.
        driver.click(dialog.findViewById(R.id.btn_confirm));
        assertTrue("refused", driver.await(() -> ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString().contains("1000"), 10000));
        assertFalse("ann_wx_88".equals(AppDriver.account(PHONE).get("wechat")));
        ((EditText) dialog.findViewById(R.id.et_price)).setText("50");
        driver.click(dialog.findViewById(R.id.btn_confirm));
        assertTrue("saved", driver.await(() -> "ann_wx_88".equals(AppDriver.account(PHONE).get("wechat")), 10000));
        assertTrue("shown with its price", driver.await(() -> "ann_wx_88".equals(screen.wechatView.getText().toString())
                && "50".equals(screen.priceView.getText().toString()), 10000));
        // A man buys it: her purchase records list him, the day, her income and that it is credited.
        long leo = AppDriver.seeded("Leo");
        synchronized (AppDriver.server.state) {
            // Gives Leo exactly the 50 coins the id costs.
            AppDriver.server.state.changeBalance(leo, server.State.COINS, 50, "test", "");
        }
        // Buys the id as Leo through the server's API, with the seller's user id looked up by
        // PHONE.
        AppDriver.asUser(leo, "/api/user/wechat/purchase", "userId=" + AppDriver.server.state.phones.get(PHONE));
        driver.click(screen.findViewById(R.id.ll_wechat_record));
        assertTrue("the records", driver.await(() -> driver.current() instanceof WxBuyDetailActivity, 10000));
        WxBuyDetailActivity records = (WxBuyDetailActivity) driver.current();
        // Called directly because the records screen shows no purchase made after it opened until
        // it reloads.
        records.loadLogs(); // what the pull-to-refresh runs
        // The record's day is expected in this form and in the default time zone.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // A price of 50 is expected to show as +25 of income for her.
        assertTrue("the purchase is listed", driver.await(() -> AppDriver.shows(records.recyclerView, String.valueOf(leo))
                && AppDriver.shows(records.recyclerView, today) && AppDriver.shows(records.recyclerView, "+25")
                && AppDriver.shows(records.recyclerView, "已到账"), 10000));
    }
}
