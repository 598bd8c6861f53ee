/*
 * Declares the Retrofit calls the HTTP layer uses. Each one takes its target through @Url, so an
 * absolute URL replaces the base URL and one interface serves every endpoint. Results come wrapped
 * in Response, so the status and headers stay readable. String results need a converter that can
 * produce String.
 */
package app.http;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import java.util.HashMap;

import io.reactivex.Single;

import retrofit2.Response;

public interface ApiService {

    @FormUrlEncoded
    @POST
    Single<Response<String>> postParams(@Url String url, @FieldMap HashMap<String, Object> params);

    @GET
    Single<Response<String>> get(@Url String url);

    @GET
    @Streaming
    Single<Response<ResponseBody>> downloadFile(@Url String url);
    
    @PUT
    Single<Response<ResponseBody>> putBody(@Url String url, @Body RequestBody body);

    @POST
    Single<Response<String>> postEmpty(@Url String url);

    @POST
    Single<Response<String>> postMultipart(@Url String url, @Body MultipartBody multipartBody);

    @POST
    Single<Response<String>> postBody(@Url String url, @Body RequestBody body);
}
