/*
 * Presents a full-width bottom dialog with up to two choice buttons and a cancel text. The host
 * activity must implement PhoneAndWeixinDialogListener, which onAttach enforces. onCreate reads
 * the flags and labels from newInstance arguments, and onCreateDialog hides any button whose label
 * is null and marks the current choice as selected. Picking a button reports false for the phone
 * button or true for the weixin button, records it in isWechat and dismisses; cancel only
 * dismisses.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.xiayueapp.love.R;

import java.util.Objects;

public class PhoneAndWeixinDialog extends DialogFragment {
    /**
     * Set from the attaching context, never from a fragment; a host that does not implement the
     * interface throws ClassCastException with a message naming it.
     */
    public PhoneAndWeixinDialogListener listener;
    /**
     * Starts as the value passed to newInstance and decides which button appears selected.
     */
    public boolean isWechat;
    public String titleFirst;
    public String titleSecond;

    public Button phoneButton;
    public Button weixinButton;
    public TextView cancelView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (PhoneAndWeixinDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PhoneAndWeixinDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if no arguments were set, so instances must come from newInstance.
        Bundle bundle = requireArguments();
        isWechat = bundle.getBoolean("is_wechat");
        titleFirst = bundle.getString("title_first");
        titleSecond = bundle.getString("title_second");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View view = View.inflate(getContext(), R.layout.app_dialog_find_phone_weixin, null);
        phoneButton = view.findViewById(R.id.btn_phone);
        weixinButton = view.findViewById(R.id.btn_weixin);
        cancelView = view.findViewById(R.id.tv_cancel);

        // A null label hides its button: newInstance(true, null, "WeChat") shows only the weixin
        // button, and it is the selected one.
        if (titleFirst != null) {
            phoneButton.setVisibility(View.VISIBLE);
            phoneButton.setText(titleFirst);
        } else {
            phoneButton.setVisibility(View.GONE);
        }

        if (titleSecond != null) {
            weixinButton.setVisibility(View.VISIBLE);
            weixinButton.setText(titleSecond);
        } else {
            weixinButton.setVisibility(View.GONE);
        }

        phoneButton.setOnClickListener(this::onPhoneClick);
        weixinButton.setOnClickListener(this::onWeixinClick);
        cancelView.setOnClickListener(this::onCancelClick);

        // Exactly one button is selected, even when that button is GONE because its label was
        // null.
        if (isWechat) {
            weixinButton.setSelected(true);
            phoneButton.setSelected(false);
        } else {
            phoneButton.setSelected(true);
            weixinButton.setSelected(false);
        }

        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = Objects.requireNonNull(getDialog());
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        if (windowLayoutParams != null) {
            windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Full width, anchored to the bottom of the screen with a 0.8 dim.
            windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.dimAmount = 0.8f;
            windowLayoutParams.gravity = Gravity.BOTTOM;

            window.setAttributes(windowLayoutParams);
        }
    }

    private void onPhoneClick(View view) {
        // The listener hears the choice before the field changes and before dismissal, so it sees
        // the old isWechat if it reads the dialog.
        listener.onWechatSelected(false);
        isWechat = false;
        dismiss();
    }

    private void onWeixinClick(View view) {
        // Same order as the phone click, with true reported for the weixin button.
        listener.onWechatSelected(true);
        isWechat = true;
        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Either label may be null to hide its button; the flag picks which button starts selected.
     */
    public static PhoneAndWeixinDialog newInstance(boolean isWechat, String titleFirst, String titleSecond) {
        PhoneAndWeixinDialog bottomMenuDialog = new PhoneAndWeixinDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_wechat", isWechat);
        bundle.putString("title_first", titleFirst);
        bundle.putString("title_second", titleSecond);
        bottomMenuDialog.setArguments(bundle);
        return bottomMenuDialog;
    }

    public interface PhoneAndWeixinDialogListener {
        void onWechatSelected(boolean isWechat);
    }
}
