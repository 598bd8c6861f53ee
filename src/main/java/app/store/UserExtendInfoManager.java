/*
 * Saves and loads TUserExtendInfo rows through DatabaseExecutor and getDressDao, each wrapped in
 * an RxJava Single subscribed on the io scheduler. A save inserts the whole list, posts
 * UserExtendInfoChangedEvent through the CacheBase client and then emits true. A load queries all
 * requested user ids at once and reorders the rows to match the request list.
 */
package app.store;

import androidx.annotation.NonNull;

import com.evdarex.datacenter.db.entity.TUserExtendInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.DatabaseExecutor;
import app.holder.UserExtendInfoChangedEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public final class UserExtendInfoManager extends CacheBase
{
    public static volatile UserExtendInfoManager instance = null;

    public static UserExtendInfoManager getInstance()
    {
        if (instance == null)
        {
            synchronized (UserExtendInfoManager.class)
            {
                if (instance == null)
                {
                    instance = new UserExtendInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * An exception from the insert leaves this body before the event is posted, and RxJava's
     * Single.create delivers it to subscribers as onError.
     */
    private void saveExtendInfos(@NonNull List<TUserExtendInfo> extendInfos, @NonNull SingleEmitter<Boolean> emitter)
            throws Exception
    {
        DatabaseExecutor.getInstance().execute(database -> database.getDressDao().insertAll(extendInfos));
        // This runs only after the insert call has returned, so the UserExtendInfoChangedEvent is built
        // from the same list that was written.
        getClient().post(new UserExtendInfoChangedEvent(extendInfos));
        emitter.onSuccess(true);
    }

    /**
     * 保存用户扩展信息列表
     */
    public Single<Boolean> saveExtendInfosAsync(@NonNull List<TUserExtendInfo> extendInfos)
    {
        return Single.<Boolean>create(e -> saveExtendInfos(extendInfos, e)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private void loadExtendInfos(@NonNull List<Long> userIds, @NonNull SingleEmitter<List<TUserExtendInfo>> emitter)
            throws Exception
    {
        List<TUserExtendInfo> tmpExtendInfos = DatabaseExecutor.getInstance().execute(database -> database.getDressDao().queryByUserIds(userIds));
        // Indexes rows by user id; if the DAO returns two rows with the same id, the later one
        // wins.
        Map<Long, TUserExtendInfo> userExtendInfoMap = new HashMap<>(tmpExtendInfos.size());
        for (TUserExtendInfo info : tmpExtendInfos)
        {
            userExtendInfoMap.put(info.getUserId(), info);
        }
        // One entry per requested id, in request order, with null where no row exists; e.g. ids
        // [3, 7, 3] with only a row for 3 give [row3, null, row3].
        List<TUserExtendInfo> extendInfos = new ArrayList<>();
        for (Long userId : userIds)
        {
            extendInfos.add(userExtendInfoMap.get(userId));
        }
        emitter.onSuccess(extendInfos);
    }

    /**
     * 加载用户扩展信息
     *
     * @param userIds 用户Id列表
     * @return 用户扩展信息列表，如果用户扩展信息不存在则返回null
     */
    public Single<List<TUserExtendInfo>> loadExtendInfosAsync(@NonNull List<Long> userIds)
    {
        return Single.<List<TUserExtendInfo>>create(e -> loadExtendInfos(userIds, e)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }
}
