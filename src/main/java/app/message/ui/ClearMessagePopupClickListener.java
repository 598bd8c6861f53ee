package app.message.ui;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Throttled click for a MessageFragment. After ThrottleClickUtils lets it through, it calls
 * showClearMessagePopup with the clicked view.
 */
public final class ClearMessagePopupClickListener implements ThrottleClickListener {
    private final MessageFragment presenter;

    public ClearMessagePopupClickListener(MessageFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        presenter.showClearMessagePopup(view);
    }
}
