/*
 * Exit dialog with no avatar and fixed texts: confirm carries the intimacy label and cancel the
 * leave label. Each button is wired to a ui.exit listener given this dialog.
 */
package com.evdarex.sliao.ui.main;

import android.app.Activity;
import android.os.Bundle;

import com.xiayueapp.love.R;

import ui.exit.ExitIntimacyDialogConfirmClickListener;
import ui.exit.ExitIntimacyDialogCancelClickListener;

/**
 * Offered on leaving when someone's intimacy with the user has grown: confirm shows it, cancel leaves.
 */
public class ExitIntimacyDialog extends BaseExitDialog<ExitIntimacyDialog, ExitIntimacyDialog.IntimacyListener> {

    public interface IntimacyListener extends BaseExitDialog.Listener<ExitIntimacyDialog> {
    }

    public ExitIntimacyDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        // The null avatar click hides the avatar, and the title is set directly because no user is
        // shown.
        setupViews(null, R.string.exit_intimacy_confirm, new ExitIntimacyDialogConfirmClickListener(this),
                R.string.exit_dialog_leave, new ExitIntimacyDialogCancelClickListener(this));
        titleText.setText(R.string.exit_intimacy_title);
        contentText.setText(R.string.exit_intimacy_content);
    }
}
