/*
 * Helpers for NativeHandler: invokeWithArg casts data to Void and calls handleVoid; invoke ignores
 * data and calls handleRequest.
 */
package app.web;

public final class HandlerDispatch {
    public static void invokeWithArg(JsBridge.NativeHandler handler, Object data, JsBridge.Callback<Object> callback) {
        handler.handleVoid((Void) data, callback);
    }

    public static void invoke(JsBridge.NativeHandler handler, Void data, JsBridge.Callback<Object> callback) {
        handler.handleRequest(callback);
    }
}
