/*
 * Base class for Agora capture preprocessors, adding start, stop, release, an enable switch and
 * listener registration. An RtcEngine can be injected through setRtcEngine and is kept in a public
 * field for subclasses.
 */
package app.rtc.preprocess;

import io.agora.capture.framework.modules.processors.IPreprocessor;
import io.agora.rtc2.RtcEngine;

public abstract class VideoPreprocessor implements IPreprocessor {
    public RtcEngine rtcEngine;
    public void setRtcEngine(RtcEngine rtcEngine) {
        this.rtcEngine = rtcEngine;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void release();

    public abstract void setEnabled(boolean enabled);

    public abstract void addListener(PreprocessorListener listener);

    public abstract void removeListener(PreprocessorListener listener);

}
