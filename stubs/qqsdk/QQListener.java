// Stand-in for the QQ SDK's IUiListener, under the name the code uses.
package qqsdk;

public interface QQListener {
    void onComplete(Object response);

    void onError(QQError error);

    void onCancel();
}
