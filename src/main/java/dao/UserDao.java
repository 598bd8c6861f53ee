package dao;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

/**
 * Queries on the {@code user} table.
 */
public interface UserDao {

    /**
     * Inserts or replaces each user; returns the row ids in list order.
     */
    List<Long> insertAll(List<TUser> users);

    /**
     * Returns null when no user has this id.
     */
    TUser queryByUserId(long userId);

    /**
     * Returns the stored users among the given ids, in no particular order.
     */
    List<TUser> queryByUserIds(List<Long> userIds);
}
