// Stand-in for Agora's EglBase: an EGL context holder; the stand-in has no EGL and holds a token.
package io.agora.base.internal.video;

public class EglBase {
    public final Context context = new Context() {
    };

    public Context getEglBaseContext() {
        return context;
    }

    /** An EGL context. */
    public interface Context {
    }
}
