/*
 * Parses the same server envelope as ResponseHandler and reuses its static bizId reporting,
 * error-code events and -2 parse-error handling, but wraps successful data in ApiResult.success.
 * Failures are still thrown as CodedException or LoginForbiddenException rather than carried in
 * the ApiResult, and the failed URL is not logged.
 */
package app.http;

import androidx.annotation.NonNull;

import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.HttpResponseBean;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;

import app.error2.CodedException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import result.ApiResult;

import retrofit2.Response;

public final class ResultHandler<T> implements ResponseParser<ApiResult<T>> {

    /**
     * The class of the data field, used by parseTyped to build the generic envelope type.
     */
    public final Class<T> type;

    public ResultHandler(Class<T> type) {
        this.type = type;
    }
    
    public static HttpResponseBaseBean parseBase(String body) throws JsonSyntaxException {
        return new Gson().fromJson(body, HttpResponseBaseBean.class);
    }

    public static HttpResponseBean parseForbidden(String body) throws JsonSyntaxException {
        return new Gson().<HttpResponseBean>fromJson(body, com.google.gson.reflect.TypeToken.getParameterized(HttpResponseBean.class, LoginForbiddenException.Data.class).getType());
    }

    private HttpResponseBean parseTyped(String body) throws JsonSyntaxException {
        return new Gson().<HttpResponseBean>fromJson(body, com.google.gson.reflect.TypeToken.getParameterized(HttpResponseBean.class, type).getType());
    }

    @Override
    @NonNull
    public ApiResult<T> parse(@NonNull Response<String> response, @NonNull RequestBuilder builder) throws CodedException {
        ResponseHandler.reportBizId(response.headers());
        String body = response.body();
        HttpResponseBaseBean baseBean = ResponseHandler.callOrThrow(() -> parseBase(body));
        if (!baseBean.isSuccess()) {
            ResponseHandler.handleErrorCode(baseBean.getCode(), builder);
            //禁止登录
            if (baseBean.getCode() == 18) {
                HttpResponseBean forbiddenBean = ResponseHandler.callOrThrow(() -> parseForbidden(body));
                throw new LoginForbiddenException(baseBean.getMessage(), (LoginForbiddenException.Data) forbiddenBean.getData());
            } else {
                // Code 1 keeps the server message; other codes use the shared lookup text.
                throw new CodedException(baseBean.getCode(), baseBean.getCode() == 1 ? baseBean.getMessage() : HttpResponseBaseBean.getCodeMessage(baseBean.getCode()));
            }
        }

        HttpResponseBean<T> typedBean = ResponseHandler.callOrThrow(() -> parseTyped(body));
        // Data is wrapped as is, so a successful envelope without a data field gives a success
        // result holding null.
        return ApiResult.success(typedBean.getData());
    }
}
