/*
 * Gives shared access to the download database through DatabaseSingleton, passing it the
 * DownloadDatabase class. getShared creates the instance on its first call using double-checked
 * locking, and the volatile field lets other threads see the fully built object.
 */
package app.download2;

import com.evdarex.datacenter.services.download.db.DownloadDatabase;

import app.db.DatabaseSingleton;

public class DownloadDatabaseManager extends DatabaseSingleton<DownloadDatabase> {

    public volatile static DownloadDatabaseManager instance;

    public static DownloadDatabaseManager getShared() {
        if (instance == null) {
            synchronized (DownloadDatabaseManager.class) {
                if (instance == null) {
                    instance = new DownloadDatabaseManager();
                }
            }
        }

        return instance;
    }

    public DownloadDatabaseManager() {
        super(DownloadDatabase.class);
    }
}
