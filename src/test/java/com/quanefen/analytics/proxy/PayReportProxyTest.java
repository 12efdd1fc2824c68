/*
 * Drives the pay report and restore report proxies against a local MockWebServer, with getUrl
 * overridden so their paths go to it. The test follows the queue of refused reports through a
 * failed and a successful batch resend. It also checks that a cut-off reply still ends a report.
 */
package com.quanefen.analytics.proxy;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenrovan.yuki.quanefen.SdkTestBase;
import com.quanefen.analytics.entity.PayInfoReq;
import com.quanefen.analytics.entity.PayInfoRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * A pay report the server refuses is queued; the queue is sent again as one batch.
 */
@RunWith(RobolectricTestRunner.class)
public class PayReportProxyTest extends SdkTestBase {
    private MockWebServer web;
    private Context ctx;

    @Before
    public void startWeb() throws Exception {
        web = new MockWebServer();
        web.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopWeb() throws Exception {
        web.shutdown();
    }

    /**
     * Waits, pumping the main looper, until the proxy's callback runs, so the request has been
     * answered before this returns.
     */
    private void report(int userId) throws Exception {
        PayInfoReq req = new PayInfoReq();
        req.user_id = userId;
        AtomicBoolean done = new AtomicBoolean();
        new PayReportProxy() {
            @Override
            protected String getUrl(String path) {
                return web.url(path).toString();
            }
        }.reqPayReport(ctx, req, (PayInfoRes res) -> done.set(true));
        waitUntil(done::get);
    }

    /**
     * Queues one reply with the given status and asks for the queued reports to be resent for user
     * 7. It returns the request the server saw, or null after five seconds.
     */
    private RecordedRequest restore(int status) throws Exception {
        web.enqueue(new MockResponse().setResponseCode(status));
        new RestorePayReportProxy() {
            @Override
            protected String getUrl(String path) {
                return web.url(path).toString();
            }
        }.reqRestorePayReport(ctx, 7);
        return web.takeRequest(5, TimeUnit.SECONDS);
    }

    private int queued() {
        return new RestorePayReportProxy().getRestorePayReportData(ctx).size();
    }

    @Test
    public void refusedReportsAreQueuedAndResentAsOneBatch() throws Exception {
        web.enqueue(new MockResponse().setResponseCode(503));
        report(1);
        web.enqueue(new MockResponse().setResponseCode(503));
        report(2);
        assertEquals(2, queued());
        // Both recorded requests are taken off the server here, so the batch is the next request
        // that restore's takeRequest sees.
        assertEquals("/api/product/pay_report", web.takeRequest().getPath());
        web.takeRequest();

        RecordedRequest batch = restore(404);
        assertEquals("/api/product/restore_pay_report", batch.getPath());
        // Both queued reports go in one JSON array, and each carries the user id given to the
        // restore call rather than 1 and 2.
        assertEquals("[{\"user_id\":7},{\"user_id\":7}]", batch.getBody().readUtf8());
        // A 404 is expected to keep the queue. The pause lets any background removal finish before
        // the count.
        Thread.sleep(500);
        assertEquals(2, queued());

        restore(500);
        // A 500, unlike the 404, is expected to empty the queue.
        waitUntil(() -> queued() == 0);

        web.enqueue(new MockResponse().setResponseCode(500));
        report(3);
        web.takeRequest();
        assertEquals(1, queued());
        restore(200);
        waitUntil(() -> queued() == 0);

        // A reply cut off mid-body still ends the report.
        web.enqueue(new MockResponse().setBody("{\"code\":0}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        report(4);
    }
}
