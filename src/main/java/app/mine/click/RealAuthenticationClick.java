/*
 * Routes a submit tap on MyRealAuthenticationActivity through
 * ThrottleClickUtils.performThrottleClick rather than acting in onClick. Only onThrottleClick
 * calls MyRealAuthenticationActivity.dispatchSubmitClick, with the activity held since
 * construction and the tapped view.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyRealAuthenticationActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class RealAuthenticationClick implements ThrottleClickListener {
    public final MyRealAuthenticationActivity activity;

    public RealAuthenticationClick(MyRealAuthenticationActivity activity) {
        this.activity = activity;
    }

    /**
     * The listener sets no interval of its own; it takes the ThrottleClickUtils default for this
     * instance.
     */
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
        MyRealAuthenticationActivity.dispatchSubmitClick(this.activity, view);
    }
}
