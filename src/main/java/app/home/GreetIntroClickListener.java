/*
 * Holds one AutoGreetHolder and forwards each onThrottleClick to AutoGreetHolder.onGreetIntroClick
 * with that holder, which shows the intro dialog and marks call notify as open.
 */
package app.home;

import android.view.View;

import app.util.ThrottleClickListener;

public final class GreetIntroClickListener implements ThrottleClickListener {
    public final AutoGreetHolder holder;

    public GreetIntroClickListener(AutoGreetHolder autoGreetHolder) {
        this.holder = autoGreetHolder;
    }

    @Override
    public final void onThrottleClick(View view) {
        AutoGreetHolder.onGreetIntroClick(this.holder, view);
    }
}
