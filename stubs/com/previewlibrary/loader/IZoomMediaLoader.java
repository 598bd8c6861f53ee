// Stand-in for previewlibrary's IZoomMediaLoader: loads a preview image into its view.
package com.previewlibrary.loader;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public interface IZoomMediaLoader {
    void displayImage(Fragment fragment, String path, ImageView imageView);
}
