// Stand-in for the app's backend: a small HTTP server on this machine that answers get-config,
// get-click, client-register, client-starter and check-update, and serves the update files, from
// the data file stubs/backend/backend.json. Each answer is computed from the request: a wrong
// app_id or token gets status error, each get-click a new click id, each client is recorded.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer {
    public static final String DATA_FILE = "stubs/backend/backend.json";

    private final JsonObject data;
    private final HttpServer server;
    /** The clients that registered or started, by uid. */
    public final Map<String, JsonObject> clients = new ConcurrentHashMap<>();

    public BackendServer(int port, JsonObject data) throws IOException {
        this.data = data;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public static JsonObject load(String path) throws IOException {
        return JsonParser.parseString(Files.readString(Paths.get(path))).getAsJsonObject();
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new BackendServer(port, load(args.length > 1 ? args[1] : DATA_FILE)).start();
        System.out.println("backend on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/files/")) {
            String version = versionOf(path.substring("/files/".length()));
            if (version == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/vnd.android.package-archive",
                        ("build " + version + " of app " + data.get("app_id").getAsString()).getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        JsonObject body = exchange.getRequestMethod().equals("POST")
                ? JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        String appId = query.containsKey("app_id") ? query.get("app_id") : body.has("app_id") ? body.get("app_id").getAsString() : null;
        boolean appIdNeeded = !path.equals("/client-register") && !path.equals("/client-starter");
        boolean tokenNeeded = !path.equals("/get-click");
        if ((appIdNeeded && !data.get("app_id").getAsString().equals(appId))
                || (tokenNeeded && !data.get("token").getAsString().equals(query.get("token")))) {
            sendJson(exchange, error("wrong app_id or token"));
            return;
        }
        switch (path) {
            case "/get-config": {
                JsonObject answer = data.getAsJsonObject("config").deepCopy();
                answer.addProperty("status", "ok");
                sendJson(exchange, answer);
                return;
            }
            case "/get-click": {
                JsonObject click = data.getAsJsonObject("click").deepCopy();
                click.addProperty("click_id", UUID.randomUUID().toString());
                sendJson(exchange, ok(click));
                return;
            }
            case "/client-register":
            case "/client-starter": {
                JsonObject client = clients.computeIfAbsent(body.get("uid").getAsString(), uid -> new JsonObject());
                for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                    client.add(field.getKey(), field.getValue());
                }
                if (path.equals("/client-register")) {
                    client.addProperty("registration", System.currentTimeMillis() / 1000);
                }
                JsonObject answer = new JsonObject();
                answer.add("client", client);
                sendJson(exchange, ok(answer));
                return;
            }
            case "/check-update": {
                JsonObject newest = newestBuild();
                JsonObject update = new JsonObject();
                if (newest != null && compareVersions(newest.get("version").getAsString(), query.getOrDefault("version", "")) > 0) {
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    update.addProperty("url", "http://" + host + "/files/" + newest.get("file_name").getAsString());
                    update.add("file_name", newest.get("file_name"));
                    update.add("what_new", newest.get("what_new"));
                }
                sendJson(exchange, ok(update));
                return;
            }
            default:
                sendJson(exchange, error("unknown path " + path));
        }
    }

    private JsonObject newestBuild() {
        JsonObject newest = null;
        for (JsonElement build : data.getAsJsonArray("builds")) {
            JsonObject candidate = build.getAsJsonObject();
            if (newest == null || compareVersions(candidate.get("version").getAsString(), newest.get("version").getAsString()) > 0) {
                newest = candidate;
            }
        }
        return newest;
    }

    private String versionOf(String fileName) {
        JsonArray builds = data.getAsJsonArray("builds");
        for (JsonElement build : builds) {
            if (build.getAsJsonObject().get("file_name").getAsString().equals(fileName)) {
                return build.getAsJsonObject().get("version").getAsString();
            }
        }
        return null;
    }

    /** Compares dotted versions part by part as numbers; a missing or non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = Integer.compare(part(left, i), part(right, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static JsonObject ok(JsonObject response) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        answer.add("response", response);
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("msg", message);
        return answer;
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
