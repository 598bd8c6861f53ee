/*
 * Native handler whose requests fetch the logged-in user via JsBridge.
 */
package app.web;

public final class LoginUserHandler implements JsBridge.NativeHandler {
    @Override
    public final void handleRequest(JsBridge.Callback<Object> callback) {
        JsBridge.handleLoginUserRequest(callback);
    }
}
