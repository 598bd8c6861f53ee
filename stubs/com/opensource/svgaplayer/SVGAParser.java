// Stand-in for SVGAPlayer's SVGAParser: reads an SVGA source (a stream or a URL) on a background
// thread and answers on the main looper with an entity, or onError when it cannot be read or is
// empty. The content is not decoded (see SVGAVideoEntity).
package com.opensource.svgaplayer;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class SVGAParser {
    public static final Companion Companion = new Companion();
    private static final SVGAParser SHARED = new SVGAParser();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback,
                                      boolean closeInputStream, PlayCallback playCallback, String alias) {
        new Thread(() -> {
            int count = -1;
            try {
                count = inputStream.readAllBytes().length;
                if (closeInputStream) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            answer(count, callback, playCallback);
        }, "svga-parse").start();
    }

    public void decodeFromURL(URL url, ParseCompletion callback, PlayCallback playCallback) {
        new Thread(() -> {
            int count = -1;
            try (InputStream in = url.openStream()) {
                count = in.readAllBytes().length;
            } catch (IOException ignored) {
            }
            answer(count, callback, playCallback);
        }, "svga-download").start();
    }

    private static void answer(int count, ParseCompletion callback, PlayCallback playCallback) {
        MAIN.post(() -> {
            if (callback == null) {
                return;
            }
            if (count <= 0) {
                callback.onError();
                return;
            }
            callback.onComplete(new SVGAVideoEntity(count));
            if (playCallback != null) {
                playCallback.onPlay(Collections.emptyList());
            }
        });
    }

    /** The shared parser. */
    public static final class Companion {
        public SVGAParser shareParser() {
            return SHARED;
        }
    }

    /** The outcome of a parse. */
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /** Told of the audio files of a parsed animation. */
    public interface PlayCallback {
        void onPlay(List<File> files);
    }
}
