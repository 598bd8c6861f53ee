// Stand-in for the Tencent IM SDK's V2TIMSendCallback: the answer of a message send, with progress.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
