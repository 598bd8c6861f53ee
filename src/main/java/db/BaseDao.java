package db;

/**
 * Operations every DAO offers on its entity type.
 */
public interface BaseDao<T> {

    /**
     * Inserts the entity; returns the new row id.
     */
    long insert(T t);
}
