package standin;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the game's SDK/online server: an in-process HTTP server on 127.0.0.1, the address
 * that the bundled config's hosts name. It keeps what it receives in memory and answers from the
 * requests.
 */
public class GameServer {
    public static final int PORT = 18601;
    private static HttpServer server;

    /** Feedback received, oldest first. */
    public static final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();
    /** Events uploaded to the SDK server and to the test-statistics address, oldest first. */
    public static final List<JsonObject> events = new CopyOnWriteArrayList<>();
    public static final List<JsonObject> testEvents = new CopyOnWriteArrayList<>();
    /** The path and query of each remote config (COP) request, oldest first. */
    public static final List<String> copRequests = new CopyOnWriteArrayList<>();
    /** Set by a test to make the COP requests fail with a server error. */
    public static volatile boolean copFails;

    /** User ids in the game's whitelist; only a test's own call adds one. */
    public static final Set<String> whitelist = new CopyOnWriteArraySet<>();
    /** The cover COP that this server hands out for the game. */
    private static final JsonObject COVER_COP = new JsonObject().add("copSource", "cover");

    /** The game's remote config as this server holds it. */
    private static final JsonObject COP = new JsonObject()
            .add("copSource", "remote")
            .add("n_sdk_common_online_more_server_switch", 1);

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/sdkserver/feedback", exchange -> {
            feedbacks.add(Json.parse(new String(readBody(exchange), StandardCharsets.UTF_8)).asObject());
            reply(exchange, new JsonObject().add("code", 1));
        });
        server.createContext("/sdkserver/event", exchange -> {
            events.add(Json.parse(new String(readBody(exchange), StandardCharsets.UTF_8)).asObject());
            reply(exchange, new JsonObject().add("code", 1));
        });
        server.createContext("/sdkserver/teststat", exchange -> {
            testEvents.add(Json.parse(new String(readBody(exchange), StandardCharsets.UTF_8)).asObject());
            reply(exchange, new JsonObject().add("code", 1));
        });
        server.createContext("/sdkserver/whitelist", exchange -> {
            boolean listed = whitelist.contains(query(exchange.getRequestURI()).get("userId"));
            reply(exchange, new JsonObject().add("code", 1).add("inWhitelist", listed));
        });
        server.createContext("/sdkserver/getCoverCop", exchange -> reply(exchange, new JsonObject().add("code", 0).add("data", COVER_COP)));
        // Any COP path, so that the test-COP address can point here too.
        server.createContext("/cop", GameServer::cop);
        server.createContext("/sdkserver/getcop", GameServer::cop);
        server.start();
    }

    private static void cop(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        copRequests.add(uri.getPath() + "?" + uri.getRawQuery());
        if (copFails) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        Map<String, String> query = query(uri);
        JsonObject data = new JsonObject().merge(COP).add("copPath", uri.getPath());
        // The COP-debug values choose the strategy that this answer describes.
        for (String debug : new String[]{"cityId", "providerId", "templateId"}) {
            if (query.containsKey(debug)) {
                data.add("copDebug_" + debug, query.get(debug));
            }
        }
        reply(exchange, new JsonObject().add("code", 1).add("data", data));
    }

    static Map<String, String> query(URI uri) {
        Map<String, String> map = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static void reply(HttpExchange exchange, JsonValue json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
