/*
 * Carries the AutoGreetHolder and LifecycleOwner given at construction and forwards each
 * onThrottleClick to AutoGreetHolder.onGreetOperateClick, which starts or stops greeting; the
 * owner scopes the requests the tap triggers so they are disposed at ON_DESTROY.
 */
package app.home;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import app.util.ThrottleClickListener;

public final class GreetOperateClickListener implements ThrottleClickListener {
    public final AutoGreetHolder holder;
    public final LifecycleOwner lifecycleOwner;

    public GreetOperateClickListener(AutoGreetHolder autoGreetHolder, LifecycleOwner lifecycleOwner) {
        this.holder = autoGreetHolder;
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public final void onThrottleClick(View view) {
        AutoGreetHolder.onGreetOperateClick(this.holder, this.lifecycleOwner, view);
    }
}
