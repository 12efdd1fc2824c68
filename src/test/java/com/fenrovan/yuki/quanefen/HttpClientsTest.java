/*
 * Each of the four clients is wrapped in a Client lambda so one helper, run, can queue a response,
 * call the client against the mock server and turn the outcome into a string: 'ok ' plus the JSON
 * of the result, or the failure text. sharedFailures replays the same error cases against every
 * client, and each test adds the request shape its client sends. Setup also starts and shuts down
 * a second server only to keep a URL with nothing listening.
 */
package com.fenrovan.yuki.quanefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrovan.http.notification.SetNotificationToken;
import com.fenrovan.http.notification.entity.SetNotificationTokenReq;
import com.fenrovan.yuki.entity.NotifyDeliveryReq;
import com.fenrovan.yuki.library.http.DeliveryHttp;
import com.fenrovan.yuki.library.http.NotifyDeliveryHttp;
import com.fenrovan.yuki.library.http.QueryUndeliveredHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * The order server's clients and the notification client against a server that answers each
 * case: the envelope is decoded twice, and each failure has its code.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientsTest extends SdkTestBase {
    private MockWebServer web;
    /**
     * URL of a server already shut down, so a call there gets no answer.
     */
    private String closedUrl;

    interface Client {
        void call(String url, String id, IReqResult<Object> result);
    }

    /**
     * Raw casts let one Client type cover clients whose result types differ; the Outcome is handed
     * over as a raw IReqResult.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final Client DELIVERY = (url, id, r) -> new DeliveryHttp().reqDeliveryHttp(url, id, (IReqResult) r);
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final Client QUERY = (url, id, r) -> new QueryUndeliveredHttp().reqQueryUndelivered(url, id, (IReqResult) r);
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final Client NOTIFY = (url, id, r) ->
            new NotifyDeliveryHttp().reqNotifyDeliveryHttp(url, new NotifyDeliveryReq("m9games", "u1", Arrays.asList(id)), (IReqResult) r);
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final Client TOKEN = (url, id, r) ->
            new SetNotificationToken().reqNotificationTokenHttp(url, new SetNotificationTokenReq("m9games", "u1", id), (IReqResult) r);

    @Before
    public void startWeb() throws Exception {
        start("");
        MockWebServer closed = new MockWebServer();
        closed.start();
        closedUrl = closed.url("/").toString();
        // The server is shut down right after its URL is taken, so the port no longer answers.
        closed.shutdown();
        web = new MockWebServer();
        web.start();
    }

    @After
    public void stopWeb() throws Exception {
        web.shutdown();
    }

    private String run(Client client, String id, MockResponse response) throws Exception {
        // A null response queues nothing, for calls the client must reject before any reply is
        // needed.
        if (response != null) web.enqueue(response);
        Outcome<Object> outcome = new Outcome<>();
        client.call(web.url("/api").toString(), id, outcome);
        outcome.await();
        // Gson turns the result object back to JSON, so the string shows which fields the client
        // parsed.
        return outcome.failure != null ? outcome.failure : "ok " + new com.google.gson.Gson().toJson(outcome.result);
    }

    /**
     * The failures every client shares: status, refusal, unreadable payload or envelope, a reply
     * cut off, no answer, bad URL.
     */
    private void sharedFailures(Client client) throws Exception {
        // A 404 fails with code 991021 and a message after the code.
        assertTrue(run(client, "c1", new MockResponse().setResponseCode(404)).startsWith("991021 "));
        // An envelope with Success false fails with 991101 followed by the server's Data text.
        assertEquals("991101 订单不存在", run(client, "c1", PaymentTest.envelope(false, "订单不存在")));
        // Data that is not JSON and an empty body both fail with 991010 'res'.
        assertTrue(run(client, "c1", PaymentTest.envelope(true, "not json")).startsWith("991010 res"));
        assertTrue(run(client, "c1", new MockResponse()).startsWith("991010 res"));
        // A body cut off mid-reply fails with 991020, the same code as no answer at all.
        assertEquals("991020 req fail", run(client, "c1",
                PaymentTest.envelope(true, "{}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)));
        // These two calls bypass run, since run always targets the live mock server.
        Outcome<Object> noAnswer = new Outcome<>();
        client.call(closedUrl, "c1", noAnswer);
        assertEquals("991020 req fail", noAnswer.await().failure);
        Outcome<Object> badUrl = new Outcome<>();
        client.call("not a url", "c1", badUrl);
        // A URL the client cannot parse fails with 991001.
        assertTrue(badUrl.await().failure.startsWith("991001 "));
    }

    @Test
    public void deliveryAsksForOneOrder() throws Exception {
        assertEquals("ok {\"result\":true,\"cpOrderId\":\"c1\"}",
                run(DELIVERY, "c1", PaymentTest.envelope(true, "{\"result\":true,\"cpOrderId\":\"c1\"}")));
        RecordedRequest request = web.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        // The platform parameter is fixed text, and queryParameter returns it decoded.
        assertEquals("默认", request.getRequestUrl().queryParameter("platform"));
        assertEquals("c1", request.getRequestUrl().queryParameter("cpOrderId"));
        // An empty order id fails with 991010 'req error'; no response is queued for it.
        assertEquals("991010 req error", run(DELIVERY, "", null));
        sharedFailures(DELIVERY);
    }

    @Test
    public void queryUndeliveredAsksForOneUser() throws Exception {
        // The expected JSON gains "time":0 that the server never sent, so the list is parsed into
        // typed entries whose missing number defaults to 0.
        assertEquals("ok {\"list\":[{\"cpOrderId\":\"A\",\"state\":1,\"price\":6.0,\"time\":0}]}",
                run(QUERY, "u1", PaymentTest.envelope(true, "{\"list\":[{\"cpOrderId\":\"A\",\"state\":1,\"price\":6.0}]}")));
        assertEquals("u1", web.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().queryParameter("userId"));
        assertEquals("991010 req error", run(QUERY, "", null));
        sharedFailures(QUERY);
    }

    @Test
    public void notifyDeliveryPostsTheOrders() throws Exception {
        assertEquals("ok {\"result\":true}", run(NOTIFY, "c1", PaymentTest.envelope(true, "{\"result\":true}")));
        RecordedRequest request = web.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        // The POST body is the request object as JSON: platform, user and the order id list.
        assertEquals("{\"platform\":\"m9games\",\"userId\":\"u1\",\"cpOrderIds\":[\"c1\"]}", request.getBody().readUtf8());
        sharedFailures(NOTIFY);
    }

    @Test
    public void notificationTokenIsPosted() throws Exception {
        assertEquals("ok {\"result\":true}", run(TOKEN, "tok", PaymentTest.envelope(true, "{\"result\":true}")));
        // The token request is the same shape as the notify one, with the id under token.
        assertEquals("{\"platform\":\"m9games\",\"userId\":\"u1\",\"token\":\"tok\"}", web.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        sharedFailures(TOKEN);
    }
}
