package app.media;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

/**
 * Each source belongs to one Fragment or Activity. Call the matching release method for that same
 * owner once it is finished with the media.
 */
public interface MediaSourceProvider {
    // @描述: 获取 Fragment 媒体元数据源
    MediaSource sourceForFragment(Fragment fragment);

    // @描述: 获取 Activity 媒体元数据源
    MediaSource sourceForActivity(ComponentActivity activity);

    // @描述: 释放当前 activity 媒体资源
    void releaseActivity(ComponentActivity activity);

    // @描述: 释放当前 fragment 媒体资源
    void releaseFragment(Fragment fragment);
}
