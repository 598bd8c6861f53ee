/*
 * Native handler whose requests return the stored token via JsBridge.
 */
package app.web;

public final class TokenHandler implements JsBridge.NativeHandler {
    @Override
    public final void handleRequest(JsBridge.Callback<Object> callback) {
        JsBridge.handleTokenRequest(callback);
    }
}
