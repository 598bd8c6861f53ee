package app.http;

import androidx.annotation.NonNull;

import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.HttpResponseBean;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;

import app.error2.CodedException;

import ia.f_2;
import ia.t_2;

import result.ApiResult;

import zr.b0_2;

/**
 * Same steps and order as ResponseHandler.parse, but success data is wrapped in ApiResult.
 * Failures are still thrown, never returned as an ApiResult.
 */
public final class ResultHandler<T> implements ResponseParser<ApiResult<T>> {

    public final Class<T> type;

    public ResultHandler(Class<T> type) {
        this.type = type;
    }
    
    public static HttpResponseBaseBean parseBase(String body) throws t_2 {
        return new f_2().h(body, HttpResponseBaseBean.class);
    }

    public static HttpResponseBean parseForbidden(String body) throws t_2 {
        return new f_2().<HttpResponseBean>i(body, oa.a_2.c(HttpResponseBean.class, LoginForbiddenException.Data.class).f());
    }

    private HttpResponseBean parseTyped(String body) throws t_2 {
        return new f_2().<HttpResponseBean>i(body, oa.a_2.c(HttpResponseBean.class, type).f());
    }

    @Override
    @NonNull
    public ApiResult<T> parse(@NonNull b0_2<String> response, @NonNull RequestBuilder builder) throws CodedException {
        ResponseHandler.reportBizId(response.d());
        String body = response.a();
        HttpResponseBaseBean baseBean = ResponseHandler.callOrThrow(() -> parseBase(body));
        if (!baseBean.isSuccess()) {
            ResponseHandler.handleErrorCode(baseBean.getCode(), builder);
            //禁止登录
            if (baseBean.getCode() == 18) {
                HttpResponseBean forbiddenBean = ResponseHandler.callOrThrow(() -> parseForbidden(body));
                throw new LoginForbiddenException(baseBean.getMessage(), (LoginForbiddenException.Data) forbiddenBean.getData());
            } else {
                throw new CodedException(baseBean.getCode(), baseBean.getCode() == 1 ? baseBean.getMessage() : HttpResponseBaseBean.getCodeMessage(baseBean.getCode()));
            }
        }

        HttpResponseBean<T> typedBean = ResponseHandler.callOrThrow(() -> parseTyped(body));
        // callOrThrow guards only the bean itself, so a null getData() still produces a success
        // result.
        return ApiResult.success(typedBean.getData());
    }
}
