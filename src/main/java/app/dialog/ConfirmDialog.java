/*
 * Shows a centred confirm or cancel dialog whose texts come from arguments built by newInstance.
 * onAttach decides who hears the answer: the host activity alone, or every fragment in the
 * activity's fragment manager that implements ConfirmDialogListener. onCreateDialog applies the
 * texts, and onStart sizes and dims the window. Either button dismisses first, then calls the
 * matching method on each collected listener in list order.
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
import androidx.fragment.app.Fragment;

import app.util.DensityUtils;

import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConfirmDialog extends DialogFragment {
    /**
     * Cleared and refilled on every attach, so reattaching never leaves duplicate or stale
     * listeners.
     */
    public final List<ConfirmDialogListener> listeners = new ArrayList<>();
    public String title;
    public String content;
    public String confirmText;
    public String cancelText;
    public TextView titleView;
    public TextView contentView;
    public Button confirmButton;
    public Button cancelButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // requireArguments throws when no arguments were set, so instances must come from
        // newInstance.
        if (requireArguments().getBoolean("is_activity")) {
            try {
                // With is_activity true, a host that does not implement the interface fails at
                // attach time, not at click time.
                listeners.clear();
                listeners.add((ConfirmDialogListener) context);
            } catch (ClassCastException e) {
                throw new ClassCastException(context + " must implement RoomBoxDialogListener");
            }
        } else {
            // Only fragments registered directly with the activity's manager are scanned, not
            // child fragments nested inside them; zero matches leaves the clicks with no one to
            // notify.
            List<Fragment> fragments = requireActivity()
                    .getSupportFragmentManager()
                    .getFragments();
            listeners.clear();
            for (Fragment fragment : fragments) {
                if (fragment instanceof ConfirmDialogListener) {
                    listeners.add((ConfirmDialogListener) fragment);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View view = View.inflate(getContext(), R.layout.app_dialog_common_white, null);

        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);
        cancelButton = view.findViewById(R.id.btn_cancel);
        confirmButton = view.findViewById(R.id.btn_confirm);

        // Read again here from the same arguments; missing keys give null, and the defaults of the
        // layout remain.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        content = bundle.getString("content");
        confirmText = bundle.getString("confirm");
        cancelText = bundle.getString("cancel");

        cancelButton.setOnClickListener(this::onCancelClick);
        confirmButton.setOnClickListener(this::onConfirmClick);

        // Both are required: a title of "Delete?" with null content leaves both views showing
        // their layout text.
        if (title != null && content != null) {
            titleView.setText(title);
            contentView.setText(content);
        }
        // A null label keeps the button text defined in the layout.
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        if (confirmText != null) {
            confirmButton.setText(confirmText);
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
            // 311 dp converted to pixels, centred, with a lighter 0.5 dim.
            windowLayoutParams.width = DensityUtils.dpToPx(311.0f);
            windowLayoutParams.dimAmount = 0.5f;
            windowLayoutParams.gravity = Gravity.CENTER;

            window.setAttributes(windowLayoutParams);
        }
    }

    private void onConfirmClick(View view) {
        // Dismissing before notifying means each listener runs after dismissal has been requested
        // and gets this dialog, whose arguments it can still read.
        dismiss();
        for (ConfirmDialogListener listener : listeners) {
            listener.onConfirm(this);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
        for (ConfirmDialogListener listener : listeners) {
            listener.onCancel(this);
        }
    }

    public interface ConfirmDialogListener {

        void onConfirm(ConfirmDialog view);

        void onCancel(ConfirmDialog view);

    }

    /**
     * extra is stored under "extra" as given, so a listener can read it back from the dialog it
     * receives.
     */
    public static ConfirmDialog newInstance(boolean isActivity, String title, String content, String confirm, String cancel, Bundle extra) {
        ConfirmDialog fragment = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("is_activity", isActivity);
        args.putString("content", content);
        args.putString("confirm", confirm);
        args.putString("cancel", cancel);
        args.putBundle("extra", extra);
        fragment.setArguments(args);
        return fragment;
    }
}
