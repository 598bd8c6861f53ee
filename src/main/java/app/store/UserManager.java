/*
 * Saves and loads TUser rows through DatabaseExecutor and getNotifyDao, each wrapped in an RxJava
 * Single subscribed on the io scheduler. Saving inserts the list, posts UsersUpdatedEvent through
 * the CacheBase client and emits true. Loading either returns one user wrapped in ApiResult, or
 * for a list of ids returns users in request order, with null for ids not found.
 */
package app.store;

import androidx.annotation.NonNull;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.DatabaseExecutor;
import app.holder.UsersUpdatedEvent;
import result.ApiResult;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public final class UserManager extends CacheBase
{
    public static volatile UserManager instance = null;

    public static UserManager getInstance()
    {
        if (instance == null)
        {
            synchronized (UserManager.class)
            {
                if (instance == null)
                {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * The event is posted only after the insert returns; an exception from the insert skips the
     * event and reaches subscribers as onError.
     */
    private void saveUsers(@NonNull List<TUser> users, @NonNull SingleEmitter<Boolean> emitter)
            throws Exception
    {
        DatabaseExecutor.getInstance().execute(database -> database.getNotifyDao().insertAll(users));
        getClient().post(new UsersUpdatedEvent(users));
        emitter.onSuccess(true);
    }

    /**
     * 保存用户列表
     */
    public Single<Boolean> saveUsersAsync(@NonNull List<TUser> users)
    {
        return Single.<Boolean>create(e -> saveUsers(users, e)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private void loadUser(long userId, @NonNull SingleEmitter<ApiResult<TUser>> emitter) throws Exception
    {
        TUser tUser = DatabaseExecutor.getInstance().execute(database -> database.getNotifyDao().queryByUserId(userId));
        // RxJava 2 rejects a null onSuccess value, so the possibly null row is wrapped with
        // ApiResult.of instead of being emitted directly.
        emitter.onSuccess(ApiResult.of(tUser));
    }

    /**
     * 获取用户信息
     *
     * @return 用户可能为空
     */
    public Single<ApiResult<TUser>> getUserAsync(long userId)
    {
        return Single.<ApiResult<TUser>>create(e -> loadUser(userId, e)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private void loadUsersByIds(@NonNull List<Long> userIds, @NonNull SingleEmitter<List<TUser>> emitter)
            throws Exception
    {
        List<TUser> tmpUsers = DatabaseExecutor.getInstance().execute(database -> database.getNotifyDao().queryByUserIds(userIds));
        // Indexes rows by user id; with duplicate ids from the DAO the last row wins.
        Map<Long, TUser> userMap = new HashMap<>(tmpUsers.size());
        for (TUser user : tmpUsers)
        {
            userMap.put(user.getUserId(), user);
        }
        // Rebuilds the result in request order, one entry per requested id: ids [5, 9] with only a
        // row for 9 give [null, row9], and a repeated id repeats the same object.
        List<TUser> users = new ArrayList<>();
        for (Long userId : userIds)
        {
            users.add(userMap.get(userId));
        }
        emitter.onSuccess(users);
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息列表，部分用户可能为空
     */
    public Single<List<TUser>> getUsersAsync(@NonNull List<Long> userIds)
    {
        return Single.<List<TUser>>create(e -> loadUsersByIds(userIds, e)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }
}
