/*
 * Receives load outcomes: either a ready Drawable, or notice that the load was cleared.
 */
package app.imagecontrol;

import android.graphics.drawable.Drawable;

public interface ImageLoadCallback {
    void onResourceReady(Drawable resource);
    void onLoadCleared();
}
