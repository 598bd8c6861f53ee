/*
 * Turns callback-based loading of SVGA animations into RxJava Singles. One path downloads a named
 * resource through VideoModule, gets back a local file path and decodes that file with the shared
 * SVGAParser. The other path builds a URL through EggModule and lets SVGAParser fetch and decode
 * it. Each callback maps success to onSuccess and failure to onError, and parse failures become an
 * Exception carrying the loadFailed string.
 */
package app.util;

import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;

import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import resource.EggModule;
import media.VideoModule;
import app.inject.ServiceLocator;

public class DataLoader {
    public static final String TAG = "e1";

    /**
     * Passes the download result straight through; downstream, that string is used as a file path.
     */
    public static void fetchByName(String name, final SingleEmitter emitter) throws Exception {
        ServiceLocator.get(VideoModule.class).download(name, null, new VideoModule.Callback<String>() {
            @Override // media.VideoModule.Callback
            public void onError(Throwable error) {
                emitter.onError(error);
            }

            @Override // media.VideoModule.Callback
            public void onSuccess(String result) {
                emitter.onSuccess(result);
            }
        });
    }

    public static Single<SVGAVideoEntity> fetchAndParse(final String name) {
        // The download completes before flatMap opens and parses the file. A download error skips
        // the parse.
        return Single.<String>create(emitter -> fetchByName(name, emitter)).flatMap(path -> loadFileAsync(path));
    }

    public static void loadFromFile(String filePath, final SingleEmitter emitter) throws Exception {
        // A missing file makes FileInputStream throw here, and Single.create reports that as an
        // error. The cache key is built from the file path.
        SVGAParser.Companion.shareParser().decodeFromInputStream(new FileInputStream(filePath), com.opensource.svgaplayer.SVGACache.INSTANCE.buildCacheKey(filePath), new SVGAParser.ParseCompletion() {
            @Override // com.opensource.svgaplayer.SVGAParser.ParseCompletion
            public void onComplete(SVGAVideoEntity entity) {
                emitter.onSuccess(entity);
            }

            @Override // com.opensource.svgaplayer.SVGAParser.ParseCompletion
            public void onError() {
                emitter.onError(new Exception(Utils.getApp().getString(app.config.StringIds.loadFailed)));
            }
        }, true, null, filePath);
    }

    public static SingleSource loadFileAsync(final String filePath) throws Exception {
        return Single.create(emitter -> loadFromFile(filePath, emitter));
    }

    public static void loadFromUrl(String path, final SingleEmitter emitter) throws Exception {
        URL url;
        try {
            url = new URL(ServiceLocator.get(EggModule.class).buildUrl(path));
        } catch (MalformedURLException e) {
            // A malformed URL is logged and emitted as the error, and the return stops any
            // decoding.
            Log.e(TAG, "build url exception.", e);
            emitter.onError(e);
            return;
        }
        SVGAParser.Companion.shareParser().decodeFromURL(url, new SVGAParser.ParseCompletion() {
            @Override // com.opensource.svgaplayer.SVGAParser.ParseCompletion
            public void onComplete(SVGAVideoEntity entity) {
                emitter.onSuccess(entity);
            }

            @Override // com.opensource.svgaplayer.SVGAParser.ParseCompletion
            public void onError() {
                emitter.onError(new Exception(Utils.getApp().getString(app.config.StringIds.loadFailed)));
            }
        }, null);
    }

    public static Single<SVGAVideoEntity> loadUrlAsync(final String path) {
        // Deferred like fetchAndParse: the URL is built and decoding starts only on subscription.
        return Single.create(emitter -> loadFromUrl(path, emitter));
    }
}
