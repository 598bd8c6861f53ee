/*
 * Shows the treasure box notice layout inside an AlertDialog hosted by a DialogFragment. In
 * onStart, once the dialog exists, it restyles the window: a custom animation, a transparent
 * background, no dimming, a fixed 300 dp width and bottom gravity raised by 128 dp.
 */
package app.gamebox;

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

import java.util.Objects;

public class BoxNoticeDialog extends DialogFragment {
    public static BoxNoticeDialog newInstance() {
        return new BoxNoticeDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The layout is inflated without a parent; the AlertDialog built below becomes its
        // container.
        View view = View.inflate(getContext(), R.layout.app_dialog_room_games_treasure_box_notice, null);
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when getDialog returns the dialog built in onCreateDialog;
        // requireNonNull fails fast if there is none.
        final Dialog dialog = getDialog();
        Objects.requireNonNull(dialog);
        final Window window = dialog.getWindow();

        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams != null) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Width is a fixed size converted from dp to pixels, unlike the full-width gift
            // dialog.
            layoutParams.width = DensityUtils.dpToPx(300.0F);
            layoutParams.dimAmount = 0F;
            // With BOTTOM gravity, y is an offset up from the bottom edge, so the dialog floats
            // 128 dp above the screen bottom.
            layoutParams.y = DensityUtils.dpToPx(128.0F);
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }
    }
}
