/*
 * Turns a raw Retrofit string response in the server's common envelope into typed data or an
 * exception. parse reports any bizId header and parses the body once as the base envelope. On
 * failure it posts an EventBus event for known error codes, then throws. Only a successful
 * envelope is parsed a second time, with its data typed as the handler's class. ResultHandler and
 * StringResponseHandler call the static helpers too, so changes here reach them as well.
 */
package app.http;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.common.EventBusHolder;
import app.error2.CodedException;
import app.holder.AccountBannedEvent;
import app.holder.ReportSecurityTokenEvent;
import app.holder.ImEventManager;
import app.holder.NeedUpgradeEvent;
import app.holder.NeedRealPersonEvent;
import app.holder.NeedCertifyEvent;
import app.holder.TokenInvalidEvent;
import app.holder.NotEnoughMoneyEvent;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.HttpResponseBean;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;

import okhttp3.Headers;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import startup.StringRes;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ResponseHandler<T> implements ResponseParser<T> {

    /**
     * This is the shared EventBus despite the name; every signal from handleErrorCode and
     * reportBizId is posted here.
     */
    public static final org.greenrobot.eventbus.EventBus log = EventBusHolder.getEventBus();

    /**
     * The class of the envelope's data field, from which parseTyped builds the generic type at run
     * time.
     */
    public final Class<T> type;

    public ResponseHandler(Class<T> type) {
        this.type = type;
    }

    /**
     * A thrown JsonSyntaxException and a null result both become code -2 with the parse-error text, so callers
     * never receive null from this method.
     */
    public static <T> T callOrThrow(@NonNull ResultSupplier<T> supplier) throws CodedException {
        T result;
        try {
            result = supplier.get();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new CodedException(-2, Utils.getApp().getString(StringRes.parseError));
        }
        if (result == null) {
            throw new CodedException(-2, Utils.getApp().getString(StringRes.parseError));
        }
        return result;
    }

    /**
     * Maps a failed envelope's code to an EventBus event, and codes without a case post nothing.
     * 13 and 19 both signal an invalid token, and 700 and 701 share one event.
     */
    @SuppressLint("SwitchIntDef")
    public static void handleErrorCode(int code, RequestBuilder builder) {
        switch (code) {
            case -102:
                log.post(new AccountBannedEvent());
                break;
            case 13:
                log.post(new TokenInvalidEvent());
                break;
            case 810:
                log.post(new NeedCertifyEvent(true));
                break;
            case 19:
                log.post(new TokenInvalidEvent());
                break;
            case 20:
                log.post(new NeedUpgradeEvent());
                break;
            case 700:
            case 701:
                log.post(new ImEventManager());
                break;
            // Where userId is read depends on the request URL, and any other URL posts a
            // NotEnoughMoneyEvent with null. If the JSON body fails to parse, no event is posted at all.
            case 9: {
                String url = builder.getUrl();
                switch (url) {
                    // userId comes from the request parameters
                    case "/api/hall/gift/shop":
                    case "/api/chat/call/agree":
                    case "/api/chat/call/apply": {
                        // The value is cast to Long, so callers of these URLs must put userId into
                        // the params map as a Long.
                        Object userId = builder.getParams().get("userId");
                        log.post(new NotEnoughMoneyEvent(((Long) userId).longValue()));
                        break;
                    }
                    // userId comes from the JSON body
                    case "/api/hall/heartbeat":
                    case "/api/chat/call/back":
                    case "/api/chat/call/apply/video":
                    case "/api/chat/call/apply/video/variable": {
                        String json = builder.getJsonBody();
                        try {
                            JSONObject body = new JSONObject(json);
                            // A body without a userId key also makes get throw JSONException, so
                            // no event is posted in that case either.
                            Number userId = (Number) body.get("userId");
                            log.post(new NotEnoughMoneyEvent(userId.longValue()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                        log.post(new NotEnoughMoneyEvent(null));
                        break;
                }
                break;
            }
            case 10:
                log.post(new NeedCertifyEvent(false));
                break;
            case 11:
                log.post(new NeedRealPersonEvent());
                break;
            default:
                break;
        }
    }

    /**
     * Posts a ReportSecurityTokenEvent only when the "bizId" header is present and non-empty.
     * parse calls this before reading the body, so it happens for failed responses too.
     */
    public static void reportBizId(@NonNull Headers headers) {
        String bizId = headers.get("bizId");
        if (!TextUtils.isEmpty(bizId)) {
            log.post(new ReportSecurityTokenEvent(bizId));
        }
    }

    /**
     * Reads only the envelope fields such as the success flag, code and message, whatever shape
     * the data has.
     */
    public static HttpResponseBaseBean parseBase(String body) throws JsonSyntaxException {
        return new Gson().fromJson(body, HttpResponseBaseBean.class);
    }

    public static HttpResponseBean parseForbidden(String body) throws JsonSyntaxException {
        // The parameterized type makes Gson build the data field as LoginForbiddenException.Data
        // instead of a generic map, which the cast in parse relies on.
        return new Gson().<HttpResponseBean>fromJson(body, com.google.gson.reflect.TypeToken.getParameterized(HttpResponseBean.class, LoginForbiddenException.Data.class).getType());
    }

    private HttpResponseBean parseTyped(String body) throws JsonSyntaxException {
        return new Gson().<HttpResponseBean>fromJson(body, com.google.gson.reflect.TypeToken.getParameterized(HttpResponseBean.class, type).getType());
    }

    @Override
    public T parse(Response<String> response, RequestBuilder builder) throws CodedException {
        reportBizId(response.headers());
        String body = response.body();
        // A null or malformed body fails here as code -2, before any error-code handling.
        HttpResponseBaseBean baseBean = callOrThrow(() -> parseBase(body));
        if (!baseBean.isSuccess()) {
            // Events are posted before the exception is thrown, so subscribers react even when the
            // caller swallows the error.
            handleErrorCode(baseBean.getCode(), builder);
            //禁止登录
            if (baseBean.getCode() == 18) {
                HttpResponseBean forbiddenBean = callOrThrow(() -> parseForbidden(body));
                throw new LoginForbiddenException(baseBean.getMessage(), (LoginForbiddenException.Data) forbiddenBean.getData());
            } else {
                Log.d("请求失败",response.raw().request().url().toString());
                // Only code 1 passes the server's own message through; every other code, for
                // example 9, gets the text from HttpResponseBaseBean.getCodeMessage instead.
                throw new CodedException(baseBean.getCode(), baseBean.getCode() == 1 ? baseBean.getMessage() : HttpResponseBaseBean.getCodeMessage(baseBean.getCode()));
            }
        }

        // This is a second Gson pass over the same body; data that cannot fit type still fails as
        // code -2. A successful envelope without data yields null, which is returned as is.
        HttpResponseBean<T> typedBean = callOrThrow(() -> parseTyped(body));
        return typedBean.getData();
    }

    /**
     * Lets callOrThrow wrap any parse step that can throw JsonSyntaxException.
     */
    public interface ResultSupplier<T> {
        T get() throws JsonSyntaxException;
    }
}
