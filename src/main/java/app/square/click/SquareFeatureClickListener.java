/*
 * Ties a view click to a SquareFeature. onClick hands the view to
 * ThrottleClickUtils.performThrottleClick, and only onThrottleClick passes the owner and the view
 * to the static SquareFeature.handleClick.
 */
package app.square.click;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class SquareFeatureClickListener implements ThrottleClickListener {

    public final SquareFeature owner;

    public SquareFeatureClickListener(SquareFeature owner) {
        this.owner = owner;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        // The owner is passed in because handleClick is static.
        SquareFeature.handleClick(owner, view);
    }
}
