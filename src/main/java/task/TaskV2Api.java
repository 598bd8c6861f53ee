/*
 * Three static builders for task endpoints, each returning an RxJava Single from RequestBuilder.
 * getTaskList sends no parameters, getTaskInfo sends taskId as a JSON body, and getTaskReward
 * sends taskId as map parameters, so the two taskId calls reach the server in different shapes.
 */
package task;

import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListV2Bean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.RewardBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.RequestBuilder;

import io.reactivex.Single;

public class TaskV2Api {
    /**
     * 获取任务列表
     */
    public static Single<ListV2Bean> getTaskList() {
        return RequestBuilder.create()
                .setUrl("/api/user/task_v2/list_v2")
                .execute(ListV2Bean.class);
    }

    /**
     * 获取任务数据
     *
     * @param taskId        任务ID
     */
    public static Single<ListV2Bean.TaskBean> getTaskInfo(long taskId) {
        JSONObject body = new JSONObject();
        try {
            // With taskId 42 the body becomes {"taskId":42}, a JSON number rather than a string.
            body.put("taskId", taskId);
        }catch (JSONException e){
            // The JSONException is not thrown; it is passed to Single.error and that result is
            // returned in place of a request.
            return Single.error(e);
        }
        // The body is serialised once with toString and passed as the raw body string.
        return RequestBuilder.create()
                .setUrl("/api/user/task_v2/info")
                .setJsonBody(body.toString())
                .execute(ListV2Bean.TaskBean.class);
    }

    /**
     * 领取任务奖励
     *
     * @param taskId 任务id
     */
    public static Single<RewardBean> getTaskReward(long taskId) {
        HashMap<String, Object> params = new HashMap<>();
        // Autoboxed to Long and sent as a parameter, not in a JSON body as in getTaskInfo.
        params.put("taskId", taskId);
        return RequestBuilder.create()
                .setUrl("/api/user/task_v2/reward")
                .setParams(params)
                .execute(RewardBean.class);
    }

}
