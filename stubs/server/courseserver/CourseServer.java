package courseserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had here: the JDK's HTTP server answering every
 * path the app calls in the envelope {state, code, msg, data} that http/ParseUtils reads (state is 1
 * or 0: ParseUtils takes 1 as success, and RegisterVerificationActivity shows msg only for state 0).
 * Its data starts from seed.json beside this file; accounts, codes and everything users do live in
 * memory while it runs. Web pages (m/...) are plain HTML; paths under images/ get an uploaded file
 * or the one placeholder PNG; video and live paths (videos/..., live/...) get a small HLS playlist.
 */
public class CourseServer {

    /** An answer that is not a success: its code and message go into the envelope. */
    public static class Failure extends RuntimeException {
        public final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public interface Handler {
        /** The data of a successful answer: anything Gson writes, or null for none. */
        Object handle(Call call);
    }

    /** A web page: its HTML. */
    public interface PageHandler {
        String handle(Call call);
    }

    public static final int CODE_OK = 0;
    public static final int CODE_ERROR = 1;
    public static final int CODE_LOGIN_EXPIRED = 999994;
    public static final int CODE_NO_DATA = 999996;

    /** What every video and live path answers: an HLS playlist with no segments. */
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n";

    public final Gson gson = new Gson();
    public volatile JsonObject seed;
    public volatile State state;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, PageHandler> pages = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final byte[] placeholder;

    public CourseServer(int port) throws IOException {
        seed = readSeed();
        try (InputStream in = CourseServer.class.getResourceAsStream("placeholder.png")) {
            placeholder = in.readAllBytes();
        }
        state = new State(this);
        Routes.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    private static JsonObject readSeed() throws IOException {
        try (InputStream in = CourseServer.class.getResourceAsStream("seed.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Starts over: the data and the state are again as seed.json gives them. */
    public void reset() throws IOException {
        JsonObject fresh = readSeed();
        synchronized (state) {
            seed = fresh;
            state = new State(this);
        }
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void page(String path, PageHandler handler) {
        pages.put(path, handler);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] upload;
            synchronized (state) {
                upload = state.uploads.get(path);
            }
            if (upload != null) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", upload);
                return;
            }
            if (path.startsWith("images/")) {
                send(exchange, 200, "image/png", placeholder);
                return;
            }
            if (path.startsWith("videos/") || path.startsWith("live/")) {
                send(exchange, 200, "application/vnd.apple.mpegurl", PLAYLIST.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " " + params.keySet());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = host == null || host.isEmpty() ? getBaseUrl() : "http://" + host + "/";
            Call call = new Call(this, path, params, files, base);
            PageHandler page = pages.get(path);
            if (page != null) {
                String html;
                synchronized (state) {
                    html = page.handle(call);
                }
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject envelope = new JsonObject();
            try {
                Object data;
                synchronized (state) {
                    data = handler.handle(call);
                }
                envelope.addProperty("state", 1);
                envelope.addProperty("code", CODE_OK);
                envelope.addProperty("msg", "成功");
                if (data != null) {
                    envelope.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
                }
            } catch (Failure failure) {
                envelope.addProperty("state", 0);
                envelope.addProperty("code", failure.code);
                envelope.addProperty("msg", failure.getMessage());
            }
            send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the stand-in alone: java courseserver.CourseServer [port] */
    public static void main(String[] args) throws IOException {
        CourseServer server = new CourseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("[server] listening on " + server.getBaseUrl());
    }
}
