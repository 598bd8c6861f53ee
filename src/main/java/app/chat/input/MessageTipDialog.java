/*
 * Shows a centered tip dialog whose only action, the confirm button, dismisses it through a
 * throttled listener.
 */
package app.chat.input;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.xiayueapp.love.R;

import java.util.Objects;

public class MessageTipDialog extends DialogFragment {

    public static MessageTipDialog newInstance() {
        return new MessageTipDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        return inflater.inflate(R.layout.app_dialog_message_tip, parent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // requireNonNull throws if the fragment has no dialog, for example when it is shown as an
        // embedded fragment.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The window is sized to its content and centered, and everything behind it is dimmed to
        // half.
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.5f;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        Button confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new DismissClickListener(this));
    }

    /**
     * The view argument is not used, so the dialog dismisses no matter which view was clicked.
     */
    private void dismissDialog(View v) {
        dismiss();
    }

    public static void onConfirmClick(MessageTipDialog dialog, View v) {
        dialog.dismissDialog(v);
    }
}
