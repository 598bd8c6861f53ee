/*
 * Collects a URL, a request body and a parser, then turns them into one request on the HTTP
 * services. execute picks the request form from the method and from which body was set. Each
 * sender runs the call, parses the String response with the builder passed along, and converts
 * errors to CodedException. It runs on the io scheduler inside RequestTracker.trackRequest, so it
 * can be cancelled together with other requests. selectClient chooses the plain, progress or
 * authed service from flags that download and downloadWithProgress set.
 */
package app.http;

import android.util.Log;

import app.error2.CodedException;
import result.ApiResult;

import com.blankj.utilcode.util.Utils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import io.reactivex.schedulers.Schedulers;

import startup.StringRes;

import io.reactivex.Single;

import retrofit2.Response;

/**
 * API请求构建类
 */
public class RequestBuilder {

    // 0: GET，1: POST
    public int httpMethod = 1;
    
    public String url;
    /**
     * Form fields for postMap; when set, they take priority over jsonBody and formBody.
     */
    public HashMap<String, Object> params;
    public String jsonBody;
    public String formBody;
    /**
     * When null, execute builds a ResponseHandler for the requested class instead.
     */
    public ResponseParser<?> responseParser;
    /**
     * Checked before useProgress in selectClient, so with both set the plain service is used.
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
    
    public RequestBuilder setParams(java.util.Map<String, Object> params) {
        // A HashMap or null is kept as given, so later changes to that map reach the request; any
        // other Map is copied.
        this.params = params == null || params instanceof HashMap ? (HashMap<String, Object>) params : new HashMap<>(params);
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
     * Method 0 sends a GET and ignores every body. Method 1 sends the first of params, jsonBody or
     * formBody that is set, or an empty POST when none is. For example, with both params and
     * jsonBody set, only the form fields are sent.
     */
    public <M> Single<M> execute(Class<M> clazz) {
        ResponseParser parser = (responseParser != null) ? responseParser : new ResponseHandler<M>(clazz);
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
                // Any other method fails through the Single instead of throwing at the call.
                return Single.error(new Error("Unsupported http method: " + httpMethod));
        }
    }

    public <M> Single<ApiResult<M>> executeWithProgress(Class<M> clazz) {
        // Always uses a ResultHandler that yields ApiResult, so a parser set with setParser is not
        // used here.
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
                return Single.error(new Error("Unsupported http method: " + httpMethod));
        }
    }

    /**
     * retrofit2.HttpException, unknown host and timeout errors become code -2 with a localized message.
     * CodedException passes through unchanged. Anything else becomes -200 with its message.
     */
    public final <M> Single<M> convertError(Throwable error) {
        // Logs the failing URL before replacing the error, so the original exception does not
        // reach the subscriber.
        if (error instanceof retrofit2.HttpException || error instanceof UnknownHostException || error instanceof SocketTimeoutException) {
            Log.d("网络", "convertError: " + getUrl());
            // 网络超时或故障
            return Single.error(new CodedException(-2, Utils.getApp().getString(StringRes.network_error)));
        } else if (error instanceof CodedException) {
            // Parsers throw CodedException from inside map, so their own codes reach the
            // subscriber untouched.
            return Single.error(error);
        } else {
            return Single.error(new CodedException(-200, error.getLocalizedMessage()));
        }
    }

    /**
     * onErrorResumeNext comes after map, so a parse failure is converted the same way as a network
     * error.
     */
    public final <M> Single<M> getBare(String url, ResponseParser<M> parser) {
        return RequestTracker.trackRequest(
            selectClient().get(url)
                .map(resp -> parseBodyless(parser, resp))
                .onErrorResumeNext(this::convertError)
                .subscribeOn(Schedulers.io())
        );
    }

    /**
     * Hands the builder to the parser, which can read its URL, params and JSON body through the
     * getters.
     */
    private <M> M parseBodyless(ResponseParser<M> parser, Response<String> apiResponse) throws Exception {
        return parser.parse(apiResponse, this);
    }

    /**
     * Sends the URL as a POST with no body.
     */
    public final <M> Single<M> getPath(String url, ResponseParser<M> parser) {
        return RequestTracker.trackRequest(selectClient().postEmpty(url)
            .map(resp -> parsePathGet(parser, resp))
            .onErrorResumeNext(this::convertError)
            .subscribeOn(Schedulers.io()));
    }

    private <M> M parsePathGet(ResponseParser<M> parser, Response<String> apiResponse) throws Exception {
        return parser.parse(apiResponse, this);
    }

    /**
     * Params go out form-encoded, one field per map entry.
     */
    public final <M> Single<M> postMap(String url, HashMap<String, Object> params, ResponseParser<M> parser) {
        return RequestTracker.trackRequest(selectClient().postParams(url, params)
            .map(resp -> parseMapPost(parser, resp))
            .onErrorResumeNext(this::convertError)
            .subscribeOn(Schedulers.io()));
    }

    private <M> M parseMapPost(ResponseParser<M> parser, Response<String> apiResponse) throws Exception {
        return parser.parse(apiResponse, this);
    }

    public final <M> Single<M> postForm(String url, String formBody, ResponseParser<M> parser) {
        // The string is sent as it is, so it must already be URL-encoded.
        return RequestTracker.trackRequest(selectClient().postBody(url, RequestBody.create(formBody, MediaType.get("application/x-www-form-urlencoded; charset=utf-8"))).map(res -> parseFormPost(parser, res))
            .onErrorResumeNext(this::convertError).subscribeOn(Schedulers.io()));
    }

    private <M> M parseFormPost(ResponseParser<M> parser, Response<String> apiResponse) throws Exception {
        return parser.parse(apiResponse, this);
    }

    /**
     * The JSON text is sent unchanged with a UTF-8 JSON content type; it is not validated here.
     */
    public final <M> Single<M> postJson(String url, String jsonBody, ResponseParser<M> parser) {
        return RequestTracker.trackRequest(
            selectClient().postBody(url, RequestBody.create(jsonBody, MediaType.get("application/json; charset=UTF-8")))
                .map(resp -> parseJsonPost(parser, resp))
                .onErrorResumeNext(this::convertError)
                .subscribeOn(Schedulers.io())
        );
    }

    private <M> M parseJsonPost(ResponseParser<M> parser, Response<String> apiResponse) throws Exception {
        return parser.parse(apiResponse, this);
    }

    /**
     * The service is fetched on each call, so services that setBaseUrl cleared after this builder
     * was created are rebuilt.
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

    /**
     * Posts the multipart body to this builder's URL and emits the response body as text.
     */
    public Single<String> upload(MultipartBody body) {
        return uploadFileWithPath(url, body);
    }
    
    public final Single<String> uploadFileWithPath(String url, MultipartBody formData) {
        // Errors are mapped after Response::body runs, so a failure inside that extraction is also
        // converted.
        return RequestTracker.trackRequest(selectClient().postMultipart(url, formData)
            .map(Response::body).onErrorResumeNext(this::convertError).subscribeOn(Schedulers.io()));
    }

    /**
     * Switches this builder to the plain service for good, then sends the body with PUT and emits
     * the response body.
     */
    public Single<ResponseBody> download(RequestBody body) {
        usePlain = true;
        return putBody(url, body);
    }
    
    public final Single<ResponseBody> putBody(String url, RequestBody body) {
        return RequestTracker.trackRequest(selectClient().putBody(url, body)
            .map(Response::body).onErrorResumeNext(this::convertError).subscribeOn(Schedulers.io()));
    }

    /**
     * Sets the progress flag, so selectClient builds a new progress service around this listener,
     * then streams a GET.
     */
    public Single<ResponseBody> downloadWithProgress(ProgressResponseBody.ProgressListener progressListener) {
        useProgress = true;
        this.progressListener = progressListener;

        return streamDownload(url);
    }

    /**
     * A null body from Response::body fails map and is converted to code -200.
     */
    public final Single<ResponseBody> streamDownload(String url) {
        return RequestTracker.trackRequest(selectClient().downloadFile(url)
            .map(Response::body).onErrorResumeNext(this::convertError).subscribeOn(Schedulers.io()));
    }

    /**
     * Read by convertError for its log line and by parsers through the builder.
     */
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
