/*
 * Runs a login screen with two forms, phone plus verification code and account plus password, and
 * also offers one-tap carrier login, WeChat login and a guest path to customer service.
 * initBeforeView reads the cancelable flag and the forbidden-login data and creates the auth
 * helpers. initWindow then binds the views, wires the listeners and calls switchLoginMode, so the
 * views must be bound before any tab switch or button refresh. Every login action checks the
 * shared agreed flag; when it is false, the action is deferred behind showLicenseDialog, whose
 * confirm sets agreed and then runs it. A code request that fails with a coded error opens a
 * captcha dialog, and a successful send starts a countdown driven by countDownHandler messages.
 */
package com.evdarex.sliao.ui.verify;

import com.blankj.utilcode.util.ActivityUtils;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.VerifyBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.util.InputValidator;
import com.evdarex.sliao.util.UserSession;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.notify.LoginManager;
import app.util.ImageLoader;
import app.user2.ConfigManager;
import app.user2.SelfRepository;
import app.navigation.AppNavigator;
import app.inject.ServiceLocator;
import app.api.DeviceIdProvider;
import app.api.Logger;
import app.api.StartStopCallback;
import app.error2.CodedException;
import app.store.ApiConfigCache;
import app.dialog.LoginCodeDialog;
import login.OneKeyLoginManager;
import authpage.AuthPageHelper;
import config.ConfigProvider;
import schedulers.SchedulerProvider;
import dispose.AutoDisposeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements LoginCodeDialog.LoginCodeListener {
    /**
     * Built in the static block from the class name; createArguments, initBeforeView and
     * onSaveInstanceState use the first two as bundle keys.
     */
    public static final String CANCELABLE;
    public static final String LOGIN_FORBIDDEN_DATA;
    public static final String KEY_PREFIX;
    public static final String CAPTCHA_TAG;
    private static final String TAG = "LoginActivity";

    /**
     * Values of mState: 1 selects the verification-code form and 0 the password form.
     * switchLoginMode, submitLogin and refreshLoginButtonState branch on them, and any other value
     * makes them do nothing.
     */
    private static final int PAGE_STATE_PHONE = 1;
    private static final int PAGE_STATE_MSG = 0;

    /**
     * Message codes for countDownHandler: START resets and disables the code button, RUNNING ticks
     * once a second, and END restores the button.
     */
    private static final int MSG_CONTENT_START = 101;
    private static final int MSG_CONTENT_RUNNING = 102;
    private static final int MSG_CONTENT_END = 103;
    /**
     * Read in initBeforeView. When true, onBackPressed calls handleForbiddenBack instead of the
     * press-twice-to-leave logic.
     */
    public boolean cancelable;
    public LoginForbiddenException.Data forbiddenData;
    /**
     * Agreement state shared by every login path; it is written only through setAgreeState, which
     * also swaps the checkbox image.
     */
    public boolean agreed;
    public int mState = PAGE_STATE_PHONE;//默认验证码登录
    /**
     * Reset to 60 by each START message and lowered by each RUNNING tick.
     */
    public int countDown = 60;//倒计时
    public EditText phoneEdit;
    public EditText passwordEdit;
    public EditText verifyCodeEdit;
    public ImageButton passwordVisibleButton;
    public TextView verifyCodeButton;
    public TextView loginButton;
    public ImageView wxLoginIcon;
    public ImageView agreeIcon;
    public TextView userAgreementText;
    public TextView privacyPolicyText;
    public LinearLayout kefuLayout;

    public RelativeLayout phoneSwitchLayout;
    public RelativeLayout passwordSwitchLayout;
    public ImageView phoneSelectIcon;
    public ImageView passwordSelectIcon;
    public TextView accountLabel;
    public TextView verifyOrPasswordLabel;
    public RelativeLayout phoneInputLayout;
    public RelativeLayout passwordInputLayout;
    public LinearLayout backgroundLayout;
    public PhoneNumberAuthHelper authHelper;
    public boolean passwordVisible = false;
    public AuthPageHelper loginPageHelper;//三网一键登录页面框架
    /**
     * Bound to the main looper, so handleMessage may update verifyCodeButton directly; it must
     * only receive messages after initWindow has bound that view.
     */
    public Handler countDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CONTENT_START:
                    // Clearing queued messages first matters when START arrives twice, for example
                    // from onCodeSent and then onCodeVerified; otherwise two RUNNING chains would
                    // each lower countDown, ticking twice a second.
                    countDownHandler.removeCallbacksAndMessages(null);
                    countDown = 60;
                    verifyCodeButton.setEnabled(false);
                    verifyCodeButton.setBackground(null);
                    verifyCodeButton.setTextColor(Color.parseColor("#777777"));
                    countDownHandler.sendEmptyMessage(MSG_CONTENT_RUNNING);
                    break;
                case MSG_CONTENT_RUNNING:
                    // Trace: the first RUNNING runs at once and turns 60 into 59, and each later
                    // tick comes 1000 ms after the previous one. countDown reaches 0 on the 60th
                    // tick, about 59 s after START, and that tick posts END instead of
                    // rescheduling.
                    countDown--;
                    if (countDown == 0) {
                        countDownHandler.sendEmptyMessage(MSG_CONTENT_END);
                    } else {
                        String msgText = String.format(getString(R.string.app_login_verify_countDown, countDown));
                        verifyCodeButton.setText(msgText);
                        countDownHandler.sendEmptyMessageDelayed(MSG_CONTENT_RUNNING, 1000);
                    }
                    break;
                case MSG_CONTENT_END:
                    verifyCodeButton.setEnabled(true);
                    verifyCodeButton.setBackgroundResource(R.drawable.app_splash_experience_btn_bg2);
                    verifyCodeButton.setText(getString(R.string.app_login_code));
                    verifyCodeButton.setTextColor(Color.parseColor("#FFFFFF"));
                    break;
            }
        }
    };

    static {
        // Prefixing with the class name keeps these extras and the fragment tag from clashing with
        // other keys in the same bundle or fragment manager.
        String className = LoginActivity.class.getName();
        CANCELABLE = className + ".cancelable";
        LOGIN_FORBIDDEN_DATA = className + ".login_forbidden_data";
        KEY_PREFIX = LoginActivity.class.getName() + "_";
        CAPTCHA_TAG = KEY_PREFIX + "captcha";
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_login;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state wins over the launching intent, so values written by onSaveInstanceState
        // survive recreation. Both sources use the same keys.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        cancelable = bundle.getBoolean(CANCELABLE);//判断是否能点击返回键
        forbiddenData = bundle.getParcelable(LOGIN_FORBIDDEN_DATA);
        // Created here, before initWindow, because initOneClickLogin uses authHelper and
        // loginPageHelper from inside initWindow.
        authHelper = PhoneNumberAuthHelper.getInstance(this, null);  //初始化 sdk
        loginPageHelper = AuthPageHelper.create(1, this, authHelper);
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        //用户协议
        agreeIcon = findViewById(R.id.iv_is_agree);
        kefuLayout = findViewById(R.id.ll_kefu_right);
        // The customer-service entry goes through loginAsGuest, which works with or without a
        // signed-in user.
        kefuLayout.setOnClickListener(this::loginAsGuest);
        wxLoginIcon = findViewById(R.id.iv_login_wx);
        userAgreementText = findViewById(R.id.tv_login_user_agreement);
        privacyPolicyText = findViewById(R.id.tv_login_user_privacy);

        // 根据配置决定是否显示微信登录按钮
        boolean enableThirdLogin = ServiceLocator.get(ConfigProvider.class).getConfig().getEnableThirdLogin();
        if (enableThirdLogin) {
            wxLoginIcon.setVisibility(View.VISIBLE);
        } else {
            wxLoginIcon.setVisibility(View.GONE);
        }

        // 检查 API 配置中的 wxLogin 开关
        ConfigBean apiConfig = ApiConfigCache.getInstance().getConfig();
        if (apiConfig != null && Boolean.FALSE.equals(apiConfig.getWxLogin())) {
            wxLoginIcon.setVisibility(View.GONE);
        } else {
            wxLoginIcon.setVisibility(View.VISIBLE);
        }

        wxLoginIcon.setOnClickListener(this::onQuickLoginClick);
        userAgreementText.setOnClickListener(this::onUserAgreementClick);
        privacyPolicyText.setOnClickListener(this::onPrivacyPolicyClick);
        agreeIcon.setOnClickListener(this::onAgreeClick);
        setAgreeState(false);
        // Runs after setAgreeState(false), so loginPageHelper receives the current agreed value.
        initOneClickLogin();
        if (forbiddenData != null) {
            LoginManager.getInstance().showLoginForbiddenDialog(forbiddenData);
        }

        // 登录方式切换控件初始化
        backgroundLayout = findViewById(R.id.ll_bg);
        phoneSwitchLayout = findViewById(R.id.rl_switch_phone);
        phoneSwitchLayout.setOnClickListener(this::onPhoneTabClick);

        passwordSwitchLayout = findViewById(R.id.rl_switch_password);
        passwordSwitchLayout.setOnClickListener(this::onPasswordTabClick);

        phoneSelectIcon = findViewById(R.id.iv_phone_select);
        passwordSelectIcon = findViewById(R.id.iv_password_select);
        accountLabel = findViewById(R.id.tv_login_account);
        verifyOrPasswordLabel = findViewById(R.id.tv_verify_or_password);
        phoneInputLayout = findViewById(R.id.rl_input_verify);
        passwordInputLayout = findViewById(R.id.rl_input_password);
        loginButton = findViewById(R.id.tv_login);
        // Safe to call before the edit texts are bound, because switchLoginMode only touches the
        // tab, label, layout and login button views found above.
        switchLoginMode(mState);

        phoneEdit = findViewById(R.id.et_login_phone);
        passwordEdit = findViewById(R.id.et_login_password);
        verifyCodeEdit = findViewById(R.id.et_very_phone);

        // Each watcher re-evaluates the buttons after every edit. A phone edit refreshes both the
        // code button and the login button, because both depend on the phone number being valid.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshVerifyButtonState();
                refreshLoginButtonState();
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshLoginButtonState();
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshLoginButtonState();
            }
        });

        passwordVisibleButton = findViewById(R.id.ibtn_login_password_visible);
        passwordVisibleButton.setOnClickListener(this::onPasswordVisibilityClick);
        verifyCodeButton = findViewById(R.id.tv_get_verify_code);
        verifyCodeButton.setOnClickListener(this::onVerifyCodeClick);
        loginButton.setOnClickListener(this::submitLogin);
    }

    /**
     * onBackPressed calls this when cancelable is true; with an empty body, such a back press has
     * no effect.
     */
    public final void handleForbiddenBack() {
    }

    /**
     * The passed config is not read; refreshWxLoginVisibility reads the cached config instead.
     */
    private void onConfigLoaded(ConfigBean config) throws Exception {
        refreshWxLoginVisibility();
    }

    private void onUserAgreementClick(View v) {
        // Opens the cached agreement URL only when it is non-empty.
        ServerConfigBean bean = ConfigManager.getInstance().getCachedServerConfig();
        if (!TextUtils.isEmpty(bean.getData().getUserAgreement())) {
            AppNavigator.getInstance().toWebWithTitle(this, bean.getData().getUserAgreement(), getString(R.string.app_about_us_user_agreement));
        }
    }

    private void onPrivacyPolicyClick(View v) {
        ServerConfigBean bean = ConfigManager.getInstance().getCachedServerConfig();
        if (!TextUtils.isEmpty(bean.getData().getPrivacyPolicy())) {
            AppNavigator.getInstance().toWebWithTitle(this, bean.getData().getPrivacyPolicy(), getString(R.string.app_about_us_privacy_policy));
        }
    }

    private void onAgreeClick(View v) {
        setAgreeState(!agreed);
    }

    private void onPhoneTabClick(View v) {
        mState = PAGE_STATE_PHONE;
        switchLoginMode(mState);
    }

    private void onPasswordTabClick(View v) {
        mState = PAGE_STATE_MSG;
        switchLoginMode(mState);
    }

    /**
     * The code button is the only caller of requestLogin. Without agreement, the request waits
     * behind the license dialog and runs only if the user confirms.
     */
    private void onVerifyCodeClick(View v) {
        Log.e(TAG, "onViewCreated: isAgree-->" + agreed);
        if (agreed) {
            requestLogin();
        } else {
            showLicenseDialog(this::loginAfterAgreement);
        }
    }

    private void loginAfterAgreement() {
        requestLogin();
    }

    /**
     * passwordVisible holds the state before the click: false means the text is shown now and the
     * icon switches to visible, and the flag is flipped at the end.
     */
    private void onPasswordVisibilityClick(View v) {
        if (!passwordVisible) {
            passwordVisibleButton.setImageResource(R.mipmap.app_login_ic_password_visible);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordVisibleButton.setImageResource(R.mipmap.app_login_ic_password_invisible);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordVisible = !passwordVisible;
        // Moves the caret back to the end after the transformation swap, so typing keeps
        // appending.
        Editable textEditable = passwordEdit.getText();
        if (textEditable != null) {
            Selection.setSelection(textEditable, textEditable.length());
        }
    }

    /**
     * The phone is validated first in both modes. The code form then calls registerPhone and the
     * password form calls loginPhone, each gated on agreement.
     */
    private void submitLogin(View v) {
        String phone = phoneEdit.getText().toString().trim();
        if (!InputValidator.isValidInput(phone)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_login_mobile_wrong);
            return;
        }
        Log.e(TAG, "onViewCreated: mState-->" + mState);
        if (mState == PAGE_STATE_PHONE) {
            String code = verifyCodeEdit.getText().toString().trim();
            if (code.isEmpty()) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_login_code_verify);
                return;
            }
            if (!agreed) {
                // The lambda captures the trimmed values read now, so edits made while the dialog
                // is open are not used.
                showLicenseDialog(() -> loginWithCode(phone, code));
            } else {
                LoginManager.getInstance().registerPhone(this, phone, code);
            }
        } else if (mState == PAGE_STATE_MSG) {
            String password = passwordEdit.getText().toString().trim();
            // Submission checks the password with isValidLength, while refreshLoginButtonState
            // only requires it to be non-empty, so an enabled button can still show the password
            // error.
            if (!InputValidator.isValidLength(password)) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_login_password_wrong);
                return;
            }
            if (!agreed) {
                showLicenseDialog(() -> loginWithPassword(phone, password));
            } else {
                LoginManager.getInstance().loginPhone(this, phone, password);
            }
        }
    }

    private void loginWithCode(String phone, String code) {
        LoginManager.getInstance().registerPhone(this, phone, code);
    }

    private void loginWithPassword(String phone, String password) {
        LoginManager.getInstance().loginPhone(this, phone, password);
    }

    /**
     * Requests a verification code for the trimmed phone. The StartStopCallback onStop call is
     * paired with onStart in doFinally, which runs on success, error or disposal, and the
     * subscription is disposed at ON_DESTROY.
     */
    public final void requestLogin() {
        ServiceLocator.get(StartStopCallback.class).onStop();
        String phone = phoneEdit.getText().toString().trim();
        ConfigManager.getInstance().fetchVerifyCode(phone, null, null)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                .as(AutoDisposeHelper.bindTo(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        bean -> onCodeSent(bean),
                        e -> onLoginError(phone, e)
                );
    }

    /**
     * A successful send shows a notice and starts the countdown.
     */
    private void onCodeSent(VerifyBean bean) throws Exception {
        ServiceLocator.get(Logger.class).info(getString(R.string.app_login_code_send_success));
        countDownHandler.sendEmptyMessage(MSG_CONTENT_START);
    }

    private void onLoginError(String phone, Throwable throwable) throws Exception {
        // Only a CodedException with code 6 leads to fetching a captcha and opening the captcha
        // dialog for the same phone; every other error is only reported through Logger.
        if (throwable instanceof CodedException && ((CodedException) throwable).getCode() == 6) {
            ServiceLocator.get(StartStopCallback.class).onStop();
            ConfigManager.getInstance().fetchCaptcha()
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                    .as(AutoDisposeHelper.bindTo(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(
                            captcha -> showCaptchaDialog(phone, captcha),
                            ServiceLocator.get(Logger.class)::error
                    );
        } else {
            ServiceLocator.get(Logger.class).error(throwable);
        }
    }

    private void showCaptchaDialog(String phone, CaptchaBean bean) throws Exception {
        showCaptchaFragment(phone, bean);
    }

    /**
     * The early return makes a call with the current value do nothing, including the initial
     * setAgreeState(false) while agreed is still false. Only a real change reloads the icon.
     */
    public final void setAgreeState(boolean agree) {
        if (agreed == agree) {
            return;
        }
        agreed = agree;
        ImageLoader.getInstance().load(this,
                agreed ? R.mipmap.app_login_is_agree_ok_start : R.mipmap.app_login_is_agree_no_start,
                agreeIcon, null);
    }

    /**
     * Prefixes the device IMEI with a guest label as the nickname, then opens customer service
     * with that user.
     */
    private void setGuestNickname(TUser tUser, String imei) throws Exception {
        tUser.setNickName("游客-" + imei);
        UserSession.getInstance().openCustomerService(this, tUser);
    }

    public static void ignoreError(Throwable throwable) throws Exception {
        // ignored
    }

    /**
     * Enables the login button only when the phone passes isValidInput and the active form's
     * second field is non-empty after trimming. Otherwise it shows the grey background.
     */
    public final void refreshLoginButtonState() {
        if (mState == PAGE_STATE_PHONE) {
            boolean validPhone = InputValidator.isValidInput(phoneEdit.getText().toString().trim());
            boolean validCode = !verifyCodeEdit.getText().toString().trim().isEmpty();
            if (validPhone && validCode) {
                loginButton.setEnabled(true);
                loginButton.setBackgroundResource(R.drawable.app_splash_experience_btn_bg);
            } else {
                loginButton.setEnabled(false);
                loginButton.setBackgroundResource(R.drawable.app_splash_experience_btn_bg_grey);
            }
        } else if (mState == PAGE_STATE_MSG) {
            boolean validPhone = InputValidator.isValidInput(phoneEdit.getText().toString().trim());
            boolean validPassword = !passwordEdit.getText().toString().trim().isEmpty();
            if (validPhone && validPassword) {
                loginButton.setEnabled(true);
                loginButton.setBackgroundResource(R.drawable.app_splash_experience_btn_bg);
            } else {
                loginButton.setEnabled(false);
                loginButton.setBackgroundResource(R.drawable.app_splash_experience_btn_bg_grey);
            }
        }
    }

    /**
     * Depends only on the phone field, whatever the current mode.
     */
    public final void refreshVerifyButtonState() {
        boolean validPhone = InputValidator.isValidInput(phoneEdit.getText().toString().trim());
        if (validPhone) {
            verifyCodeButton.setEnabled(true);
            verifyCodeButton.setBackgroundResource(R.drawable.app_splash_experience_btn_bg2);
        } else {
            verifyCodeButton.setEnabled(false);
            verifyCodeButton.setBackgroundResource(R.drawable.app_splash_experience_btn_bg2_grey);
        }
    }

    /**
     * Shows the license text with clickable agreement and privacy links. Confirm sets agreed to
     * true before running agreeAction, so the action sees the agreed state; cancel only dismisses,
     * and the action is dropped.
     */
    public final void showLicenseDialog(Runnable agreeAction) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setTitleText(getString(R.string.app_license_dialog_title));

        // 开创建 SpannableString

        String message = getString(R.string.app_license_dialog_content);

        SpannableString spannableString = new SpannableString(message);

        // 设置高亮文本
        String string = getString(R.string.app_about_us_user_agreement);
        // indexOf finds the localized agreement title inside the dialog text; if it is absent, no
        // span is set and the text stays plain.
        int start = message.indexOf(string);
        if (start != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // 点击事件逻辑
                    AppNavigator.getInstance().toWebWithTitle(ActivityUtils.getTopActivity(), ConfigManager.getInstance().getCachedServerConfig().getData().getUserAgreement(), getString(R.string.app_about_us_user_agreement));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#7D6EF3")); // 设置文本颜色
                    ds.setUnderlineText(false); // 去掉下划线
                }
            }, start - 1, start + string.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 设置高亮文本
        string = getString(R.string.app_about_us_privacy_policy);
        start = message.indexOf(string);
        if (start != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // 点击事件逻辑
                    AppNavigator.getInstance().toWebWithTitle(ActivityUtils.getTopActivity(), ConfigManager.getInstance().getCachedServerConfig().getData().getPrivacyPolicy(), getString(R.string.app_about_us_privacy_policy));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#7D6EF3")); // 设置文本颜色
                    ds.setUnderlineText(false); // 去掉下划线
                }
            }, start - 1, start + string.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        dialog.setContentText(spannableString);
        dialog.setConfirmText(getString(R.string.app_license_dialog_confirm));
        dialog.setCancelText(getString(R.string.app_license_dialog_cancel));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                setAgreeState(true);
                agreeAction.run();
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The tag check stops a second captcha dialog from stacking. showNow commits at once, so a
     * rapid second call already finds the fragment.
     */
    public final void showCaptchaFragment(String phone, CaptchaBean bean) {
        if (getSupportFragmentManager().findFragmentByTag(CAPTCHA_TAG) == null) {
            LoginCodeDialog.newInstance(phone, bean).showNow(getSupportFragmentManager(), CAPTCHA_TAG);
        }
    }

    /**
     * When one-tap login is enabled, it registers the UI and token listeners and requests a login
     * token with 5000 as the timeout argument; otherwise it only clears the token listener.
     */
    public final void initOneClickLogin() {
        if (OneKeyLoginManager.getInstance().getEnabled()) {
            loginPageHelper.updateAgreement(false, agreed);
            authHelper.setUIClickListener((code, context, obj) -> onAuthUiEvent(code, context, obj));
            authHelper.setAuthListener(new TokenResultListener() {
                @Override
                public void onTokenSuccess(String s) {
                    // Token获取成功回调
                    try {
                        TokenRet tokenRet = TokenRet.fromJson(s);
                        // Acts only when the result code equals 600000. The listener is cleared
                        // and the page closed before the token goes to LoginManager, so no later
                        // token callback reaches this activity.
                        if ("600000".equals(tokenRet.getCode())) {
                            authHelper.setAuthListener(null);
                            authHelper.quitLoginPage();
                            LoginManager.getInstance().sendVerifyCode(LoginActivity.this, tokenRet.getToken());
                        }
                    } catch (Exception e) {
                        // A malformed token result is only printed; the auth page stays open.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTokenFailed(String s) {
                    authHelper.setAuthListener(null);
                    authHelper.quitLoginPage();
                }
            });
            authHelper.getLoginToken(this, 5000);
        } else {
            authHelper.setAuthListener(null);
        }
    }

    /**
     * Event 700002 with an unchecked box shows the must-agree hint. Event 700003 copies the SDK
     * checkbox state into agreed, keeping both screens in sync. JSON errors are printed and
     * ignored.
     */
    private void onAuthUiEvent(String eventCode, Context context, String itemJson) {
        if ("700002".equals(eventCode)) {
            try {
                JSONObject object = new JSONObject(itemJson);
                if (!object.getBoolean("isChecked")) {
                    ServiceLocator.get(Logger.class).info(getString(R.string.app_login_agree_license));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("700003".equals(eventCode)) {
            try {
                JSONObject object = new JSONObject(itemJson);
                setAgreeState(object.getBoolean("isChecked"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void openQuickLogin() {
        LoginManager.getInstance().loginByWeChat(this);
    }

    /**
     * Starts WeChat login directly when agreed; otherwise it waits behind the license dialog.
     */
    private void onQuickLoginClick(View v) {
        if (agreed) {
            LoginManager.getInstance().loginByWeChat(this);
        } else {
            showLicenseDialog(this::openQuickLogin);
        }
    }

    /**
     * With a signed-in user, it opens customer service for that user at once. Otherwise it builds
     * a guest user with id -1, reads the IMEI on the io scheduler, and opens the service on the
     * main thread.
     */
    private void loginAsGuest(View v) {
        TUser tUser = SelfRepository.getInstance().getSelfUser();
        if (tUser != null) {
            UserSession.getInstance().openCustomerService(this, tUser);
        } else {
            TUser guestUser = TUser.newInstance(-1L);
            ServiceLocator.get(DeviceIdProvider.class).getImei()
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribeOn(SchedulerProvider.io())
                    .as(AutoDisposeHelper.bindTo(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(
                            imei -> setGuestNickname(guestUser, imei),
                            LoginActivity::ignoreError
                    );
        }
    }

    /**
     * Only toggles the visibility and text of the two forms; field contents are kept across
     * switches, and the button state is not re-evaluated here.
     */
    public final void switchLoginMode(int mode) {
        if (mode == PAGE_STATE_PHONE) {
            phoneSwitchLayout.setSelected(true);
            passwordSwitchLayout.setSelected(false);
            phoneSelectIcon.setVisibility(View.VISIBLE);
            passwordSelectIcon.setVisibility(View.INVISIBLE);
            accountLabel.setText(getString(R.string.app_find_phone_number));
            verifyOrPasswordLabel.setText(getString(R.string.app_login_phone_code_verify));
            phoneInputLayout.setVisibility(View.VISIBLE);
            passwordInputLayout.setVisibility(View.GONE);
            backgroundLayout.setBackgroundResource(R.mipmap.app_login_phone_bg_phone);
            loginButton.setText(getString(R.string.app_login_login));
        } else if (mode == PAGE_STATE_MSG) {
            phoneSwitchLayout.setSelected(false);
            passwordSwitchLayout.setSelected(true);
            phoneSelectIcon.setVisibility(View.INVISIBLE);
            passwordSelectIcon.setVisibility(View.VISIBLE);
            accountLabel.setText(getString(R.string.app_login_account));
            verifyOrPasswordLabel.setText(getString(R.string.app_login_password));
            phoneInputLayout.setVisibility(View.GONE);
            passwordInputLayout.setVisibility(View.VISIBLE);
            backgroundLayout.setBackgroundResource(R.mipmap.app_login_phone_bg_password);
            loginButton.setText(getString(R.string.app_login_login));
        }
    }

    /**
     * Time of the last back press that showed the hint, as epoch milliseconds; 0 means none yet.
     */
    public long lastBackTime = 0;

    @Override
    public void onBackPressed() {

        long backTime = System.currentTimeMillis();
        if (cancelable) {
            handleForbiddenBack();
        } else {
            // Trace: a press at t=5000 with lastBackTime 0 gives a gap of 5000, above 2000, so the
            // hint shows and lastBackTime becomes 5000. A press at 6500 gives a gap of 1500, so
            // the task moves to the back; a gap of exactly 2000 also moves it.
            if ((backTime - lastBackTime) > 2000) {  // 超过2秒则提示再按一次
                lastBackTime = backTime;
                ServiceLocator.get(Logger.class).showShort(R.string.app_login_again_back);
            }else {
                moveTaskToBack(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same keys that initBeforeView reads first on recreation.
        outState.putBoolean(CANCELABLE, cancelable);  //缓存是否能点击返回键
        outState.putParcelable(LOGIN_FORBIDDEN_DATA, forbiddenData);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Drops any queued countdown tick so none runs against the destroyed views.
        countDownHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Builds launch extras under the same keys that initBeforeView reads.
     */
    public static Bundle createArguments(boolean cancelable, LoginForbiddenException.Data forbiddenData) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(CANCELABLE, cancelable);
        bundle.putParcelable(LOGIN_FORBIDDEN_DATA, forbiddenData);
        return bundle;
    }


    @Override
    public void onStart() {
        super.onStart();
        // A null icon means initWindow has not bound the views yet, so the config fetch is
        // skipped.
        if (wxLoginIcon == null) {
            return;
        }
        ConfigManager.getInstance().fetchApiConfig()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bindTo(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onConfigLoaded);
    }

    /**
     * Applies the same wxLogin rule as initWindow to the cached API config; only an explicit false
     * hides the icon.
     */
    public final void refreshWxLoginVisibility() {
        if (wxLoginIcon == null) {
            return;
        }
        ConfigBean config = ConfigManager.getInstance().getCachedApiConfig();
        if (config != null && Boolean.FALSE.equals(config.getWxLogin())) {
            wxLoginIcon.setVisibility(View.GONE);
        } else {
            wxLoginIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCodeVerified(LoginCodeDialog dialog) {
        ServiceLocator.get(Logger.class).info(getString(R.string.app_login_code_send_success));
        countDownHandler.sendEmptyMessage(MSG_CONTENT_START);
    }
}
