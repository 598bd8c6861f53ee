package com.evdarex.sliao.ui.main;

import android.app.Activity;
import android.os.Bundle;

import com.xiayueapp.love.R;

import ui.exit.ExitTaskDialogConfirmClickListener;
import ui.exit.ExitTaskDialogCancelClickListener;

/**
 * Offered on leaving when task rewards are still waiting to be withdrawn: confirm leaves, cancel
 * opens the tasks.
 */
public class ExitTaskDialog extends BaseExitDialog<ExitTaskDialog, ExitTaskDialog.TaskListener> {

    public interface TaskListener extends BaseExitDialog.Listener<ExitTaskDialog> {
    }

    /**
     * The amount still waiting, shown in the text.
     */
    public final double withdrawnAmount;

    public ExitTaskDialog(Activity activity, double withdrawnAmount) {
        super(activity);
        this.withdrawnAmount = withdrawnAmount;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        setupViews(null, R.string.exit_dialog_leave, new ExitTaskDialogConfirmClickListener(this),
                R.string.exit_task_cancel, new ExitTaskDialogCancelClickListener(this));
        titleText.setText(R.string.exit_task_title);
        contentText.setText(getContext().getString(R.string.exit_task_content, withdrawnAmount));
    }
}
