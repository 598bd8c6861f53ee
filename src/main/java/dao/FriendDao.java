package dao;

import com.evdarex.datacenter.db.entity.TInteractive;

import java.util.List;

/**
 * Queries on the moment interactions ({@code interactive} table), which callers reach through the
 * friend DAO.
 */
public interface FriendDao {

    /**
     * Returns the new row id.
     */
    long insert(TInteractive interactive);

    int countUnread();

    /**
     * Marks every interaction read; returns how many were unread.
     */
    int markAllRead();

    /**
     * Deletes every interaction (the inbox's clear); returns how many there were.
     */
    int resetUnread();

    /**
     * Up to size interactions older than time, newest first.
     */
    List<TInteractive> queryBefore(long time, int size);
}
