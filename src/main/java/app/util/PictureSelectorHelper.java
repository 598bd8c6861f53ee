/*
 * Wraps the PictureSelector gallery and camera screens as RxJava Singles that resolve through the
 * AndroidX activity-result API. registerResultHolder must run first: it registers a launcher whose
 * results go to dispatchActivityResult. Each pick method returns a Single whose subscribe step
 * runs on the main thread and calls a launch method. That method stores a callback in the shared
 * ResultHolder, builds the selection model from one or two configure methods plus overrides, and
 * starts it with the holder's launcher. When the screen returns, parseActivityResult turns the
 * result into a list and the stored callback emits it directly or through a deliver method.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnCallbackListener;
import com.luck.picture.lib.thread.PictureThreadUtils;

import com.blankj.utilcode.util.ImageUtils;
import androidx.activity.result.contract.ActivityResultContracts;
import result.ApiResult;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.Collections;
import java.util.List;

/**
 * Static helpers that open the picture selector through a ResultHolder's launcher and pass what
 * comes back to the emitter. Single-item variants emit ApiResult.empty() when nothing came back, and
 * ApiResult.of with the first item otherwise. List variants pass the list on unchanged, so it may
 * be empty.
 */
public class PictureSelectorHelper {

    /**
     * Multi-image gallery that keeps the camera entry enabled by configureGalleryOptions; the
     * emitted list holds up to maxSelect items and is empty on cancel.
     */
    public static Single<List<LocalMedia>> pickGalleryImageDirect(
            final Activity activity, final ResultHolder resultHolder, final int maxSelect) {
        // subscribeOn moves the create body, and so the launch, onto the Android main thread
        // whatever thread subscribes; nothing runs until subscription, so building the Single
        // alone opens no screen.
        return Single.<List<LocalMedia>>create(emitter -> launchGalleryImageWithCamera(resultHolder, activity, maxSelect, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Applies single-selection video settings: exactly one item, with both the recording limit and
     * the longest selectable video set to videoLength seconds. Gallery media launchers pass its
     * result to configureGalleryOptions afterwards, which replaces the count and selection mode
     * but keeps the durations.
     */
    public static PictureSelectionModel configureVideoOptions(
            final PictureSelectionModel pictureSelectionModel, final int videoLength) {
        return pictureSelectionModel
            .recordVideoSecond(videoLength)
            .videoMaxSecond(videoLength)
            .maxSelectNum(1)
            .minSelectNum(1)
            .selectionMode(1)
            .isCamera(true)
            .filterMinFileSize(5L)
            .isAndroidQTransform(true)
            .isUseCustomCamera(true)
            .imageEngine(GlideImageEngine.getInstance());
    }

    /**
     * Opens a one-image gallery with a 1:1 crop; an empty result becomes ApiResult.empty().
     */
    public static Single<ApiResult<LocalMedia>> pickCroppedImage(
            final Activity activity, final ResultHolder resultHolder) {
        // Unlike the Fragment overload, this crop launch also sets cutOutQuality(80), and the
        // camera entry stays enabled.
        return Single.<ApiResult<LocalMedia>>create(emitter -> launchCroppedImage(resultHolder, activity, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Fragment form of the cropped pick; it goes through launchCroppedImageFromFragment, which
     * sets no cutOutQuality.
     */
    public static Single<ApiResult<LocalMedia>> pickCroppedImage(
            final Fragment fragment, final ResultHolder resultHolder) {
        return Single.<ApiResult<LocalMedia>>create(emitter -> launchCroppedImageFromFragment(resultHolder, fragment, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Shared base for gallery picks: between one and maxSelect images in selection mode 2,
     * compressed by compressImagesAlt, camera entry on. Builder calls made after it override these
     * settings, so callers pass 1 and reset the mode to get a single cropped image, or add
     * isCamera(false) to hide the camera.
     */
    public static PictureSelectionModel configureGalleryOptions(
            final PictureSelectionModel pictureSelectionModel, final int maxSelect) {
        return pictureSelectionModel
            .maxSelectNum(maxSelect)
            .minSelectNum(1)
            .selectionMode(2)
            .isCompress(true)
            .compressEngine(PictureSelectorHelper::compressImagesAlt)
            .isPreviewImage(false)
            .isCamera(true)
            .isPreviewEggs(true)
            .filterMinFileSize(5L)
            .isAndroidQTransform(true)
            .isUseCustomCamera(true)
            .imageEngine(GlideImageEngine.getInstance());
    }

    /**
     * Opens the camera for a single photo and emits it wrapped in ApiResult, or ApiResult.empty()
     * when the result is not RESULT_OK.
     */
    public static Single<ApiResult<LocalMedia>> pickCameraImage(
            final Activity activity, final ResultHolder resultHolder) {
        return Single.<ApiResult<LocalMedia>>create(emitter -> launchCameraImage(resultHolder, activity, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Same 1:1 crop as pickCroppedImage, with the camera entry turned off so only existing images
     * can be chosen.
     */
    public static Single<ApiResult<LocalMedia>> pickCroppedImageNoCamera(
            final Activity activity, final ResultHolder resultHolder) {
        return Single.<ApiResult<LocalMedia>>create(emitter -> launchCroppedGalleryImage(resultHolder, activity, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Video-only gallery built from configureVideoOptions alone, so no compress engine is set and
     * exactly one video is chosen.
     */
    public static Single<ApiResult<LocalMedia>> pickGalleryVideo(
            final Activity activity, final ResultHolder resultHolder, final int videoLength) {
        return Single.<ApiResult<LocalMedia>>create(emitter -> launchGalleryVideo(resultHolder, activity, videoLength, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Holds the result launcher and the callback for the pending selection.
     */
    public static class ResultHolder {

        /**
         * Replaced on every launch, so one holder serves one pending pick at a time: a second
         * launch before the first result arrives leaves the first Single's emitter unreachable. It
         * is not cleared after a result.
         */
        public androidx.core.util.Consumer<List<LocalMedia>> callback;
        /**
         * Set once by registerResultHolder; every launch method passes it to forResult, so all
         * results for this holder return through dispatchActivityResult.
         */
        public ActivityResultLauncher<Intent> launcher;
    }

    /**
     * Multi-image gallery with the camera entry hidden; emits the raw list of up to maxSelect
     * items.
     */
    public static Single<List<LocalMedia>> pickGalleryImage(
            final Activity activity, final ResultHolder resultHolder, final int maxSelect) {
        return Single.<List<LocalMedia>>create(emitter -> launchGalleryImage(resultHolder, activity, maxSelect, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Images and videos in one gallery, up to maxSelect items, with videos limited to videoLength
     * seconds; the camera entry is hidden here but not in the Fragment overload.
     */
    public static Single<List<LocalMedia>> pickGalleryMedia(
            final Activity activity, final ResultHolder resultHolder, final int maxSelect,
            final int videoLength) {
        return Single
            .<List<LocalMedia>>create(emitter -> launchGalleryMedia(resultHolder, activity, videoLength, maxSelect, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Fragment form; launchGalleryMediaFromFragment leaves the camera entry enabled.
     */
    public static Single<List<LocalMedia>> pickGalleryMedia(
            final Fragment fragment, final ResultHolder resultHolder, final int maxSelect,
            final int videoLength) {
        return Single
            .<List<LocalMedia>>create(emitter -> launchGalleryMediaFromFragment(resultHolder, fragment, videoLength, maxSelect, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static Single<List<LocalMedia>> pickGalleryImage(
            final Fragment fragment, final ResultHolder resultHolder, final int maxSelect) {
        // Fragment form of the multi-image pick with the camera entry hidden.
        return Single.<List<LocalMedia>>create(emitter -> launchGalleryImageFromFragment(resultHolder, fragment, maxSelect, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Records one video of at most videoLength seconds and emits it as ApiResult.
     */
    public static Single<ApiResult<LocalMedia>> pickCameraVideo(
            final Activity activity, final ResultHolder resultHolder, final int videoLength) {
        return Single.<ApiResult<LocalMedia>>create(emitter -> launchCameraVideo(resultHolder, activity, videoLength, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static void launchCameraVideo(
            final ResultHolder resultHolder,
            final Activity activity,
            final int videoLength,
            final SingleEmitter emitter) {
        // The callback goes into the holder before forResult starts the screen, so
        // dispatchActivityResult finds it when the result arrives; the same order holds in every
        // launch method.
        resultHolder.callback = result -> deliverCameraVideo(emitter, result);
        final PictureSelectionModel pictureSelectionModel;
        pictureSelectionModel = PictureSelector.create(activity).openCamera(PictureMimeType.ofVideo());
        // videoLength becomes the recording limit in seconds via configureCameraOptions.
        configureCameraOptions(pictureSelectionModel, videoLength)
            .setButtonFeatures(258).forResult(resultHolder.launcher);
    }

    public static void deliverCameraImageFromFragment(
            final SingleEmitter emitter, final List<LocalMedia> result) {

        // The same expression appears in every deliver method, so a change to how a single pick is
        // wrapped has to be made in each of them.
        emitter.onSuccess(result.isEmpty() ? ApiResult.empty() : ApiResult.of(result.get(0)));
    }

    public static Single<List<LocalMedia>> pickGalleryImageDirect(
            final Fragment fragment, final ResultHolder resultHolder, final int maxSelect) {
        // Fragment form of the multi-image pick with the camera entry left on.
        return Single
            .<List<LocalMedia>>create(emitter -> launchGalleryImageFromFragmentWithCamera(resultHolder, fragment, maxSelect, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Compression engine used by configureGalleryOptions; its body matches compressImages, which
     * the camera options use, so a change to compression settings must be made in both.
     */
    public static void compressImagesAlt(
            final Context context,
            final List<LocalMedia> list,
            final OnCallbackListener<List<LocalMedia>> listener) {
        // Luban runs in doInBackground on PictureSelector's single-thread executor, and onSuccess
        // then hands the compressed list to the selector's listener.
        PictureThreadUtils.executeBySingle(new PictureThreadUtils.SimpleTask<List<LocalMedia>>() {
            @Override
            public List<LocalMedia> doInBackground() throws Exception {
                // Quality 80 and auto-rotation apply to each file; ignoreBy(0) sets no size floor,
                // so isLargeOrUnknownType alone decides which files Luban compresses.
                return Luban.with(context).loadMediaData(list)
                    .setCompressQuality(80)
                    .isAutoRotating(true).filter(PictureSelectorHelper::isLargeOrUnknownType)
                    .ignoreBy(0).get();
            }

            @Override
            public void onSuccess(final List<LocalMedia> result) {
                listener.onCall(result);
            }
        });
    }

    public static void deliverCameraImage(final SingleEmitter emitter, final List<LocalMedia> result) {

        emitter.onSuccess(result.isEmpty() ? ApiResult.empty() : ApiResult.of(result.get(0)));
    }

    /**
     * Must be called while the Activity or Fragment is being created, before it reaches STARTED,
     * as registerForActivityResult requires; the returned holder is then passed to every pick call
     * on that screen.
     */
    public static ResultHolder registerResultHolder(final ActivityResultCaller activity) {

        final ResultHolder holder = new ResultHolder();
        // The lambda captures the holder, not a callback, so each result goes to whichever
        // callback the latest launch stored.
        holder.launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> dispatchActivityResult(holder, result));
        return holder;
    }

    public static void deliverCameraMedia(final SingleEmitter emitter, final List<LocalMedia> result) {

        emitter.onSuccess(result.isEmpty() ? ApiResult.empty() : ApiResult.of(result.get(0)));
    }

    public static Single<ApiResult<LocalMedia>> pickGalleryVideo(
            final Fragment fragment, final ResultHolder resultHolder, final int videoLength) {
        // Fragment form of the video-only gallery pick: one video of at most videoLength seconds,
        // wrapped in ApiResult.
        return Single
            .<ApiResult<LocalMedia>>create(emitter -> launchGalleryVideoFromFragment(resultHolder, fragment, videoLength, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static Single<ApiResult<LocalMedia>> pickCameraMedia(
            final Activity activity, final ResultHolder resultHolder, final int videoLength) {
        // Opens the camera for both images and video (PictureMimeType.ofAll), with video capped at
        // videoLength seconds; one item is emitted.
        return Single.<ApiResult<LocalMedia>>create(emitter -> launchCameraMedia(resultHolder, activity, videoLength, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static Single<ApiResult<LocalMedia>> pickCameraImage(
            final Fragment fragment, final ResultHolder resultHolder) {
        // Fragment form of the single-photo camera pick.
        return Single.<ApiResult<LocalMedia>>create(emitter -> launchCameraImageFromFragment(resultHolder, fragment, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static Single<ApiResult<LocalMedia>> pickCroppedImageNoCamera(
            final Fragment fragment, final ResultHolder resultHolder) {
        // Fragment form of the cropped pick without the camera entry.
        return Single.<ApiResult<LocalMedia>>create(emitter -> launchCroppedGalleryImageFromFragment(resultHolder, fragment, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static Single<ApiResult<LocalMedia>> pickCameraMedia(
            final Fragment fragment, final ResultHolder resultHolder, final int videoLength) {
        // Fragment form of the mixed camera pick.
        return Single.<ApiResult<LocalMedia>>create(emitter -> launchCameraMediaFromFragment(resultHolder, fragment, videoLength, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static Single<ApiResult<LocalMedia>> pickCameraVideo(
            final Fragment fragment, final ResultHolder resultHolder, final int videoLength) {
        // Fragment form of the video camera pick.
        return Single.<ApiResult<LocalMedia>>create(emitter -> launchCameraVideoFromFragment(resultHolder, fragment, videoLength, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static void launchCameraImageFromFragment(
            final ResultHolder resultHolder,
            final Fragment fragment,
            final SingleEmitter emitter) {
        resultHolder.callback = result -> deliverCameraImageFromFragment(emitter, result);
        final PictureSelectionModel pictureSelectionModel;
        pictureSelectionModel = PictureSelector.create(fragment).openCamera(PictureMimeType.ofImage());
        // Image-only capture still goes through configureCameraOptions, so 10 is passed to fill
        // its video-length parameter.
        configureCameraOptions(pictureSelectionModel, 10).setButtonFeatures(257)
            .forResult(resultHolder.launcher);
    }

    public static void deliverCameraVideoFromFragment(
            final SingleEmitter emitter, final List<LocalMedia> result) {

        emitter.onSuccess(result.isEmpty() ? ApiResult.empty() : ApiResult.of(result.get(0)));
    }

    public static void launchCameraMediaFromFragment(
            final ResultHolder resultHolder,
            final Fragment fragment,
            final int videoLength,
            final SingleEmitter emitter) {
        resultHolder.callback = result -> deliverCameraMediaFromFragment(emitter, result);
        final PictureSelectionModel pictureSelectionModel;
        // ofAll lets the camera return an image or a video; the deliver step keeps whichever
        // single item comes back.
        pictureSelectionModel = PictureSelector.create(fragment).openCamera(PictureMimeType.ofAll());
        configureCameraOptions(pictureSelectionModel, videoLength)
            .setButtonFeatures(259).forResult(resultHolder.launcher);
    }

    // Filter passed to Luban: files above 50 KB or of an unrecognized image type
    public static boolean isLargeOrUnknownType(final String filePath) {
        // FileUtils.getLength gives bytes and 51200 is 50 × 1024, so a 60 000-byte JPEG is
        // compressed while a 40 000-byte JPEG is left as is; a file whose type ImageUtils cannot
        // identify is selected whatever its size.
        return com.blankj.utilcode.util.FileUtils.getLength(filePath) > 51200L
            || ImageUtils.getImageType(filePath) == ImageUtils.ImageType.TYPE_UNKNOWN;
    }

    public static void deliverCameraMediaFromFragment(
            final SingleEmitter emitter, final List<LocalMedia> result) {

        emitter.onSuccess(result.isEmpty() ? ApiResult.empty() : ApiResult.of(result.get(0)));
    }

    public static void deliverCroppedGalleryImageFromFragment(
            final SingleEmitter emitter, final List<LocalMedia> result) {

        emitter.onSuccess(result.isEmpty() ? ApiResult.empty() : ApiResult.of(result.get(0)));
    }

    public static void launchCroppedImageFromFragment(
            final ResultHolder resultHolder,
            final Fragment fragment,
            final SingleEmitter emitter) {
        resultHolder.callback = result -> deliverCroppedImageFromFragment(emitter, result);
        final PictureSelectionModel pictureSelectionModel;
        pictureSelectionModel = PictureSelector.create(fragment).openGallery(PictureMimeType.ofImage());
        // configureGalleryOptions is called with 1 and the later selectionMode(1) replaces its
        // mode 2, giving one image that is cropped to a square.
        configureGalleryOptions(pictureSelectionModel, 1).isEnableCrop(true).withAspectRatio(1, 1)
            .selectionMode(1).setButtonFeatures(257).forResult(resultHolder.launcher);
    }

    public static void dispatchActivityResult(
            final ResultHolder holder, final ActivityResult result) {

        // No callback is stored until a launch method runs, so a result arriving before any launch
        // is dropped; the callback is kept afterwards, not reset.
        if (holder.callback != null) {
            holder.callback.accept(parseActivityResult(result));
        }
    }

    public static void launchGalleryImageFromFragmentWithCamera(
            final ResultHolder resultHolder,
            final Fragment fragment, final int maxSelect,
            final SingleEmitter emitter) {
        // List variants pass the raw list on, so a cancelled pick arrives as an empty list rather
        // than as ApiResult.empty().
        resultHolder.callback = emitter::onSuccess;
        final PictureSelectionModel pictureSelectionModel;
        pictureSelectionModel = PictureSelector.create(fragment).openGallery(PictureMimeType.ofImage());
        configureGalleryOptions(pictureSelectionModel, maxSelect).setButtonFeatures(257)
            .forResult(resultHolder.launcher);
    }

    public static void launchCameraMedia(
            final ResultHolder resultHolder,
            final Activity activity,
            final int videoLength,
            final SingleEmitter emitter) {
        resultHolder.callback = result -> deliverCameraMedia(emitter, result);
        final PictureSelectionModel pictureSelectionModel;
        // Activity form of launchCameraMediaFromFragment with the same settings.
        pictureSelectionModel = PictureSelector.create(activity).openCamera(PictureMimeType.ofAll());
        configureCameraOptions(pictureSelectionModel, videoLength)
            .setButtonFeatures(259).forResult(resultHolder.launcher);
    }

    public static void launchCameraImage(
            final ResultHolder resultHolder,
            final Activity activity,
            final SingleEmitter emitter) {
        resultHolder.callback = result -> deliverCameraImage(emitter, result);
        final PictureSelectionModel pictureSelectionModel;
        pictureSelectionModel = PictureSelector.create(activity).openCamera(PictureMimeType.ofImage());
        configureCameraOptions(pictureSelectionModel, 10).setButtonFeatures(257)
            .forResult(resultHolder.launcher);
    }

    public static void launchGalleryImage(
            final ResultHolder resultHolder,
            final Activity activity, final int maxSelect,
            final SingleEmitter emitter) {
        resultHolder.callback = emitter::onSuccess;
        final PictureSelectionModel pictureSelectionModel;
        pictureSelectionModel = PictureSelector.create(activity).openGallery(PictureMimeType.ofImage());
        // isCamera(false) comes after configureGalleryOptions, so it overrides the camera entry
        // that method turns on.
        configureGalleryOptions(pictureSelectionModel, maxSelect).isCamera(false)
            .setButtonFeatures(257).forResult(resultHolder.launcher);
    }

    public static void launchGalleryImageFromFragment(
            final ResultHolder resultHolder,
            final Fragment fragment, final int maxSelect,
            final SingleEmitter emitter) {
        resultHolder.callback = emitter::onSuccess;
        final PictureSelectionModel pictureSelectionModel;
        pictureSelectionModel = PictureSelector.create(fragment).openGallery(PictureMimeType.ofImage());
        configureGalleryOptions(pictureSelectionModel, maxSelect).isCamera(false)
            .setButtonFeatures(257).forResult(resultHolder.launcher);
    }

    /**
     * A result code other than RESULT_OK or a missing Intent gives an empty list, which the
     * single-item deliver methods turn into ApiResult.empty().
     */
    public static List<LocalMedia> parseActivityResult(
            final ActivityResult activityResult) {

        if (activityResult.getResultCode() != Activity.RESULT_OK) {
            return Collections.emptyList();
        }
        final Intent data = activityResult.getData();
        if (data == null) {
            return Collections.emptyList();
        }
        // obtainMultipleResult reads the selected LocalMedia list that PictureSelector put into
        // the returned Intent.
        return PictureSelector.obtainMultipleResult(data);
    }

    public static void launchCameraVideoFromFragment(
            final ResultHolder resultHolder,
            final Fragment fragment,
            final int videoLength,
            final SingleEmitter emitter) {
        resultHolder.callback = result -> deliverCameraVideoFromFragment(emitter, result);
        final PictureSelectionModel pictureSelectionModel;
        // openCamera(ofVideo) restricts capture to video, with the length cap coming from
        // configureCameraOptions.
        pictureSelectionModel = PictureSelector.create(fragment).openCamera(PictureMimeType.ofVideo());
        configureCameraOptions(pictureSelectionModel, videoLength)
            .setButtonFeatures(258).forResult(resultHolder.launcher);
    }

    public static void launchCroppedGalleryImageFromFragment(final ResultHolder resultHolder,
            final Fragment fragment, final SingleEmitter emitter) {
        resultHolder.callback = result -> deliverCroppedGalleryImageFromFragment(emitter, result);
        final PictureSelectionModel pictureSelectionModel;
        pictureSelectionModel = PictureSelector.create(fragment).openGallery(PictureMimeType.ofImage());
        // Same square crop as launchCroppedImageFromFragment, with isCamera(false) hiding the
        // camera entry; neither Fragment crop launcher sets cutOutQuality.
        configureGalleryOptions(pictureSelectionModel, 1).isEnableCrop(true).isCamera(false)
            .withAspectRatio(1, 1).selectionMode(1).setButtonFeatures(257)
            .forResult(resultHolder.launcher);
    }

    public static void deliverCroppedImageFromFragment(final SingleEmitter emitter,
            final List<LocalMedia> result) {

        emitter.onSuccess(result.isEmpty() ? ApiResult.empty() : ApiResult.of(result.get(0)));
    }

    public static void launchGalleryMediaFromFragment(final ResultHolder resultHolder, final Fragment fragment,
            final int videoLength,
            final int maxSelect, final SingleEmitter emitter) {
        resultHolder.callback = emitter::onSuccess;
        // Video settings are applied first and gallery settings second, so configureGalleryOptions
        // overrides the count and mode: with maxSelect 9 the user may select up to 9 images or
        // videos in mode 2, each video limited to videoLength seconds, and images go through
        // compressImagesAlt.
        final PictureSelectionModel model = configureVideoOptions(
            PictureSelector.create(fragment).openGallery(PictureMimeType.ofAll()), videoLength);

        // No isCamera(false) here, so the camera entry enabled by both configure methods stays
        // visible, unlike in launchGalleryMedia.
        configureGalleryOptions(model, maxSelect)
            .setButtonFeatures(258).forResult(resultHolder.launcher);
    }

    public static void launchGalleryMedia(final ResultHolder resultHolder, final Activity activity,
            final int videoLength,
            final int maxSelect, final SingleEmitter emitter) {
        resultHolder.callback = emitter::onSuccess;

        // Same ordering as launchGalleryMediaFromFragment: video settings first, gallery settings
        // over them.
        final var model = configureVideoOptions(
            PictureSelector.create(activity).openGallery(PictureMimeType.ofAll()), videoLength);

        // isCamera(false) after both configure calls hides the camera entry for this Activity
        // form.
        configureGalleryOptions(model, maxSelect)
            .isCamera(false).setButtonFeatures(258).forResult(resultHolder.launcher);
    }

    /**
     * Compression engine set by configureCameraOptions, so captured photos go through it; it uses
     * the same Luban settings and filter as compressImagesAlt.
     */
    public static void compressImages(Context context, final List<LocalMedia> list,
            final OnCallbackListener<List<LocalMedia>> listener) {
        PictureThreadUtils.executeBySingle(new PictureThreadUtils.SimpleTask<List<LocalMedia>>() {
            @Override
            public List<LocalMedia> doInBackground() throws Exception {
                return Luban.with(context).loadMediaData(list)
                    .setCompressQuality(80)
                    .isAutoRotating(true).filter(PictureSelectorHelper::isLargeOrUnknownType)
                    .ignoreBy(0).get();
            }

            @Override
            public void onSuccess(final List<LocalMedia> result) {
                listener.onCall(result);
            }
        });
    }

    public static void launchGalleryVideoFromFragment(ResultHolder resultHolder, Fragment fragment,
            int videoLength,
            SingleEmitter emitter) {
        resultHolder.callback = result -> deliverGalleryVideoFromFragment(emitter, result);
        final PictureSelectionModel pictureSelectionModel;
        // ofVideo restricts the gallery to videos.
        pictureSelectionModel = PictureSelector.create(fragment).openGallery(PictureMimeType.ofVideo());
        // configureVideoOptions without configureGalleryOptions: one video, no compression, camera
        // entry on.
        configureVideoOptions(pictureSelectionModel, videoLength).setButtonFeatures(258)
            .forResult(resultHolder.launcher);
    }

    public static void launchGalleryImageWithCamera(
            final ResultHolder resultHolder,
            final Activity activity, final int maxSelect,
            final SingleEmitter emitter) {
        resultHolder.callback = emitter::onSuccess;
        final PictureSelectionModel pictureSelectionModel;
        pictureSelectionModel = PictureSelector.create(activity).openGallery(PictureMimeType.ofImage());
        // configureGalleryOptions is used unchanged, so the camera entry stays visible next to the
        // images.
        configureGalleryOptions(pictureSelectionModel, maxSelect).setButtonFeatures(257)
            .forResult(resultHolder.launcher);
    }

    public static void launchCroppedImage(
            final ResultHolder resultHolder,
            final Activity activity,
            final SingleEmitter emitter) {
        resultHolder.callback = result -> deliverCroppedImage(emitter, result);
        final PictureSelectionModel pictureSelectionModel;
        pictureSelectionModel = PictureSelector.create(activity).openGallery(PictureMimeType.ofImage());
        // cutOutQuality(80) sets the quality of the cropped output; only the Activity crop
        // launchers set it.
        configureGalleryOptions(pictureSelectionModel, 1).isEnableCrop(true).withAspectRatio(1, 1)
            .cutOutQuality(80).selectionMode(1).setButtonFeatures(257)
            .forResult(resultHolder.launcher);
    }

    public static void deliverCroppedGalleryImage(
            final SingleEmitter emitter,
            final List<LocalMedia> result) {

        emitter.onSuccess(result.isEmpty() ? ApiResult.empty() : ApiResult.of(result.get(0)));
    }

    public static void launchCroppedGalleryImage(
            final ResultHolder resultHolder,
            final Activity activity,
            final SingleEmitter emitter) {
        resultHolder.callback = result -> deliverCroppedGalleryImage(emitter, result);
        final PictureSelectionModel pictureSelectionModel;
        pictureSelectionModel = PictureSelector.create(activity).openGallery(PictureMimeType.ofImage());
        // Activity counterpart of launchCroppedGalleryImageFromFragment, adding cutOutQuality(80).
        configureGalleryOptions(pictureSelectionModel, 1).isEnableCrop(true).isCamera(false)
            .withAspectRatio(1, 1).cutOutQuality(80)
            .selectionMode(1).setButtonFeatures(257).forResult(resultHolder.launcher);
    }

    public static void deliverGalleryVideoFromFragment(
            final SingleEmitter emitter,
            final List<LocalMedia> result) {

        emitter.onSuccess(result.isEmpty() ? ApiResult.empty() : ApiResult.of(result.get(0)));
    }

    public static void launchGalleryVideo(
            final ResultHolder resultHolder,
            final Activity activity, final int videoLength,
            final SingleEmitter emitter) {
        resultHolder.callback = result -> deliverGalleryVideo(emitter, result);
        final PictureSelectionModel pictureSelectionModel;
        pictureSelectionModel = PictureSelector.create(activity).openGallery(PictureMimeType.ofVideo());
        // Activity form of launchGalleryVideoFromFragment with identical settings.
        configureVideoOptions(pictureSelectionModel, videoLength).setButtonFeatures(258)
            .forResult(resultHolder.launcher);
    }

    /**
     * Base for camera launches: a recording limit of videoLength seconds and compression through
     * compressImages. It sets no selection count or mode.
     */
    public static PictureSelectionModel configureCameraOptions(
            final PictureSelectionModel pictureSelectionModel,
            final int videoLength) {
        return pictureSelectionModel
            .recordVideoSecond(videoLength)
            .isCompress(true)
            .compressEngine(PictureSelectorHelper::compressImages)
            .isAndroidQTransform(true)
            .isUseCustomCamera(true)
            .imageEngine(GlideImageEngine.getInstance());
    }

    public static void deliverGalleryVideo(
            final SingleEmitter emitter,
            final List<LocalMedia> result) {

        emitter.onSuccess(result.isEmpty() ? ApiResult.empty() : ApiResult.of(result.get(0)));
    }

    public static void deliverCameraVideo(
            final SingleEmitter emitter, final List<LocalMedia> result) {

        emitter.onSuccess(result.isEmpty() ? ApiResult.empty() : ApiResult.of(result.get(0)));
    }

    public static void deliverCroppedImage(
            final SingleEmitter emitter,
            final List<LocalMedia> result) {

        emitter.onSuccess(result.isEmpty() ? ApiResult.empty() : ApiResult.of(result.get(0)));
    }
}
