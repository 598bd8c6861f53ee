package dao;

import com.evdarex.datacenter.db.entity.TUserExtendInfo;

import java.util.List;

/**
 * The dress DAO (Database.getDressDao): callers keep the users' extended profiles
 * ({@code userExtendInfo} table) through it.
 */
public interface MessageProviderBase {

    /**
     * Inserts or replaces each extended profile; returns the row ids in list order.
     */
    List<Long> insertAll(List<TUserExtendInfo> extendInfos);

    /**
     * Returns the stored profiles among the given user ids, in no particular order.
     */
    List<TUserExtendInfo> queryByUserIds(List<Long> userIds);
}
