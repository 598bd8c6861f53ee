package app.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.blankj.utilcode.util.Utils;

import java.util.concurrent.Executors;

import app.database.DatabaseException;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds one open Room database of the given class and a single-thread scheduler for the work on
 * it. Subclasses are the app's singletons; open(name) builds the database file with that name.
 */
public class DatabaseSingleton<T extends RoomDatabase> {

    /**
     * The work run by execute on the open database.
     */
    public interface DatabaseTask<T, R> {
        R run(T database);
    }

    public final Class<T> databaseClass;
    /**
     * One thread, so database work queued on it runs in order (an open before the queries after it).
     */
    public final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    public volatile T database;
    public volatile String name;

    public DatabaseSingleton(Class<T> databaseClass) {
        this.databaseClass = databaseClass;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public String getName() {
        return name;
    }

    /**
     * Opens the database file of this name on the database scheduler; emits true once open.
     */
    public Single<Boolean> open(String name) {
        return Single.fromCallable(() -> {
            openDatabase(name);
            return true;
        }).subscribeOn(scheduler);
    }

    /**
     * Opens the database file of this name now, closing another one that is open.
     */
    public synchronized void openDatabase(String name) {
        if (database != null && name.equals(this.name)) {
            return;
        }
        close();
        database = Room.databaseBuilder(Utils.getApp(), databaseClass, name).build();
        this.name = name;
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
            name = null;
        }
    }

    /**
     * Runs the task on the open database on the calling thread and returns its result.
     */
    public <R> R execute(DatabaseTask<T, R> task) throws DatabaseException {
        T openDatabase = database;
        if (openDatabase == null) {
            throw new DatabaseException("Database is not open");
        }
        try {
            return task.run(openDatabase);
        } catch (RuntimeException e) {
            throw new DatabaseException(e);
        }
    }
}
