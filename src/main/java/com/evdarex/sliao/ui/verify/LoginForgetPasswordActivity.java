/*
 * Runs the password-reset screen: the user enters a phone, requests a code, then types the code
 * and a new password. Three text watchers call updateConfirmButton after every edit, so the
 * confirm button is enabled only while all three fields are valid. Sending a code starts the
 * countdown at once and calls ConfigManager.fetchVerifyCode. An error with code 6 fetches a
 * captcha and shows LoginCodeDialog, and other send errors reset the countdown. Confirm calls
 * SelfRepository.resetPassword; the countdown is reset when that request ends, and the screen
 * closes on success.
 */
package com.evdarex.sliao.ui.verify;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.VerifyBean;
import com.evdarex.sliao.util.InputValidator;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.view.CountdownTextView;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.dialog.LoginCodeDialog;
import app.error2.CodedException;
import app.inject.ServiceLocator;
import app.user2.ConfigManager;
import app.user2.SelfRepository;

import schedulers.SchedulerProvider;

import result.ApiResult;

import dispose.AutoDisposeHelper;

public class LoginForgetPasswordActivity extends BaseActivity implements LoginCodeDialog.LoginCodeListener {
    public static final String KEY_PREFIX = LoginForgetPasswordActivity.class.getName() + "_";
    /**
     * Tag that showCaptchaDialog looks up, so only one captcha dialog is shown at a time.
     */
    public static final String CAPTCHA_DIALOG_TAG = KEY_PREFIX + "captcha";

    public ImageView ivReturn;
    public EditText phoneEdit;
    public EditText codeEdit;
    public EditText newPasswordEdit;
    public CountdownTextView countdownCode;
    public Button confirmButton;
    /**
     * Starts false and flips on every toggle; it selects both the eye icon and whether the
     * password field shows plain text or masked text.
     */
    public boolean passwordVisible = false;
    public ImageButton passwordVisibleButton;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_login_forget_password;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        ivReturn = findViewById(R.id.iv_return);
        phoneEdit = findViewById(R.id.et_phone);
        countdownCode = findViewById(R.id.ctv_code);
        codeEdit = findViewById(R.id.et_code);
        newPasswordEdit = findViewById(R.id.et_new_password);
        passwordVisibleButton = findViewById(R.id.ibtn_new_password_visible);
        confirmButton = findViewById(R.id.btn_confirm);

        ivReturn.setOnClickListener(this::onBackClick);
        // The same view both shows the countdown and acts as the send button.
        countdownCode.setOnClickListener(this::onSendCodeClick);
        countdownCode.setCountdownTextGenerator(LoginForgetPasswordActivity::formatCountdownText);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher re-checks all three fields after any edit, so a change to one field
                // can enable or disable confirm.
                updateConfirmButton();
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        passwordVisibleButton.setOnClickListener(this::togglePasswordVisible);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    /**
     * Shows only the remaining seconds; for example, 30 seconds left gives "(30s)".
     */
    public static String formatCountdownText(CountdownTextView view) {
        return "(" + view.getCurrentSecond() + "s)";
    }

    private void onBackClick(View view) {
        this.finish();
    }

    private void onSendCodeClick(View view) {
        // The phone is trimmed before validation; an invalid phone shows a toast and neither sends
        // a code nor starts the countdown.
        String phone = phoneEdit.getText().toString().trim();
        if(InputValidator.isValidInput(phone)) {
            sendCode(phone);
            // The countdown starts right after the request is issued, not on success;
            // onSendCodeError resets it for errors other than code 6.
            countdownCode.start();
        }else {
            ServiceLocator.get(Logger.class).showShort(R.string.app_login_mobile_wrong);
        }
    }

