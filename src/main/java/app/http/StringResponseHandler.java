/*
 * Checks the server envelope the way ResponseHandler does, but on success returns the whole raw
 * body string and leaves its data to the caller. bizId reporting, error-code events and parse
 * errors all go through ResponseHandler's static helpers, so failures behave the same as in the
 * typed parsers.
 */
package app.http;

import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.HttpResponseBean;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;

import app.error2.CodedException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import retrofit2.Response;

public class StringResponseHandler implements ResponseParser<String> {

    public static HttpResponseBaseBean parseBase(String body) throws JsonSyntaxException {
        return new Gson().fromJson(body, HttpResponseBaseBean.class);
    }

    public static HttpResponseBean parseForbidden(String body) throws JsonSyntaxException {
        return new Gson().<HttpResponseBean>fromJson(body, com.google.gson.reflect.TypeToken.getParameterized(HttpResponseBean.class, LoginForbiddenException.Data.class).getType());
    }

    @Override
    public String parse(Response<String> response, RequestBuilder builder) throws CodedException {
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
                throw new CodedException(baseBean.getCode(), baseBean.getCode() == 1 ? baseBean.getMessage() : HttpResponseBaseBean.getCodeMessage(baseBean.getCode()));
            }
        }
        // Only the envelope has been checked; the data field is never parsed, so a success
        // carrying unexpected data is still returned unchanged.
        return body;
    }
}
