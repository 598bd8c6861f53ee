/*
 * Reads the mode and the first password from the intent extras before the views exist, then sets
 * the tip text by mode and routes the next button through SetYouthModePwdClickListener to
 * onNextClick. Each step finishes itself once it moves on, so after a confirmed match neither step
 * remains open. A wrong length or a mismatch only logs a message through the Logger service and
 * leaves the screen open for another try.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.mine.click.SetYouthModePwdClickListener;
import app.navigation.AppNavigator;
import app.user2.ConfigManager;

/**
 * Sets the youth-mode password in two steps: mode 0 takes a new 4-digit password and opens mode 1
 * with it, mode 1 asks for it again. A match saves it and turns youth mode on (its lock screen).
 */
public class SetYouthModePwdActivity extends BaseActivity {
    /**
     * Both extra keys start with the class name, which keeps them apart from extras set by other
     * screens in the same intent.
     */
    public static final String EXTRA_MODE = SetYouthModePwdActivity.class.getName() + ".mode";
    public static final String EXTRA_PWD = SetYouthModePwdActivity.class.getName() + ".pwd";
    public static final int PWD_LENGTH = 4;

    public int mode;
    public String firstPwd;
    public CustomActionBar actionBar;
    public EditText pwdInput;

    /**
     * In mode 0 onNextClick does not read pwd; in mode 1 pwd is the password the new input must
     * match.
     */
    public static Bundle createArguments(int mode, String pwd) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MODE, mode);
        bundle.putString(EXTRA_PWD, pwd);
        return bundle;
    }

    /**
     * Static entry the click listener calls; it forwards to onNextClick.
     */
    public static void handleClick(SetYouthModePwdActivity activity, View view) {
        activity.onNextClick();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_set_youth_mode_pwd;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so an intent without EXTRA_MODE opens
        // the first step.
        mode = bundle.getInt(EXTRA_MODE);
        firstPwd = bundle.getString(EXTRA_PWD);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        pwdInput = findViewById(R.id.et_pwd);
        actionBar.setStyle(getString(R.string.app_youth_mode_pwd_title));
        TextView tipView = findViewById(R.id.tv_pwd_tip);
        // Any mode other than 0 counts as the confirm step, both here and in onNextClick.
        tipView.setText(mode == 0 ? R.string.app_youth_mode_pwd_set_tip : R.string.app_youth_mode_pwd_confirm_tip);
        findViewById(R.id.btn_next).setOnClickListener(new SetYouthModePwdClickListener(this));
    }

    public final void onNextClick() {
        // Surrounding spaces are trimmed before the length check, so " 1234 " counts as 4
        // characters.
        String pwd = pwdInput.getText().toString().trim();
        if (pwd.length() != PWD_LENGTH) {
            ServiceLocator.get(Logger.class).info(getString(R.string.app_youth_mode_pwd_length));
            return;
        }
        if (mode == 0) {
            // The first entry travels to the confirm step as an extra, and finish removes this
            // step so back does not return to it.
            AppNavigator.getInstance().toSetYouthModePwd(this, pwd);
            finish();
        } else if (!pwd.equals(firstPwd)) {
            ServiceLocator.get(Logger.class).info(getString(R.string.app_youth_mode_pwd_mismatch));
        } else {
            // Only a confirmed match reaches here; SettingActivity later checks this stored value
            // with hasSavedAccount to choose between the lock screen and setup.
            ConfigManager.getInstance().saveSavedAccount(pwd);
            AppNavigator.getInstance().toYouthMode(this);
            finish();
        }
    }
}
