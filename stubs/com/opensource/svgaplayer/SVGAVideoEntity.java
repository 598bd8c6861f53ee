// Stand-in for SVGAPlayer's SVGAVideoEntity: a parsed animation. The stand-in does not decode the
// SVGA content; it keeps its size in bytes and plays as one second at 24 frames per second.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    public int FPS = 24;
    public int frames = 24;
    public final int byteCount;

    public SVGAVideoEntity(int byteCount) {
        this.byteCount = byteCount;
    }

    public int getFPS() {
        return FPS;
    }

    public int getFrames() {
        return frames;
    }
}
