/*
 * Answers the checkout, IAP order, card and update endpoints from in-memory maps. Every endpoint
 * except the web page goes through handle, which parses the body and marks the answer failed only
 * when it has an error and no transaction_id. Transactions and IAP orders share the ids counter.
 * createOrder takes the next number and then makes its transaction through newTransaction and
 * create, so order "O4" is followed by transaction "T5". Payment state lives only in the paid map
 * that markPaid fills: withTransaction reads it to move a transaction from PENDING to PROCESSING
 * or SUCCESS, and order reads it to move an order from PENDING to PAID. finishOrder then needs the
 * matching purchase token and a PAID or FINISHED order. GameServer's pre-order and order query
 * read the shared counter, the orders and isOrderPaid.
 */
package standin;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Stand-in for the TapTap payment server (billing, not rebuilt) and TapTap's update server: an
 * in-process HTTP server on 127.0.0.1, the host that the config's s_sdk_taptap_server_host names.
 * It answers the checkout (transactions, methods, provider params), the IAP products and orders,
 * the card payments and the game's update information and web page. It keeps what it creates in
 * memory; a transaction stays unpaid unless a test's own call marks it paid.
 * Answers are {"success": true, "data": …} or {"success": false, "data": {error, code, msg}}.
 */
public class PaymentServer {
    public static final int PORT = 18602;
    /** The transactions by id, as the server reports them. */
    public static final Map<String, JsonObject> transactions = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> paid = new ConcurrentHashMap<>();
    static final AtomicInteger ids = new AtomicInteger();
    private static HttpServer server;

    /** Which provider serves each method; methods it does not list go to the generic provider. */
    private static final JsonObject METHODS = new JsonObject()
            .add("upi", provider("generic"))
            .add("netbanking", provider("generic"))
            .add("paypal", provider("braintree"))
            .add("stripe_card", provider("stripe"))
            .add("alipay_cn_app", provider("alipay_cn"))
            .add("alipay_cn_wap", provider("alipay_cn"))
            .add("wechat_pay_app", provider("wechat_pay"))
            .add("wechat_pay_h5", provider("wechat_pay"))
            .add("wechat_pay_native", provider("wechat_pay"));
    /** Methods whose provider reports an outage. */
    private static final String UNAVAILABLE_METHOD = "netbanking";

    private static JsonObject provider(String name) {
        return new JsonObject().add("provider", name).add("is_generic", false);
    }

    /** The game's latest release, which the update server answers; a test may set it. */
    public static volatile JsonObject latestRelease = new JsonObject().add("version_name", "1.1.0")
            .add("release_time", 1765843200L).add("whats_new", "新玩法上线")
            .add("update_url", "http://127.0.0.1:" + PORT + "/game/tap-10001");
    /** Set by a test to make the update server's answers fail. */
    public static volatile boolean updateFails;

    /** Set by a test to make the checkout answers fail. */
    public static volatile boolean checkoutFails;

    /** The methods that the checkout offers, in order, and whether each is open. */
    private static final String[][] CHECKOUT_METHODS = {
            {"upi", "generic", "UPI"}, {"alipay_cn_app", "alipay_cn", "支付宝"},
            {"wechat_pay_app", "wechat_pay", "微信支付"},
            {"stripe_card", "stripe", "银行卡"},
            {"netbanking", "generic", "Net Banking"}, {"paypal", "braintree", "PayPal", "closed"}};

    /** The card payments that the card provider sent, by transaction id: the card params. */
    public static final Map<String, JsonObject> cardPayments = new ConcurrentHashMap<>();

    /** The in-app products that the IAP server sells: id, name, price in fen. */
    private static final String[][] PRODUCTS = {{"gems_60", "60 钻石", "600"}, {"gems_300", "300 钻石", "3000"}};
    /** The IAP orders by id. */
    public static final Map<String, JsonObject> orders = new ConcurrentHashMap<>();

