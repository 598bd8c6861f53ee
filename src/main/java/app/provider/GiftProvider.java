/*
 * Turns results and failures into log lines under TAG: failures at warning level with their stack
 * trace, results at info level after a fixed prefix.
 */
package app.provider;

import android.util.Log;

import app.api.ResultListener;

/**
 * The app's ResultListener: it writes each result and failure that reaches it to the log.
 */
public class GiftProvider implements ResultListener {

    public static final String TAG = "GiftProvider";

    public static volatile GiftProvider instance;

    public static GiftProvider getInstance() {
        if (instance == null) {
            synchronized (GiftProvider.class) {
                if (instance == null) {
                    instance = new GiftProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public void onError(Throwable error) {
        Log.w(TAG, "onError", error);
    }

    @Override
    public void onResult(String result) {
        // A null result is logged as the text null, because string concatenation turns it into
        // that.
        Log.i(TAG, "onResult: " + result);
    }
}
