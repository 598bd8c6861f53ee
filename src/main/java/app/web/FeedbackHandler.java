/*
 * Native handler whose requests open the feedback screen via JsBridge.
 */
package app.web;

public final class FeedbackHandler implements JsBridge.NativeHandler {
    @Override
    public final void handleRequest(JsBridge.Callback<Object> callback) {
        JsBridge.handleFeedbackRequest(callback);
    }
}
