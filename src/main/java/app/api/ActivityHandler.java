/*
 * Callback that receives an Android Activity to act on.
 */
package app.api;

import android.app.Activity;

public interface ActivityHandler {
    void handle(Activity activity);
}
