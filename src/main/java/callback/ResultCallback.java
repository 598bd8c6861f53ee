package callback;

import android.content.Intent;

/**
 * Receives the result a picker screen sent back.
 */
public interface ResultCallback {
    void onSuccess(Intent data);
}
