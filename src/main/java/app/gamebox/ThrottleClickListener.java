/*
 * Each click goes to ThrottleClickUtils.performThrottleClick, which may call back onThrottleClick;
 * that passes the view and the held GiftBoxDialog to GiftBoxDialog.explainClickBridge, with the
 * utility's default interval.
 */
package app.gamebox;

import android.view.View;

import app.util.ThrottleClickUtils;

public final class ThrottleClickListener
    implements app.util.ThrottleClickListener {
  public final GiftBoxDialog dialog;
  public ThrottleClickListener(GiftBoxDialog dialog) {
    this.dialog = dialog;
  }
  @Override
  public void onClick(View v) {
    ThrottleClickUtils.performThrottleClick( this, v);
  }

  @Override
  public final void onThrottleClick(View v) {
    GiftBoxDialog.explainClickBridge(dialog, v);
  }

  @Override
  public int getThrottleInterval() {
    return ThrottleClickUtils.defaultThrottleInterval(this);
  }
}
