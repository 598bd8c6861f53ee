package com.evdarex.sliao;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.ui.verify.LoginSetSexActivity;
import com.xiayueapp.love.R;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the server stand-in, then the app from its launcher under
 * Robolectric, and walks a user through it (privacy consent, SMS-code login with the number given
 * as -Dphone, the sex page of a new user, the main screen and its tabs). Prints each screen it
 * reaches and saves a PNG of each under target/screens. Run with
 * mvn -B -ntp test -Dtest=StartApp -Dphone=13800000000
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The server comes first: the app reads its address when the Application starts. */
    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Test
    public void start() {
        System.out.println("[app] server stand-in at " + AppDriver.server.url());
        AppDriver driver = new AppDriver(new File("target/screens"));
        String phone = System.getProperty("phone", "13800000000");

        driver.launch();
        driver.await(() -> driver.dialog() != null && driver.dialog().isShowing(), 10000);
        Dialog privacy = driver.dialog();
        if (privacy != null) {
            driver.save(privacy.getWindow().getDecorView(), "PrivacyPolicyDialog");
            driver.click(privacy.findViewById(R.id.btn_confirm));
        }
        driver.await(() -> driver.current() instanceof LoginActivity || driver.current() instanceof MainActivity, 20000);
        if (driver.current() instanceof LoginActivity) {
            LoginActivity login = (LoginActivity) driver.current();
            driver.click(login.findViewById(R.id.iv_is_agree));
            ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
            driver.click(login.findViewById(R.id.tv_get_verify_code));
            driver.await(() -> AppDriver.server.lastSmsCode(phone) != null, 10000);
            ((EditText) login.findViewById(R.id.et_very_phone)).setText(AppDriver.server.lastSmsCode(phone));
            driver.save(login.getWindow().getDecorView(), "LoginActivity-filled");
            driver.click(login.findViewById(R.id.tv_login));
            driver.await(() -> driver.reached(MainActivity.class) || driver.reached(LoginSetSexActivity.class), 20000);
        }
        if (driver.current() instanceof LoginSetSexActivity) {
            LoginSetSexActivity sex = (LoginSetSexActivity) driver.current();
            ((android.widget.RadioGroup) sex.findViewById(R.id.rg_sex)).check(R.id.btn_male);
            ((EditText) sex.findViewById(R.id.et_name)).setText("Xiao Ming");
            driver.click(sex.findViewById(R.id.btn_confirm));
            driver.await(() -> driver.reached(MainActivity.class), 20000);
        }
        if (driver.current() instanceof MainActivity) {
            MainActivity main = (MainActivity) driver.current();
            int[] tabs = {R.id.tv_main_tab_home, R.id.tv_main_tab_dynamic, R.id.tv_main_tab_message, R.id.tv_main_tab_mine};
            String[] names = {"home", "moments", "messages", "mine"};
            for (int i = 0; i < tabs.length; i++) {
                View tab = main.findViewById(tabs[i]);
                if (tab != null) {
                    driver.click(tab);
                    driver.await(() -> false, 1500);
                    driver.save(main.getWindow().getDecorView(), "MainActivity-" + names[i]);
                    System.out.println("[app] tab " + names[i]);
                }
            }
        }
        System.out.println("[app] reached " + driver.screens.size() + " screens; pictures in target/screens");
        AppDriver.server.stop();
    }
}
