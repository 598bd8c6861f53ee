package com.evdarex.sliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.ui.verify.LoginSetSexActivity;
import com.xiayueapp.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.dialog.LoginCodeDialog;

/**
 * A wrong SMS code: the server refuses it and the user stays on the login screen; after three, the
 * next code needs the picture captcha.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginWrongCodeTest extends JobsTestBase {

    @Test
    public void wrongCodeKeepsTheUserOnTheLoginScreenWithTheServersMessage() {
        AppDriver driver = new AppDriver(null);
        LoginActivity login = driver.reachLogin();
        String phone = "13800000002";
        AppStartTest.typeAndRequestCode(driver, login, phone);
        String code = AppDriver.server.lastSmsCode(phone);
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.et_very_phone)).setText(wrong);
        driver.click(login.findViewById(R.id.tv_login));

        assertTrue("the server's message shows", driver.await(() -> "wrong verification code".equals(AppDriver.toastText()), 10000));
        assertFalse(driver.reached(MainActivity.class));
        assertEquals(login, driver.current());

        // Two more wrong codes: the next code is sent only after the picture captcha.
        for (int wrongCodes = 2; wrongCodes <= 3; wrongCodes++) {
            int count = wrongCodes;
            driver.click(login.findViewById(R.id.tv_login));
            assertTrue(driver.await(() -> wrongCodes(phone) == count, 10000));
        }
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        driver.click(login.findViewById(R.id.tv_get_verify_code));
        assertTrue("captcha", driver.await(() -> login.getSupportFragmentManager().findFragmentByTag(LoginActivity.CAPTCHA_TAG) != null, 10000));
        assertEquals(code, AppDriver.server.lastSmsCode(phone));
        LoginCodeDialog captcha = (LoginCodeDialog) login.getSupportFragmentManager().findFragmentByTag(LoginActivity.CAPTCHA_TAG);
        synchronized (AppDriver.server.state) {
            captcha.codeInput.setText(AppDriver.server.state.captchas.get(captcha.captcha.getCaptchaId()));
        }
        driver.click(captcha.confirmButton);
        assertTrue("new code", driver.await(() -> !code.equals(AppDriver.server.lastSmsCode(phone)), 10000));
        ((EditText) login.findViewById(R.id.et_very_phone)).setText(AppDriver.server.lastSmsCode(phone));
        driver.click(login.findViewById(R.id.tv_login));
        assertTrue("signed up", driver.await(() -> driver.reached(LoginSetSexActivity.class), 20000));
    }

    static int wrongCodes(String phone) {
        synchronized (AppDriver.server.state) {
            return AppDriver.server.state.wrongCodes.getOrDefault(phone, 0);
        }
    }
}
