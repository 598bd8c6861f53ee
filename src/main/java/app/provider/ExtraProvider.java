package app.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import app.media.MediaSource;
import app.media.MediaSourceProvider;
import io.reactivex.Single;
import result.ApiResult;

/**
 * The app's MediaSourceProvider: one media source per Fragment or Activity, over the pictures
 * and videos of the device's MediaStore, newest first.
 */
public class ExtraProvider implements MediaSourceProvider {

    public static volatile ExtraProvider instance;

    /**
     * Weak keys, so an owner that is never released does not stay in memory.
     */
    public final WeakHashMap<Object, MediaStoreSource> sources = new WeakHashMap<>();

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
    public synchronized MediaSource sourceForFragment(Fragment fragment) {
        return sourceFor(fragment);
    }

    @Override
    public synchronized MediaSource sourceForActivity(ComponentActivity activity) {
        return sourceFor(activity);
    }

    @Override
    public synchronized void releaseActivity(ComponentActivity activity) {
        sources.remove(activity);
    }

    @Override
    public synchronized void releaseFragment(Fragment fragment) {
        sources.remove(fragment);
    }

    public final MediaSource sourceFor(Object owner) {
        MediaStoreSource source = sources.get(owner);
        if (source == null) {
            source = new MediaStoreSource();
            sources.put(owner, source);
        }
        return source;
    }

    /**
     * The media list is read once, on the first load, and kept until the owner is released.
     */
    public static class MediaStoreSource implements MediaSource {

        public static final int PAGE_SIZE = 60;

        public List<LocalMedia> items;

        public int currentIndex;

        public final synchronized List<LocalMedia> items() {
            if (items == null) {
                items = new ArrayList<>();
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                items.sort((first, second) -> Long.compare(second.getDateAddedTime(), first.getDateAddedTime()));
            }
            return items;
        }

        public final void query(Uri contentUri) {
            String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED};
            ContentResolver resolver = Utils.getApp().getContentResolver();
            try (Cursor cursor = resolver.query(contentUri, projection, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    LocalMedia media = new LocalMedia();
                    media.setId(cursor.getLong(0));
                    media.setPath(cursor.getString(1));
                    media.setRealPath(cursor.getString(1));
                    media.setMimeType(cursor.getString(2));
                    media.setSize(cursor.getLong(3));
                    media.setFileName(cursor.getString(4));
                    media.setDateAddedTime(cursor.getLong(5));
                    items.add(media);
                }
            }
        }

        public final ApiResult<LocalMedia> itemAt(int index) {
            List<LocalMedia> all = items();
            return index >= 0 && index < all.size() ? ApiResult.of(all.get(index)) : ApiResult.empty();
        }

        public final List<LocalMedia> range(int start, int end) {
            List<LocalMedia> all = items();
            int from = Math.max(0, Math.min(start, all.size()));
            return new ArrayList<>(all.subList(from, Math.max(from, Math.min(end, all.size()))));
        }

        /**
         * The newest item, which stands for the whole list.
         */
        @Override
        public Single<ApiResult<LocalMedia>> loadAllMedia() {
            return Single.fromCallable(() -> itemAt(0));
        }

        /**
         * The cover of the album list: the newest item.
         */
        @Override
        public Single<ApiResult<LocalMedia>> loadAllAlbums() {
            return Single.fromCallable(() -> itemAt(0));
        }

        @Override
        public Single<List<LocalMedia>> loadPageList(int pageNum) {
            return Single.fromCallable(() -> range(pageNum * PAGE_SIZE, (pageNum + 1) * PAGE_SIZE));
        }

        /**
         * The first item of the page.
         */
        @Override
        public Single<ApiResult<LocalMedia>> loadPageItem(int pageNum) {
            return Single.fromCallable(() -> itemAt(pageNum * PAGE_SIZE));
        }

        @Override
        public Single<ApiResult<LocalMedia>> loadItemAt(int index) {
            return Single.fromCallable(() -> {
                currentIndex = index;
                return itemAt(index);
            });
        }

        /**
         * The items marked checked, at most pageSize of them.
         */
        @Override
        public Single<List<LocalMedia>> loadSelectedList(int pageSize) {
            return Single.fromCallable(() -> {
                List<LocalMedia> selected = new ArrayList<>();
                for (LocalMedia media : items()) {
                    if (media.isChecked() && selected.size() < pageSize) {
                        selected.add(media);
                    }
                }
                return selected;
            });
        }

        @Override
        public Single<List<LocalMedia>> loadRangeList(int start, int end) {
            return Single.fromCallable(() -> range(start, end));
        }

        @Override
        public Single<ApiResult<LocalMedia>> loadSingleItem(int index) {
            return Single.fromCallable(() -> itemAt(index));
        }

        @Override
        public Single<ApiResult<LocalMedia>> loadCurrentItem() {
            return Single.fromCallable(() -> itemAt(currentIndex));
        }
    }
}
