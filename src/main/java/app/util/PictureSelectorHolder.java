/*
 * Keeps one media-picker holder for each registered activity or fragment in a static map and
 * answers the MediaSource calls by forwarding them to PictureSelectorHelper. registerActivity or
 * registerFragment builds the holder with a ResultHolder from
 * PictureSelectorHelper.registerResultHolder and adds a lifecycle observer that removes the entry
 * on ON_DESTROY. getActivityHolder and getFragmentHolder return null for a caller that was never
 * registered or is already destroyed. Each MediaSource method uses the activity overload of its
 * helper when an activity was given and the fragment overload otherwise.
 */
package app.util;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCaller;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleEventObserver;

import app.media.MediaSource;
import result.ApiResult;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;

public class PictureSelectorHolder implements MediaSource {
    /**
     * Holds strong references to activities and fragments until their ON_DESTROY removes them;
     * registering the same caller again replaces its holder.
     */
    public static final Map<ActivityResultCaller, PictureSelectorHolder> instances = new HashMap<>();
    /**
     * Created once at registration and passed unchanged to every helper call for this holder.
     */
    public final PictureSelectorHelper.ResultHolder config;
    public final Activity activity;
    /**
     * One constructor sets activity and leaves fragment null, the other does the reverse.
     */
    public final Fragment fragment;

    public PictureSelectorHolder(Activity activity, PictureSelectorHelper.ResultHolder resultHolder) {
        this.activity = activity;
        this.fragment = null;
        this.config = resultHolder;
    }

    public PictureSelectorHolder(Fragment fragment, PictureSelectorHelper.ResultHolder resultHolder) {
        this.activity = null;
        this.fragment = fragment;
        this.config = resultHolder;
    }

    /**
     * Only the event is checked; the owner argument is not used, and every other event leaves the
     * entry in place.
     */
    public static void onActivityDestroyed(ComponentActivity activity, LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            instances.remove(activity);
        }
    }

    public static void onFragmentDestroyed(Fragment fragment, LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            instances.remove(fragment);
        }
    }

    public static PictureSelectorHolder getActivityHolder(ComponentActivity activity) {
        return instances.get(activity);
    }

    public static PictureSelectorHolder getFragmentHolder(Fragment fragment) {
        return instances.get(fragment);
    }


    public static void registerActivity(ComponentActivity activity) {
        // The observer is added before the holder is stored, so the ON_DESTROY removal is in place
        // from the start; each repeated registration adds another observer.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> onActivityDestroyed(activity, owner, event));
        PictureSelectorHolder holder = new PictureSelectorHolder(activity, PictureSelectorHelper.registerResultHolder(activity));
        instances.put(activity, holder);
    }

    public static void registerFragment(Fragment fragment) {
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> onFragmentDestroyed(fragment, owner, event));
        PictureSelectorHolder holder = new PictureSelectorHolder(fragment, PictureSelectorHelper.registerResultHolder(fragment));
        instances.put(fragment, holder);
    }


    @Override
    public Single<ApiResult<LocalMedia>> loadAllMedia() {
        // The fragment branch is taken whenever activity is null, which covers every holder built
        // by the fragment constructor.
        if (activity != null) {
            return PictureSelectorHelper.pickCroppedImage(activity, config);
        } else {
            return PictureSelectorHelper.pickCroppedImage(fragment, config);
        }
    }

    @Override
    public Single<ApiResult<LocalMedia>> loadAllAlbums() {
        if(activity != null) {
            return PictureSelectorHelper.pickCameraImage(activity, config);
        } else {
            return PictureSelectorHelper.pickCameraImage(fragment, config);
        }
    }

    @Override
    public Single<List<LocalMedia>> loadPageList(int choiceMode) {
        if (activity != null) {
            return PictureSelectorHelper.pickGalleryImageDirect(activity, config, choiceMode);
        } else {
            return PictureSelectorHelper.pickGalleryImageDirect(fragment, config, choiceMode);
        }
    }

    @Override
    public Single<ApiResult<LocalMedia>> loadPageItem(int choiceMode) {
        if (activity != null) {
            return PictureSelectorHelper.pickCameraVideo(activity, config, choiceMode);
        } else  {
            return PictureSelectorHelper.pickCameraVideo(fragment, config, choiceMode);
        }
    }

    @Override
    public Single<ApiResult<LocalMedia>> loadItemAt(int choiceMode) {
        if(activity != null) {
            return PictureSelectorHelper.pickGalleryVideo(activity, config, choiceMode);
        } else {
            return PictureSelectorHelper.pickGalleryVideo(fragment, config, choiceMode);
        }
    }

    @Override
    public Single<List<LocalMedia>> loadSelectedList(int choiceMode) {
        if (activity != null) {
            return PictureSelectorHelper.pickGalleryImage(activity, config, choiceMode);
        } else {
            return PictureSelectorHelper.pickGalleryImage(fragment, config, choiceMode);
        }
    }

    @Override
    public Single<List<LocalMedia>> loadRangeList(int startPos, int endPos) {
        if (activity != null) {
            return PictureSelectorHelper.pickGalleryMedia(activity, config, startPos, endPos);
        } else {
            return PictureSelectorHelper.pickGalleryMedia(fragment, config, startPos, endPos);
        }
    }

    @Override
    public Single<ApiResult<LocalMedia>> loadSingleItem(int choicMode) {
        if (activity != null) {
            return PictureSelectorHelper.pickCameraMedia(activity, config, choicMode);
        } else {
            return PictureSelectorHelper.pickCameraMedia(fragment, config, choicMode);
        }
    }

    @Override
    public Single<ApiResult<LocalMedia>> loadCurrentItem() {
        if (activity != null) {
            return PictureSelectorHelper.pickCroppedImageNoCamera(activity, config);
        } else {
            return PictureSelectorHelper.pickCroppedImageNoCamera(fragment, config);
        }
    }
}
