/*
 * Asks for an image captcha before a verification code is requested for a phone number.
 * newInstance packs the phone and a CaptchaBean into the arguments, and onCreate restores them.
 * onCreateDialog loads the captcha image and attaches refresh, cancel and confirm listeners, which
 * reach the private handlers through static entry points. Refresh fetches and shows a new
 * CaptchaBean. Confirm sends the phone, the current captcha id and the typed text through
 * ConfigManager.fetchVerifyCode; on success it dismisses the dialog and notifies the
 * LoginCodeListener taken from the host in onAttach.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import app.api.Logger;
import app.api.StartStopCallback;
import app.inject.ServiceLocator;
import app.user2.ConfigManager;
import app.util.DensityUtils;
import app.util.ImageLoader;

import schedulers.SchedulerProvider;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.VerifyBean;
import com.xiayueapp.love.R;

import java.util.Objects;

import dispose.AutoDisposeHelper;

public class LoginCodeDialog extends DialogFragment {
    public String phone;
    public CaptchaBean captcha;

    public EditText codeInput;
    public ImageView captchaImage, refreshImage;
    public Button cancelButton, confirmButton;
    public LoginCodeListener listener;

    public interface LoginCodeListener {
        void onCodeVerified(LoginCodeDialog dialog);
    }

    public static LoginCodeDialog newInstance(String phone, CaptchaBean captcha) {
        LoginCodeDialog dialog = new LoginCodeDialog();
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putParcelable("captcha", captcha);
        dialog.setArguments(args);
        return dialog;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host Context has to implement LoginCodeListener; if it does not, attaching fails
        // with a new ClassCastException.
        try {
            listener = (LoginCodeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement LoginCodeDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        phone = args.getString("phone");
        captcha = args.getParcelable("captcha");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.app_dialog_login_code, null);
        codeInput = view.findViewById(R.id.et_code);
        captchaImage = view.findViewById(R.id.iv_code);
        refreshImage = view.findViewById(R.id.iv_refresh);
        cancelButton = view.findViewById(R.id.btn_cancel);
        confirmButton = view.findViewById(R.id.btn_confirm);
        // captcha must be non-null here. It comes from the arguments that onCreate reads, and
        // onCreate runs before onCreateDialog.
        ImageLoader.getInstance()
                .loadImage(requireContext(),
                        captcha.getCaptchaUrl(),
                        captchaImage,
                        0,
                        null);
        // Each button gets its own listener that holds this dialog. Their onThrottleClick calls
        // the static onRefreshClick, onCancelClick and onConfirmClick below.
        refreshImage.setOnClickListener(new LoginCodeRefreshClickListener(this));
        cancelButton.setOnClickListener(new LoginCodeCancelClickListener(this));
        confirmButton.setOnClickListener(new LoginCodeConfirmClickListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = Objects.requireNonNull(this.getDialog()).getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            // Fixed width of 340.67dp, converted to pixels by DensityUtils, centred on screen with
            // content height and a 0.8 dim behind it.
            lp.width = DensityUtils.dpToPx(340.67f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.8f;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    /**
     * Entry point for LoginCodeRefreshClickListener. The view is passed along and never read.
     */
    public static void onRefreshClick(LoginCodeDialog dialog, View view) {
        dialog.refreshCaptcha(view);
    }

    private void refreshCaptcha(View view) {
        // The result is delivered on the main thread because showCaptcha updates the ImageView.
        // The subscription is bound to this fragment's lifecycle scope. A failed fetch goes to
        // Logger.error and leaves the current captcha in place.
        ConfigManager.getInstance()
                .fetchCaptcha()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showCaptcha, ServiceLocator.get(Logger.class)::error);
    }

    //弹窗消失
    public static void onCancelClick(LoginCodeDialog dialog, View view) {
        dialog.dismissDialog(view);
    }

    /**
     * Stores the new captcha before loading its image, so a later submitCode sends the id of the
     * most recently fetched captcha.
     */
    private void showCaptcha(CaptchaBean captcha) throws Exception {
        this.captcha = captcha;
        ImageLoader.getInstance()
                .loadImage(requireContext(),
                        this.captcha.getCaptchaUrl(),
                        captchaImage,
                        0,
                        null);
    }

    private void dismissDialog(View view) {
        this.dismiss();
    }

    public static void onConfirmClick(LoginCodeDialog dialog, View view) {
        dialog.submitCode(view);
    }

    private void submitCode(View view) {
        // Only leading and trailing whitespace is removed, so " ab12 " is sent as "ab12".
        String code = codeInput.getText().toString().trim();
        // An empty or all-blank entry passes the prompt string to Logger.showShort and sends
        // no request.
        if (code.isEmpty()) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_login_dialog_image_verify);
            return;
        }
        // StartStopCallback.onStop is called just before the request. Its counterpart onStart
        // comes from hideLoading inside doFinally, which runs once whether the request succeeds,
        // fails or is disposed.
        ServiceLocator.get(StartStopCallback.class).onStop();

        // Unlike refreshCaptcha, this subscription is disposed only at ON_DESTROY. Errors go to
        // Logger.error, and the dialog stays open.
        ConfigManager.getInstance()
                .fetchVerifyCode(phone, captcha.getCaptchaId(), code)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(LoginCodeDialog::hideLoading)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onVerifySuccess,
                        ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Public and static so it can serve as the doFinally action through a method reference.
     */
    public static void hideLoading() throws Exception {
        ServiceLocator
                .get(StartStopCallback.class)
                .onStart();
    }

    /**
     * Dismisses first and then passes this dialog to the listener; the VerifyBean result is not
     * passed on.
     */
    private void onVerifySuccess(VerifyBean verify) throws Exception {
        this.dismiss();
        listener.onCodeVerified(this);
    }
}
