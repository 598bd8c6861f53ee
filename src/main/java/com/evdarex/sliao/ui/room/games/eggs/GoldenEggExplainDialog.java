/*
 * Shows the golden egg game's rules in a centered dialog. onCreateDialog wraps the inflated rules
 * layout in an AlertDialog, and onStart, which runs once that dialog exists, restyles its window:
 * animation, transparent background, fixed width and content height.
 */
package com.evdarex.sliao.ui.room.games.eggs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.DensityUtils;

import com.xiayueapp.love.R;

/**
 * The golden egg game's rules, built only from its layout; it has no listeners or arguments.
 */
public class GoldenEggExplainDialog extends DialogFragment {
    public static GoldenEggExplainDialog newInstance() {
        return new GoldenEggExplainDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View view = View.inflate(getContext(), R.layout.app_dialog_room_games_golden_eggs_explain, null);
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        // If there is no dialog or window yet, there is nothing to style, so the default look
        // stays.
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 300dp is converted to pixels for the screen's density, so the width stays the same on
        // screen across displays, while the height follows the content.
        layoutParams.width = DensityUtils.dpToPx(300.0F);
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }
}
