/*
 * Runs a QQ share: initWindow passes the intent's extras straight to the SDK as the share
 * parameters. shareListener reports the outcome to the ShareCallback registered on QQManager, if
 * any, and then finishes. Completion maps to onSuccess. An error or a cancel maps to onError with
 * code 1, carrying either the SDK message or a localized cancel string. onActivityResult hands the
 * SDK result back to shareListener.
 */
package com.evdarex.sliao.qqapi;

import android.content.Intent;
import android.os.Bundle;

import social.QQConstants;
import social.QQManager;

import com.evdarex.uikit.activity.BaseActivity;

import qqsdk.QQApi;
import qqsdk.QQError;
import qqsdk.QQListener;

public class QQShareActivity extends BaseActivity
{
    @Override
    public void initWindow(Bundle savedInstanceState)
    {
        super.initWindow(savedInstanceState);

        QQManager.getInstance().getApi().shareToQQ(this, getIntent().getExtras(), shareListener);
    }

    public final QQListener shareListener = new QQListener()
    {
        @Override
        public void onComplete(Object response)
        {
            QQManager.ShareCallback shareCallback = QQManager.getInstance().getShareCallback();
            if (shareCallback != null)
            {
                shareCallback.onSuccess();
            }
            finish();
        }

        @Override
        public void onError(QQError error)
        {
            QQManager.ShareCallback shareCallback = QQManager.getInstance().getShareCallback();
            if (shareCallback != null)
            {
                shareCallback.onError(1, error.errorMessage);
            }
            finish();
        }

        @Override
        public void onCancel()
        {
            QQManager.ShareCallback shareCallback = QQManager.getInstance().getShareCallback();
            if (shareCallback != null)
            {
                // A cancel is reported as an error with the same code 1, so callers can tell it
                // from a failure only by the message text.
                shareCallback.onError(1, getString(QQConstants.SHARE_CANCELLED));
            }
            finish();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        QQApi.handleResult(requestCode, resultCode, data, shareListener);
    }
}
