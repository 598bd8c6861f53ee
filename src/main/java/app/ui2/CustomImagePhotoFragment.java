/*
 * Preview page that shows one image taken from its arguments. On long press it offers a single
 * save option, which saves the item's video when it has a video URL and its image otherwise.
 * Content is read from the KEY_ITEM parcelable each time getContent is called. A save calls the
 * located StartStopCallback's onStop before starting and its onStart once the save ends. The
 * located Logger shows a toast on success and receives any error, and the subscription is disposed
 * at ON_DESTROY.
 */
package app.ui2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import app.api.Logger;
import app.api.StartStopCallback;
import app.common.MediaSaver;
import app.inject.ServiceLocator;
import app.util.ImageLoader;

import schedulers.SchedulerProvider;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.uikit.dialog.CommonListSelectionDialog;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.xiayueapp.love.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

import base.BaseFragment;

import dispose.AutoDisposeHelper;

/**
 * Description: 图片内容，长按可保存图片
 */
public class CustomImagePhotoFragment extends BaseFragment {
    /**
     * Argument key of the previewed item, as the preview library hands it to its page fragments.
     */
    public static final String KEY_ITEM = "key_item";

    /**
     * Image view for the preview; it is assigned in onViewCreated and is null before the view
     * exists.
     */
    public ImageView photoView;

    /**
     * The previewed image or video, from the arguments; null when none was given.
     */
    public IThumbViewInfo getContent() {
        return getArguments() == null ? null : getArguments().getParcelable(KEY_ITEM);
    }

    private boolean onPhotoLongClick(View view) {
        showSaveOptionsDialog();
        // Returning false tells the view system that the long click was not consumed.
        return false;
    }
    // onPhotoLongClick 长按保存图片

    public void showSaveOptionsDialog() {
        // The dialog lists exactly one entry, the save option.
        List<String> options = Collections.singletonList(getString(R.string.app_dialog_user_album_save_context));
        CommonListSelectionDialog dialog = new CommonListSelectionDialog(requireActivity(), options);
        dialog.setItemListener((view, position) -> onSaveOptionSelected(view, position));
        dialog.show();
    }

    private void onSaveOptionSelected(CommonListSelectionDialog dialog, int position) {
        // getContent must be non-null here because it is dereferenced without a check.
        if (!TextUtils.isEmpty(getContent().getVideoUrl())) {
            // onStop before the save and onStart in doFinally bracket the operation, so onStart
            // runs after success, error or disposal.
            ServiceLocator.get(StartStopCallback.class).onStop();
            MediaSaver.saveVideo(getContent().getVideoUrl(), null)
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(CustomImagePhotoFragment::dismissLoadingForFile)
                    .as(AutoDisposeHelper.createConverter(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(CustomImagePhotoFragment::showSaveSuccessToast, ServiceLocator.get(Logger.class)::error);
        } else {
            ServiceLocator.get(StartStopCallback.class).onStop();
            MediaSaver.saveImage(getContent().getUrl(), null)
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(CustomImagePhotoFragment::dismissLoadingForUrl)
                    .as(AutoDisposeHelper.createConverter(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(CustomImagePhotoFragment::showSaveSuccessToastForUrl, ServiceLocator.get(Logger.class)::error);
        }
    }

    /**
     * Runs from doFinally on the main thread once the video save ends.
     */
    public static void dismissLoadingForFile() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * The saved File is ignored; only the success toast is shown.
     */
    public static void showSaveSuccessToast(File it) throws Exception {
        ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_user_album_save_toasty);
    }

    public static void dismissLoadingForUrl() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void showSaveSuccessToastForUrl(File it) throws Exception {
        ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_user_album_save_toasty);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_fragment_custom_image_photo_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView = view.findViewById(R.id.iv_photo);
        // Without content nothing is loaded, but the long-press listener is still installed below.
        if (getContent() != null) {
            ImageLoader.getInstance().loadImage(requireContext(), getContent().getUrl(), photoView, null);
        }
        photoView.setOnLongClickListener(v -> onPhotoLongClick(v));
    }
}
