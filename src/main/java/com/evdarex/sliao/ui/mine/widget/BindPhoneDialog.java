/*
 * Collects a phone number and a verification code and binds them to the current user. Tapping the
 * countdown view validates the trimmed number, starts the countdown and asks ConfigManager for a
 * code. An error carrying code 6 fetches a captcha and shows a LoginCodeDialog, whose
 * onCodeVerified callback restarts the countdown. Confirm reads both fields untrimmed and passes
 * them to SelfRepository.updateSelfInfo, closing the dialog only on a true result. Results are
 * observed on the main thread and each subscription is tied to the host activity's lifecycle, so
 * the host must be a LifecycleOwner; showCaptcha also needs it to be a BaseActivity.
 */
package com.evdarex.sliao.ui.mine.widget;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.api.Logger;
import app.dialog.LoginCodeDialog;
import app.inject.ServiceLocator;
import app.error2.CodedException;
import app.user2.ConfigManager;
import app.user2.SelfRepository;
import keyboard.KeyboardUtils;

import io.reactivex.disposables.Disposable;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.VerifyBean;
import com.evdarex.sliao.ui.mine.BindPhoneActivity;
import com.evdarex.sliao.util.InputValidator;
import com.evdarex.sliao.util.UserSession;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.view.CountdownTextView;
import com.xiayueapp.love.R;

import com.uber.autodispose.AutoDispose;

import app.util.ThrottleClickListener;
import dialog.BindPhoneConfirmClickListener;

/**
 * 绑定手机
 */
public class BindPhoneDialog extends BaseDialog implements LoginCodeDialog.LoginCodeListener {
    public final static String keyPrefix = BindPhoneActivity.class.getName() + "_";
    /**
     * Fragment tag for the captcha dialog, built from the BindPhoneActivity class name plus
     * "_captcha"; showCaptcha looks it up so only one captcha dialog is attached under this tag at
     * a time.
     */
    public final static String captchaKey = keyPrefix + "captcha";
    public CountdownTextView codeCountdownView;
    public TextView linkView;
    public ImageView explainIcon;
    public TextView explainTextView;
    public View explainCloseView;
    public EditText phoneEdit;
    public EditText codeEdit;
    public Button confirmButton;
    /**
     * Disposed and cleared in onStop; the requests in this class are bound through AutoDispose
     * rather than being stored here.
     */
    public Disposable disposable;

    public BindPhoneDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_bind_phone;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        codeCountdownView = findViewById(R.id.ctv_code);
        // Shows the remaining seconds in brackets, e.g. "(45s)" with 45 seconds left.
        codeCountdownView.setCountdownTextGenerator(view -> "(" + view.getCurrentSecond() + "s)");
        codeCountdownView.setOnClickListener(new ThrottleClickListener(){
            @Override
            public void onThrottleClick(View v) {
                sendCode();
            }
        });
        linkView = findViewById(R.id.tv_link_custom);
        explainIcon = findViewById(R.id.iv_explain_icon);
        explainTextView = findViewById(R.id.tv_gift_explain);
        explainCloseView = findViewById(R.id.vw_explain_close);
        phoneEdit = findViewById(R.id.et_input_change_code);
        codeEdit = findViewById(R.id.et_input_yzm);
        confirmButton = findViewById(R.id.btn_confirm);

