/*
 * Handles any uncaught exception by deleting the temporary directory, finishing every activity and
 * then ending the process.
 */
package app.util;

import android.os.Process;

import com.blankj.utilcode.util.ActivityUtils;

import app.util.FileUtils;
import storage.StoragePaths;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static volatile CrashHandler instance;

    /**
     * Double-checked locking. The volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public void uncaughtException(Thread thread, Throwable throwable) {
        FileUtils.delete(StoragePaths.getTempDir());
        ActivityUtils.finishAllActivities();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
