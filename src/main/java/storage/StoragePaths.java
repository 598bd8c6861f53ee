package storage;

import com.blankj.utilcode.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the app keeps its files: downloads under the app's files directory, caches under the
 * (external first) cache directory, room recordings under "audio", and the crash directory whose
 * "temp" child the crash handler deletes.
 */
public final class StoragePaths {

    private StoragePaths() {
    }

    /**
     * The app's own files directory.
     */
    public static String getBasePath() {
        return PathUtils.getInternalAppFilesPath();
    }

    public static String getCacheDir() {
        return PathUtils.getCachePathExternalFirst();
    }

    public static String cacheDir() {
        return getCacheDir();
    }

    /**
     * Scratch files; deleted when the app crashes.
     */
    public static String getTempDir() {
        return PathUtils.join(getCrashFlagPath(), "temp");
    }

    /**
     * The directory that holds {@link #getTempDir()}: deleting the temp directory on a crash
     * updates its modification time, which the next screen reads as "restarted after a crash".
     */
    public static String getCrashFlagPath() {
        return PathUtils.join(getBasePath(), "crash");
    }

    public static String getAudioDir() {
        return PathUtils.join(getBasePath(), "audio");
    }

    /**
     * A new recording file of the room, named by the room id and the current time.
     */
    public static String createAudioPath(long roomId) {
        return PathUtils.join(getAudioDir(), roomId + "_" + System.currentTimeMillis() + ".aac");
    }

    /**
     * Every recording file kept so far.
     */
    public static List<String> getAudioFiles() {
        List<String> paths = new ArrayList<>();
        File[] files = new File(getAudioDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }
}
