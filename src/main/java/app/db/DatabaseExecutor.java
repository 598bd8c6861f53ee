package app.db;

import com.evdarex.datacenter.db.Database;

import app.database.DatabaseException;
import app.store.SelfInfoManager;

/**
 * The app's main database (users, friends, conversations, notifies, interactions, dress and extend
 * info). Each signed-in user has a database file of its own, opened on first use.
 */
public class DatabaseExecutor extends DatabaseSingleton<Database> {

    public static volatile DatabaseExecutor instance;

    public DatabaseExecutor() {
        super(Database.class);
    }

    public static DatabaseExecutor getInstance() {
        if (instance == null) {
            synchronized (DatabaseExecutor.class) {
                if (instance == null) {
                    instance = new DatabaseExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Switches to the current user's database file when another one (or none) is open, then runs
     * the task on it.
     */
    @Override
    public <R> R execute(DatabaseTask<Database, R> task) throws DatabaseException {
        openDatabase("user_" + SelfInfoManager.getInstance().getUserId() + ".db");
        return super.execute(task);
    }
}
