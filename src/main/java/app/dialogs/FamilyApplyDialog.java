package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.xiayueapp.love.R;

import app.user2.MainRepository;
import schedulers.SchedulerProvider;

/**
 * Asks whether to apply to join a family that reviews its members; confirming sends the
 * application and says so, or shows the server's reason when it fails.
 */
public class FamilyApplyDialog extends DialogFragment {
    public static final String ARG_FAMILY_ID = "familyId";

    public static FamilyApplyDialog newInstance(long familyId) {
        FamilyApplyDialog dialog = new FamilyApplyDialog();
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_FAMILY_ID, familyId);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long familyId = requireArguments().getLong(ARG_FAMILY_ID);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.app_family_apply_title)
                .setMessage(R.string.family_apply_content)
                .setNegativeButton(R.string.app_common_cancel, null)
                .setPositiveButton(R.string.app_common_confirm, (dialog, which) -> sendApplication(familyId))
                .create();
    }

    /**
     * Runs after the dialog is gone, so its result is reported as a toast.
     */
    public static void sendApplication(long familyId) {
        MainRepository.getInstance().applyToFamily(familyId)
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(result -> ToastUtils.showShort(Utils.getApp().getString(R.string.family_apply_sent)),
                        error -> ToastUtils.showShort(error.getMessage()));
    }
}
