/*
 * Click listener bound to one user id. onClick hands the view to
 * ThrottleClickUtils.performThrottleClick, and onThrottleClick passes the stored userId and view
 * to the owning CallStateMessageProvider's timeoutOtherAudioClick. Both fields are fixed at
 * construction.
 */
package app.im.message;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class ReplyClickListener implements ThrottleClickListener {
  public final CallStateMessageProvider owner;
  public final long userId;

  public ReplyClickListener(CallStateMessageProvider owner, long userId) {
    this.owner = owner;
    this.userId = userId;
  }

  @Override
  public int getThrottleInterval() {
    return ThrottleClickUtils.defaultThrottleInterval(this);
  }

  @Override
  public void onClick(View v) {
    ThrottleClickUtils.performThrottleClick(this, v);
  }

  @Override
  public final void onThrottleClick(View v) {
    owner.timeoutOtherAudioClick(userId, v);
  }
}
