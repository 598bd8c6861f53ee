// Stand-in for the QQ SDK's UnionInfo request, under the name the code uses: there is no QQ
// service here, so it answers onError on the main looper.
package qqconnect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import qqsdk.QQError;
import qqsdk.QQListener;
import qqsdk.QQToken;

public class UnionIdRequest {
    public final QQToken token;

    public UnionIdRequest(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(QQListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new QQError(-1, "QQ service is not available", "")));
    }
}
