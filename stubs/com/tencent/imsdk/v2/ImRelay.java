// Part of the stand-in for the Tencent IM SDK: the HTTP client of the server stand-in's IM relay
// (/stub/im/*, see CONTRACTS.md). The server address is the `server.url` system property.
package com.tencent.imsdk.v2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ImRelay {
    /** Pause between two polls of the relay, in milliseconds. */
    static final long POLL_INTERVAL_MS = 300;

    /** Runs the sends and group calls one after another, off the main thread. */
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "im-relay");
        thread.setDaemon(true);
        return thread;
    });

    private ImRelay() {
    }

    static String serverUrl() {
        String url = System.getProperty("server.url", "http://127.0.0.1:8080");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject get(String pathAndQuery) throws IOException, JSONException {
        return call("GET", pathAndQuery, null);
    }

    static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        return call("POST", path, body);
    }

    /** Calls the relay; a non-zero "code" in the answer is a Refusal with that code and the answer's message. */
    private static JSONObject call(String method, String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(buffer);
                }
            }
            String text = buffer.toString(StandardCharsets.UTF_8.name());
            if (status >= 400) {
                throw new IOException("HTTP " + status + " " + text);
            }
            JSONObject answer = new JSONObject(text);
            if (answer.optInt("code", 0) != 0) {
                throw new Refusal(answer.optInt("code"), answer.optString("message", "relay error " + answer.optInt("code")));
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    /** The relay refused the call: the IM service's error code, which the SDK's callbacks pass on. */
    static final class Refusal extends IOException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
