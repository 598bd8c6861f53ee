/*
 * Runs the phone sign-in screen, which has two modes: a phone-and-password form (loginLayout) and
 * a phone-and-SMS-code form (verifyLayout). switchMode toggles between them and copies the typed
 * phone number from one form to the other. Password login, requesting a code, WeChat login and QQ
 * login all check the agreed flag first. If it is unset, showLicenseDialog shows the terms, and
 * its confirm button sets the flag and then runs the pending action. Requesting a code calls
 * ConfigManager; an error with code 6 leads to a captcha dialog, which calls back through
 * onCodeVerified to open the code-entry page.
 */
package com.evdarex.sliao.ui.verify;

import com.blankj.utilcode.util.ActivityUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.VerifyBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.util.InputValidator;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;
import app.dialog.LoginCodeDialog;
import util.CommonUtil;
import config.ConfigProvider;
import app.user2.ConfigManager;
import app.error2.CodedException;
import app.util.ImageLoader;
import app.inject.ServiceLocator;
import app.notify.LoginManager;
import app.navigation.AppNavigator;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;
import app.store.ApiConfigCache;

/**
 * Implements LoginCodeDialog.LoginCodeListener so that the captcha dialog opened by
 * showCaptchaDialog can report back through onCodeVerified.
 */
public class LoginPhoneAndPasswordActivity extends BaseActivity implements LoginCodeDialog.LoginCodeListener {
    // 输入密码登录布局
    public LinearLayout loginLayout;
    // 验证码登录布局
    public LinearLayout verifyLayout;
    // 输入手机号
    public EditText phoneInput;
    // 输入密码input
    public EditText passwordInput;
    // 输入验证码时输入手机号
    public EditText verifyPhoneInput;
    // 密码可见按钮
    public ImageButton passwordVisibleButton;
    // 忘记密码
    public Button forgetPasswordButton;
    // 登录按钮
    public Button loginButton;
    // 验证码登录
    public TextView switchToVerifyText;
    // 获取验证码
    public Button getVerifyCodeButton;
    // 密码登录
    public TextView switchToPasswordText;
    // 标题文本
    public TextView titleText;
    // qq登录按钮
    public ImageView qqLoginIcon;
    // 微信登录按钮
    public ImageView wxLoginIcon;
    // 选中/未选中
    public ImageView agreeIcon;
    // "用户协议"
    public TextView userAgreementText;
    // "隐私政策"
    public TextView privacyPolicyText;
    // 用户是否同意使用协议，默认沒有同意
    public boolean agreed;
    // 是否显示密码
    public boolean passwordVisible = false;
    // 是否可以取消
    public boolean cancelable = true;
    // 密码登录模式
    private static final int MODE_PASSWORD = 0;
    // 验证码登录模式
    private static final int MODE_VERIFY_CODE = 1;
    // 当前模式，默认是密码登录
    public int mode = MODE_PASSWORD;
    /**
     * Bundle key for the cancelable flag. onSaveInstanceState writes it, and initBeforeView reads
     * it from saved state or from the launching intent's extras.
     */
    public static final String EXTRA_CANCELABLE = LoginPhoneAndPasswordActivity.class.getName() + ".cancelable";
    /**
     * Prefix built from the class name, so keys derived from it, such as CAPTCHA_TAG, do not
     * collide with other screens' keys.
     */
    public static final String EXTRA_PREFIX = LoginPhoneAndPasswordActivity.class.getName() + "_";
    /**
     * Fragment tag for the captcha dialog, e.g.
     * "com.evdarex.sliao.ui.verify.LoginPhoneAndPasswordActivity_captcha".
     */
    public static final String CAPTCHA_TAG = EXTRA_PREFIX + "captcha";

    /**
     * Runs after each edit of verifyPhoneInput and once from initWindow. The button is enabled,
     * with the active background, only while the trimmed phone text passes
     * InputValidator.isValidInput.
     */
    public final void updateVerifyButton() {
        String inputPhoneNumber = verifyPhoneInput.getText().toString().trim();
        // 手机号输入正确
        if (InputValidator.isValidInput(inputPhoneNumber)) {
            getVerifyCodeButton.setEnabled(true);
            getVerifyCodeButton.setBackgroundResource(R.drawable.app_new_btn_bg);
        } else {
            getVerifyCodeButton.setEnabled(false);
            getVerifyCodeButton.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
        }
    }