        // Tapping the background hides the keyboard opened for the phone field.
        findViewById(R.id.cl_root).setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(phoneEdit);
        });
        linkView.setOnClickListener(v -> {
            UserSession.getInstance().openCustomerService(activity, null);
        });
        explainIcon.setOnClickListener(v -> {
            explainCloseView.setVisibility(View.VISIBLE);
            explainTextView.setVisibility(View.VISIBLE);
        });
        explainCloseView.setOnClickListener(v -> {
            explainCloseView.setVisibility(View.GONE);
            explainTextView.setVisibility(View.GONE);
        });
        // The confirm click is delegated to BindPhoneConfirmClickListener with this dialog;
        // onConfirmClick below is public so code outside the class can run the bind.
        confirmButton.setOnClickListener(new BindPhoneConfirmClickListener(this));
    }

    /**
     * Checks that both inputs are filled in and binds the phone with the code.
     */
    public void onConfirmClick(View v) {
            // Both empty checks run before any request; their prompts go to Logger.info and the
            // dialog stays open. Unlike sendCode, the phone is not trimmed here.
            KeyboardUtils.hideSoftInput(phoneEdit);
            String phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ServiceLocator.get(Logger.class).info("请输入手机号码");
                return;
            }
            String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ServiceLocator.get(Logger.class).info("请输入验证码");
                return;
            }
            // The Boolean result lands on the main thread; with no end event given, AutoDispose
            // ends the subscription at the lifecycle event that mirrors the activity's current
            // state, e.g. ON_PAUSE when subscribed while resumed. Failures are only logged.
            SelfRepository.getInstance()
                    .updateSelfInfo(phone, code)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                            .from((LifecycleOwner) getActivity())))
                    .subscribe(this::onBindSuccess,
                            ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Opens customer service, as the link view's own listener does.
     */
    public static void dispatchLinkClick(BindPhoneDialog dialog, View v) {
        UserSession.getInstance().openCustomerService(dialog.activity, null);
    }

    /**
     * Shows the explanation text and its close view.
     */
    public static void dispatchExplainIconClick(BindPhoneDialog dialog, View v) {
        dialog.explainCloseView.setVisibility(View.VISIBLE);
        dialog.explainTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the explanation text and its close view.
     */
    public static void dispatchExplainCloseClick(BindPhoneDialog dialog, View v) {
        dialog.explainCloseView.setVisibility(View.GONE);
        dialog.explainTextView.setVisibility(View.GONE);
    }

    /**
     * 绑定成功
     */
    private void onBindSuccess(Boolean aBoolean) throws Exception {
        // A false result neither dismisses nor shows a message, leaving the inputs in place for
        // another try.
        if (aBoolean) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_bind_phone_bind_success);
            dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulling the field after disposing keeps a later onStop from acting on the old
        // subscription.
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        disposable = null;
    }

    @Override
    public void setOnDismissListener(OnDismissListener dismissListener) {
        super.setOnDismissListener(dismissListener);
    }

    public final void sendCode() {
        // The phone is trimmed before both validation and sending; an invalid number shows a toast
        // and starts neither the countdown nor a request.
        String phone = phoneEdit.getText().toString().trim();
        if (!InputValidator.isValidInput(phone)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_bind_phone_input_correct_phone);
            return;
        }
        // The countdown starts before the request is made; on failure dismissLoading resets it, on
        // success it keeps running.
        codeCountdownView.start();
        // Bound to ON_DESTROY rather than the default event, so the code request survives pauses
        // of the host activity.
        ConfigManager.getInstance()
                .fetchVerifyCode(phone,null,null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                        .from((LifecycleOwner) getActivity(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onSendCodeSuccess,
                        (Throwable t) -> onSendCodeError(phone, t));
    }

    private void onSendCodeSuccess(VerifyBean v) throws Exception {
        ServiceLocator.get(Logger.class).info(getContext().getString(R.string.app_login_code_send_success));
    }

    private void onSendCodeError(String phone, Throwable t) throws Exception {
        // Error code 6 switches to the captcha path: the countdown keeps running until
        // fetchCaptcha finishes, then doFinally resets it whether the fetch succeeded or failed.
        if (t instanceof CodedException && ((CodedException) t).getCode() == 6) {//系统要求人机验证
            ConfigManager.getInstance()
                    .fetchCaptcha()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(this::dismissLoading)
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                            .from((LifecycleOwner) getActivity(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(c -> onCaptchaReceived(phone, c),
                            ServiceLocator.get(Logger.class)::error);
        } else {//其他异常错误
            // Any other error resets the countdown view at once and logs the throwable.
            dismissLoading();
            ServiceLocator.get(Logger.class).error(t);
        }
    }

    private void dismissLoading() throws Exception {
        codeCountdownView.reset();
    }

    /**
     * 收到人机验证
     */
    private void onCaptchaReceived(String phone, CaptchaBean c) throws Exception {
        showCaptcha(phone, c);
    }

    /**
     * 人机验证
     */
    public final void showCaptcha(String phone, CaptchaBean c) {
        // The captcha dialog is added to the host activity's fragment manager, so the host must be
        // a BaseActivity.
        FragmentManager fm = ((BaseActivity) super.getActivity()).getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(captchaKey);
        // If a dialog is already attached under captchaKey nothing new is shown; showNow commits
        // immediately, so a second error right after still finds the first one.
        if (fragment == null) {
            LoginCodeDialog.newInstance(phone, c)
                    .showNow(fm, captchaKey);
        }
    }

    @Override
    public void onCodeVerified(LoginCodeDialog dialog) {
        // After the captcha passes, the success text is logged and the countdown restarts, since
        // it was reset when the captcha fetch ended.
        ServiceLocator.get(Logger.class).info(getContext().getString(R.string.app_login_code_send_success));
        codeCountdownView.start();
    }
}
