/*
 * Native handler whose requests open customer service via JsBridge.
 */
package app.web;

public final class ServiceHandler implements JsBridge.NativeHandler {
    @Override
    public final void handleRequest(JsBridge.Callback<Object> callback) {
        JsBridge.handleServiceRequest(callback);
    }
}
