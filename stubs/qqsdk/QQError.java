// Stand-in for the QQ SDK's UiError, under the name the code uses: an error code and messages.
package qqsdk;

public class QQError {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public QQError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
