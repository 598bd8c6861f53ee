package app.database;

/**
 * Thrown by DatabaseSingleton.execute when the database is not open or the work on it fails.
 */
public class DatabaseException extends Exception {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
