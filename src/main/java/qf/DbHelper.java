/*
 * Hands out one shared, lazily created helper. Both of its methods go through DatabaseExecutor's
 * single instance, so a task run here and work scheduled on getScheduler use the same executor.
 */
package qf;

import com.evdarex.datacenter.db.Database;

import app.database.DatabaseException;
import app.db.DatabaseExecutor;
import app.db.DatabaseSingleton;
import io.reactivex.Scheduler;

/**
 * Runs work on the app's main database through DatabaseExecutor, the one that holds it.
 */
public class DbHelper {

    public static volatile DbHelper instance;

    public static DbHelper getInstance() {
        if (instance == null) {
            synchronized (DbHelper.class) {
                if (instance == null) {
                    instance = new DbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The task's result, and any DatabaseException it throws, pass straight back to the caller.
     */
    public <R> R withDatabase(DatabaseSingleton.DatabaseTask<Database, R> task) throws DatabaseException {
        return DatabaseExecutor.getInstance().execute(task);
    }

    public Scheduler getScheduler() {
        return DatabaseExecutor.getInstance().getScheduler();
    }
}
