/*
 * Forwards each onThrottleClick to AutoGreetHolder.onGreetInfoClick, which opens the greet
 * settings page from the top activity.
 */
package app.home;

import android.view.View;

import app.util.ThrottleClickListener;

public final class GreetInfoClickListener implements ThrottleClickListener {
    public GreetInfoClickListener() {
    }

    @Override
    public final void onThrottleClick(View view) {
        AutoGreetHolder.onGreetInfoClick(view);
    }
}
