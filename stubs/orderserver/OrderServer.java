// Stand-in for the game's order and delivery server (a game's own server, not part of this SDK).
// It keeps orders in memory and answers on this machine at the port and paths of BuildConfig's
// URLs, in the envelope the SDK's HTTP clients decode: {"Success": bool, "Data": "<payload JSON>"}.
package orderserver;

import com.fenrovan.yuki.entity.DeliveryRes;
import com.fenrovan.yuki.entity.NotifyDeliveryReq;
import com.fenrovan.yuki.entity.NotifyDeliveryRes;
import com.fenrovan.yuki.entity.QueryUndeliveredRes;
import com.fenrovan.yuki.entity.ResponseJsonData;
import com.fenrovan.yuki.quanefen.BuildConfig;
import com.fenrovan.yuki.util.PayOrderInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OrderServer {
    private final Gson gson = new Gson();
    /** Paid orders by cpOrderId; state 1 paid, 2 delivered. */
    private final Map<String, PayOrderInfo> orders = new LinkedHashMap<>();
    private final HttpServer server;

    /** Listens on 127.0.0.1 at the given port (0 picks a free one). */
    public OrderServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path(BuildConfig.YUKI_BC_9GAMES_PAY_NOTIFY_URL), this::payNotify);
        server.createContext(path(BuildConfig.YUKI_ORDER_DELIVERY_URL), this::delivery);
        server.createContext(path(BuildConfig.YUKI_ORDER_NOTIFY_DELIVERY_URL), this::notifyDelivery);
        server.createContext(path(BuildConfig.YUKI_ORDER_QUERY_UNDELIVERED_URL), this::queryUndelivered);
    }

    /** The port that BuildConfig's URLs name. */
    public static int configuredPort() {
        return URI.create(BuildConfig.YUKI_ORDER_DELIVERY_URL).getPort();
    }

    private static String path(String url) {
        return URI.create(url).getPath();
    }

    public OrderServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The channel's server posts a payment: cp_order_id, product_name, order_amount, attach_info "userId#extra". */
    private void payNotify(HttpExchange ex) throws IOException {
        JsonObject body = gson.fromJson(read(ex), JsonObject.class);
        PayOrderInfo order = new PayOrderInfo();
        order.cpOrderId = body.get("cp_order_id").getAsString();
        order.productName = body.get("product_name").getAsString();
        order.price = Float.parseFloat(body.get("order_amount").getAsString());
        order.userId = body.get("attach_info").getAsString().split("#", 2)[0];
        order.state = 1;
        order.time = System.currentTimeMillis();
        synchronized (orders) {
            orders.put(order.cpOrderId, order);
        }
        send(ex, 200, "SUCCESS");
    }

    private void delivery(HttpExchange ex) throws IOException {
        String cpOrderId = query(ex).get("cpOrderId");
        synchronized (orders) {
            PayOrderInfo order = orders.get(cpOrderId);
            answer(ex, new DeliveryRes(order != null, cpOrderId));
        }
    }

    private void notifyDelivery(HttpExchange ex) throws IOException {
        NotifyDeliveryReq req = gson.fromJson(read(ex), NotifyDeliveryReq.class);
        synchronized (orders) {
            for (String id : req.cpOrderIds) {
                PayOrderInfo order = orders.get(id);
                if (order != null) order.state = 2;
            }
        }
        NotifyDeliveryRes res = new NotifyDeliveryRes();
        res.result = true;
        answer(ex, res);
    }

    private void queryUndelivered(HttpExchange ex) throws IOException {
        String userId = query(ex).get("userId");
        QueryUndeliveredRes res = new QueryUndeliveredRes();
        synchronized (orders) {
            for (PayOrderInfo order : orders.values()) {
                if (order.state == 1 && order.userId.equals(userId)) res.list.add(order);
            }
        }
        answer(ex, res);
    }

    private void answer(HttpExchange ex, Object payload) throws IOException {
        ResponseJsonData envelope = new ResponseJsonData();
        envelope.Success = true;
        envelope.Data = gson.toJson(payload);
        send(ex, 200, gson.toJson(envelope));
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static String read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        OrderServer server = new OrderServer(configuredPort()).start();
        System.out.println("order server listening on 127.0.0.1:" + server.port());
    }
}