    /**
     * Runs after each edit of either password-form field and once from initWindow. A password of
     * only spaces trims to "", so the button stays disabled. The password length rule is checked
     * later, in onLoginClick.
     */
    public final void updateLoginButton() {
        String inputPhoneNumber = phoneInput.getText().toString().trim();
        String inputPassword = passwordInput.getText().toString().trim();
        // 手机号输入正确 且 输入密码 不为空
        if (InputValidator.isValidInput(inputPhoneNumber) && !inputPassword.isEmpty()) {
            loginButton.setEnabled(true);
            loginButton.setBackgroundResource(R.drawable.app_new_btn_bg);
        } else {
            loginButton.setEnabled(false);
            loginButton.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
        }
    }

    // 长按标题直接进入验证码页面
    private boolean onTitleLongClick(View v) {
        // Reads the number from the code form, not the password form, and opens the code page only
        // if it validates. Returning false leaves the long click unconsumed.
        String mobile = verifyPhoneInput.getText().toString().trim();
        if (InputValidator.isValidInput(verifyPhoneInput.getText().toString().trim())) {
            AppNavigator.getInstance().toLoginCode(LoginPhoneAndPasswordActivity.this, mobile);
        }
        return false;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_login_phone_and_password;
    }

    /**
     * Takes the saved state first and falls back to the intent extras when there is none.
     */
    @Override
    public void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            // Bundle.getBoolean returns false for a missing key, so extras without
            // EXTRA_CANCELABLE set cancelable to false. When both bundles are null, the field
            // keeps its default of true.
            cancelable = savedInstanceState.getBoolean(EXTRA_CANCELABLE);
        }
    }

    /**
     * WeChat login runs at once if the terms are accepted. Otherwise it waits behind the license
     * dialog, and loginAfterAgree runs only after the user confirms.
     */
    private void onAgreeLoginClick(View view) {
        if (agreed) {
            LoginManager.getInstance().loginByWeChat(LoginPhoneAndPasswordActivity.this);
        } else {
            showLicenseDialog(this::loginAfterAgree);
        }
    }

    private void onOpenUserAgreement(View view) {
        // Reads the URL from the cached server config and opens the web page only when the URL is
        // non-empty, so a blank value makes the tap do nothing.
        ServerConfigBean config = ConfigManager.getInstance().getCachedServerConfig();
        if (!TextUtils.isEmpty(config.getData().getUserAgreement())) {
            AppNavigator.getInstance().toWebWithTitle(
                    this,
                    config.getData().getUserAgreement(),
                    getString(R.string.app_about_us_user_agreement));
        }
    }

    private void onOpenPrivacyPolicy(View view) {
        // Same flow as onOpenUserAgreement, but with the privacy-policy URL and title.
        ServerConfigBean config = ConfigManager.getInstance().getCachedServerConfig();
        if (!TextUtils.isEmpty(config.getData().getPrivacyPolicy())) {
            AppNavigator.getInstance().toWebWithTitle(
                    this,
                    config.getData().getPrivacyPolicy(),
                    getString(R.string.app_about_us_privacy_policy));
        }
    }

    public final void setAgreeChecked(boolean agree) {
        // Returning early when the state is unchanged avoids reloading the icon. Every change to
        // agreed goes through this method, from the checkbox toggle and from confirming the
        // license dialog.
        if (this.agreed == agree) return;
        this.agreed = agree;
        ImageLoader.getInstance().loadImage(this, agree ? R.mipmap.app_login_is_agree_ok : R.mipmap.app_login_is_agree_no, this.agreeIcon, null);
    }

    /**
     * 切换输入密码登录模式
     *
     * @param mode 模式
     */
    public final void switchMode(final int mode) {
        // The early return means initWindow's switchMode(MODE_PASSWORD) does nothing, because mode
        // already starts as MODE_PASSWORD. Layout visibility and title then stay as the layout
        // file defines them.
        if (this.mode == mode) return;
        this.mode = mode;
        switch (mode) {
            case MODE_PASSWORD:
                loginLayout.setVisibility(View.VISIBLE);
                verifyLayout.setVisibility(View.GONE);
                // Copies the number from the code form into the password form. setText fires
                // phoneInput's watcher, so the login button state is recalculated.
                String mobile = verifyPhoneInput.getText().toString().trim();
                phoneInput.setText(mobile);
                titleText.setText(R.string.app_login_login_password);
                break;
            case MODE_VERIFY_CODE:
                loginLayout.setVisibility(View.GONE);
                // Copies the number the other way. Setting verifyPhoneInput likewise fires its
                // watcher, which updates the code button.
                String phone = phoneInput.getText().toString().trim();
                verifyPhoneInput.setText(phone);
                verifyLayout.setVisibility(View.VISIBLE);
                titleText.setText(R.string.app_login_by_verify);
                // The long-press shortcut is attached when this mode is entered and stays attached
                // after switching back to password mode.
                titleText.setOnLongClickListener(this::onTitleLongClick);
                break;
            default:
                CommonUtil.logError("Wrong state: " + mode);
        }
    }

    /**
     * onAgreed runs only from the confirm button, after the dialog is dismissed and agreed is set
     * true. Cancel only dismisses, so agreed stays false and the action is dropped.
     */
    public final void showLicenseDialog(Runnable onAgreed) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setTitleText(getString(R.string.app_license_dialog_title));
        String content = getString(R.string.app_license_dialog_content);
        SpannableString contentSpannableString = new SpannableString(content);
        {
            String userAgreementText = getString(R.string.app_about_us_user_agreement);
            // Looks for the link label inside the dialog text. If the label is not found (index
            // -1), no span is added and the text stays plain.
            int index = content.indexOf(userAgreementText);
            if (index != -1) {
                contentSpannableString.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                // The URL is read from the cached config when the link is tapped,
                                // not when the dialog is built. The top activity serves as the
                                // navigation context.
                                AppNavigator.getInstance().toWebWithTitle(
                                        ActivityUtils.getTopActivity(),
                                        ConfigManager.getInstance().getCachedServerConfig().getData().getUserAgreement(),
                                        getString(R.string.app_about_us_user_agreement));
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(Color.parseColor("#7D6EF3"));
                                ds.setUnderlineText(false);
                            }
                        },
                        index - 1,
                        index + userAgreementText.length() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        {
            String privacyPolicyText = getString(R.string.app_about_us_privacy_policy);
            // Same lookup as for the user agreement, with the privacy-policy label; a missing
            // label leaves that part unlinked.
            int index = content.indexOf(privacyPolicyText);
            if (index != -1) {
                contentSpannableString.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                AppNavigator.getInstance().toWebWithTitle(
                                        ActivityUtils.getTopActivity(),
                                        ConfigManager.getInstance().getCachedServerConfig().getData().getPrivacyPolicy(),
                                        getString(R.string.app_about_us_privacy_policy));
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(Color.parseColor("#7D6EF3"));
                                ds.setUnderlineText(false);
                            }
                        },
                        index - 1,
                        index + privacyPolicyText.length() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        dialog.setContentText(contentSpannableString);
        dialog.setConfirmText(getString(R.string.app_license_dialog_confirm));
        dialog.setCancelText(getString(R.string.app_license_dialog_cancel));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                setAgreeChecked(true);
                onAgreed.run();
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Pending action for the WeChat path. It does the same as the direct call in
     * onAgreeLoginClick.
     */
    private void loginAfterAgree() {
        LoginManager.getInstance().loginByWeChat(LoginPhoneAndPasswordActivity.this);
    }

    /**
     * Pending action for the password path. It gets the phone and password captured in
     * onLoginClick.
     */
    private void loginWithPassword(String phone, String password) {
        LoginManager.getInstance().loginPhone(LoginPhoneAndPasswordActivity.this, phone, password);
    }

    private void onTogglePasswordVisible(View view) {
        // The branch is chosen by the state before the toggle, and the flag is flipped only
        // afterwards. Showing the password uses HideReturnsTransformationMethod.
        if (!passwordVisible) {
            passwordVisibleButton.setImageResource(R.mipmap.app_login_ic_password_visible);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordVisibleButton.setImageResource(R.mipmap.app_login_ic_password_invisible);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordVisible = !passwordVisible;

        Editable editable = passwordInput.getText();
        if (editable != null) {
            // Moves the cursor to the end of the text after the transformation method changes.
            Selection.setSelection(editable, editable.length());
        }
    }

    private void onToggleAgreeClick(View view) {
        setAgreeChecked(!agreed);
    }

    private void onOpenForgetPassword(View view) {
        AppNavigator.getInstance().toLoginForgetPassword(LoginPhoneAndPasswordActivity.this);
    }

    private void onLoginClick(View view) {
        // The password form's button may already be enabled, but the phone is validated again here
        // and a short message is shown on failure.
        String mobile = phoneInput.getText().toString().trim();
        if (!InputValidator.isValidInput(mobile)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_login_mobile_wrong);
            return;
        }
        String password = passwordInput.getText().toString().trim();
        // This is the only place the length rule is applied. updateLoginButton checks only that
        // the password is non-empty.
        if (!InputValidator.isValidLength(password)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_login_password_wrong);
            return;
        }
        if (!agreed) {
            // The lambda captures the values read at click time, so edits made while the dialog is
            // open do not change what is submitted.
            showLicenseDialog(() -> loginWithPassword(mobile, password));
        } else {
            LoginManager.getInstance().loginPhone(LoginPhoneAndPasswordActivity.this, mobile, password);
        }

    }

    private void onSwitchToVerifyClick(View view) {
        switchMode(MODE_VERIFY_CODE);
    }

    private void onCaptchaResult(String mobile, CaptchaBean captcha) throws Exception {
        showCaptchaDialog(mobile, captcha);
    }

    /**
     * Static with throws Exception so it can be passed to doFinally as a method reference. It
     * calls StartStopCallback.onStart.
     */
    public static void hideLoadingDialogOnError() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void handleSendCodeError(String mobile, Throwable throwable) throws Exception {
        // Error code 6 starts the captcha flow. onStop is called before fetchCaptcha, onStart
        // follows in doFinally, and the captcha result opens showCaptchaDialog for the same
        // mobile. Any other error is only passed to Logger.error.
        if (throwable instanceof CodedException && ((CodedException) throwable).getCode() == 6) {
            ServiceLocator.get(StartStopCallback.class).onStop();
            ConfigManager.getInstance()
                    .fetchCaptcha()
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(LoginPhoneAndPasswordActivity::hideLoadingDialogOnError)
                    .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(captcha -> this.onCaptchaResult(mobile, captcha),
                            ServiceLocator.get(Logger.class)::error);
        } else {
            ServiceLocator.get(Logger.class).error(throwable);
        }
    }

    /**
     * Used as the doFinally action of sendVerifyCode, so onStart runs after either success or
     * error.
     */
    public static void hideLoadingDialog() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Shows the success message and opens the code-entry page for the number the code was sent to.
     */
    private void onCodeSent(String mobile, VerifyBean bean) throws Exception {
        ServiceLocator.get(Logger.class).info(getString(R.string.app_login_code_send_success));
        AppNavigator.getInstance().toLoginCode(this, mobile);
    }

    /**
     * Calls onStop before the request and leaves onStart to doFinally. Results are observed on the
     * main thread, so navigation and dialogs run there. AutoDispose cancels the request when the
     * activity reaches ON_DESTROY.
     */
    public final void sendVerifyCode() {
        ServiceLocator.get(StartStopCallback.class).onStop();
        String mobile = verifyPhoneInput.getText().toString().trim();
        ConfigManager.getInstance()
                .fetchVerifyCode(mobile, null, null)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(LoginPhoneAndPasswordActivity::hideLoadingDialog)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> this.onCodeSent(mobile, bean),
                        throwable -> this.handleSendCodeError(mobile, throwable));
    }

    private void onGetVerifyCodeClick(View view) {
        // Same agreement gate as the other login paths. After the user confirms, sendVerifyCode
        // reads the phone input again at that moment.
        if (agreed) {
            sendVerifyCode();
        } else {
            showLicenseDialog(this::sendVerifyCode);
        }

    }

    private void onSwitchToPasswordClick(View view) {
        switchMode(MODE_PASSWORD);
    }

    private void loginWithThirdParty() {
        // Pending action for the QQ path. The QQ icon is hidden in initWindow, but its click
        // listener is still attached.
        LoginManager.getInstance().loginByQq(LoginPhoneAndPasswordActivity.this);
    }

    private void onThirdPartyLoginClick(View view) {
        if (agreed) {
            LoginManager.getInstance().loginByQq(LoginPhoneAndPasswordActivity.this);
        } else {
            showLicenseDialog(this::loginWithThirdParty);
        }
    }

    @Override
    public void onCodeVerified(LoginCodeDialog dialog) {
        ServiceLocator.get(Logger.class).info(getString(R.string.app_login_code_send_success));
        AppNavigator.getInstance().toLoginCode(this, dialog.getPhone());
    }

    public final void showCaptchaDialog(@NonNull String mobile, @NonNull CaptchaBean bean) {
        // The tag lookup keeps a second captcha dialog from stacking on an open one. showNow
        // commits at once, so a call right after this one already finds the fragment.
        if (this.getSupportFragmentManager().findFragmentByTag(CAPTCHA_TAG) == null) {
            LoginCodeDialog dialog = LoginCodeDialog.newInstance(mobile, bean);
            dialog.showNow(this.getSupportFragmentManager(), CAPTCHA_TAG);
        }
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        loginLayout = findViewById(R.id.ll_login);
        verifyLayout = findViewById(R.id.ll_verify);
        agreeIcon = findViewById(R.id.iv_is_agree);
        titleText = findViewById(R.id.tv_title);

        // The password-form views are looked up inside loginLayout, and the code-form views inside
        // verifyLayout.
        phoneInput = loginLayout.findViewById(R.id.et_login_phone);
        passwordInput = loginLayout.findViewById(R.id.et_login_password);
        passwordVisibleButton = loginLayout.findViewById(R.id.ibtn_login_password_visible);
        forgetPasswordButton = loginLayout.findViewById(R.id.btn_forget_password);
        loginButton = loginLayout.findViewById(R.id.btn_login);
        switchToVerifyText = loginLayout.findViewById(R.id.tv_verify_login);

        verifyPhoneInput = verifyLayout.findViewById(R.id.et_very_phone);
        getVerifyCodeButton = verifyLayout.findViewById(R.id.btn_get_verify_code);
        switchToPasswordText = verifyLayout.findViewById(R.id.tv_password_login);
        qqLoginIcon = findViewById(R.id.iv_login_qq);
        wxLoginIcon = findViewById(R.id.iv_login_wx);
        userAgreementText = findViewById(R.id.tv_login_user_agreement);
        privacyPolicyText = findViewById(R.id.tv_login_user_privacy);

        // QQ login is always hidden on this screen, whatever the config says.
        qqLoginIcon.setVisibility(View.GONE);

        if (ServiceLocator.get(ConfigProvider.class).getConfig().getEnableThirdLogin()) {
            wxLoginIcon.setVisibility(View.VISIBLE);
        } else {
            wxLoginIcon.setVisibility(View.GONE);
        }
        // This block sets the final WeChat visibility, replacing the one above. The icon is shown
        // unless a cached config exists and its wxLogin is exactly FALSE, so a null config or a
        // null flag shows it.
        ConfigBean config = ApiConfigCache.getInstance().getConfig();
        if (config != null && Boolean.FALSE.equals(config.getWxLogin())) {
            wxLoginIcon.setVisibility(View.GONE);
        } else {
            wxLoginIcon.setVisibility(View.VISIBLE);
        }
        // Recalculates the login button after each phone edit, including the edits switchMode
        // makes when copying the number.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });
        // 输入密码
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });
        // 密码可见
        passwordVisibleButton.setOnClickListener(this::onTogglePasswordVisible);
        // 忘记密码
        forgetPasswordButton.setOnClickListener(this::onOpenForgetPassword);
        // 登录
        loginButton.setOnClickListener(this::onLoginClick);
        // 验证码登录
        switchToVerifyText.setOnClickListener(this::onSwitchToVerifyClick);
        // 验证码登录时输入手机号
        verifyPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateVerifyButton();
            }
        });
        // 获取验证码
        getVerifyCodeButton.setOnClickListener(this::onGetVerifyCodeClick);
        // 密码登录切换
        switchToPasswordText.setOnClickListener(this::onSwitchToPasswordClick);
        // qq登录
        qqLoginIcon.setOnClickListener(this::onThirdPartyLoginClick);
        // 微信登录
        wxLoginIcon.setOnClickListener(this::onAgreeLoginClick);
        // 用户协议
        userAgreementText.setOnClickListener(this::onOpenUserAgreement);
        // 隐私协议
        privacyPolicyText.setOnClickListener(this::onOpenPrivacyPolicy);
        // "选中" - "未选中" 按钮
        agreeIcon.setOnClickListener(this::onToggleAgreeClick);

        // Sets the initial button states, since no watcher has fired yet for any text already in
        // the fields.
        updateLoginButton();
        updateVerifyButton();

        // A non-cancelable launch starts in code mode. A cancelable one stays in password mode,
        // where switchMode returns early as noted above.
        if (cancelable) {
            switchMode(MODE_PASSWORD);
        } else {
            switchMode(MODE_VERIFY_CODE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves cancelable under the same key initBeforeView reads, so a recreated activity comes
        // back in the same mode.
        outState.putBoolean(EXTRA_CANCELABLE, cancelable);
    }
}
