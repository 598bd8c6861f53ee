/*
 * Checks the login screen's handling of wrong SMS codes. It submits a code that differs from the
 * issued one and expects the server's toast while login stays on top. It resubmits until the
 * server's wrongCodes count for the phone reaches 3. After that, asking for a code opens the
 * picture captcha and no new code is sent. A wrong captcha is refused; the right one, read back
 * from the picture by readCaptcha, makes the server issue a new code, which signs the user up.
 */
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
import server.State;

/**
 * A wrong SMS code: the server refuses it and the user stays on the login screen; after three, the
 * next code needs the picture captcha.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginWrongCodeTest extends JobsTestBase {

    @Test
    public void wrongCodeKeepsTheUserOnTheLoginScreenWithTheServersMessage() throws Exception {
        AppDriver driver = new AppDriver(null);
        LoginActivity login = driver.reachLogin();
        String phone = "13800000002";
        AppStartTest.typeAndRequestCode(driver, login, phone);
        String code = AppDriver.server.lastSmsCode(phone);
        // This always differs from the issued code: "111111" if the server issued "000000",
        // otherwise "000000".
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.et_very_phone)).setText(wrong);
        driver.click(login.findViewById(R.id.tv_login));

        assertTrue("the server's message shows", driver.await(() -> "wrong verification code".equals(AppDriver.toastText()), 10000));
        assertFalse(driver.reached(MainActivity.class));
        assertEquals(login, driver.current());

        // Two more wrong codes: the next code is sent only after the picture captcha.
        for (int wrongCodes = 2; wrongCodes <= 3; wrongCodes++) {
            // The loop variable is copied into an effectively final local so the lambda can use
            // it.
            int count = wrongCodes;
            // The field still holds the wrong code, so each click submits it again. Waiting for
            // the server's count to reach 2, then 3, makes sure each refusal is counted before the
            // next click.
            driver.click(login.findViewById(R.id.tv_login));
            assertTrue(driver.await(() -> wrongCodes(phone) == count, 10000));
        }
        // Runs the main looper's work due within the next 60 seconds of its clock, so delayed
        // tasks left by the first code request have run.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        driver.click(login.findViewById(R.id.tv_get_verify_code));
        assertTrue("captcha", driver.await(() -> login.getSupportFragmentManager().findFragmentByTag(LoginActivity.CAPTCHA_TAG) != null, 10000));
        // The captcha stops the request, so the server's last code is still the first one.
        assertEquals(code, AppDriver.server.lastSmsCode(phone));
        LoginCodeDialog captcha = (LoginCodeDialog) login.getSupportFragmentManager().findFragmentByTag(LoginActivity.CAPTCHA_TAG);
        String picture = readCaptcha(captcha.captcha.getCaptchaUrl());
        // Picks a four-character code that differs from the picture's, so the server must refuse
        // it.
        captcha.codeInput.setText(picture.equals("0000") ? "1111" : "0000");
        driver.click(captcha.confirmButton);
        assertTrue("a wrong picture code is told", driver.await(() -> "Wrong picture code, please try again".equals(AppDriver.toastText()), 10000));
        AppDriver.sleep(1100); // past the confirm button's repeat guard (a second of the real clock)
        captcha.codeInput.setText(picture);
        driver.click(captcha.confirmButton);
        // A changed last code shows that the right captcha let the request through.
        assertTrue("new code", driver.await(() -> !code.equals(AppDriver.server.lastSmsCode(phone)), 10000));
        ((EditText) login.findViewById(R.id.et_very_phone)).setText(AppDriver.server.lastSmsCode(phone));
        driver.click(login.findViewById(R.id.tv_login));
        assertTrue("signed up", driver.await(() -> driver.reached(LoginSetSexActivity.class), 20000));
    }

    /** Reads the captcha's code from its picture: each digit's cell looks as the server draws that digit. */
    static String readCaptcha(String url) throws java.io.IOException {
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.net.URL(url));
        // Cells are CAPTCHA_DIGIT_WIDTH wide and as tall as the picture. They are read left to
        // right while a cell's left edge lies inside the picture.
        int width = State.CAPTCHA_DIGIT_WIDTH, height = picture.getHeight();
        StringBuilder code = new StringBuilder();
        for (int cell = 0; cell * width < picture.getWidth(); cell++) {
            for (char digit = '0'; digit <= '9'; digit++) {
                // Draws cell+1 copies of the digit so the reference has a cell at the same index.
                // For example, cell 2 with '7' draws "777" and compares its third cell.
                java.awt.image.BufferedImage drawn = State.captchaImage(String.valueOf(digit).repeat(cell + 1));
                // Only an exact pixel match appends a digit. A cell that matches none adds
                // nothing, so the result is then shorter.
                if (java.util.Arrays.equals(picture.getRGB(cell * width, 0, width, height, null, 0, width),
                        drawn.getRGB(cell * width, 0, width, height, null, 0, width))) {
                    code.append(digit);
                }
            }
        }
        return code.toString();
    }

    /**
     * Reads the server's shared state under its own lock; a phone with no wrong codes gives 0.
     */
    static int wrongCodes(String phone) {
        synchronized (AppDriver.server.state) {
            return AppDriver.server.state.wrongCodes.getOrDefault(phone, 0);
        }
    }
}
