// Stand-in for Agora's TextureBuffer: a frame held in a GL texture (id and size only).
package io.agora.base;

import android.graphics.Matrix;
import android.opengl.EGLContext;
import android.os.Handler;

public class TextureBuffer implements VideoFrame.TextureBuffer {
    public final int width;
    public final int height;
    public final Type type;
    public final int textureId;
    public final Matrix transformMatrix;

    /**
     * Ignores the context, handler, converter and release callback that Agora's buffer keeps for
     * conversion and release.
     */
    public TextureBuffer(EGLContext eglContext, int width, int height, Type type, int textureId, Matrix transformMatrix,
                         Handler toI420Handler, Object yuvConverter, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.textureId = textureId;
        this.transformMatrix = transformMatrix;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }
}
