/*
 * Calls the reply endpoints under /api/content/reply and, for lookups, stores the users found in
 * the replies. createReply, deleteReply and listReplies pass a HashMap through setParams, while
 * findReplies sends a JSON array body. The find and list calls flatMap the response into
 * loadFindUsers or loadListUsers, which save the distinct users through UserManager.saveUsersAsync
 * and then map back to the same response bean, so subscribers get the bean only after the save
 * completes.
 */
package reply;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.CreateBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DeleteBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.FindBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.ListBean;

import app.http.RequestBuilder;

import result.ApiResult;

import app.store.UserManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class ReplyApi {

    /**
     * 回复评论
     * @param commentId 评论id
     * @param replyId 回复id 对回复进行回复时传，回复评论可传null
     * @param content 回复内容
     * @return 新评论的信息
     */
    public static Single<CreateBean>createReply(long commentId, Long replyId, String content){
        HashMap<String, Object>params = new HashMap<>();
        params.put("commentId",commentId);
        // A null replyId leaves the key out entirely rather than sending a null value.
        if (replyId!= null)
            params.put("replyId",replyId);
        params.put("content",content);
        return RequestBuilder.create()
                .setUrl("/api/content/reply/create")
                .setParams(params)
                .execute(CreateBean.class);
    }
    
    /**
     * 删除对话
     * @param replyId 回复id
     * @return 成功与否
     */
    public static Single<ApiResult<DeleteBean>> deleteReply(long replyId){
        HashMap<String, Object>params = new HashMap<>();
        params.put("replyId",replyId);
        return RequestBuilder.create()
                .setUrl("/api/content/reply/delete")
                .setParams(params)
                .executeWithProgress(DeleteBean.class);
    }

    /**
     * 获取指定对话列表
     * @param replyIds 回复id列表
     * @return 指定的回复列表
     */
    public static Single<FindBean>findReplies(List<Long>replyIds){
        // Gson turns the id list into a JSON array, so ids 3, 7 and 9 go out as [3,7,9].
        return RequestBuilder.create()
                .setUrl("/api/content/reply/find")
                .setJsonBody(new Gson().toJson(replyIds))
                .execute(FindBean.class)
                .flatMap(ReplyApi::loadFindUsers);
    }

    /**
     * The Boolean from the save is ignored; the bean passes through unchanged whether the save
     * reports true or false.
     */
    public static FindBean passFindBean(FindBean findBean, Boolean b) throws Exception {
        return findBean;
    }

    /**
     * An empty replies array skips saving and returns through Single.just. Only reply authors are
     * collected, keyed by userId, so a repeated user is saved once.
     */
    public static SingleSource loadFindUsers(FindBean findBean) throws Exception {
        if (findBean.getReplies().length == 0)
            return Single.just(findBean);
        Map<Long,TUser> users = new HashMap<>();

        for (DetailBean detail : findBean.getReplies()){
            TUser user = detail.getUser();
            users.put(user.getUserId(),user);
        }

        return UserManager.getInstance().saveUsersAsync(new ArrayList<>(users.values()))
                .map((Boolean b) -> passFindBean(findBean, b));
    }

    public static ListBean passListBean(ListBean listBean, Boolean b) throws Exception {
        return listBean;
    }

    /**
     * Like loadFindUsers, but it also collects each reply's target user when one is present. A
     * reply by user 5 targeting 9, plus one by 9 with no target, saves users 5 and 9 once each.
     */
    public static SingleSource loadListUsers(ListBean listBean) throws Exception {
        // An empty page returns at once through Single.just, without calling UserManager.
        if (listBean.getReplies().length == 0)
            return Single.just(listBean);
        Map<Long,TUser> users = new HashMap<>();

        for (DetailBean detail : listBean.getReplies()){
            TUser user = detail.getUser();
            users.put(user.getUserId(),user);
            // The target is optional; a reply without one adds only its author.
            if (detail.getTarget()!= null)
                users.put(detail.getTarget().getUserId(), detail.getTarget());
        }

        return UserManager.getInstance().saveUsersAsync(new ArrayList<>(users.values()))
                .map((Boolean b) -> passListBean(listBean, b));
    }

    /**
     * 获取对话列表
     * @param commentId 评论id
     * @param lastId 最后一个id
     * @param pageSize 多少条
     * @return 对话列表
     */
    public static Single<ListBean>listReplies(long commentId, Long lastId, int pageSize){
        HashMap<String, Object>params = new HashMap<>();
        params.put("commentId",commentId);
        // A null lastId omits the key, so the request carries only commentId and pageSize.
        if (lastId!= null)
            params.put("lastId",lastId);
        params.put("pageSize",pageSize);
        // Users in the page are saved before subscribers receive the ListBean, and an error from
        // the save fails the whole Single.
        return RequestBuilder.create()
                .setUrl("/api/content/reply/list")
                .setParams(params)
                .execute(ListBean.class)
                .flatMap(ReplyApi::loadListUsers);
    }

}
