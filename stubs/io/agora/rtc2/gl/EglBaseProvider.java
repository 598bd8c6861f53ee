// Stand-in for Agora RTC's EglBaseProvider: the shared root EGL base.
package io.agora.rtc2.gl;

import io.agora.base.internal.video.EglBase;

public final class EglBaseProvider {
    private static final EglBaseProvider INSTANCE = new EglBaseProvider();
    public final EglBase rootEglBase = new EglBase();

    public static EglBaseProvider instance() {
        return INSTANCE;
    }

    public EglBase getRootEglBase() {
        return rootEglBase;
    }
}
