package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttPublishVariableHeader;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own server (not the real one): a small HTTP server on 127.0.0.1 with its
 * state in memory. It serves the server-config document, the app's API paths in the envelope
 * {@code {"code":0,"message":..,"data":..}} that {@code app.http.ResponseHandler} reads, upload
 * URLs and the files put there, the IM relay of the Tencent IM stand-in, and an in-process
 * Moquette MQTT broker on a free loopback port for the server's pushes.
 */
public class AppServer {

    /** The code the app reads as success. */
    public static final int OK = 0;
    /** Failure with the server's own message. */
    public static final int FAIL = 1;
    /** A picture captcha has to be solved first. */
    public static final int NEED_CAPTCHA = 6;
    /** Not enough coins or diamonds. */
    public static final int NO_MONEY = 9;
    /** Certification (real name / real person) required. */
    public static final int NEED_CERTIFY = 10;
    /** Token missing, unknown or expired. */
    public static final int TOKEN_EXPIRED = 13;
    /** Login forbidden (banned account). */
    public static final int FORBIDDEN = 18;
    /** The client's version is older than the latest release: it has to upgrade. */
    public static final int NEED_UPGRADE = 20;

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Answers one API path. The returned object becomes the envelope's data. */
    public interface Handler {
        Object handle(Req request);
    }

    /** A failure that becomes an error envelope. */
    public static class ApiError extends RuntimeException {
        public final int code;
        public final Object data;

        public ApiError(int code, String message) {
            this(code, message, null);
        }

