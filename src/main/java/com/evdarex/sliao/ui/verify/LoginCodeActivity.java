/*
 * Runs the screen where the user enters a login code sent to a phone number, which it reads from
 * the launch extras or the saved state. When the code input settles, the keyboard is hidden and
 * the phone and code are passed to LoginManager.registerPhone. A countdown starts as soon as the
 * screen opens. Tapping it resends the code through ConfigManager.fetchVerifyCode, with
 * StartStopCallback.onStop called before each request and onStart called when it ends. An error
 * with code 6 fetches a captcha and shows LoginCodeDialog, whose onCodeVerified callback restarts
 * the countdown.
 */
package com.evdarex.sliao.ui.verify;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.VerifyBean;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.view.CountdownTextView;
import com.evdarex.uikit.view.VerificationCodeEditText;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;
import app.decor.TextChangeListener;
import app.dialog.LoginCodeDialog;
import app.error2.CodedException;
import app.inject.ServiceLocator;
import app.notify.LoginManager;
import app.user2.ConfigManager;

import schedulers.SchedulerProvider;

import com.blankj.utilcode.util.KeyboardUtils;

import text.StringFormatter;


import dispose.AutoDisposeHelper;

public class LoginCodeActivity extends BaseActivity implements LoginCodeDialog.LoginCodeListener {
    /**
     * Key for the phone number: newArgs writes it into the launch extras, onSaveInstanceState
     * writes it into the saved state, and initBeforeView reads it back from either.
     */
    public static final String PHONE_KEY = LoginCodeActivity.class.getName() + ".phone";
    public static final String KEY_PREFIX = LoginCodeActivity.class.getName() + "_";
    /**
     * Fragment tag that showCaptchaDialog looks up, so repeated code-6 errors never stack a second
     * captcha dialog.
     */
    public static final String CAPTCHA_DIALOG_TAG = KEY_PREFIX + "captcha";

    /**
     * Static bridge used by the countdown's click listener; it only forwards to the private
     * onResendClick.
     */
    public static void onResendTap(LoginCodeActivity loginCodeActivity, View view) {
        loginCodeActivity.onResendClick(view);
    }

    public static String getPhone(LoginCodeActivity loginCodeActivity) {
        return loginCodeActivity.phone;
    }

    public String phone;
    public ImageView ivReturn;
    public VerificationCodeEditText codeEditText;
    public CountdownTextView countdownTip;
    public TextView sendTipText;

    /**
     * Returns extras holding only the phone under PHONE_KEY, for the intent that opens this
     * activity.
     */
    public static Bundle newArgs(String phone) {
        Bundle data = new Bundle();
        data.putString(PHONE_KEY, phone);
        return data;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_login_code;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // After recreation the saved state is used, since onSaveInstanceState put the phone there;
        // on first launch the intent extras must be non-null or getString throws.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        phone = bundle.getString(PHONE_KEY);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        ivReturn = findViewById(R.id.iv_return);
        codeEditText = findViewById(R.id.vet_code);
        countdownTip = findViewById(R.id.ctv_tip);
        sendTipText = findViewById(R.id.tv_send_tip);

        ivReturn.setOnClickListener(this::onBackClick);
        codeEditText.setOnVerificationCodeChangedListener(new TextChangeListener() {
            @Override
            public void onTextSettled(CharSequence s) {
                KeyboardUtils.hideSoftInput(LoginCodeActivity.this);
                // Fires once the code entry settles, so login is attempted without a confirm
                // button; the keyboard is hidden first.
                LoginManager.getInstance().registerPhone(LoginCodeActivity.this, phone, s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        countdownTip.setCountdownTextGenerator(LoginCodeActivity::formatCountdownText);
        countdownTip.setOnClickListener(view -> onResendTap(this, view));
        // The countdown starts on open without any send request from this screen.
        countdownTip.start();

        // Inserts phone.substring(0, 3) and phone.substring(7) into the tip; for an 11-character
        // phone that gives the first 3 and last 4 characters. The phone needs at least 7
        // characters or substring throws.
        sendTipText.setText(StringFormatter.format(getString(R.string.app_login_code_send_tip), phone.substring(0, 3), phone.substring(7)));
    }

    /**
     * Joins the record text and remaining seconds; for example, "Resend" with 42 seconds left
     * gives "Resend (42s)".
     */
    public static String formatCountdownText(CountdownTextView view) {
        return view.getRecordText() + " (" + view.getCurrentSecond() + "s)";
    }

    private void onBackClick(View view) {
        this.finish();
    }

    private void onResendClick(View view) {
        this.sendCode();
    }

    /**
     * onStop runs before the request and doFinally runs hideLoading on success, error or disposal,
     * so every onStop gets one onStart. The chain is disposed at ON_DESTROY, and the countdown
     * restarts only in onSendSuccess.
     */
    public final void sendCode() {
        ServiceLocator.get(StartStopCallback.class).onStop();
        ConfigManager.getInstance().fetchVerifyCode(phone, null, null)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(LoginCodeActivity::hideLoading)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onSendSuccess, this::onSendError);
    }

    private void onSendSuccess(VerifyBean o) throws Exception {
        countdownTip.start();
        ServiceLocator.get(Logger.class).info(getString(R.string.app_login_code_send_success));
    }

    /**
     * Errors other than code 6 are only logged, and the countdown is left as it is.
     */
    private void onSendError(Throwable e) throws Exception {
        // code 6: fetch a captcha and show it before sending again
        if(e instanceof CodedException && ((CodedException)e).getCode() == 6) {
            // Shows the loading again for the captcha request. Each onStop here is paired with
            // the hide method passed into the same chain.
            ServiceLocator.get(StartStopCallback.class).onStop();
            ConfigManager.getInstance().fetchCaptcha()
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(LoginCodeActivity::hideLoadingQuietly)
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::retrySendWithCaptcha, ServiceLocator.get(Logger.class)::error);
        }else {
            ServiceLocator.get(Logger.class).error(e);
        }
    }

    /**
     * Both helpers call StartStopCallback.onStart; each closes the onStop issued in its own chain.
     */
    public static void hideLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void hideLoadingQuietly() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void retrySendWithCaptcha(CaptchaBean captcha) throws Exception {
        showCaptchaDialog(phone, captcha);
    }

    /**
     * showNow adds the fragment synchronously, so an immediate second call already finds the tag
     * and returns.
     */
    public final void showCaptchaDialog(String phone, CaptchaBean captcha) {
        if (getSupportFragmentManager().findFragmentByTag(CAPTCHA_DIALOG_TAG) == null) {
            LoginCodeDialog
                    .newInstance(phone, captcha)
                    .showNow(getSupportFragmentManager(), CAPTCHA_DIALOG_TAG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the phone so initBeforeView can restore it after recreation.
        outState.putString(PHONE_KEY, phone);
    }

    @Override
    public void onCodeVerified(LoginCodeDialog dialog) {
        ServiceLocator.get(Logger.class).info(getString(R.string.app_login_code_send_success));
        countdownTip.start();
    }
}
