package app.provider;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import app.media.MediaSource;
import app.media.MediaSourceProvider;
import app.util.PictureSelectorHolder;

/**
 * The app's MediaSourceProvider: the picture selector of each Activity or Fragment. A screen
 * calls releaseActivity or releaseFragment while it is created, which binds a selector to it (its
 * result launcher must be registered before the screen starts); sourceForActivity and
 * sourceForFragment then hand that selector out until the screen is destroyed.
 */
public class ExtraProvider implements MediaSourceProvider {

    public static volatile ExtraProvider instance;

    public static ExtraProvider getInstance() {
        if (instance == null) {
            synchronized (ExtraProvider.class) {
                if (instance == null) {
                    instance = new ExtraProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public MediaSource sourceForFragment(Fragment fragment) {
        return PictureSelectorHolder.getFragmentHolder(fragment);
    }

    @Override
    public MediaSource sourceForActivity(ComponentActivity activity) {
        return PictureSelectorHolder.getActivityHolder(activity);
    }

    @Override
    public void releaseActivity(ComponentActivity activity) {
        PictureSelectorHolder.registerActivity(activity);
    }

    @Override
    public void releaseFragment(Fragment fragment) {
        PictureSelectorHolder.registerFragment(fragment);
    }
}
