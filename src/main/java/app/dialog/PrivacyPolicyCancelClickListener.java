/*
 * Handles clicks on the privacy policy dialog's cancel control: onClick passes each click to
 * ThrottleClickUtils, and onThrottleClick forwards the clicked view, with the dialog given at
 * construction, to PrivacyPolicyDialog.dispatchCancelClick.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.PrivacyPolicyDialog;

public final class PrivacyPolicyCancelClickListener implements ThrottleClickListener {
    public final PrivacyPolicyDialog dialog;

    public PrivacyPolicyCancelClickListener(PrivacyPolicyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getThrottleInterval() {
        // Takes the shared default interval from ThrottleClickUtils.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        PrivacyPolicyDialog.dispatchCancelClick(this.dialog, v);
    }
}
