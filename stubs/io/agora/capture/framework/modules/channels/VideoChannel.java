// Stand-in for Agora capture's VideoChannel: only its ChannelContext type is used.
package io.agora.capture.framework.modules.channels;

public class VideoChannel {
    /** What a preprocessor gets along with each frame. */
    public static class ChannelContext {
    }
}
