/*
 * Two callbacks: one takes a bitmap; the other takes a string, a bitmap and a long.
 */
package capture;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
    void onSaved(String result, Bitmap bitmap, long time);
}
