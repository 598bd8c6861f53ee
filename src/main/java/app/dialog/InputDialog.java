/*
 * Shows a centered text-entry dialog with a title, an input field and cancel and confirm buttons.
 * Each button click passes through a throttled listener object, then a public static bridge, then
 * a private handler. That handler passes the dialog to OnInputConfirmListener if one is set and
 * otherwise just dismisses. The title can be set before or after the views exist: it is stored in
 * title and applied when onCreateDialog inflates the layout, or written straight to tvTitle once
 * that view is bound.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.xiayueapp.love.R;

import app.util.DensityUtils;

import java.util.Objects;

public class InputDialog extends DialogFragment {
    public String title = null;
    public OnInputConfirmListener listener;
    public EditText etInput;
    public TextView tvTitle;
    public Button btnCancel;
    public Button btnConfirm;

    /**
     * These public static bridges let the separate throttled listener classes reach the private
     * click handlers.
     */
    public static void onConfirmClick(InputDialog inputDialog, View view) { inputDialog.onConfirmButtonClick(view); }
    public static void onCancelClick(InputDialog inputDialog, View view) { inputDialog.onCancelButtonClick(view); }

    /**
     * With a listener set, dismissing is left to the listener; the dialog closes by itself only
     * when no listener exists.
     */
    private void onCancelButtonClick(View view) {
        if (listener != null) {
            listener.onInputCancel(this);
        } else {
            dismiss();
        }
    }

    private void onConfirmButtonClick(View view) {
        if (listener != null) {
            listener.onInputConfirm(this);
        } else {
            dismiss();
        }
    }

    /**
     * Returns the field's text with leading and trailing whitespace removed. etInput is bound in
     * onCreateDialog, so this needs the dialog to have been created.
     */
    public String getInputText() {
        return etInput.getText().toString().trim();
    }

    public interface OnInputConfirmListener {
        void onInputConfirm(InputDialog dialogFragment);
        void onInputCancel(InputDialog dialogFragment);
    }

    public void setListener(OnInputConfirmListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title){
        this.title = title;
        if(tvTitle!=null){
            tvTitle.setText(title);
        }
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
        View view = View.inflate(getContext(), R.layout.app_dialog_my_input, null);
        etInput = view.findViewById(R.id.et_code);
        tvTitle = view.findViewById(R.id.tv_title);
         // Applies a title that was set before the views existed.
         if( tvTitle!=null && this.title !=null ){
            tvTitle.setText(this.title);
         }
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnConfirm = view.findViewById(R.id.btn_confirm);

        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        btnCancel.setOnClickListener(new InputCancelClickListener(this));
        btnConfirm.setOnClickListener(new InputConfirmClickListener(this));

        return new AlertDialog.Builder(requireActivity()).setView(view)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        // Fails fast with NullPointerException if no dialog has been created, before the window is
        // touched.
        Objects.requireNonNull(dialog);
        final Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        final WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes != null) {
            // Fixed width of 340.67dp converted to pixels, content height, 80% dim behind,
            // centered on screen.
            attributes.width = DensityUtils.dpToPx(340.67f);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.dimAmount = 0.8f;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }
}
