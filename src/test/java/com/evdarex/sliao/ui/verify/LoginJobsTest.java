package com.evdarex.sliao.ui.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.common.web.WebActivity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.widget.AppUpgradeDialog;
import com.evdarex.sliao.ui.widget.LoginForbiddenDialog;
import com.evdarex.uikit.dialog.CommonLoadingDialog;
import com.xiayueapp.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.user2.ConfigManager;
import app.user2.SelfRepository;

/**
 * The login screens beside the plain SMS-code login: the agreement gate, password login and its
 * reset, the separate code screen, the set-sex age rule, a banned account and customer service.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends JobsTestBase {

    /** Starts the app to its login screen once, so the configs are loaded. */
    @Before
    public void start() {
        AppDriver.reachLoginOnce();
    }

    static LoginActivity openLogin(AppDriver driver) {
        return (LoginActivity) driver.open(new Intent(AppDriver.app(), LoginActivity.class)
                .putExtras(LoginActivity.createArguments(false, null)));
    }

    /** Agreement gate: no code is sent until the license dialog is accepted; the agreement row scrolls into the window and its link opens the agreement. */
    @Test
    public void noCodeIsSentBeforeTheAgreementIsAccepted() {
        AppDriver driver = new AppDriver(null);
        LoginActivity login = openLogin(driver);
        String phone = "13700000101";
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        driver.click(login.findViewById(R.id.tv_get_verify_code));
        assertTrue(driver.dialog().isShowing());
        assertNull(AppDriver.server.lastSmsCode(phone));
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("code sent", driver.await(() -> AppDriver.server.lastSmsCode(phone) != null, 10000));
        // On the test's own 320x470 window a finger drawn up the screen brings the tick and both links wholly into the window.
        android.view.View[] agreement = {login.findViewById(R.id.iv_is_agree), login.findViewById(R.id.tv_login_user_agreement), login.findViewById(R.id.tv_login_user_privacy)};
        android.graphics.Rect screen = new android.graphics.Rect();
        assertTrue("the screen shows", ((android.view.View) login.findViewById(R.id.ll_bg).getParent()).getGlobalVisibleRect(screen));
        AppDriver.dragUntil(login.getWindow().getDecorView(), screen.centerX(), screen.bottom - 5, screen.top + 1, () -> java.util.Arrays.stream(agreement).allMatch(AppDriver::wholeInWindow));
        for (android.view.View view : agreement) {
            assertTrue(login.getResources().getResourceEntryName(view.getId()) + " in the window", AppDriver.wholeInWindow(view));
        }
        driver.click(agreement[1]);
        assertTrue("agreement page", driver.await(() -> driver.current() instanceof WebActivity, 10000));
        assertTrue(driver.current().getIntent().toUri(0).contains("user_agreement.html"));
    }

    /** A4: phone + password login; a wrong password shows the server's message and stays. */
    @Test
    public void passwordLoginReachesTheMainScreenOnlyWithTheRightPassword() {
        String phone = "13700000102";
        AppDriver.login(phone, "Pan", 1);
        AppDriver.account(phone).put("password", AppDriver.encoded("secret123"));
        AppDriver driver = new AppDriver(null);
        LoginActivity login = openLogin(driver);
        driver.click(login.findViewById(R.id.iv_is_agree));
        driver.click(login.findViewById(R.id.rl_switch_password));
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("wrong123");
        driver.click(login.findViewById(R.id.tv_login));
        assertTrue(driver.await(() -> "wrong phone number or password".equals(AppDriver.toastText()), 10000));
        assertFalse(driver.reached(MainActivity.class));
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret123");
        driver.click(login.findViewById(R.id.tv_login));
        assertTrue("main screen", driver.await(() -> driver.reached(MainActivity.class), 20000));
    }

    /** A8: the forgotten password is replaced after the SMS code. */
    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        String phone = "13700000103";
        AppDriver.login(phone, "Lin", 0);
        AppDriver driver = new AppDriver(null);
        LoginForgetPasswordActivity screen = (LoginForgetPasswordActivity) driver.open(new Intent(AppDriver.app(), LoginForgetPasswordActivity.class));
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.smsCodes.remove(phone);
        }
        driver.click(screen.findViewById(R.id.ctv_code));
        assertTrue("code sent", driver.await(() -> AppDriver.server.lastSmsCode(phone) != null, 10000));
        ((EditText) screen.findViewById(R.id.et_code)).setText(AppDriver.server.lastSmsCode(phone));
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("newpass88");
        driver.click(screen.findViewById(R.id.btn_confirm));
        assertTrue("closed", driver.await(screen::isFinishing, 10000));
        assertEquals(AppDriver.encoded("newpass88"), AppDriver.account(phone).get("password"));
    }

    /** A7 + A9: the code screen resends a code and logs in once six digits are typed; a new account under 18 is refused on the set-sex page. */
    @Test
    public void codeScreenRegistersANewAccountButNotUnderEighteen() {
        String phone = "13700000104";
        AppDriver.get(ConfigManager.getInstance().fetchVerifyCode(phone, null, null));
        AppDriver driver = new AppDriver(null);
        LoginCodeActivity screen = (LoginCodeActivity) driver.open(new Intent(AppDriver.app(), LoginCodeActivity.class)
                .putExtras(LoginCodeActivity.newArgs(phone)));
        String first = AppDriver.server.lastSmsCode(phone);
        driver.click(screen.countdownTip);
        assertTrue("a resent code", AppDriver.until(() -> !first.equals(AppDriver.server.lastSmsCode(phone))));
        assertFalse("no loading left over the code screen", driver.dialog() instanceof CommonLoadingDialog && driver.dialog().isShowing());
        ((EditText) screen.findViewById(R.id.vet_code)).setText(AppDriver.server.lastSmsCode(phone));
        assertTrue("set-sex page", driver.await(() -> driver.current() instanceof LoginSetSexActivity, 20000));
        LoginSetSexActivity sex = (LoginSetSexActivity) driver.current();
        assertEquals(sex.getString(R.string.app_login_set_sex_set_your_start_data), sex.birthdayText.getText().toString());
        ((android.widget.RadioGroup) sex.findViewById(R.id.rg_sex)).check(R.id.btn_female);
        ((EditText) sex.findViewById(R.id.et_name)).setText("Young One");
        sex.birthdayMillis = System.currentTimeMillis() - 10L * 365 * 24 * 3600 * 1000;
        driver.click(sex.findViewById(R.id.btn_confirm));
        assertEquals("You must be at least 18 years old", AppDriver.toastText());
        assertFalse(driver.reached(MainActivity.class));
        synchronized (AppDriver.server.state) {
            assertFalse("Young One".equals(AppDriver.server.state.user(AppDriver.server.state.phones.get(phone)).get("nickName")));
        }
    }

    /** A9: a nickname the user typed stays when a sex is picked after it. */
    @Test
    public void typedNicknameStaysWhenTheSexIsPicked() {
        AppDriver driver = new AppDriver(null);
        LoginSetSexActivity sex = (LoginSetSexActivity) driver.open(new Intent(AppDriver.app(), LoginSetSexActivity.class)
                .putExtras(LoginSetSexActivity.createDefaultBundle()));
        EditText name = sex.findViewById(R.id.et_name);
        assertTrue("a random nickname", driver.await(() -> name.length() > 0, 10000));
        name.setText("My Own Name");
        ((android.widget.RadioGroup) sex.findViewById(R.id.rg_sex)).check(R.id.btn_male);
        assertFalse("typed name replaced", driver.await(() -> !"My Own Name".equals(name.getText().toString()), 3000));
    }

    /** A10: a banned account's login shows the ban with its reason and goes no further. */
    @Test
    public void bannedAccountSeesTheForbiddenNotice() {
        String phone = "13700000105";
        AppDriver.login(phone, "Ban", 1);
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.user(AppDriver.server.state.phones.get(phone)).put("banReason", "spam");
            AppDriver.server.state.user(AppDriver.server.state.phones.get(phone)).put("banEndTime",
                    new java.util.GregorianCalendar(2031, java.util.Calendar.MAY, 6, 7, 8, 9).getTimeInMillis());
        }
        AppDriver driver = new AppDriver(null);
        LoginActivity login = openLogin(driver);
        AppDriver.get(ConfigManager.getInstance().fetchVerifyCode(phone, null, null));
        driver.click(login.findViewById(R.id.iv_is_agree));
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_very_phone)).setText(AppDriver.server.lastSmsCode(phone));
        driver.click(login.findViewById(R.id.tv_login));
        assertTrue("ban notice", driver.await(() -> driver.dialog() instanceof LoginForbiddenDialog && driver.dialog().isShowing(), 10000));
        assertTrue(((TextView) driver.dialog().findViewById(R.id.tv_reason)).getText().toString().contains("spam"));
        assertTrue("until its end", ((TextView) driver.dialog().findViewById(R.id.tv_content)).getText().toString().contains("2031-05-06 07:08:09"));
        // The notice is wide enough for its two buttons' words.
        AppDriver.until(() -> driver.dialog().findViewById(R.id.btn_confirm).getWidth() > 0);
        android.view.View content = ((android.view.ViewGroup) driver.dialog().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content.getWidth() >= 280 * login.getResources().getDisplayMetrics().density);
        assertFalse(driver.reached(MainActivity.class));
    }

    /** A11: customer service opens from the login screen without an account. */
    @Test
    public void customerServiceOpensWithoutLoggingIn() {
        AppDriver driver = new AppDriver(null);
        LoginActivity login = openLogin(driver);
        driver.click(login.findViewById(R.id.ll_kefu_right));
        assertTrue("web page", driver.await(() -> driver.current() instanceof WebActivity, 10000));
        assertTrue(driver.current().getIntent().toUri(0).contains("customer_service.html"));
    }

    /** A6 gate: the WeChat button shows while the server config offers WeChat login and hides when it turns it off. */
    @Test
    public void weChatLoginIsHiddenWhenTheServerTurnsItOff() {
        AppDriver driver = new AppDriver(null);
        LoginActivity login = openLogin(driver);
        assertTrue("shown", driver.await(() -> login.wxLoginIcon.getVisibility() == android.view.View.VISIBLE, 10000));
        AppDriver.server.state.weChatLogin = false;
        try {
            LoginActivity again = openLogin(driver);
            assertTrue("hidden", driver.await(() -> again.wxLoginIcon.getVisibility() == android.view.View.GONE, 10000));
        } finally {
            AppDriver.server.state.weChatLogin = true;
        }
    }

    /** A1: with a stored session the app starts straight into the main screen. */
    @Test
    public void storedSessionStartsStraightIntoTheMainScreen() {
        AppDriver.login("13700000107", "Back", 1);
        AppDriver driver = new AppDriver(null);
        driver.launch();
        assertTrue("main screen", driver.await(() -> driver.reached(MainActivity.class), 20000));
        assertFalse(driver.reached(LoginActivity.class));
    }

    /**
     * A2: started in a version older than the server's latest, the app is offered the upgrade, which
     * it may cancel and go on using the app while its version is still supported; below the lowest supported version it
     * has to upgrade and downloads the release.
     */
    @Test
    public void olderVersionIsAskedToUpgradeAtStartAndDownloadsTheRelease() {
        long self = AppDriver.login("13700000109", "Old", 1);
        AppDriver.server.state.latestVersionCode = AppUtils.getAppVersionCode() + 1;
        AppDriver.server.state.latestVersionName = "1.0.1";
        AppDriver.server.state.lowestSupportedVersionCode = AppUtils.getAppVersionCode();
        try {
            AppDriver offered = new AppDriver(null);
            offered.launch();
            assertTrue("offered", offered.await(() -> offered.dialog() instanceof AppUpgradeDialog && offered.dialog().isShowing(), 20000));
            AppUpgradeDialog optional = (AppUpgradeDialog) offered.dialog();
            assertEquals(android.view.View.VISIBLE, optional.cancelView.getVisibility());
            offered.click(optional.cancelView);
            assertFalse(optional.isShowing());
            // The user goes on: no second dialog, the session kept, and the server answers his calls.
            offered.await(() -> false, 1500);
            assertTrue("on the main screen", offered.current() instanceof MainActivity && !(offered.dialog() instanceof AppUpgradeDialog && offered.dialog().isShowing()));
            assertEquals(self, AppDriver.get(app.user2.MainRepository.getInstance().getUserTypes(java.util.Collections.singletonList(self))).getUsers()[0].getUserId());
            // The user closes the app before starting it again, so its old screens don't hold the next dialog.
            AppDriver.controllers.keySet().forEach(android.app.Activity::finish);

            AppDriver.server.state.lowestSupportedVersionCode = AppUtils.getAppVersionCode() + 1;
            AppDriver driver = new AppDriver(null);
            driver.launch();
            assertTrue("asked", driver.await(() -> driver.dialog() instanceof AppUpgradeDialog && driver.dialog().isShowing(), 20000));
            AppUpgradeDialog dialog = (AppUpgradeDialog) driver.dialog();
            assertEquals("V1.0.1", dialog.versionText.getText().toString());
            assertEquals("Faster calls", dialog.contentText.getText().toString());
            assertEquals(android.view.View.GONE, dialog.cancelView.getVisibility());
            driver.click(dialog.confirmButton);
            assertTrue("downloaded", driver.await(() -> dialog.confirmButton.isEnabled(), 20000));
            assertEquals(dialog.getContext().getString(R.string.app_dialog_upgrade_confirm), dialog.confirmButton.getText().toString());
        } finally {
            AppDriver.server.state.latestVersionCode = 0;
            AppDriver.server.state.lowestSupportedVersionCode = 0;
        }
    }

    /** A5: the carrier's one-tap token logs the number's account in. */
    @Test
    public void oneTapTokenLogsTheAccountIn() {
        String phone = "13700000108";
        AppDriver.login(phone, "Tap", 0);
        AppDriver driver = new AppDriver(null);
        LoginActivity login = openLogin(driver);
        app.notify.LoginManager.getInstance().sendVerifyCode(login, phone);
        assertTrue("main screen", driver.await(() -> driver.reached(MainActivity.class), 20000));
    }

    /**
     * S11: a token the server no longer knows sends the user back to the login screen; a request
     * still pending for a screen that has gone is cancelled without ending the app.
     */
    @Test
    public void revokedTokenSendsTheUserBackToLogin() {
        AppDriver.login("13700000106", "Gone", 1);
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), MainActivity.class));
        io.reactivex.disposables.Disposable left = app.http.RequestTracker.trackRequest(io.reactivex.Single.never()).subscribe(value -> { }, error -> { });
        AppDriver.sleep(200);
        left.dispose();
        java.util.List<Throwable> uncaught = new java.util.ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        try {
            synchronized (AppDriver.server.state) {
                AppDriver.server.state.tokens.remove(SelfRepository.getInstance().getToken());
            }
            AppDriver.result(SelfRepository.getInstance().fetchSelfInfo());
            assertTrue("login screen", driver.await(() -> driver.current() instanceof LoginActivity, 10000));
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertNull(SelfRepository.getInstance().getToken());
        assertTrue("the app goes on: " + uncaught, uncaught.isEmpty());
    }
}
