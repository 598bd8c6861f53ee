/*
 * Drives the app from the login screen through an SMS-code login and checks that the main screen
 * shows its four tabs, each visible and labelled. typeAndRequestCode is shared with the wrong-code
 * test: it ticks the agreement, types the phone, asks for a code and then polls the test server
 * until it holds a code for that phone, so the caller can read the code straight away. A new user
 * may first land on the sex-choice screen, so that step is filled in when it appears.
 */
package com.evdarex.sliao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.ui.verify.LoginSetSexActivity;
import com.xiayueapp.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: splash, privacy consent, the login screen, an SMS-code login against the server
 * stand-in, and the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends JobsTestBase {

    /**
     * Expects login to be the login screen now on top. The result of the 10-second wait is not
     * checked here, so on return the code may still be null; callers that need it must check.
     */
    static void typeAndRequestCode(AppDriver driver, Activity login, String phone) {
        driver.click(login.findViewById(R.id.iv_is_agree));
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        driver.click(login.findViewById(R.id.tv_get_verify_code));
        // The code request reaches the server asynchronously. Polling lastSmsCode makes sure the
        // code exists before anyone reads it.
        driver.await(() -> AppDriver.server.lastSmsCode(phone) != null, 10000);
    }

    @Test
    public void newUserLogsInWithTheIssuedCodeAndReachesTheMainTabs() {
        AppDriver driver = new AppDriver(null);
        LoginActivity login = driver.reachLogin();
        // Each test uses its own phone, so the server's per-phone codes and counters don't mix
        // between tests.
        String phone = "13800000001";
        typeAndRequestCode(driver, login, phone);
        String code = AppDriver.server.lastSmsCode(phone);
        assertNotNull("the server issued a code", code);
        ((EditText) login.findViewById(R.id.et_very_phone)).setText(code);
        driver.click(login.findViewById(R.id.tv_login));

        // Either screen counts: a new user can be sent to sex-choice before the main screen, and
        // the branch below handles only that case.
        assertTrue("main screen", driver.await(() -> driver.reached(MainActivity.class) || driver.reached(LoginSetSexActivity.class), 20000));
        if (driver.current() instanceof LoginSetSexActivity) {
            Activity sex = driver.current();
            assertTrue("the avatar that opens the picker says so", AppDriver.drawnWords(sex.findViewById(R.id.iv_avatar)).contains("Avatar"));
            ((android.widget.RadioGroup) sex.findViewById(R.id.rg_sex)).check(R.id.btn_male);
            ((EditText) sex.findViewById(R.id.et_name)).setText("Xiao Ming");
            driver.click(sex.findViewById(R.id.btn_confirm));
            assertTrue("main screen after choosing a sex", driver.await(() -> driver.reached(MainActivity.class), 20000));
        }
        Activity main = driver.current();
        assertTrue("main screen on top", main instanceof MainActivity);
        // For each tab id, the loop checks that the view exists, is shown and has a non-empty
        // label. getResourceEntryName puts the failing tab's name into the message.
        int[] tabs = {R.id.tv_main_tab_home, R.id.tv_main_tab_dynamic, R.id.tv_main_tab_message, R.id.tv_main_tab_mine};
        for (int tab : tabs) {
            android.widget.TextView view = main.findViewById(tab);
            assertNotNull("tab " + main.getResources().getResourceEntryName(tab), view);
            assertTrue("tab shown", view.isShown());
            assertFalse("tab has a label", view.getText().toString().isEmpty());
        }
    }
}
