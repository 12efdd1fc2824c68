/*
 * Asks the server, with an asynchronous GET, for the undelivered records of one userId on the
 * current channel, and reports the result through IReqResult. The reply is handled in two stages:
 * a ResponseJsonData envelope whose Success flag decides the outcome, then its Data string parsed
 * through HttpBase.toObject into QueryUndeliveredRes. Errors caught before the request is enqueued
 * are reported on the calling thread. Network results are reported from an OkHttp worker thread,
 * each with its own failure code.
 */
package com.fenrovan.yuki.library.http;

import android.util.Log;

import com.fenrovan.yuki.entity.QueryUndeliveredRes;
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

public class QueryUndeliveredHttp extends HttpBase {

    /**
     * The method returns before the reply arrives, so callers must wait for the callback.
     */
    public void reqQueryUndelivered(String url, String userId, IReqResult<QueryUndeliveredRes> iReqResult){
        // This log line runs before validation, so it also records calls with a null or empty
        // userId.
        Log.d(TAG, "reqQueryUndelivered: platform= " + QuaneFenManager.ins().getChannelName() + ", userId= " + userId);
        try {
            // A null or empty userId yields 991010 synchronously, and no request is made.
            if(userId == null || userId.isEmpty()) {
                Log.e(TAG, "reqQueryUndelivered: req userId == null. ");
                if (iReqResult != null) {
                    iReqResult.onFailure(991010, "req error");
                }
                return;
            }

            // An unparsable url makes HttpUrl.parse return null. requireNonNull then throws, and
            // the catch at the end reports 991001.
            HttpUrl.Builder httpBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
            httpBuilder.addQueryParameter("platform", QuaneFenManager.ins().getChannelName());
            // The platform and userId values are percent-encoded by the builder and appended in
            // this order.
            httpBuilder.addQueryParameter("userId", String.valueOf(userId));

            // Each call builds its own OkHttpClient, so no connection pool or dispatcher is shared
            // with other requests.
            OkHttpClient okHttpClient = new OkHttpClient();
            final Request request = new Request.Builder().url(httpBuilder.build()).get().build();
            final Call call = okHttpClient.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "reqQueryUndelivered onFailure: " + e);
                    if (iReqResult != null) {
                        iReqResult.onFailure(991020, "req fail");
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once, in full. Exceptions here are outside the try/catch
                    // below and never produce 991001; a read that fails is reported as 991020.
                    String resultJson;
                    try {
                        resultJson = Objects.requireNonNull(response.body()).string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    Log.d(TAG, "reqQueryUndelivered onResponse: " + response.code() + " resultJson: " + resultJson);
                    // Statuses outside 200–299 are reported as 991021, and the logged body is not
                    // parsed.
                    if (!response.isSuccessful()) {
                        if (iReqResult != null) {
                            iReqResult.onFailure(991021, "res fail");
                        }
                    } else {
                        // A malformed or empty body comes back from toObject as null, and the
                        // caller sees 991010.
                        ResponseJsonData result = toObject(resultJson, ResponseJsonData.class);
                        if (result == null) {
                            Log.e(TAG, "reqQueryUndelivered onResponse: json error-> result == null");
                            if (iReqResult != null) {
                                iReqResult.onFailure(991010, "res json error");
                            }
                        } else if (!result.Success) {
                            // When the server sets Success to false, its Data text becomes the
                            // 991101 failure message as is.
                            if (iReqResult != null) {
                                iReqResult.onFailure(991101, result.Data);
                            }
                        } else {
                            // A successful envelope carries the result as JSON inside the Data
                            // string, so it is parsed once more. For example, Data "{...}" becomes
                            // a QueryUndeliveredRes.
                            QueryUndeliveredRes res = toObject(result.Data, QueryUndeliveredRes.class);
                            if (res == null) {
                                Log.e(TAG, "reqQueryUndelivered onResponse: json error-> result == null");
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
            // The catch covers URL building and enqueueing only, and reports 991001 with the
            // exception's toString text.
            Log.e(TAG, "reqQueryUndelivered: Http Exception= " + e);
            if (iReqResult != null) {
                iReqResult.onFailure(991001, e.toString());
            }
        }
    }
}
