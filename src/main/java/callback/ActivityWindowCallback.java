package callback;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.view.WindowCallbackWrapper;

/**
 * Wraps a dialog's window callback so that the user's touches and keys in the dialog also count
 * as interaction with the activity beneath it (Activity.onUserInteraction).
 */
public class ActivityWindowCallback extends WindowCallbackWrapper {

    public final Activity activity;

    public ActivityWindowCallback(Activity activity, Window.Callback wrapped) {
        super(wrapped);
        this.activity = activity;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.onUserInteraction();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.onUserInteraction();
        }
        return super.dispatchKeyEvent(event);
    }
}
