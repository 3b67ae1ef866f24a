package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the three services the app talks to, on 127.0.0.1: the shop's server under /api/,
 * the membership service under /erke/ and the KBZPay gateway under /kbz/, plus the pictures under
 * /images/ and /slips/. Run alone with: mvn -q test-compile exec:java (see README).
 */
public class StubServer {
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer http;
    public final ShopService shop;
    public final MemberService members;
    public final KbzGateway kbz;

    public StubServer(int port, Path dataDir) throws IOException {
        this(port, dataDir, new KbzGateway());
    }

    /** The gateway is handed in so that a test may give its own answer to queryorder. */
    public StubServer(int port, Path dataDir, KbzGateway kbz) throws IOException {
        this.shop = new ShopService(dataDir.resolve("shop.json"), "http://127.0.0.1:" + port);
        this.members = new MemberService(dataDir.resolve("members.json"));
        this.kbz = kbz;
        byte[] placeholder = Files.readAllBytes(dataDir.resolve("placeholder.png"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/api/", exchange -> answer(exchange, shop.handle(name(exchange, "/api/"), request(exchange))));
        http.createContext("/erke/", exchange -> answer(exchange, members.handle(name(exchange, "/erke/"), request(exchange))));
        http.createContext("/kbz/", exchange -> answer(exchange, kbz.handle(name(exchange, "/kbz/"), request(exchange))));
        http.createContext("/images/", exchange -> send(exchange, 200, "image/png", placeholder));
        http.createContext("/slips/", exchange -> {
            byte[] slip = shop.slip(name(exchange, "/slips/"));
            if (slip == null) send(exchange, 404, "text/plain", "no slip".getBytes(StandardCharsets.UTF_8));
            else send(exchange, 200, "image/jpeg", slip);
        });
        http.createContext("/closed.html", exchange -> send(exchange, 200, "text/html",
                "<html><body><h2>The shop is closed for now.</h2></body></html>".getBytes(StandardCharsets.UTF_8)));
    }

    public StubServer start() {
        http.start();
        System.out.println("Stub services on http://127.0.0.1:" + http.getAddress().getPort() + "/");
        return this;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** A request: its query and form fields, and its body when that is JSON. */
    public static final class Request {
        public final Map<String, String> fields = new HashMap<>();
        public JsonObject json;

        public String get(String key) {
            return fields.get(key);
        }

        public String get(String key, String fallback) {
            String value = fields.get(key);
            return value == null ? fallback : value;
        }

        public int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(fields.get(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private static String name(HttpExchange exchange, String prefix) {
        return exchange.getRequestURI().getPath().substring(prefix.length());
    }

    private static Request request(HttpExchange exchange) throws IOException {
        Request request = new Request();
        parseForm(exchange.getRequestURI().getRawQuery(), request.fields);
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.trim().startsWith("{")) {
            request.json = new JsonParser().parse(body).getAsJsonObject();
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, request.fields);
        }
        return request;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Gson gson = new Gson();

    private static void answer(HttpExchange exchange, Object reply) throws IOException {
        if (reply == null) {
            send(exchange, 404, "application/json", "{\"status\":0,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/data");
        new StubServer(port, data).start();
    }
}
