package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.xiayueapp.love.R;

/**
 * Shows a family's notice, read only, with one button that closes it. The notice travels in the
 * arguments, so the dialog survives recreation.
 */
public class NoticeDialogFragment extends DialogFragment {
    public static final String ARG_NOTICE = "notice";

    public static NoticeDialogFragment newInstance(String notice) {
        NoticeDialogFragment fragment = new NoticeDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_NOTICE, notice);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.app_room_family_notice)
                .setMessage(requireArguments().getString(ARG_NOTICE))
                .setPositiveButton(R.string.app_common_confirm, null)
                .create();
    }
}
