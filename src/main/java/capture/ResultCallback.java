/*
 * Two callbacks with no arguments that report whether an operation succeeded or failed.
 */
package capture;

public interface ResultCallback {
    void onSuccess();
    void onError();
}
