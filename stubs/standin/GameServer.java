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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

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

    /** The game this server serves; its id keys the encrypted request bodies. */
    public static final String GAME_ID = "10001";
    /** Each channel's client version status. */
    public static final Map<String, String> cvStatus = new ConcurrentHashMap<>(Map.of("taptap", "online"));
    /** The online accounts by login token. */
    public static final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** The game's notices. */
    public static final List<JsonObject> notices = new CopyOnWriteArrayList<>(List.of(
            new JsonObject().add("id", 1).add("title", "维护公告").add("content", "今晚 2:00-4:00 停服维护")));
    private static final AtomicInteger serial = new AtomicInteger();
    /** The pre-orders by number: the orderInfo that the app sent, with the IAP numbering when it was made. */
    private static final Map<String, JsonObject> preOrders = new ConcurrentHashMap<>();

    /** The game's remote config as this server holds it; a test may change its entries. */
    public static final JsonObject COP = new JsonObject()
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
        for (String prefix : new String[]{"/sdkserver", "/sdkservertest"}) {
            server.createContext(prefix + "/getcvstatus", e -> online(e, body -> new JsonObject().add("code", 1)
                    .add("status", cvStatus.getOrDefault(body.getString("channel", ""), "online"))));
            server.createContext(prefix + "/userlogin", e -> online(e, GameServer::userLogin));
            server.createContext(prefix + "/logingameserver", e -> online(e, GameServer::loginGameServer));
            server.createContext(prefix + "/getpayinfo", e -> online(e, body -> new JsonObject().add("code", 1).add("payInfo", payPoints())));
            server.createContext(prefix + "/preorder", e -> online(e, GameServer::preOrder));
            server.createContext(prefix + "/getGameNotice", e -> online(e, body -> new JsonObject().add("code", 1)
                    .add("data", toArray(notices))));
            server.createContext(prefix + "/orderquery", e -> online(e, GameServer::orderQuery));
        }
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

    interface Answer {
        JsonValue answer(JsonObject body) throws IOException;
    }

    /** The online endpoints: bodies are JSON, AES-encrypted when the isEncrypt header is 1. */
    private static void online(HttpExchange exchange, Answer answer) throws IOException {
        byte[] raw = readBody(exchange);
        if ("1".equals(exchange.getRequestHeaders().getFirst("isEncrypt"))) {
            raw = decrypt(raw);
        }
        JsonObject body = raw.length == 0 ? new JsonObject() : Json.parse(new String(raw, StandardCharsets.UTF_8)).asObject();
        reply(exchange, answer.answer(body));
    }

    static byte[] decrypt(byte[] data) throws IOException {
        try {
            byte[] key = java.security.MessageDigest.getInstance("MD5").digest(GAME_ID.getBytes(StandardCharsets.UTF_8));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static com.eclipsesource.json.JsonArray toArray(List<JsonObject> items) {
        com.eclipsesource.json.JsonArray array = new com.eclipsesource.json.JsonArray();
        items.forEach(array::add);
        return array;
    }

    /** The account of the channel token: one open id per token, made on its first login. */
    private static JsonValue userLogin(JsonObject body) {
        String token = body.getString("token", "");
        if (token.isEmpty() || !GAME_ID.equals(body.getString("gameId", ""))) {
            return new JsonObject().add("code", 0).add("msg", "invalid login request");
        }
        String openId = accounts.computeIfAbsent(token, t -> "og" + Integer.toHexString(t.hashCode()));
        com.eclipsesource.json.JsonArray servers = new com.eclipsesource.json.JsonArray();
        for (int id = 1; id <= 2; id++) {
            servers.add(new JsonObject().add("serverId", id).add("name", "S" + id)
                    .add("rankMap", new JsonObject().add("level", id * 10).add("power", id * 1000)));
        }
        return new JsonObject().add("code", 1).add("openId", openId).add("userLoginKey", Integer.toHexString((openId + token).hashCode()))
                .add("serverList", servers);
    }

    private static JsonValue loginGameServer(JsonObject body) {
        int serverId = body.getInt("serverId", 0);
        String openId = body.getString("openId", "");
        if (serverId < 1 || serverId > 2 || !accounts.containsValue(openId)) {
            return new JsonObject().add("code", 0).add("msg", "no such server or account");
        }
        return new JsonObject().add("code", 1).add("ogUserId", openId + "-" + serverId);
    }

    /** The pay points, from this server's data file. */
    private static JsonObject payPoints() throws IOException {
        return Json.parse(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/standin/paypoints.json")),
                StandardCharsets.UTF_8)).asObject();
    }

    /** A pre-order number, kept with the order's player (openId), pay point (payId) and the IAP numbering then. */
    private static JsonValue preOrder(JsonObject body) {
        String orderNo = "PO" + serial.incrementAndGet();
        preOrders.put(orderNo, Json.parse(body.getString("orderInfo", "{}")).asObject().add("since", PaymentServer.ids.get()));
        return new JsonObject().add("code", 1).add("preOrderData", new JsonObject().add("orderNo", orderNo));
    }

    /**
     * The state of a pre-order's purchase, from the player's latest TapTap IAP order for the pay
     * point's product made after the pre-order: 1 paid, 0 not yet, -1 when there is none.
     */
    private static JsonValue orderQuery(JsonObject body) throws IOException {
        JsonObject preOrder = preOrders.get(body.getString("sdkOrderId", ""));
        JsonValue point = preOrder == null ? null : payPoints().get(preOrder.getString("payId", ""));
        String orderId = null;
        // Orders are numbered in turn: the latest one after the pre-order has the highest number.
        int latest = point == null ? Integer.MAX_VALUE : preOrder.getInt("since", 0);
        for (JsonObject order : PaymentServer.orders.values()) {
            String id = order.getString("order_id", "");
            int number = Integer.parseInt(id.substring(1));
            if (number > latest && order.getString("extra", "").equals(preOrder.getString("openId", null))
                    && order.getString("goods_open_id", "").equals(point.asObject().getString("payCode", null))) {
                latest = number;
                orderId = id;
            }
        }
        if (orderId == null) {
            return new JsonObject().add("code", -1).add("msg", "order not found");
        }
        boolean paid = PaymentServer.isOrderPaid(orderId);
        return new JsonObject().add("code", 1).add("orderInfo", new JsonObject().add("orderId", orderId).add("orderStatus", paid ? 1 : 0));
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
