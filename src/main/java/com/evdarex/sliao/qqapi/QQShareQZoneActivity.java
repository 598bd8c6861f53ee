/*
 * Shares to Qzone: initWindow hands the intent extras to shareToQzone with qzoneShareListener, and
 * onActivityResult routes the SDK result back to that listener. Each outcome notifies the
 * ShareCallback held by QQManager, when one is set, and then finishes the activity. Completion is
 * reported through onSuccess. An error or a cancel is reported through onError with code 1.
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

public class QQShareQZoneActivity extends BaseActivity
{
    @Override
    public void initWindow(Bundle savedInstanceState)
    {
        super.initWindow(savedInstanceState);
        // The extras are passed through unchanged as the Qzone share parameters, including a null
        // Bundle when the intent carries none.
        QQManager.getInstance().getApi().shareToQzone(this, getIntent().getExtras(), qzoneShareListener);
    }

    public final QQListener qzoneShareListener = new QQListener()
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
                // Cancelling goes through onError with a localized message, because ShareCallback
                // is only called with onSuccess or onError here.
                shareCallback.onError(1, getString(QQConstants.SHARE_CANCELLED));
            }
            finish();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        QQApi.handleResult(requestCode, resultCode, data, qzoneShareListener);
    }
}
