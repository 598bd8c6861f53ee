/*
 * Builds its dialog only in onCreateDialog, so the fragment manager rebuilds it, text included,
 * after a configuration change.
 */
package share;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.xiayueapp.love.R;

/**
 * The rules of the invite-friends activity, with one button that closes them.
 */
public class ShareRuleDialog extends DialogFragment {

    public static ShareRuleDialog newInstance() {
        return new ShareRuleDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener still closes the dialog, because AlertDialog dismisses itself after any
        // button click.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.share_rule_title)
                .setMessage(R.string.share_rule_content)
                .setPositiveButton(R.string.app_common_confirm, null)
                .create();
    }
}
