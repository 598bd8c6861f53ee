/*
 * Callback receiving either a String result or an error.
 */
package app.api;

public interface ResultListener {

    void onError(Throwable error);

    void onResult(String result);

}
