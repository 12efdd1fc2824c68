/*
 * Sends an asynchronous GET that carries the channel name and a cpOrderId as query parameters,
 * then turns the reply into a DeliveryRes for the caller's IReqResult. The reply is parsed in two
 * JSON stages through HttpBase.toObject. First it becomes a ResponseJsonData envelope, whose
 * Success flag picks failure or success, and then the envelope's Data string becomes the typed
 * result. Input checks and errors raised while building or enqueueing are reported on the calling
 * thread. Network results arrive on an OkHttp worker thread. A null callback is allowed and only
 * silences reporting.
 */
package com.fenrovan.yuki.library.http;

import android.util.Log;

import com.fenrovan.yuki.entity.DeliveryRes;
import com.fenrovan.yuki.entity.ResponseJsonData;
import com.fenrovan.yuki.quanefen.IReqResult;
import com.fenrovan.yuki.quanefen.QuaneFenManager;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DeliveryHttp extends HttpBase {

    /**
     * The method returns at once, and the outcome always arrives through iReqResult. A null or
     * empty cpOrderId gives 991010 before any network work.
     */
    public void reqDeliveryHttp(String url, String cpOrderId, IReqResult<DeliveryRes> iReqResult) {
        try {
            if(cpOrderId == null || cpOrderId.isEmpty()) {
                Log.e(TAG, "reqDeliveryHttp: req cpOrderId == null. " + cpOrderId);
                if (iReqResult != null) {
                    iReqResult.onFailure(991010, "req error");
                }
                return;
            }

            // If HttpUrl.parse cannot read the url, it returns null and requireNonNull throws. The
            // outer catch then reports 991001 with the exception text.
            HttpUrl.Builder httpBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
            // addQueryParameter percent-encodes each value, so a channel name or order id with
            // spaces or '&' stays a single parameter.
            httpBuilder.addQueryParameter("platform", QuaneFenManager.ins().getChannelName());
            httpBuilder.addQueryParameter("cpOrderId", String.valueOf(cpOrderId));

            // A fresh client is built for every request, so calls share no connection pool or
            // dispatcher.
            OkHttpClient okHttpClient = new OkHttpClient();
            final Request request = new Request.Builder().url(httpBuilder.build()).get().build();
            final Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "reqDeliveryHttp onFailure: " + e);
                    if (iReqResult != null) {
                        iReqResult.onFailure(991020, "req fail");
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is read in full to serve both the log
                    // and the parser. This callback runs outside the surrounding try/catch, so an
                    // exception here never becomes 991001; a read that fails is reported as 991020.
                    String resultJson;
                    try {
                        resultJson = Objects.requireNonNull(response.body()).string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    Log.d(TAG, "reqDeliveryHttp onResponse: " + response.code() + " resultJson: " + resultJson);
                    // A non-2xx status ends here with 991021. The body is parsed only for 2xx
                    // replies, though it was logged above in every case.
                    if (!response.isSuccessful()) {
                        if (iReqResult != null) {
                            iReqResult.onFailure(991021, "res fail");
                        }
                    } else {
                        // toObject catches Gson errors and returns null, and Gson also returns
                        // null for an empty body. Both cases reach the 991010 branch below.
                        ResponseJsonData result = toObject(resultJson, ResponseJsonData.class);
                        if (result == null) {
                            Log.e(TAG, "reqDeliveryHttp onResponse: json error-> result == null");
                            if (iReqResult != null) {
                                iReqResult.onFailure(991010, "res json error");
                            }
                        } else if (!result.Success) {
                            if (iReqResult != null) {
                                iReqResult.onFailure(991101, result.Data);
                            }
                        } else {
                            // Data holds JSON as a string, so it is parsed a second time. For
                            // example, {"Success":true,"Data":"{...}"} yields a DeliveryRes built
                            // from the inner text.
                            DeliveryRes res = toObject(result.Data, DeliveryRes.class);
                            if (res == null) {
                                Log.e(TAG, "reqDeliveryHttp onResponse: json error-> result == null");
                                if (iReqResult != null) {
                                    iReqResult.onFailure(991010, "res json error");
                                }
                            } else {
                                if (iReqResult != null) {
                                    iReqResult.onSuccess(res);
                                }
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            // e.toString() gives the exception class name plus its message, which becomes the
            // 991001 failure text.
            Log.e(TAG, "reqDeliveryHttp: Http Exception= " + e);
            if (iReqResult != null) {
                iReqResult.onFailure(991001, e.toString());
            }
        }
    }
}