    private static JsonObject product(String id) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(id)) {
                return new JsonObject().add("product_id", p[0]).add("name", p[1]).add("description", p[1])
                        .add("price", p[2]).add("currency", "CNY");
            }
        }
        return null;
    }

    private static JsonValue products(Map<String, String> query) {
        JsonArray list = new JsonArray();
        for (String id : query.getOrDefault("product_ids", "").split(",")) {
            JsonObject p = product(id);
            if (p != null) {
                list.add(p);
            }
        }
        return new JsonObject().add("list", list);
    }

    /** The order with its status from its transaction: PAID once the transaction is paid. */
    private static JsonValue order(String orderId) {
        JsonObject order = orders.get(orderId == null ? "" : orderId);
        if (order == null) {
            return error("business_code_error", 102, "order not found");
        }
        if ("PENDING".equals(order.getString("status", ""))
                && paid.containsKey(order.getString("transaction_id", ""))) {
            order.set("status", "PAID");
        }
        return order;
    }

    private static JsonValue createOrder(JsonObject body) {
        JsonObject p = product(body.getString("goods_open_id", ""));
        if (p == null) {
            return error("business_code_error", 4, "product not found");
        }
        String orderId = "O" + ids.incrementAndGet();
        String transaction = newTransaction(orderId, p.getString("price", "0"), p.getString("name", ""));
        JsonObject order = new JsonObject().add("order_id", orderId).add("transaction_id", transaction)
                .add("goods_open_id", p.getString("product_id", "")).add("status", "PENDING")
                .add("purchase_token", Integer.toHexString((orderId + transaction).hashCode()))
                .add("extra", body.getString("extra", ""));
        orders.put(orderId, order);
        return order;
    }

    private static JsonValue finishOrder(JsonObject body) {
        JsonValue order = order(body.getString("order_id", ""));
        if (!order.isObject() || order.asObject().get("error") != null) {
            return order;
        }
        JsonObject o = order.asObject();
        if (!o.getString("purchase_token", "").equals(body.getString("purchase_token", null))) {
            return error("business_code_error", 102, "purchase token mismatch");
        }
        if (!"PAID".equals(o.getString("status", "")) && !"FINISHED".equals(o.getString("status", ""))) {
            return error("business_code_error", 100, "order is not paid");
        }
        return o.set("status", "FINISHED");
    }

    /** A transaction for an order, as the game's server creates it (for an IAP order, or a test's own call). */
    public static String newTransaction(String referenceOrderId, String amount, String description) {
        JsonObject body = new JsonObject().add("reference_order_id", referenceOrderId).add("type", "IAP")
                .add("method", "").add("price", new JsonObject().add("amount", amount).add("currency", "CNY"))
                .add("description", description);
        return ((JsonObject) create(body)).get("transaction").asObject().getString("transaction_id", "");
    }

    private static JsonValue checkout(JsonObject body) {
        JsonObject transaction = transactions.get(body.getString("transaction_id", ""));
        if (checkoutFails || transaction == null) {
            return error("business_code_error", 200, checkoutFails ? "checkout unavailable" : "transaction not found");
        }
        JsonObject price = transaction.get("price").asObject();
        long amount = Long.parseLong(price.getString("amount", "0"));
        JsonObject product = new JsonObject().add("name", transaction.getString("description", ""))
                .add("summary", "Game").add("price", new JsonObject().merge(price)
                        .add("format_price", String.format(Locale.ROOT, "¥%d.%02d", amount / 100, amount % 100)));
        JsonArray methods = new JsonArray();
        for (String[] m : CHECKOUT_METHODS) {
            methods.add(new JsonObject().add("method", m[0]).add("provider", m[1]).add("text", m[2])
                    .add("type", "CHECKOUT_PAYMENT").add("activated", m.length < 4));
        }
        return new JsonObject().add("region", new JsonObject().add("id", "CN")).add("product", product)
                .add("methods", methods).add("offer", 0);
    }

    static boolean isOrderPaid(String orderId) {
        JsonValue order = order(orderId);
        String status = order.isObject() ? order.asObject().getString("status", "") : "";
        return "PAID".equals(status) || "FINISHED".equals(status);
    }

    /** A test's own call: the player has paid this transaction. */
    public static void markPaid(String transactionId) {
        paid.put(transactionId, true);
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/checkout/v1/create", e -> handle(e, PaymentServer::create));
        server.createContext("/checkout/v1/pay", e -> handle(e, PaymentServer::pay));
        // A card payment is received, and stays unpaid unless a test marks it paid.
        server.createContext("/stripe/v1/payments", e -> handle(e, body ->
                body.get("card") == null || !body.get("card").isObject()
                ? error("business_code_error", 102, "card missing") : withTransaction(body, t -> {
                    cardPayments.put(t.getString("transaction_id", ""), body.get("card").asObject());
                    return t;
                })));
        server.createContext("/checkout/v1/confirm", e -> handle(e, body -> withTransaction(body, t -> t)));
        server.createContext("/checkout/v1/authorize", e -> handle(e, body -> withTransaction(body, t ->
                isPaid(t) ? t : error("business_code_error", 300, "order not approved"))));
        server.createContext("/checkout/v1/cancel", e -> handle(e, body -> withTransaction(body, t ->
                isPaid(t) ? error("business_code_error", 100, "transaction is paid") : t.set("status", "CANCELED"))));
        server.createContext("/iap/v1/products", e -> handle(e, body -> products(GameServer.query(e.getRequestURI()))));
        server.createContext("/order/v2/create", e -> handle(e, PaymentServer::createOrder));
        server.createContext("/order/v1/get", e -> handle(e, body ->
                order(GameServer.query(e.getRequestURI()).get("order_id"))));
        server.createContext("/order/v1/finish", e -> handle(e, PaymentServer::finishOrder));
        server.createContext("/checkout/v1/checkout", e -> handle(e, PaymentServer::checkout));
        server.createContext("/checkout/v1/payments-config", e -> handle(e, body ->
                new JsonObject().add("methods", METHODS)));
        server.createContext("/update/v1/force-update", e -> handle(e, body -> updateFails
                ? error("business_code_error", 500, "update information unavailable")
                : new JsonObject().add("force_update_info", latestRelease)));
        // The game's web page, where the update URL leads.
        server.createContext("/game/", e -> {
            byte[] page = ("<html><body><h1>" + latestRelease.getString("version_name", "") + "</h1><p>"
                    + latestRelease.getString("whats_new", "") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            e.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            e.sendResponseHeaders(200, page.length);
            e.getResponseBody().write(page);
            e.close();
        });
        server.start();
    }

    interface Answer {
        JsonValue answer(JsonObject body);
    }

    private static void handle(HttpExchange exchange, Answer answer) throws IOException {
        byte[] raw = GameServer.readBody(exchange);
        JsonObject body = raw.length == 0 ? new JsonObject()
                : Json.parse(new String(raw, StandardCharsets.UTF_8)).asObject();
        JsonValue data = answer.answer(body);
        boolean failed = data.isObject() && data.asObject().get("error") != null
                && data.asObject().get("transaction_id") == null;
        GameServer.reply(exchange, new JsonObject().add("success", !failed).add("data", data));
    }

    private static JsonObject error(String error, int code, String msg) {
        return new JsonObject().add("error", error).add("code", code).add("msg", msg);
    }

    private static boolean isPaid(JsonObject transaction) {
        return paid.containsKey(transaction.getString("transaction_id", ""));
    }

    /** The transaction named by transaction_id or reference_order_id, with its paid state. */
    private static JsonValue withTransaction(JsonObject body, Function<JsonObject, JsonValue> then) {
        String id = body.getString("transaction_id", null);
        String order = body.getString("reference_order_id", null);
        for (JsonObject t : transactions.values()) {
            if (t.getString("transaction_id", "").equals(id)
                    || (id == null && order != null && order.equals(t.getString("reference_order_id", null)))) {
                if (isPaid(t)) {
                    t.set("status", "SUCCESS");
                } else if ("PENDING".equals(t.getString("status", ""))) {
                    t.set("status", "PROCESSING");
                }
                return then.apply(t);
            }
        }
        return error("business_code_error", 102, "transaction not found");
    }

    private static JsonValue create(JsonObject body) {
        JsonObject price = body.get("price") != null && body.get("price").isObject()
                ? body.get("price").asObject() : null;
        long amount;
        try {
            amount = price == null ? 0 : Long.parseLong(price.getString("amount", "0"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return error("business_code_error", 102, "invalid price");
        }
        String id = "T" + ids.incrementAndGet();
        JsonObject transaction = new JsonObject()
                .add("transaction_id", id)
                .add("reference_order_id", body.getString("reference_order_id", ""))
                .add("status", "PENDING")
                .add("method", new JsonObject().add("method", body.getString("method", ""))
                        .add("type", body.getString("method_type", "CHECKOUT_PAYMENT")))
                .add("price", price)
                .add("business_type", body.getString("type", "DEFAULT"))
                .add("description", body.getString("description", ""))
                .add("extra", body.getString("extra", ""));
        transactions.put(id, transaction);
        return new JsonObject().add("transaction", transaction).add("provider_params", providerParams(transaction));
    }

    private static JsonValue pay(JsonObject body) {
        JsonObject transaction = transactions.get(body.getString("transaction_id", ""));
        if (transaction == null) {
            return error("business_code_error", 102, "transaction not found");
        }
        transaction.set("method", new JsonObject().add("method", body.getString("method", ""))
                .add("type", body.getString("method_type", "CHECKOUT_PAYMENT")));
        return new JsonObject().add("transaction", transaction).add("provider_params", providerParams(transaction));
    }

    /** What the method's provider needs to take the payment: the page to pay on, or the outage. */
    private static JsonObject providerParams(JsonObject transaction) {
        String method = transaction.get("method").asObject().getString("method", "");
        if (UNAVAILABLE_METHOD.equals(method)) {
            return new JsonObject().add("error", "network_error");
        }
        String id = transaction.getString("transaction_id", "");
        String base = "http://127.0.0.1:" + PORT;
        switch (method) {
            case "alipay_cn_app":
                return new JsonObject().add("order_str", "app_id=tap&out_trade_no=" + id + "&total_amount="
                        + transaction.get("price").asObject().getString("amount", "")
                        + "&sign_type=RSA2&sign=" + Integer.toHexString(id.hashCode()));
            case "alipay_cn_wap":
                return new JsonObject().add("order_url", base + "/alipay/cashier?order=" + id);
            case "wechat_pay_app":
                return new JsonObject().add("app_id", "wx-tap").add("partner_id", "1900000109")
                        .add("prepay_id", "wx" + id).add("nonce_str", Integer.toHexString(id.hashCode()))
                        .add("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .add("package", "Sign=WXPay").add("sign", Integer.toHexString((id + "sign").hashCode()));
            case "wechat_pay_h5":
                return new JsonObject().add("normal_url", base + "/wechat/h5?order=" + id);
            default:
                break;
        }
        return new JsonObject()
                .add("open_url", "http://127.0.0.1:" + PORT + "/pay/" + method + "/" + id)
                .add("auth_code_field", "authCode");
    }
}
