/*
 * Robolectric tests of the pay flow across the channel plugin, the order plugin and a stubbed SDK:
 * creating orders, reading the channel's result, asking the order server for delivery with
 * retries, reconciling missed orders, consuming them and keeping a monthly total. Before each test
 * the order-server URLs in TestPlugins.Settings are pointed at a MockWebServer, and replies are
 * queued in the order the code under test asks for them. Callbacks may arrive off the test thread,
 * so Game keeps them in a copy-on-write list and several checks poll with waitUntil. One test runs
 * a real local OrderServer to carry the channel's notice end to end.
 */
package com.fenrovan.yuki.quanefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.fenrovan.yuki.entity.DeliveryRes;
import com.fenrovan.yuki.library.M9GamesImpl;
import com.fenrovan.yuki.library.PayOrderImpl;
import com.fenrovan.yuki.quanefen.TestPlugins.Settings;
import com.fenrovan.yuki.quanefen.TestPlugins.TestSdk;
import com.fenrovan.yuki.util.PayCompleteInfo;
import com.fenrovan.yuki.util.PayLimitInfo;
import com.fenrovan.yuki.util.PayOrderInfo;
import com.fenrovan.yuki.util.SharedInfoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import orderserver.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends SdkTestBase {
    /**
     * Plugin class names; several are joined with '#' into one start argument.
     */
    static final String M9 = "com.fenrovan.yuki.library.M9GamesImpl";
    static final String ORDERS = "com.fenrovan.yuki.library.PayOrderImpl";
    static final String SDK = "com.fenrovan.yuki.quanefen.TestPlugins$TestSdk";
    static final String TOOL = "com.fenrovan.yuki.quanefen.TestPlugins$TestTool";

    private MockWebServer web;

    /** The pay callbacks the game gets. */
    static class Game implements IPayListener {
        /**
         * Copy-on-write so callbacks from other threads can append while the test reads.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override public void onCreateOrderId(String id) { calls.add("onCreateOrderId " + id); }
        @Override public void onPaySuccess(String id) { calls.add("onPaySuccess " + id); }
        @Override public void onPayFailure(String id, String err) { calls.add("onPayFailure " + id + " " + err); }
        @Override public void onPayCancel(String id) { calls.add("onPayCancel " + id); }
        /**
         * Records the product id, local order id, price and the channel's trade id.
         */
        @Override public void onPayComplete(String id, PayCompleteInfo info) {
            calls.add("onPayComplete " + id + " " + info.orderId + " " + info.price + " " + info.payOrderId);
        }
        @Override public void onHaveUnconsumedProducts() { calls.add("onHaveUnconsumedProducts"); }
        @Override public void onPayLimit(String id, PayLimitInfo info) { calls.add("onPayLimit " + id + " " + info.status); }
    }

    @Before
    public void startWeb() throws Exception {
        web = new MockWebServer();
        web.start();
        // Each test gets URLs on its own new mock server.
        Settings.YUKI_ORDER_DELIVERY_URL = web.url("/order/delivery").toString();
        Settings.YUKI_ORDER_NOTIFY_DELIVERY_URL = web.url("/order/notify_delivery").toString();
        Settings.YUKI_ORDER_QUERY_UNDELIVERED_URL = web.url("/order/query_undelivered").toString();
    }

    @After
    public void stopWeb() throws Exception {
        web.shutdown();
    }

    /**
     * Builds the reply shape the clients decode twice: the outer JSON holds Success and a Data
     * string that is itself JSON text, which toJson quotes and escapes, so data {} becomes
     * {"Success":true,"Data":"{}"}.
     */
    static MockResponse envelope(boolean success, String data) {
        String body = "{\"Success\":" + success + ",\"Data\":" + new com.google.gson.Gson().toJson(data) + "}";
        return new MockResponse().setBody(body);
    }

    static PayOrderInfo order(String id, int state, float price) {
        // Open id, user, product name, and time 1000 are fixed, so only id, state and price vary
        // between orders.
        return new PayOrderInfo("open1", "u1", id, "gem_" + id, "钻石" + id, state, price, 1000L);
    }

    private static void channelPays(M9GamesImpl m9, String response) throws Exception {
        Bundle data = new Bundle();
        data.putString("response", response);
        // Hands the channel's response JSON to the plugin under the key 'response'.
        sendChannelEvent(m9, 7, data);
    }

    @Test
    public void payThroughTheChannelThenDeliveryFromTheOrderServer() throws Exception {
        // Port 0 asks for any free port, read back through port().
        OrderServer server = new OrderServer(0).start();
        try {
            String base = "http://127.0.0.1:" + server.port();
            Settings.YUKI_ORDER_DELIVERY_URL = base + "/order/delivery";
            QuaneFenManager mgr = start(M9 + "#" + ORDERS);
            M9GamesImpl m9 = plugin(mgr, M9GamesImpl.class);
            PayOrderImpl orders = plugin(mgr, PayOrderImpl.class);
            mgr.setUserId("u1");
            Game game = new Game();

            mgr.pay("gem_60", 6.0f, "60钻石", game, "desc", "extra");
            // Before the channel reports any result, the only callback the game sees is a cancel.
            idle();
            assertEquals(Arrays.asList("onPayCancel gem_60"), game.calls);

            // Paid: the channel's server posts its notice, then the SDK reports status 00.
            String cpOrderId = orders._payOrderInfo.cpOrderId;
            // cp_order_id is the local order just created, and attach_info 'u1#extra' joins the
            // user id and the extra text given to pay.
            String notice = "{\"cp_order_id\":\"" + cpOrderId + "\",\"product_name\":\"60钻石\",\"order_amount\":\"6.0\",\"attach_info\":\"u1#extra\"}";
            new OkHttpClient().newCall(new Request.Builder().url(base + "/pay/notify")
                    .post(RequestBody.create(notice, MediaType.parse("application/json"))).build()).execute().close();
            game.calls.clear();
            // Status 00 is success, and the two callbacks may come in either order, hence
            // contains.
            channelPays(m9, "{\"ORDER_STATUS\":\"00\",\"ATTACH_INFO\":\"u1#extra\",\"TRADE_ID\":\"T-1\"}");
            waitUntil(() -> game.calls.size() == 2);
            assertTrue(game.calls.contains("onPaySuccess gem_60"));
            // The price 6.0 arrives as 600, hundredths of the unit, and T-1 is the trade id from
            // the response.
            assertTrue(game.calls.contains("onPayComplete gem_60 " + cpOrderId + " 600 T-1"));
            // The local order is marked state 1 after the server confirms delivery.
            assertEquals(1, orders.getOrder(cpOrderId).state);

            game.calls.clear();
            // Status 01 fails with the status as error text, 99 counts as a cancel, and text that
            // will not parse fails with 'json err->' and the raw text.
            channelPays(m9, "{\"ORDER_STATUS\":\"01\"}");
            channelPays(m9, "{\"ORDER_STATUS\":\"99\"}");
            channelPays(m9, "{broken");
            assertEquals(Arrays.asList("onPayFailure gem_60 01", "onPayCancel gem_60", "onPayFailure gem_60 json err-> {broken"), game.calls);
        } finally {
            server.stop();
        }
    }

    @Test
    public void deliveryIsAskedAgainUntilDeliveredAndGivesUpOnBadInput() throws Exception {
        PayOrderImpl orders = plugin(start(ORDERS), PayOrderImpl.class);
        orders.setPayOrder(order("c1", 0, 6f));
        // Three replies are queued: not delivered yet, a 502, then delivered.
        web.enqueue(envelope(true, "{\"result\":false,\"cpOrderId\":\"c1\"}"));
        web.enqueue(new MockResponse().setResponseCode(502));
        web.enqueue(envelope(true, "{\"result\":true,\"cpOrderId\":\"c1\"}"));
        long start = System.currentTimeMillis();
        Outcome<DeliveryRes> ok = new Outcome<>();
        orders.reqDelivery(ok);
        assertTrue(ok.await().result.result);
        // Three requests and at least 1900 ms show one retry after each failure with about a
        // second between tries: two waits of roughly 1 s.
        assertEquals(3, web.getRequestCount());
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertEquals(1, orders.getOrder("c1").state);

        // An empty order id and an unusable URL reach the caller at once.
        orders.setPayOrder(order("", 0, 6f));
        Outcome<DeliveryRes> emptyId = new Outcome<>();
        orders.reqDelivery(emptyId);
        assertEquals("991010 req error", emptyId.await().failure);
        orders.setPayOrder(order("c2", 0, 6f));
        setField(orders, PayOrderImpl.class, "DELIVERY_URL", "not a url");
        Outcome<DeliveryRes> badUrl = new Outcome<>();
        orders.reqDelivery(badUrl);
        // An unparsable URL fails with 991001.
        assertTrue(badUrl.await().failure.startsWith("991001 "));
        // Still three requests: neither failure reached the server.
        assertEquals(3, web.getRequestCount());

        // The 61st attempt that is still not delivered gives up.
        setField(orders, PayOrderImpl.class, "DELIVERY_URL", web.url("/order/delivery").toString());
        // With the counter at 60, calling the private attempt directly with a 0 delay makes the
        // queued not-delivered reply the one that ends the retries with 991030.
        setField(orders, PayOrderImpl.class, "deliveryRetryCount", 60);
        web.enqueue(envelope(true, "{\"result\":false,\"cpOrderId\":\"c2\"}"));
        Outcome<DeliveryRes> late = new Outcome<>();
        Method attempt = PayOrderImpl.class.getDeclaredMethod("reqHttpDelivery", IReqResult.class, long.class);
        attempt.setAccessible(true);
        attempt.invoke(orders, late, 0L);
        assertEquals("991030 timeout", late.await().failure);
    }

    @Test
    public void payStopsAtTheLimitAndDebugCompletesWithoutTheChannel() throws Exception {
        QuaneFenManager mgr = start(SDK);
        mgr.getSdkPlugin().setUserId("u1");
        TestSdk.payLimitRefused = true;
        Game game = new Game();
        mgr.pay("gem_60", 6.0f, "60钻石", game, "desc", "extra");
        assertEquals(Arrays.asList("onPayLimit gem_60 false"), game.calls);
        assertTrue(mgr.getPayOrderPlugin().getPayOrderList().isEmpty());

        TestSdk.payLimitRefused = false;
        mgr.setDebug(true);
        game.calls.clear();
        mgr.pay("gem_65", 6.5f, "65钻石", game, "desc", "extra");
        PayOrderInfo stored = mgr.getPayOrderPlugin().getPayOrderList().get(0);
        assertEquals(2, stored.state);
        assertEquals(Arrays.asList("onCreateOrderId " + stored.cpOrderId, "onPayComplete gem_65 " + stored.cpOrderId + " 650 null"), game.calls);
        assertFalse(TestPlugins.events.contains("channel pay"));
    }

    /** What queryOwnedPurchases gives the game: "id/price" of each order, or the failure. */
    private static List<String> query(QuaneFenManager mgr) throws Exception {
        // The one-element array lets the anonymous listener flag completion for waitUntil to poll.
        final List<String> got = new CopyOnWriteArrayList<>();
        final boolean[] done = {false};
        mgr.queryOwnedPurchases(new IQueryOwnedPurchasesListener() {
            @Override public void onSuccess(List<PayCompleteInfo> list) {
                for (PayCompleteInfo info : list) got.add(info.orderId + "/" + info.price);
                done[0] = true;
            }
            @Override public void onFailure(String err) { got.add(err); done[0] = true; }
        });
        waitUntil(() -> done[0]);
        return got;
    }

    @Test
    public void missedOrdersFromTheOrderServerAgainstTheLocalList() throws Exception {
        QuaneFenManager mgr = start(SDK + "#" + ORDERS);
        mgr.getSdkPlugin().setUserId("u1");
        IPayOrder orders = mgr.getPayOrderPlugin();
        // Locally A is state 1 and B state 2; the server lists A, B and C, all state 1, with C
        // priced 6.999.
        orders.addOrder(orders.getPayOrderList(), order("A", 1, 6f));
        orders.addOrder(orders.getPayOrderList(), order("B", 2, 3f));
        String list = new com.google.gson.Gson().toJson(new com.fenrovan.yuki.entity.QueryUndeliveredRes(
                Arrays.asList(order("A", 1, 6f), order("B", 1, 3f), order("C", 1, 6.999f))));
        web.enqueue(envelope(true, list));
        web.enqueue(envelope(true, "{\"result\":true}"));

        // A and C come back; B is left out because it is state 2 locally and is sent in a
        // notify-delivery POST instead. 6.999 becomes 699, so scaling by 100 truncates.
        assertEquals(Arrays.asList("A/600", "C/699"), query(mgr));
        waitUntil(() -> web.getRequestCount() == 2);
        assertTrue(web.takeRequest(5, TimeUnit.SECONDS).getPath().contains("userId=u1"));
        String notify = web.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        assertTrue(notify, notify.contains("\"cpOrderIds\":[\"B\"]"));
        // C, missing locally, is added to the local list, while B is removed once the notify
        // succeeds.
        assertNotNull(orders.getOrder("C"));
        waitUntil(() -> orders.getOrder("B") == null);

        web.enqueue(new MockResponse().setResponseCode(500));
        // A 500 reaches the game as '[991021] res fail'.
        assertEquals(Arrays.asList("[991021] res fail"), query(mgr));
        mgr.setDebug(true);
        // In debug mode the query gives an empty list and sends nothing, as the count stays at 3.
        assertEquals(new ArrayList<String>(), query(mgr));
        assertEquals(3, web.getRequestCount());
    }

    @Test
    public void missedOrdersFromTheChannelAreReturnedOrConsumedAgain() throws Exception {
        QuaneFenManager mgr = start(SDK);
        IPayOrder orders = mgr.getPayOrderPlugin();
        orders.addOrder(orders.getPayOrderList(), order("A", 1, 6f));
        orders.addOrder(orders.getPayOrderList(), order("B", 2, 3f));
        // Without the order plugin the missed orders come from the stub's channelOrders: A and C
        // are returned, and B, state 2 locally, is consumed again.
        TestSdk.channelOrders = new ArrayList<>();
        for (String id : new String[]{"A", "B", "C"}) {
            PayCompleteInfo info = new PayCompleteInfo();
            info.orderId = id;
            info.price = 100;
            TestSdk.channelOrders.add(info);
        }
        assertEquals(Arrays.asList("A/100", "C/100"), query(mgr));
        assertEquals(Arrays.asList("consume B"), TestPlugins.events);
    }

    @Test
    public void consumeCountsTheMonthReportsTheChargeAndNotifiesDelivery() throws Exception {
        QuaneFenManager mgr = start(SDK + "#" + TOOL + "#" + ORDERS);
        ((BaseSDK) mgr.getSdkPlugin()).setOpenId("open1");
        IPayOrder orders = mgr.getPayOrderPlugin();
        orders.addOrder(orders.getPayOrderList(), order("X", 1, 6f));
        web.enqueue(envelope(true, "{\"result\":true}"));

        // Consuming X adds its 6.0 as 600 to the month total, reports the charge in CNY through
        // the tool plugin, posts a notify-delivery for X, and X later leaves the local list.
        mgr.consumeOwnedPurchase("X", "iap");
        assertEquals(600, mgr.queryPayAmountMonth());
        assertEquals(Arrays.asList("consume X", "chargeReport X 钻石X 600 CNY"), TestPlugins.events);
        assertTrue(web.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().contains("\"X\""));
        waitUntil(() -> orders.getOrder("X") == null);

        mgr.setDebug(true);
        orders.addOrder(orders.getPayOrderList(), order("Y", 1, 1f));
        // In debug mode Y is removed at once and its 1.0 still adds 100 (600 to 700), but no
        // consume or report event is added.
        mgr.consumeOwnedPurchase("Y", "iap");
        assertNull(orders.getOrder("Y"));
        assertEquals(700, mgr.queryPayAmountMonth());
        assertEquals(2, TestPlugins.events.size());
    }

    @Test
    public void monthPayTotalPerAccountStartsAgainInANewMonth() throws Exception {
        QuaneFenManager mgr = start(M9);
        AccountTest.Game game = new AccountTest.Game();
        mgr.signIn(game);
        mgr.addPayAmountMonth(500);
        // Totals floor at zero: 300 minus 1000 gives 0, not a negative.
        mgr.redPayAmountMonth(200);
        assertEquals(300, mgr.queryPayAmountMonth());
        mgr.redPayAmountMonth(1000);
        assertEquals(0, mgr.queryPayAmountMonth());
        mgr.addPayAmountMonth(100);
        // The second sign-in starts the total again, so the 100 added before it is gone.
        mgr.signIn(game);
        assertEquals(0, mgr.queryPayAmountMonth());
        mgr.addPayAmountMonth(300);
        assertEquals(300, mgr.queryPayAmountMonth());

        // Calendar.MONTH runs 0 to 11, so this index read on a 1 to 12 scale is last month (March
        // is 2, so February); January gives 12 for December. The stored total then belongs to an
        // older month and reads 0 twice.
        int lastMonth = Calendar.getInstance().get(Calendar.MONTH);
        SharedInfoService.getInstance(mgr.gameActivity).setInt("_key_payMonth_", lastMonth == 0 ? 12 : lastMonth);
        assertEquals(0, mgr.queryPayAmountMonth());
        assertEquals(0, mgr.queryPayAmountMonth());
    }

    @Test
    public void localOrdersSurviveARestart() throws Exception {
        IPayOrder orders = start(SDK).getPayOrderPlugin();
        orders.addOrder(orders.getPayOrderList(), order("K", 2, 6f));
        // A second start reads the stored list back: K keeps state 2 and counts as a missed order.
        orders = start(SDK).getPayOrderPlugin();
        assertEquals(2, orders.getOrder("K").state);
        assertTrue(orders.isMissOrder());
    }
}
