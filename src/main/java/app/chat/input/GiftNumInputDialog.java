/*
 * Shows a dialog for entering how many gifts to send and hands a validated positive count to the
 * hosting context, which must implement GiftNumInputListener. Tapping the root hides the keyboard.
 * Tapping confirm runs submitGiftNum, which either shows a toast and keeps the dialog open, or
 * hides the keyboard, dismisses the dialog and then notifies the listener.
 */
package app.chat.input;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.xiayueapp.love.R;

import keyboard.KeyboardUtils;
import app.inject.ServiceLocator;
import app.api.Logger;

public class GiftNumInputDialog extends DialogFragment {

    public ConstraintLayout rootLayout;
    public EditText numberInput;
    public Button confirmButton;

    public interface GiftNumInputListener {

        void onGiftNumSubmitted(GiftNumInputDialog dialog, int num);
    }

    public GiftNumInputListener listener;

    public static GiftNumInputDialog newInstance() {
        return new GiftNumInputDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Attaching to a context that does not implement the interface fails at once with a
            // ClassCastException naming the context.
            listener = (GiftNumInputListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement GiftNumInputlDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        return inflater.inflate(R.layout.app_dialog_gift_num_input, parent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        rootLayout = view.findViewById(R.id.cl_root);
        numberInput = view.findViewById(R.id.et_input_num);
        confirmButton = view.findViewById(R.id.btn_confirm);

        rootLayout.setOnClickListener(new RootClickListener(this));
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    private void hideKeyboard(View v) {
        KeyboardUtils.hideSoftInput(numberInput);
    }

    private void submitGiftNum(View v) {
        // Surrounding spaces are trimmed, so input of "  12 " is read as 12.
        String inputVal = numberInput.getText().toString().trim();
        if (TextUtils.isEmpty(inputVal)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_send_gift_num_input_toasty);

            return;
        }

        int giftNum;
        try {
            // Text that is not a whole number, or one outside the int range such as 3000000000,
            // lands in the catch and gets the same toast as empty input.
            giftNum = Integer.parseInt(inputVal);
        } catch (NumberFormatException e) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_send_gift_num_input_toasty);

            return;
        }
        // Zero and negative values such as -3 parse fine but get a separate toast.
        if (giftNum <= 0) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_send_gift_num_input_toasty_num0);

            return;
        }

        KeyboardUtils.hideSoftInput(numberInput);

        // The dialog is dismissed before the listener is called, so the callback runs with the
        // dialog already closing.
        dismiss();

        GiftNumInputListener listener = this.listener;
        if (listener != null) {
            listener.onGiftNumSubmitted(this, giftNum);
        }
    }

    public static void onRootClick(GiftNumInputDialog dialog, View v) {
        dialog.hideKeyboard(v);
    }

    public static void onConfirmClick(GiftNumInputDialog dialog, View v) {
        dialog.submitGiftNum(v);
    }
}
