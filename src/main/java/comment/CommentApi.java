/*
 * Builds the moment-comment requests through RequestBuilder. Each method sends its arguments to
 * one endpoint, either as a parameter map or as a JSON body, and returns a Single of the response
 * bean. Only deleteComment goes through executeWithProgress and yields its bean wrapped in
 * ApiResult.
 */
package comment;

import com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.CreateBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.DeleteBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.FindBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.ListBean;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * Comments on moments, in the style of reply.ReplyApi.
 */
public final class CommentApi {

    /**
     * Comments on a moment.
     */
    public static Single<CreateBean> createComment(long contentId, String content) {
        HashMap<String, Object> params = new HashMap<>();
        // The map keys are the field names that the endpoint reads.
        params.put("contentId", contentId);
        params.put("content", content);
        return RequestBuilder.create()
                .setUrl("/api/content/comment/create")
                .setParams(params)
                .execute(CreateBean.class);
    }

    /**
     * Deletes a comment.
     */
    public static Single<ApiResult<DeleteBean>> deleteComment(long commentId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        return RequestBuilder.create()
                .setUrl("/api/content/comment/delete")
                .setParams(params)
                .executeWithProgress(DeleteBean.class);
    }

    /**
     * Comments by id; the id list is the JSON body.
     */
    public static Single<FindBean> findComments(List<Long> commentIds) {
        // Gson writes the id list as a JSON array, for example [3,7], which is sent as the body in
        // place of form parameters.
        return RequestBuilder.create()
                .setUrl("/api/content/comment/find")
                .setJsonBody(new Gson().toJson(commentIds))
                .execute(FindBean.class);
    }

    /**
     * The comments of a moment. A null lastId asks for the first page.
     */
    public static Single<ListBean> listComments(long contentId, Long lastId, int pageSize) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("contentId", contentId);
        // On the first page lastId is left out of the map altogether rather than sent as null.
        if (lastId != null) {
            params.put("lastId", lastId);
        }
        // pageSize is always sent, including on the first page.
        params.put("pageSize", pageSize);
        return RequestBuilder.create()
                .setUrl("/api/content/comment/list")
                .setParams(params)
                .execute(ListBean.class);
    }
}
