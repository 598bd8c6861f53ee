package app.http;

import android.util.Log;

import app.error2.CodedException;
import app.model.ApiResult;

import com.blankj.utilcode.util.j_2;

import eq.d0_2;
import eq.f0_2;
import eq.y_2;
import eq.z_2;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import so.a_2;

import startup.StringRes;

import yn.q_2;

import zr.b0_2;

/**
 * API请求构建类
 */
public class RequestBuilder {

    // 0: GET，1: POST
    public int httpMethod = 1;
    
    public String url;
    public HashMap<String, Object> params;
    public String jsonBody;
    public String formBody;
    public ResponseParser<?> responseParser;
    /**
     * In selectClient, usePlain takes precedence over useProgress.
     */
    public boolean usePlain = false;
    public boolean useProgress = false;
    public ProgressResponseBody.ProgressListener progressListener;

    public RequestBuilder() {}

    public static RequestBuilder create() {
        return new RequestBuilder();
    }
    
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }
    
    public RequestBuilder setParams(HashMap<String, Object> params) {
        this.params = params;
        return this;
    }

    public RequestBuilder setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
        return this;
    }

    public RequestBuilder setFormBody(String formBody) {
        this.formBody = formBody;
        return this;
    }
    
    public RequestBuilder setParser(ResponseParser<?> responseParser) {
        this.responseParser = responseParser;
        return this;
    }

    public RequestBuilder setMethod(int method) {
        this.httpMethod = method;
        return this;
    }

    /**
     * A set responseParser overrides the default ResponseHandler for clazz. Any method other than
     * 0 or 1 returns an error result without sending a request.
     */
    public <M> q_2<M> execute(Class<M> clazz) {
        ResponseParser parser = (responseParser != null) ? responseParser : new ResponseHandler<M>(clazz);
        switch (httpMethod) {
            case 0:
                return getBare(url, parser);
            case 1:
                // For POST, the first non-null of params, jsonBody and formBody picks the body.
                // Later ones are ignored.
                if (params != null) {
                    return postMap(url, params, parser);
                } else if (jsonBody != null) {
                    return postJson(url, jsonBody, parser);
                } else if (formBody != null) {
                    return postForm(url, formBody, parser);
                } else {
                    // With no body set, this falls back to getPath, which calls postEmpty.
                    return getPath(url, parser);
                }
            default:
                return q_2.k(new Error("Unsupported http method: " + httpMethod));
        }
    }

    /**
     * Same dispatch as execute, but it always parses with ResultHandler into ApiResult, ignores
     * responseParser and does not itself enable progress.
     */
    public <M> q_2<ApiResult<M>> executeWithProgress(Class<M> clazz) {
        ResponseParser<ApiResult<M>> parser = new ResultHandler<>(clazz);
        switch (httpMethod) {
            case 0:
                return getBare(url, parser);
            case 1:
                if (params != null) {
                    return postMap(url, params, parser);
                } else if (jsonBody != null) {
                    return postJson(url, jsonBody, parser);
                } else if (formBody != null) {
                    return postForm(url, formBody, parser);
                } else {
                    return getPath(url, parser);
                }
            default:
                return q_2.k(new Error("Unsupported http method: " + httpMethod));
        }
    }

    /**
     * zr.l_2, unknown host and timeout errors become code -2 with a localized message.
     * CodedException passes through unchanged. Anything else becomes -200 with its message.
     */
    public final <M> q_2<M> convertError(Throwable error) {
        if (error instanceof zr.l_2 || error instanceof UnknownHostException || error instanceof SocketTimeoutException) {
            Log.d("网络", "convertError: " + getUrl());
            // 网络超时或故障
            return q_2.k(new CodedException(-2, j_2.a().getString(StringRes.network_error)));
        } else if (error instanceof CodedException) {
            return q_2.k(error);
        } else {
            return q_2.k(new CodedException(-200, error.getLocalizedMessage()));
        }
    }

    /**
     * Each request is called, parsed, error-mapped, then handed to RequestTracker so cancelAll can
     * fail it.
     */
    public final <M> q_2<M> getBare(String url, ResponseParser<M> parser) {
        return RequestTracker.trackRequest(
            selectClient().get(url)
                .o(resp -> parseBodyless(parser, resp))
                .q(this::convertError)
                .u(a_2.c())
        );
    }

    private <M> M parseBodyless(ResponseParser<M> parser, b0_2<String> apiResponse) throws Exception {
        return parser.parse(apiResponse, this);
    }

    public final <M> q_2<M> getPath(String url, ResponseParser<M> parser) {
        return RequestTracker.trackRequest(selectClient().postEmpty(url)
            .o(resp -> parsePathGet(parser, resp))
            .q(this::convertError)
            .u(a_2.c()));
    }

    private <M> M parsePathGet(ResponseParser<M> parser, b0_2<String> apiResponse) throws Exception {
        return parser.parse(apiResponse, this);
    }

    public final <M> q_2<M> postMap(String url, HashMap<String, Object> params, ResponseParser<M> parser) {
        return RequestTracker.trackRequest(selectClient().postParams(url, params)
            .o(resp -> parseMapPost(parser, resp))
            .q(this::convertError)
            .u(a_2.c()));
    }

    private <M> M parseMapPost(ResponseParser<M> parser, b0_2<String> apiResponse) throws Exception {
        return parser.parse(apiResponse, this);
    }

    public final <M> q_2<M> postForm(String url, String formBody, ResponseParser<M> parser) {
        // The form string is sent as given and is not encoded here.
        return RequestTracker.trackRequest(selectClient().postBody(url, d0_2.create(formBody, y_2.g("application/x-www-form-urlencoded; charset=utf-8"))).o(res -> parseFormPost(parser, res))
            .q(this::convertError).u(a_2.c()));
    }

    private <M> M parseFormPost(ResponseParser<M> parser, b0_2<String> apiResponse) throws Exception {
        return parser.parse(apiResponse, this);
    }

    public final <M> q_2<M> postJson(String url, String jsonBody, ResponseParser<M> parser) {
        return RequestTracker.trackRequest(
            selectClient().postBody(url, d0_2.create(jsonBody, y_2.g("application/json; charset=UTF-8")))
                .o(resp -> parseJsonPost(parser, resp))
                .q(this::convertError)
                .u(a_2.c())
        );
    }

    private <M> M parseJsonPost(ResponseParser<M> parser, b0_2<String> apiResponse) throws Exception {
        return parser.parse(apiResponse, this);
    }

    /**
     * The progress client is built fresh on each call. The other two are cached.
     */
    public final ApiService selectClient() {
        ApiService service;
        if (usePlain) {
            service = HttpClientManager.getInstance().getPlainApi();
        } else if (useProgress) {
            service = HttpClientManager.getInstance().getApi(progressListener);
        } else {
            service = HttpClientManager.getInstance().getApi();
        }
        return service;
    }

    public q_2<String> upload(z_2 body) {
        return uploadFileWithPath(url, body);
    }
    
    public final q_2<String> uploadFileWithPath(String url, z_2 formData) {
        // Errors are mapped before b0_2::a runs, so a failure inside that extraction is not
        // converted.
        return RequestTracker.trackRequest(selectClient().postMultipart(url, formData)
            .q(this::convertError).o(b0_2::a).u(a_2.c()));
    }

    /**
     * Sets usePlain on this builder for good, so later requests from it also use the plain client.
     */
    public q_2<f0_2> download(d0_2 body) {
        usePlain = true;
        return putBody(url, body);
    }
    
    public final q_2<f0_2> putBody(String url, d0_2 body) {
        return RequestTracker.trackRequest(selectClient().putBody(url, body)
            .q(this::convertError).o(b0_2::a).u(a_2.c()));
    }

    /**
     * Sets useProgress for good. The listener reaches the network only through the freshly built
     * progress client.
     */
    public q_2<f0_2> downloadWithProgress(ProgressResponseBody.ProgressListener progressListener) {
        useProgress = true;
        this.progressListener = progressListener;

        return streamDownload(url);
    }

    public final q_2<f0_2> streamDownload(String url) {
        return RequestTracker.trackRequest(selectClient().downloadFile(url)
            .q(this::convertError).o(b0_2::a).u(a_2.c()));
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public String getJsonBody() {
        return jsonBody;
    }
}
