/*
 * Shows a code entry screen that the back button cannot leave. The next button is enabled only
 * when the entry settles, and it is disabled again whenever the text drops below four characters.
 * Clicking it passes the code to ConfigManager.clearSavedAccount: on success the app goes to the
 * main screen, otherwise a failure message appears.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.view.VerificationCodeEditText;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.decor.TextChangeListener;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.user2.ConfigManager;

import java.util.Objects;

public class YouthModeActivity extends BaseActivity {

    public VerificationCodeEditText codeInput;
    public Button nextButton;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_youth_mode;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        codeInput = findViewById(R.id.vet_code);
        nextButton = findViewById(R.id.btn_next);
        codeInput.setPassWord(true);
        codeInput.setOnVerificationCodeChangedListener(new TextChangeListener() {
            @Override
            public void onTextSettled(CharSequence text) {
                // Enables the button and swaps in the active background once the entry settles.
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.app_new_btn_bg);
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Below four characters the button is disabled and greyed again.
                if (text.length() < 4) {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
                }
            }
        });
        nextButton.setOnClickListener(view -> checkPasswordAndExit(view));
    }

    @Override
    public void onBackPressed() {               //监听手机返回按钮不能返回
    }

    public static void handleNextClick(YouthModeActivity activity, View view) {
        activity.checkPasswordAndExit(view);
    }

    private void checkPasswordAndExit(View view) {
        // requireNonNull throws if the input has no text object.
        boolean cleared = ConfigManager.getInstance().clearSavedAccount(Objects.requireNonNull(codeInput.getText()).toString());
        if (cleared) {
            // Reached only when the code was accepted; the screen stays open on failure.
            AppNavigator.getInstance().toMainFlagged(this, false);
        } else {
            ServiceLocator.get(Logger.class).showShort(R.string.app_teen_close_failed);
        }
    }

}