    private void togglePasswordVisible(View view) {
        if(!passwordVisible) {
            passwordVisibleButton.setImageResource(R.mipmap.app_login_ic_password_visible);
            // HideReturnsTransformationMethod shows the password as plain text, and
            // PasswordTransformationMethod masks it.
            newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else {
            passwordVisibleButton.setImageResource(R.mipmap.app_login_ic_password_invisible);
            newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordVisible = !passwordVisible;
        // Puts the cursor at the end of the password after the display switch; it is skipped when
        // getText returns null.
        Editable text = newPasswordEdit.getText();
        if (text != null) {
            Selection.setSelection(text, text.length());
        }
    }

    private void onConfirmClick(View view) {
        // The code is passed untrimmed, while the phone and the new password are trimmed.
        resetPassword(phoneEdit.getText().toString().trim(), codeEdit.getText().toString(), newPasswordEdit.getText().toString().trim());
    }

    /**
     * doFinally resets the countdown after success, error or disposal; errors go to Logger.error,
     * and the chain is disposed at ON_DESTROY.
     */
    public final void resetPassword(String phone, String code, String newPassword) {
        SelfRepository.getInstance().resetPassword(phone, code, newPassword)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::stopCountdown)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onResetSuccess, ServiceLocator.get(Logger.class)::error);
    }

    private void onResetSuccess(ApiResult result) throws Exception {
        ServiceLocator.get(Logger.class).showShort(R.string.app_login_reset_password_success);
        // The countdown is reset before finish closes the screen.
        countdownCode.reset();
        this.finish();
    }

    /**
     * The phone is captured in the error lambda so a captcha retry can pass it to the dialog.
     */
    public final void sendCode(String phone) {
        ConfigManager.getInstance().fetchVerifyCode(phone, null, null)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onCodeSent, e -> onSendCodeError(phone, e));
    }

    /**
     * Runs when the captcha request ends, so the countdown stays reset while the captcha dialog is
     * open; onCodeVerified starts it again.
     */
    private void stopCountdownQuietly() throws Exception {
        countdownCode.reset();
    }

    private void onCodeSent(VerifyBean o) throws Exception {
        ServiceLocator.get(Logger.class).info(getString(R.string.app_login_code_send_success));
    }

    private void onSendCodeError(String phone, Throwable e) throws Exception {
        // code 6: fetch a captcha and show it before sending again
        if(e instanceof CodedException && ((CodedException)e).getCode() == 6) {
            ConfigManager.getInstance().fetchCaptcha()
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(this::stopCountdownQuietly)
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(captchaBean -> retrySendWithCaptcha(phone, captchaBean), ServiceLocator.get(Logger.class)::error);
        }else {
            // Resets the countdown so the user can tap send again at once; the error is then
            // logged.
            countdownCode.reset();
            ServiceLocator.get(Logger.class).error(e);
        }
    }

    private void stopCountdown() throws Exception {
        countdownCode.reset();
    }

    private void retrySendWithCaptcha(String phone, CaptchaBean captcha) throws Exception {
        showCaptchaDialog(phone, captcha);
    }

    public final void showCaptchaDialog(String phone, CaptchaBean captcha) {
        if (getSupportFragmentManager().findFragmentByTag(CAPTCHA_DIALOG_TAG) == null) {
            LoginCodeDialog
                    .newInstance(phone, captcha)
                    .showNow(getSupportFragmentManager(), CAPTCHA_DIALOG_TAG);
        }
    }

    public final void updateConfirmButton() {
        // Confirm is enabled only when the trimmed phone passes isValidInput, the trimmed password
        // passes isValidLength and the code field is non-empty. The background switches between
        // the normal and gray drawables to match.
        if(InputValidator.isValidInput(phoneEdit.getText().toString().trim())
                && InputValidator.isValidLength(newPasswordEdit.getText().toString().trim())
                && !TextUtils.isEmpty(codeEdit.getText())) {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.app_new_btn_bg);
        }else {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
        }
    }

    @Override
    public void onCodeVerified(LoginCodeDialog dialog) {
        ServiceLocator.get(Logger.class).info(getString(R.string.app_login_code_send_success));
        countdownCode.start();
    }
}
