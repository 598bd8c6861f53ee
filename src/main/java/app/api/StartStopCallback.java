/*
 * Callback told when something starts and when it stops.
 */
package app.api;

public interface StartStopCallback {
    void onStart();

    void onStop();
}
