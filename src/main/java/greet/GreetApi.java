/*
 * Builds requests for the greet endpoints under /api/user/greet. Each static method puts its
 * arguments into a JSONObject, sends the string form as the JSON body through RequestBuilder, and
 * returns a Single of the response bean. deleteGreet and stop use executeWithProgress and yield an
 * ApiResult wrapper; the rest use execute and yield the bean directly. No state is shared between
 * calls.
 */
package greet;

import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.AddAudioBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.AddImageBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.AddTextBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.AudiosBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.DeleteBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ImagesBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.StartBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.StopBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.TextsBean;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.RequestBuilder;

import result.ApiResult;

import io.reactivex.Single;

public class GreetApi {

    /**
     * Sends url and duration; duration stays a long, so a value such as 95000 is written into the
     * body as that number without narrowing.
     */
    public static Single<AddAudioBean> addAudio(String url, long duration) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("url", url);
            bodyJson.put("duration", duration);
        } catch (JSONException e) {
            // A JSONException while building the body is returned as a failed Single instead of
            // being thrown, so callers see it in their error handler and no request is sent.
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/user/greet/add_audio")
                .setJsonBody(bodyJson.toString())
                .execute(AddAudioBean.class);
    }

    /**
     * The w and h arguments go out under the keys width and height, so addImage(url, 640, 480)
     * sends width 640 and height 480.
     */
    public static Single<AddImageBean> addImage(String url, int w, int h) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("url", url);
            bodyJson.put("width", w);
            bodyJson.put("height", h);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/user/greet/add_image")
                .setJsonBody(bodyJson.toString())
                .execute(AddImageBean.class);
    }

    public static Single<AddTextBean> addText(String text) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("text", text);
        } catch (JSONException e) {
            // Same pattern: a body-building failure becomes Single.error rather than an exception.
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/user/greet/add_text")
                .setJsonBody(bodyJson.toString())
                .execute(AddTextBean.class);
    }

    /**
     * An empty JSONObject serialises to "{}", so this and the other argument-free calls still post
     * a JSON body rather than none.
     */
    public static Single<AudiosBean> audios() {
        JSONObject bodyJson = new JSONObject();
        return RequestBuilder.create()
                .setUrl("/api/user/greet/audios")
                .setJsonBody(bodyJson.toString())
                .execute(AudiosBean.class);
    }

    /**
     * Same empty-body pattern as audios, differing only in path and response type.
     */
    public static Single<ConfigBean> config() {
        JSONObject bodyJson = new JSONObject();
        return RequestBuilder.create()
                .setUrl("/api/user/greet/config")
                .setJsonBody(bodyJson.toString())
                .execute(ConfigBean.class);
    }

    /**
     * The id is sent as a long under key id, and executeWithProgress wraps the result in ApiResult
     * rather than returning a bare DeleteBean.
     */
    public static Single<ApiResult<DeleteBean>> deleteGreet(long id) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("id", id);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/user/greet/delete")
                .setJsonBody(bodyJson.toString())
                .executeWithProgress(DeleteBean.class);
    }

    public static Single<ImagesBean> images() {
        JSONObject bodyJson = new JSONObject();
        return RequestBuilder.create()
                .setUrl("/api/user/greet/images")
                .setJsonBody(bodyJson.toString())
                .execute(ImagesBean.class);
    }

    public static Single<InfoBean> info() {
        JSONObject bodyJson = new JSONObject();
        return RequestBuilder.create()
                .setUrl("/api/user/greet/info")
                .setJsonBody(bodyJson.toString())
                .execute(InfoBean.class);
    }

    /**
     * Nothing is put into the body, so unlike addText there is no try block and no early error
     * path before execute.
     */
    public static Single<StartBean> start() {
        JSONObject bodyJson = new JSONObject();
        return RequestBuilder.create()
                .setUrl("/api/user/greet/start")
                .setJsonBody(bodyJson.toString())
                .execute(StartBean.class);
    }

    /**
     * Like deleteGreet, this uses executeWithProgress and returns ApiResult<StopBean>, while start
     * returns its bean unwrapped.
     */
    public static Single<ApiResult<StopBean>> stop() {
        JSONObject bodyJson = new JSONObject();
        return RequestBuilder.create()
                .setUrl("/api/user/greet/stop")
                .setJsonBody(bodyJson.toString())
                .executeWithProgress(StopBean.class);
    }

    public static Single<TextsBean> texts() {
        JSONObject bodyJson = new JSONObject();
        return RequestBuilder.create()
                .setUrl("/api/user/greet/texts")
                .setJsonBody(bodyJson.toString())
                .execute(TextsBean.class);
    }
}
