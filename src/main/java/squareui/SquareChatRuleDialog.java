/*
 * Takes no arguments; the title and text are fixed string resources resolved when onCreateDialog
 * builds the AlertDialog.
 */
package squareui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.xiayueapp.love.R;

/**
 * The rules of the square (world) chat, with one button that closes them.
 */
public class SquareChatRuleDialog extends DialogFragment {

    public static SquareChatRuleDialog newInstance() {
        return new SquareChatRuleDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws IllegalStateException when the fragment is not attached. The null
        // button listener leaves closing to AlertDialog's default.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.app_world_chat_rule)
                .setMessage(R.string.square_chat_rule_content)
                .setPositiveButton(R.string.app_common_confirm, null)
                .create();
    }
}
