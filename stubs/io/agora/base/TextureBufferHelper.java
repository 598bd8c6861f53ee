// Stand-in for Agora's TextureBufferHelper: runs work on its own GL thread (a plain thread here).
package io.agora.base;

import android.os.Handler;
import android.os.HandlerThread;

import io.agora.base.internal.video.EglBase;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class TextureBufferHelper {
    public final HandlerThread thread;
    public final Handler handler;

    private TextureBufferHelper(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static TextureBufferHelper create(String threadName, EglBase.Context sharedContext) {
        return new TextureBufferHelper(threadName);
    }

    public Handler getHandler() {
        return handler;
    }

    /** Runs the work on the helper's thread and waits for its result. */
    public <V> V invoke(Callable<V> callable) {
        FutureTask<V> task = new FutureTask<>(callable);
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            handler.post(task);
        }
        try {
            return task.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void invoke(Runnable runnable) {
        invoke(() -> {
            runnable.run();
            return null;
        });
    }

    public void dispose() {
        thread.quitSafely();
    }
}
