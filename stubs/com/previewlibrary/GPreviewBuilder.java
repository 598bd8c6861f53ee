// Stand-in for previewlibrary's GPreviewBuilder: collects the images, the start index and the
// preview screen, then opens that screen with them.
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;

import java.util.ArrayList;
import java.util.List;

public final class GPreviewBuilder {
    public static final String KEY_IMAGE_PATHS = "imagePaths";
    public static final String KEY_POSITION = "position";
    public static final String KEY_SINGLE_FLING = "isSingleFling";
    public static final String KEY_DRAG = "isDrag";
    public static final String KEY_FULLSCREEN = "isFullscreen";

    /** The loader the last started preview uses. */
    public static IZoomMediaLoader mediaLoader;

    public final Activity activity;
    public final Intent intent = new Intent();
    public Class<?> userFragment;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public static GPreviewBuilder from(Fragment fragment) {
        return new GPreviewBuilder(fragment.requireActivity());
    }

    public GPreviewBuilder to(Class<?> className) {
        intent.setClass(activity, className);
        return this;
    }

    public GPreviewBuilder to(Class<?> className, Bundle bundle) {
        intent.setClass(activity, className);
        intent.putExtras(bundle);
        return this;
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> imgUrls) {
        intent.putParcelableArrayListExtra(KEY_IMAGE_PATHS, new ArrayList<>(imgUrls));
        return this;
    }

    public GPreviewBuilder setUserFragment(Class<? extends Fragment> className) {
        // The fragment class is only kept in this field and never put in the intent, so the
        // preview screen is not told of it, while the library passes it to that screen as an
        // intent extra.
        userFragment = className;
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int currentIndex) {
        intent.putExtra(KEY_POSITION, currentIndex);
        return this;
    }

    public GPreviewBuilder setSingleFling(boolean singleFling) {
        intent.putExtra(KEY_SINGLE_FLING, singleFling);
        return this;
    }

    public GPreviewBuilder setDrag(boolean drag) {
        intent.putExtra(KEY_DRAG, drag);
        return this;
    }

    public GPreviewBuilder setFullscreen(boolean fullscreen) {
        intent.putExtra(KEY_FULLSCREEN, fullscreen);
        return this;
    }

    public void start() {
        if (intent.getComponent() == null) {
            // The preview screen is the app's own copy (it extends the app's base screen).
            intent.setClassName(activity, "com.previewlibrary.GPreviewActivity");
        }
        activity.startActivity(intent);
    }

    /** Starts the preview with the given image loader. */
    public void start(IZoomMediaLoader loader) {
        mediaLoader = loader;
        start();
    }
}
