/*
 * Asks the user for an invitation code in a centred dialog and submits it through MainRepository.
 * onCreateDialog inflates the layout and attaches the two listener classes, which call back in
 * through the static handle methods. On confirm, a non-empty trimmed code triggers
 * StartStopCallback.onStop, then the bind request; hideLoading's onStart runs when that request
 * ends by any route. A true result dismisses the dialog and tells the listener, a false one only
 * dismisses, and errors go to Logger.error.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import app.api.Logger;
import app.api.StartStopCallback;
import dispose.AutoDisposeHelper;
import app.inject.ServiceLocator;
import schedulers.SchedulerProvider;
import app.user2.MainRepository;
import app.util.DensityUtils;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.xiayueapp.love.R;

import java.util.Objects;

public class BindCodeDialog extends DialogFragment {
    /**
     * Optional; when null, a successful bind still dismisses the dialog but reports to no one.
     */
    public BindCodeListener listener;

    /**
     * These three views are assigned in onCreateDialog and stay null before it runs.
     */
    public EditText codeInput;
    public Button confirmButton;
    public Button cancelButton;

    public void setListener(BindCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.app_dialog_bind_code, null);
        codeInput = view.findViewById(R.id.et_code);
        cancelButton = view.findViewById(R.id.btn_cancel);
        confirmButton = view.findViewById(R.id.btn_confirm);

        // The listener objects call the static handlers, which give classes in this package a way
        // to reach the private click methods.
        cancelButton.setOnClickListener(new BindCodeCancelClickListener(this));
        confirmButton.setOnClickListener(new BindCodeConfirmClickListener(this));

        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Throws NullPointerException if the fragment starts without a dialog, since the window is
        // styled unconditionally.
        Dialog dialog = Objects.requireNonNull(getDialog());
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        if (windowLayoutParams != null) {
            // Fixed width of 340.67 dp converted to pixels, with height following the content and
            // a strong 0.8 dim behind.
            windowLayoutParams.width = DensityUtils.dpToPx(340.67f);
            windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowLayoutParams.dimAmount = 0.8f;
            windowLayoutParams.gravity = Gravity.CENTER;

            window.setAttributes(windowLayoutParams);
        }
    }

    private void onConfirmClick(View view) {
        String code = codeInput.getText().toString().trim();
        // Whitespace-only input such as "   " trims to "" and only shows the hint toast; no
        // request is made.
        if (code.isEmpty()) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_login_dialog_bind_code);
            return;
        }

        // This stop call is paired with the start in hideLoading, which doFinally runs after
        // success, error or disposal, so the two always balance once the request is subscribed.
        ServiceLocator.get(StartStopCallback.class).onStop();
        MainRepository.getInstance()
                .bindInvitationCode(code)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(BindCodeDialog::hideLoading)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onBindResult, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Static and declared with throws Exception so it fits as the doFinally action via method
     * reference.
     */
    public static void hideLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onBindResult(Boolean result) throws Exception {
        // Dismisses on both outcomes; only a true result reaches the listener.
        dismiss();
        if (result) {
            if (listener != null) {
                listener.onBindSuccess(this);
            }
        }
    }

    /**
     * Static bridges like this and handleConfirmClick let the separate listener classes reach
     * private members.
     */
    public static void handleCancelClick(BindCodeDialog bindCodeDialog, View v) {
        bindCodeDialog.onCancelClick(v);
    }

    public static void handleConfirmClick(BindCodeDialog bindCodeDialog, View v) {
        bindCodeDialog.onConfirmClick(v);
    }

    /**
     * Receives the dialog itself after a successful bind.
     */
    public interface BindCodeListener {
        void onBindSuccess(BindCodeDialog view);
    }
}
