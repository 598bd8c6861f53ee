/*
 * Declares fragment-scoped image requests that take a URL, a target ImageView and an
 * ImageLoadCallback, alongside the lifecycle binding inherited from ImageLifecycle.
 */
package app.imagecontrol;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public interface FragmentImageLoader extends ImageLifecycle {
    void preloadImage(Fragment fragment, String url, ImageView imageView, ImageLoadCallback callback);
    void loadImage(Fragment fragment, String url, ImageView imageView, ImageLoadCallback callback);
}
