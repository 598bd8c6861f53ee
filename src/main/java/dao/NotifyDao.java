package dao;

import com.evdarex.datacenter.db.entity.TNotify;

import java.util.List;

/**
 * Queries on the {@code notify} table. It extends UserDao because callers also load and save users
 * through this DAO.
 */
public interface NotifyDao extends UserDao {

    /**
     * Returns the new row id.
     */
    long insert(TNotify notify);

    /**
     * The newest notify whose type is among the given types, or null.
     */
    TNotify queryLatest(List<Integer> types);

    /**
     * Deletes the notifies whose type is among the given types (the inbox's clear); returns how
     * many it deleted.
     */
    int countUnread(List<Integer> types);

    /**
     * Up to size notifies of the given types with an id below beforeId, newest first.
     */
    List<TNotify> queryPage(List<Integer> types, long beforeId, int size);

    /**
     * Marks read the unread notifies whose type is among the given types (the inbox's load);
     * returns how many it marked.
     */
    int countAll(List<Integer> types);

    /**
     * Unread system notifies, that is those whose type is among the given system types.
     */
    int countUnreadSystem(List<Integer> types);
}
