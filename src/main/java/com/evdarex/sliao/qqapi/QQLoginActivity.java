/*
 * Hosts a QQ login: initWindow starts the SDK login, and the SDK result, routed back through
 * onActivityResult, lands in loginListener. On success the returned JSON becomes a QQTokenBean.
 * Its open id and access token are stored on the shared QQApi, and checkUnionIdThenLogin then
 * tries to add a union id before reporting. Every outcome ends in reportLoginSuccess or
 * reportLoginError. Both notify the callback registered on QQManager, if any, and finish the
 * activity.
 */
package com.evdarex.sliao.qqapi;

import android.content.Intent;
import android.os.Bundle;

import social.QQConstants;
import social.QQManager;

import com.evdarex.third.beans.QQTokenBean;
import com.evdarex.uikit.activity.BaseActivity;

import json.JsonParser;

import org.json.JSONObject;

import qqconnect.UnionIdRequest;

import qqsdk.QQApi;
import qqsdk.QQError;
import qqsdk.QQListener;

public class QQLoginActivity extends BaseActivity
{
    @Override
    public void initWindow(Bundle savedInstanceState)
    {
        super.initWindow(savedInstanceState);
        // loginListener is a field initialized at construction, so it already exists when the
        // login is started here.
        QQManager.getInstance().getApi().login(this, "get_simple_userinfo", loginListener);
    }

    public final void checkUnionIdThenLogin(QQTokenBean token)
    {
        QQApi api = QQManager.getInstance().getApi();
        // Without an API or a valid session, the union id lookup is skipped and the token is
        // reported without it.
        if (api == null || !api.isSessionValid())
        {
            reportLoginSuccess(token);
            return;
        }
        UnionIdRequest userInfo = new UnionIdRequest(this, api.getToken());
        userInfo.getUnionId(new QQListener()
        {
            @Override
            public void onComplete(Object result)
            {
                if (result != null)
                {
                    // A result that is not a JSONObject, or one without a "unionid" key, throws
                    // here; the exception is swallowed and the union id stays unset.
                    try
                    {
                        JSONObject response = (JSONObject) result;
                        token.setUnionid(response.getString("unionid"));
                    }
                    catch (Exception ignore) {}
                }
                // Complete, error and cancel all report success, so a failed union id lookup never
                // turns an already successful login into an error.
                reportLoginSuccess(token);
            }

            @Override
            public void onError(QQError error)
            {
                reportLoginSuccess(token);
            }

            @Override
            public void onCancel()
            {
                reportLoginSuccess(token);
            }
        });
    }

    public final void reportLoginError(String message)
    {
        QQManager.LoginCallback loginCallback = QQManager.getInstance().getLoginCallback();
        if (loginCallback != null)
        {
            // Login failures are always reported with code 1. The message is either the SDK's text
            // or a localized failed or cancelled string.
            loginCallback.onError(1, message);
        }
        finish();
    }

    public final void reportLoginSuccess(QQTokenBean tokenBean)
    {
        QQManager.LoginCallback loginCallback = QQManager.getInstance().getLoginCallback();
        if (loginCallback != null)
        {
            loginCallback.onSuccess(tokenBean);
        }
        finish();
    }

    public final QQListener loginListener = new QQListener()
    {
        @Override
        public void onComplete(Object response)
        {
            if (response != null)
            {
                QQTokenBean qqTokenBean = new JsonParser().fromJson(response.toString(), QQTokenBean.class);
                // Open id and token are stored on the API before the union id lookup, which checks
                // isSessionValid and passes api.getToken().
                QQManager.getInstance().getApi().setOpenId(qqTokenBean.getOpenid());
                QQManager.getInstance().getApi().setAccessToken(qqTokenBean.getAccessToken(), qqTokenBean.getExpiresIn());
                handleLoginToken(QQLoginActivity.this, qqTokenBean);
            }
            else
            {
                handleLoginError(QQLoginActivity.this, getString(QQConstants.LOGIN_FAILED));
            }
        }

        @Override
        public void onError(QQError error)
        {
            handleLoginError(QQLoginActivity.this, error.errorMessage);
        }

        @Override
        public void onCancel()
        {
            handleLoginError(QQLoginActivity.this, getString(QQConstants.LOGIN_CANCELLED));
        }
    };

    public static void handleLoginError(QQLoginActivity activity, String message)
    {
        activity.reportLoginError(message);
    }

    public static void handleLoginToken(QQLoginActivity activity, QQTokenBean token)
    {
        activity.checkUnionIdThenLogin(token);
    }

    public static void finishLoginWithUnionId(QQLoginActivity activity, QQTokenBean token)
    {
        activity.reportLoginSuccess(token);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the activity result to QQApi together with loginListener, so the login outcome
        // reaches that listener.
        QQApi.handleResult(requestCode, resultCode, data, loginListener);
    }
}
