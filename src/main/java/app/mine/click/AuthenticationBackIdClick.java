package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.AuthenticationActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Taps go to ThrottleClickUtils.performThrottleClick rather than straight to the handler.
 * AuthenticationActivity.handleBackIdClick then runs from onThrottleClick with the held activity.
 */
public final class AuthenticationBackIdClick implements ThrottleClickListener {
    public final AuthenticationActivity activity;

    public AuthenticationBackIdClick(AuthenticationActivity activity) {
        this.activity = activity;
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
        AuthenticationActivity.handleBackIdClick(this.activity, view);
    }
}
