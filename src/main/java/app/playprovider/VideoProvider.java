/*
 * Implements VideoModule as a lazy singleton. prepareResources sets the two readiness flags, and
 * load skips that step once video is ready. getAssetFilePath resolves names inside the resource
 * folder, with a copy from the assets as fallback, and download forwards a MediaTaskManager result
 * to the callback.
 */
package app.playprovider;

import android.content.res.AssetManager;
import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.api.MediaTaskManager;
import app.inject.ServiceLocator;
import io.reactivex.Single;
import media.VideoModule;
import resource.EggModule;

/**
 * The app's VideoModule. The RTC and beauty SDKs of this build bring no libraries to download,
 * so preparing only makes the resource folder and marks voice and video calls ready. Resource
 * files come from the app's assets, copied into the folder on first use, or are downloaded from
 * the file server.
 */
public class VideoProvider implements VideoModule {

    public static final String TAG = "RoomProvider2";

    /**
     * The download type of MediaTaskManager for plain files.
     */
    public static final int DOWNLOAD_TYPE_FILE = 4;

    public static volatile VideoProvider instance;

    /**
     * Both flags start false and only prepareResources sets them, always together. Because they
     * are volatile, load and the ready getters on other threads see the change.
     */
    public volatile boolean voiceReady;
    public volatile boolean videoReady;

    public static VideoProvider getInstance() {
        if (instance == null) {
            synchronized (VideoProvider.class) {
                if (instance == null) {
                    instance = new VideoProvider();
                }
            }
        }
        return instance;
    }

    public final File getResourceDir() {
        return new File(Utils.getApp().getFilesDir(), "dynamic");
    }

    @Override
    public Single<Boolean> prepareResources() {
        return Single.fromCallable(() -> {
            File dir = getResourceDir();
            // mkdirs runs only when the folder is missing. If it fails, the Single errors and both
            // flags stay false.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            voiceReady = true;
            videoReady = true;
            return true;
        });
    }

    @Override
    public Single<Boolean> load() {
        // Once videoReady is true this returns at once. Before that, each call runs the
        // preparation again, and an existing folder passes its check.
        return videoReady ? Single.just(true) : prepareResources();
    }

    @Override
    public void download(String name, String md5, Callback<String> callback) {
        String url = ServiceLocator.get(EggModule.class).buildUrl(name);
        ServiceLocator.get(MediaTaskManager.class).startDownload(url, DOWNLOAD_TYPE_FILE, false, null,
                new MediaTaskManager.TaskFailureListener() {
                    @Override
                    public void onSucceeded(MediaTaskManager taskObject, String filePath) {
                        callback.onSuccess(filePath);
                    }

                    @Override
                    public void onFailed(MediaTaskManager taskObject, Throwable taskError) {
                        callback.onError(taskError);
                    }
                });
    }

    /**
     * The file in the resource folder, copied there from the app's assets when it is not there
     * yet.
     */
    @Override
    public String getAssetFilePath(String name) {
        File file = new File(getResourceDir(), name);
        // A file copied earlier is reused, so each asset is copied at most once per name unless
        // the file is removed.
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        AssetManager assets = Utils.getApp().getAssets();
        File parent = file.getParentFile();
        // Opening the asset first makes a missing asset fail before any folder or file is made.
        // The outer catch then returns an empty string.
        try (InputStream in = assets.open(name)) {
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return "";
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // A partly written copy is deleted so that a later isFile check does not take it
                // as complete. The error is then rethrown to the outer handler.
                file.delete();
                throw e;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "no resource " + name + ": " + e.getMessage());
            return "";
        }
    }

    @Override
    public String getNativeLibPath() {
        return Utils.getApp().getApplicationInfo().nativeLibraryDir;
    }

    @Override
    public String getVideoUrl(long toneId) {
        // Example: toneId 42 looks up tones/42.mp3 in the resource folder or the assets, and the
        // empty string comes back if neither has it.
        return getAssetFilePath("tones/" + toneId + ".mp3");
    }

    @Override
    public boolean isVoiceReady() {
        return voiceReady;
    }

    @Override
    public boolean isVideoReady() {
        return videoReady;
    }
}
