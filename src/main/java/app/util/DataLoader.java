package app.util;

import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;

import kb.i_2;
import kb.l_2;

import yn.q_2;
import yn.s_2;
import yn.v_2;

import ef.EggModule;
import ef.VideoModule;
import app.inject.ServiceLocator;

public class DataLoader {
    public static final String TAG = "e1";

    /**
     * Downloads the named item through VideoModule and passes the result string or the error to
     * the emitter.
     */
    public static void fetchByName(String str, final s_2 emitter) throws Exception {
        ServiceLocator.get(VideoModule.class).download(str, null, new VideoModule.Callback<String>() {
            @Override // ef.VideoModule.Callback
            public void onError(Throwable th) {
                emitter.onError(th);
            }

            @Override // ef.VideoModule.Callback
            public void onSuccess(String result) {
                emitter.onSuccess(result);
            }
        });
    }

    public static q_2<l_2> fetchAndParse(final String str) {
        // The downloaded result is handed on as the file path for loadFileAsync.
        return q_2.<String>e(emitter -> fetchByName(str, emitter)).m(path -> loadFileAsync(path));
    }

    public static void loadFromFile(String str, final s_2 emitter) throws Exception {
        // The stream is opened before parsing starts, so a missing file throws from this method
        // and never reaches onError. The path also serves as the last argument.
        i_2.h.b().q(new FileInputStream(str), kb.c_2.c.c(str), new i_2.d_2() {
            @Override // kb.i_2.d_2
            public void a(l_2 entity) {
                emitter.onSuccess(entity);
            }

            @Override // kb.i_2.d_2
            public void onError() {
                // Parse failures carry only the localized load-failed message, with no cause
                // attached.
                emitter.onError(new Exception(Utils.getApp().getString(app.config.StringIds.loadFailed)));
            }
        }, true, null, str);
    }

    public static v_2 loadFileAsync(final String str) throws Exception {
        return q_2.e(emitter -> loadFromFile(str, emitter));
    }

    public static void loadFromUrl(String str, final s_2 emitter) throws Exception {
        URL url;
        try {
            // A malformed URL is logged and sent to the emitter, and nothing is loaded.
            url = new URL(ServiceLocator.get(EggModule.class).buildUrl(str));
        } catch (MalformedURLException e) {
            Log.e(TAG, "build url exception.", e);
            emitter.onError(e);
            return;
        }
        i_2.h.b().s(url, new i_2.d_2() {
            @Override // kb.i_2.d_2
            public void a(l_2 entity) {
                emitter.onSuccess(entity);
            }

            @Override // kb.i_2.d_2
            public void onError() {
                emitter.onError(new Exception(Utils.getApp().getString(app.config.StringIds.loadFailed)));
            }
        }, null);
    }

    public static q_2<l_2> loadUrlAsync(final String str) {
        return q_2.e(emitter -> loadFromUrl(str, emitter));
    }
}
