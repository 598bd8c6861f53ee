/*
 * Shows a bottom-anchored sheet with a first button, a second button, an optional all button and a
 * cancel text, and reports the pick to the host. newInstance packs the starting choice and three
 * labels into the arguments, onCreate reads them back into fields, and onCreateDialog inflates the
 * layout, applies the labels and marks the current choice. A tap sends 1, 2 or -1 to the
 * ChoiceListener taken from the host in onAttach, then dismisses. Cancel dismisses without calling
 * the listener.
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

public class DoubleChoiceDialog extends DialogFragment {
    public Button allButton, firstButton, secondButton;
    public TextView cancelText;
    /**
     * Current option: 1 is the first button, 2 the second, and any other value the all button.
     */
    public int choice;
    public String allText, titleFirst, titleSecond;
    public ChoiceListener listener;

    public interface ChoiceListener {
        void onChoiceSelected(DoubleChoiceDialog dialog, int choice);
    }

    /**
     * A null allText makes onCreateDialog hide the all button; a null title leaves the layout's
     * own label on that button.
     */
    public static DoubleChoiceDialog newInstance(int choice, String allText, String titleFirst, String titleSecond) {
        DoubleChoiceDialog dialog = new DoubleChoiceDialog();
        Bundle args = new Bundle();
        args.putInt("is_wechat", choice);
        args.putString("is_all", allText);
        args.putString("title_first", titleFirst);
        args.putString("title_second", titleSecond);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Leaves exactly one of the three buttons selected. Any value other than 1 or 2 selects
     * allButton, for example the -1 from onAllChoice or the 0 that Bundle.getInt returns for an
     * absent key. The buttons are assigned in onCreateDialog, so an earlier call throws
     * NullPointerException.
     */
    public final void updateChoice(int choice) {
        switch (choice) {
            case 1:
                firstButton.setSelected(true);
                allButton.setSelected(false);
                secondButton.setSelected(false);
                break;
            case 2:
                firstButton.setSelected(false);
                allButton.setSelected(false);
                secondButton.setSelected(true);
                break;
            default:
                firstButton.setSelected(false);
                allButton.setSelected(true);
                secondButton.setSelected(false);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host Context has to implement ChoiceListener; if it does not, attaching fails with a
        // new ClassCastException built from the context's text.
        try {
            listener = (ChoiceListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PhoneAndWeixinDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when no arguments were set, so a dialog
        // built without newInstance fails at this point.
        Bundle args = requireArguments();
        choice = args.getInt("is_wechat");
        allText = args.getString("is_all");
        titleFirst = args.getString("title_first");
        titleSecond = args.getString("title_second");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.app_dialog_common_double_choice, null);
        allButton = view.findViewById(R.id.btn_all);
        firstButton = view.findViewById(R.id.btn_title1);
        secondButton = view.findViewById(R.id.btn_title2);
        cancelText = view.findViewById(R.id.tv_cancel);

        if (titleFirst != null) {
            firstButton.setText(titleFirst);
        }
        if (titleSecond != null) {
            secondButton.setText(titleSecond);
        }
        if (allText != null) {
            allButton.setText(allText);
            allButton.setVisibility(View.VISIBLE);
        } else {
            allButton.setVisibility(View.GONE);
        }
        firstButton.setOnClickListener(this::onFirstChoice);
        secondButton.setOnClickListener(this::onSecondChoice);
        allButton.setOnClickListener(this::onAllChoice);
        cancelText.setOnClickListener(this::onCancelClick);
        // Comes after the four findViewById calls because updateChoice calls setSelected on the
        // buttons.
        updateChoice(choice);

        AlertDialog.Builder builder = new AlertDialog
                .Builder(requireActivity())
                .setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sheet spans the full width and takes its content's height, sits at the bottom of the
        // screen, and has a transparent window background with a 0.8 dim behind it.
        Window window = Objects.requireNonNull(this.getDialog()).getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.8f;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    private void onFirstChoice(View view) {
        // The listener runs before choice changes, so a listener that reads dialog.choice still
        // sees the old value, for example 2 when the user switches to 1.
        listener.onChoiceSelected(this, 1);
        choice = 1;
        dismiss();
    }

    private void onSecondChoice(View view) {
        listener.onChoiceSelected(this, 2);
        choice = 2;
        dismiss();
    }

    private void onAllChoice(View view) {
        listener.onChoiceSelected(this, -1);
        choice = -1;
        dismiss();
    }

    private void onCancelClick(View view) {
        this.dismiss();
    }
}
