package com.evdarex.sliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.xiayueapp.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A wrong SMS code: the server refuses it and the user stays on the login screen. */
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
    }
}