        public ApiError(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    public final State state = new State();
    public final Map<String, Handler> routes = new HashMap<>();
    public HttpServer http;
    public Server broker;
    public int mqttPort;
    public String baseUrl;
    /** The server's own timed work: match timeouts and the per-minute call charges. */
    public final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "server-timers");
        thread.setDaemon(true);
        return thread;
    });

    /** Starts the server on the given port (0 = a free one). */
    public static AppServer start(int port) {
        AppServer server = new AppServer();
        try {
            server.startAll(port);
        } catch (IOException e) {
            throw new IllegalStateException("server stand-in failed to start", e);
        }
        return server;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AppServer server = start(port);
        System.out.println("Server stand-in: " + server.url() + " (MQTT on 127.0.0.1:" + server.mqttPort + ")");
    }

    public String url() {
        return baseUrl;
    }

    public void stop() {
        timers.shutdownNow();
        http.stop(0);
        broker.stopServer();
    }

    /** The last SMS code issued for the phone number, or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.smsCodes.get(phone);
        }
    }

    /** Marks a payment order paid and credits what it bought; only tests call this. */
    public void markOrderPaid(String orderId) {
        synchronized (state) {
            WalletHandlers.payOrder(this, orderId);
        }
    }

    public final void startAll(int port) throws IOException {
        mqttPort = freePort();
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(mqttPort));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        properties.setProperty("netty.mqtt.message_size", "65536");
        broker = new Server();
        broker.startServer(properties);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        state.server = this;
        state.seed();
        UserHandlers.register(this);
        SocialHandlers.register(this);
        WalletHandlers.register(this);
        RepositoryHandlers.register(this);
        ImRelay.register(this);
        log("listening on " + baseUrl);
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    public static void log(String text) {
        System.out.println("[server] " + text);
    }

    /** Registers one handler under several paths. */
    public void on(Handler handler, String... paths) {
        for (String path : paths) {
            routes.put(path, handler);
        }
    }

    /** Runs the task after the delay, holding the state lock as the handlers do. */
    public void later(long millis, Runnable task) {
        timers.schedule(() -> {
            synchronized (state) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    /** Publishes a notify {"type":..,"time":..,"data":..} to a user's own topic. */
    public void notifyUser(long userId, int type, Object data) {
        publish(state.topicPrefix() + "/user/" + userId, State.map("type", type, "time", System.currentTimeMillis(), "data", data));
    }

    /** Publishes a notify to every user (the public topic). */
    public void notifyAll(int type, Object data) {
        publish(state.topicPrefix() + "/user/public", State.map("type", type, "time", System.currentTimeMillis(), "data", data));
    }

    /**
     * Adds a system notice to the hall's list, shown as a cycling announcement every minute for an
     * hour, and pushes it to every user (1001000 for the notice inbox, 2007 to reload the
     * announcements).
     */
    public void publishNotice(String content) {
        long now = System.currentTimeMillis();
        synchronized (state) {
            state.notices.add(State.map("id", state.newId(), "title", "", "content", content, "time", now, "type", 1,
                    "startTime", now, "endTime", now + 3600_000L, "interval", 60L));
        }
        notifyAll(1001000, State.map("content", content));
        notifyAll(2007, State.map());
    }

    public void publish(String topic, Object payload) {
        byte[] bytes = GSON.toJson(payload).getBytes(StandardCharsets.UTF_8);
        MqttPublishMessage message = new MqttPublishMessage(
                new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_LEAST_ONCE, false, 0),
                new MqttPublishVariableHeader(topic, 0), Unpooled.copiedBuffer(bytes));
        broker.internalPublish(message, "server");
        log("mqtt " + topic + " " + new String(bytes, StandardCharsets.UTF_8));
    }

    // ---- HTTP ----

    final void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/files/") && !routes.containsKey(path)) {
                serveFile(exchange, path.substring("/files/".length()), body);
                return;
            }
            if (path.equals("/config/server.json")) {
                send(exchange, 200, "application/json", GSON.toJson(state.serverConfig(baseUrl)));
                return;
            }
            if (path.equals("/config/android.json")) {
                send(exchange, 200, "application/json", GSON.toJson(state.androidConfig(baseUrl, exchange.getRequestHeaders().getFirst("versionCode"))));
                return;
            }
            Req request = new Req(this, exchange, path, body);
            Handler handler = routes.get(path);
            Object response;
            if (handler == null) {
                log("unknown path " + exchange.getRequestMethod() + " " + path);
                response = envelope(FAIL, "unknown path " + path, null);
            } else if (path.startsWith("/api/") && !path.startsWith("/api/base/")
                    && state.isOutdated(exchange.getRequestHeaders().getFirst("versionCode"))) {
                // The base paths (the API config, SMS codes, captchas, agreements) stay open to an
                // outdated client; every other API path (user configs, logins, the user's own
                // calls) is refused until it upgrades.
                log(path + " -> " + NEED_UPGRADE + " version " + exchange.getRequestHeaders().getFirst("versionCode") + " is outdated");
                response = envelope(NEED_UPGRADE, "Please upgrade to the latest version", null);
            } else {
                try {
                    Object data;
                    synchronized (state) {
                        data = handler.handle(request);
                    }
                    if (data instanceof Content) {
                        exchange.getResponseHeaders().add("Content-Type", ((Content) data).type);
                        exchange.sendResponseHeaders(200, ((Content) data).bytes.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(((Content) data).bytes);
                        }
                        return;
                    }
                    response = path.startsWith("/stub/") || path.startsWith("/v1/") ? data : envelope(OK, "success", data);
                } catch (ApiError e) {
                    log(path + " -> " + e.code + " " + e.getMessage());
                    response = envelope(e.code, e.getMessage(), e.data);
                }
            }
            exchange.getResponseHeaders().add("timestamp", String.valueOf(System.currentTimeMillis()));
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(response));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", GSON.toJson(envelope(FAIL, String.valueOf(e), null)));
        }
    }

    static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("message", message);
        map.put("msg", message);
        map.put("data", data);
        return map;
    }

    final void serveFile(HttpExchange exchange, String name, byte[] body) throws IOException {
        String method = exchange.getRequestMethod();
        if (method.equals("PUT") || method.equals("POST")) {
            synchronized (state) {
                state.files.put(name, body);
                state.fileTypes.put(name, exchange.getRequestHeaders().getFirst("Content-Type"));
            }
            log("stored file " + name + " (" + body.length + " bytes)");
            send(exchange, 200, "text/plain", "");
            return;
        }
        byte[] data;
        String type;
        synchronized (state) {
            data = state.files.get(name);
            type = state.fileTypes.get(name);
        }
        if (data == null) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A handler's answer sent as it is, a page or a picture, rather than in the JSON envelope. */
    public static final class Content {
        public final String type;
        public final byte[] bytes;

        public Content(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: its headers, query and form fields, JSON body and the caller's token. */
    public static class Req {
        public final AppServer server;
        public final State state;
        public final String path;
        public final String token;
        public final Map<String, String> fields = new HashMap<>();
        public JsonElement json;
        public final byte[] body;

        Req(AppServer server, HttpExchange exchange, String path, byte[] body) {
            this.body = body;
            this.server = server;
            this.state = server.state;
            this.path = path;
            this.token = exchange.getRequestHeaders().getFirst("authorization");
            parseForm(exchange.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    json = JsonParser.parseString(text);
                    if (json.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                            JsonElement v = e.getValue();
                            fields.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? null : v.toString());
                        }
                    }
                } catch (RuntimeException ignored) {
                    // not JSON after all
                }
            } else if (type == null || type.contains("form")) {
                parseForm(text);
            }
        }

        final void parseForm(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                fields.put(key, value);
            }
        }

        public String str(String key) {
            return fields.get(key);
        }

        public String str(String key, String fallback) {
            String value = fields.get(key);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public long lng(String key, long fallback) {
            try {
                return Long.parseLong(fields.get(key).trim());
            } catch (RuntimeException e) {
                try {
                    return (long) Double.parseDouble(fields.get(key).trim());
                } catch (RuntimeException e2) {
                    return fallback;
                }
            }
        }

        public int integer(String key, int fallback) {
            return (int) lng(key, fallback);
        }

        public boolean bool(String key) {
            String value = fields.get(key);
            return "true".equalsIgnoreCase(value) || "1".equals(value);
        }

        /** A list of ids sent as "[1, 2]", "1,2" or a JSON array (of the whole body when key is null). */
        public List<Long> ids(String key) {
            String text = key == null ? (json == null ? "" : json.toString()) : fields.get(key);
            List<Long> ids = new ArrayList<>();
            if (text != null) {
                Matcher matcher = Pattern.compile("-?\\d+").matcher(text);
                while (matcher.find()) {
                    ids.add(Long.parseLong(matcher.group()));
                }
            }
            return ids;
        }

        /** A list of strings sent as "[a, b]", "a,b" or a JSON array. */
        public List<String> strings(String key) {
            String text = key == null ? (json == null ? "" : json.toString()) : fields.get(key);
            List<String> list = new ArrayList<>();
            if (text == null || text.isEmpty()) {
                return list;
            }
            text = text.trim();
            if (text.startsWith("[") && text.endsWith("]")) {
                try {
                    for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                        list.add(e.getAsString());
                    }
                    return list;
                } catch (RuntimeException ignored) {
                    text = text.substring(1, text.length() - 1);
                }
            }
            for (String part : text.split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
            return list;
        }

        /** The caller's user id; code 13 when the token is missing or unknown. */
        public long uid() {
            Long userId = token == null ? null : state.tokens.get(token);
            if (userId == null) {
                throw new ApiError(TOKEN_EXPIRED, "token expired");
            }
            // Each request of a signed-in user is when the user was last seen.
            state.account(userId).put("lastSeen", System.currentTimeMillis());
            return userId;
        }

        /** The caller's user record. */
        public Map<String, Object> self() {
            return state.user(uid());
        }

        /** The caller's id, or 0 when not logged in. */
        public long uidOrZero() {
            Long userId = token == null ? null : state.tokens.get(token);
            return userId == null ? 0 : userId;
        }
    }
}
