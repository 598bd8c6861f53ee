/*
 * Binds or changes the account phone number with an SMS code, in one of three modes set by the int
 * type read from the launch extras or saved state. Type 0 binds a phone directly. Type 1 verifies
 * the current phone; on success it reopens this activity as type 2 with the token the server
 * returned, then finishes. Type 2 submits the new phone, the code and that token. The code button
 * starts a countdown and requests a code. If the server answers with error code 6, a captcha is
 * fetched and shown in a LoginCodeDialog, and that dialog's callback restarts the countdown.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.VerifyPhoneBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.VerifyBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.InputValidator;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.view.CountdownTextView;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.dialog.LoginCodeDialog;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.user2.ConfigManager;
import app.user2.SelfRepository;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import schedulers.SchedulerProvider;

import com.blankj.utilcode.util.StringUtils;

import dispose.AutoDisposeHelper;

import app.error2.CodedException;

public class BindPhoneActivity extends BaseActivity implements ThrottleClickListener, LoginCodeDialog.LoginCodeListener {
    public static final String KEY_PREFIX = BindPhoneActivity.class.getName() + "_";
    /**
     * Fragment tag that showCaptchaDialog looks up, so an open captcha dialog is found again
     * instead of a second one being added.
     */
    public static final String KEY_CAPTCHA_TAG = KEY_PREFIX + "captcha";

    /**
     * These three keys are written by both createArguments and onSaveInstanceState, so
     * initBeforeView reads either bundle the same way.
     */
    public static final String KEY_TYPE = BindPhoneActivity.class.getName() + ".Type";
    public static final String KEY_PHONE = BindPhoneActivity.class.getName() + ".Phone";
    public static final String KEY_TOKEN = BindPhoneActivity.class.getName() + ".token";

    public CustomActionBar actionBar;
    public EditText phoneInput;
    public EditText codeInput;
    public CountdownTextView countdownCodeView;
    public Button confirmButton;

    /**
     * Takes the values 0, 1 or 2 from the javadoc below. initWindow gives any value other than 0
     * or 1 the new-phone title, but submitBindRequest sends nothing for values outside 0 to 2.
     */
    public int type;
    public String phone;
    /**
     * Only type 2 sends this; it is the token from the VerifyPhoneBean returned by the type 1
     * step.
     */
    public String token;


    /**
     * @param type 0绑定手机 1原手机认证 2新手机绑定
     */
    public static Bundle createArguments(int type, String originPhone, String token) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putString(KEY_PHONE, originPhone);
        bundle.putString(KEY_TOKEN, token);
        return bundle;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_bind_phone;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // On a fresh start the launch extras are used. After recreation the values saved in
        // onSaveInstanceState take their place. A missing type key reads as 0, the plain bind
        // mode.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        type = savedInstanceState.getInt(KEY_TYPE);
        phone = savedInstanceState.getString(KEY_PHONE);
        token = savedInstanceState.getString(KEY_TOKEN);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);

        this.actionBar = findViewById(R.id.actionbar);
        this.phoneInput = findViewById(R.id.et_phone);
        this.codeInput = findViewById(R.id.et_code);
        this.countdownCodeView = findViewById(R.id.ctv_code);
        this.confirmButton = findViewById(R.id.btn_confirm);
        this.countdownCodeView.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);


        // Shows the seconds left in brackets, e.g. 42 remaining renders "(42s)".
        this.countdownCodeView.setCountdownTextGenerator(v -> "(" + v.getCurrentSecond() + "s)");
        if (type == 0) {//绑定手机
            actionBar.setStyle(getString(R.string.app_bind_phone_title));

        } else if (type == 1) {//原手机认证
            actionBar.setStyle(getString(R.string.app_mine_modify_bind_phone_title));
            confirmButton.setText(R.string.app_mine_modify_bind_phone_next);
            // In type 1 the current number is filled in and locked, so the code is always sent to
            // and checked against that number.
            phoneInput.setText(phone);
            phoneInput.setEnabled(false);


        } else {//新手机绑定
            actionBar.setStyle(getString(R.string.app_mine_modify_bind_phone_title));
        }


        // Watchers are attached after the type 1 pre-fill, so that setText does not run
        // updateConfirmState. The button keeps its layout state until the first edit.
        addInputWatchers();
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from the code view and the confirm button both go through ThrottleClickUtils with
        // this listener. The id dispatch happens in onThrottleClick.
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TYPE, type);
        outState.putString(KEY_PHONE, phone);
        outState.putString(KEY_TOKEN, token);
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.ctv_code) {
            sendVerificationCode();
        } else if (id == R.id.btn_confirm) {
            // On invalid input validateInput has already shown a toast, so nothing is sent.
            if (validateInput()) {
                submitBindRequest(type);
            }
        }
    }

    /**
     * The type parameter shadows the field and picks the request. Each request's result is handled
     * on the main thread, and the subscription is disposed with the activity lifecycle. Any error
     * is passed to Logger.error and the screen stays open.
     */
    public final void submitBindRequest(int type) {
        final String phone = phoneInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();

        if (type == 0) {
            SelfRepository.getInstance()
                    .bindPhone(phone, code)
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(this::onBindPhoneSuccess, ServiceLocator.get(Logger.class)::error);
        } else if (type == 1) {
            // The verify step's result carries the token that the type 2 screen needs.
            SelfRepository.getInstance()
                    .fetchPhoneInfo(phone, code)
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(this::onPhoneVerified, ServiceLocator.get(Logger.class)::error);
        } else if (type == 2) {
            SelfRepository.getInstance()
                    .changePhone(phone, code, token)
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(this::onChangePhoneSuccess, ServiceLocator.get(Logger.class)::error);
        }
    }

    /**
     * Checks run in order, so when both fields are wrong only the phone message is shown.
     */
    public final boolean validateInput() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        if (!InputValidator.isValidInput(phone)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_bind_phone_input_correct_phone);
            return false;
        } else if (StringUtils.isEmpty(code)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_bind_phone_input_code);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both values are trimmed first, so a field of only spaces counts as empty and leaves the
     * button gray and unclickable.
     */
    public final void updateConfirmState() {
        if (StringUtils.isEmpty(phoneInput.getText().toString().trim()) ||
                StringUtils.isEmpty(codeInput.getText().toString().trim())) {
            confirmButton.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
            confirmButton.setClickable(false);
        } else {
            confirmButton.setBackgroundResource(R.mipmap.app_icon_btn_bg_23);
            confirmButton.setClickable(true);
        }
    }

    /**
     * The countdown starts before the request goes out, so the view is busy at once. Both error
     * paths reset it. This subscription is disposed at ON_DESTROY.
     */
    public final void sendVerificationCode() {
        String phone = phoneInput.getText().toString().trim();
        if (!InputValidator.isValidInput(phone)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_bind_phone_input_correct_phone);
            return;
        }

        countdownCodeView.start();
        ConfigManager.getInstance()
                .fetchVerifyCode(phone, null, null)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onCodeSent, e -> onSendCodeError(phone, e));
    }

    private void onCodeSent(VerifyBean ignored) {
        ServiceLocator.get(Logger.class).info(getString(R.string.app_login_code_send_success));
    }

    /**
     * With code 6 the countdown keeps running until the captcha fetch ends. doFinally then resets
     * it on success or failure, and the dialog takes over. Any other error resets the countdown
     * right away and is logged.
     */
    private void onSendCodeError(String phone, Throwable e) {
        // error code 6: a captcha must be solved before the code is sent
        if (e instanceof CodedException
                && ((CodedException) e).getCode() == 6) {
            ConfigManager.getInstance()
                    .fetchCaptcha()
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(this::stopCountdown)
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(bean -> onCaptchaRequired(phone, bean), ServiceLocator.get(Logger.class)::error);
        } else {
            stopCountdown();
            ServiceLocator.get(Logger.class).error(e);
        }
    }

    /**
     * Both watchers do the same thing: after each edit they re-evaluate the confirm button.
     */
    public final void addInputWatchers() {
        this.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmState();
            }
        });
        this.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmState();
            }
        });
    }

    private void stopCountdown() {
        countdownCodeView.reset();
    }

    private void onBindPhoneSuccess(Boolean ignored) {
        // A false result leaves the screen open and shows no message.
        if (ignored) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_bind_phone_bind_success);
            finish();
        }

    }

    private void onPhoneVerified(VerifyPhoneBean bean) {
        // Launches type 2 with no preset phone and the fresh token. Finishing here removes the
        // verify screen from the back stack.
        AppNavigator.getInstance().toBindPhone(this, 2, null, bean.getToken());
        finish();
    }

    private void onChangePhoneSuccess(Boolean ignored) {
        if (ignored) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_bind_phone_change_success);
            finish();
        }
    }

    private void onCaptchaRequired(String phone, CaptchaBean bean) {
        showCaptchaDialog(phone, bean);
    }

    public final void showCaptchaDialog(String phone, CaptchaBean bean) {
        // showNow commits at once, so a second call made quickly afterwards finds the dialog by
        // tag and adds nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(KEY_CAPTCHA_TAG);
        if (fragment == null) {
            LoginCodeDialog dialog = LoginCodeDialog.newInstance(phone, bean);
            dialog.showNow(getSupportFragmentManager(), KEY_CAPTCHA_TAG);
        }
    }

    @Override
    public void onCodeVerified(LoginCodeDialog dialog) {
        ServiceLocator.get(Logger.class).info(getString(R.string.app_login_code_send_success));
        countdownCodeView.start();
    }


}
