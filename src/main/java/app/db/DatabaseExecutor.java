package app.db;

import com.evdarex.datacenter.db.Database;
import com.evdarex.datacenter.proxy.beans.SelfInfo;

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
     * Switches to the signed-in account's database file when another one (or none) is open, then
     * runs the task on it. The account is the one of the self info (SelfInfoManager's "userId" holds
     * the coin count); with none signed in, the file of user 0.
     */
    @Override
    public <R> R execute(DatabaseTask<Database, R> task) throws DatabaseException {
        SelfInfo.SelfInfoData info = SelfInfoManager.getInstance().getInfo();
        openDatabase("user_" + (info == null ? 0 : info.getUserId()) + ".db");
        return super.execute(task);
    }
}
