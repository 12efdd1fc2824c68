/*
 * Posts a NotifyDeliveryReq serialized as JSON and delivers a NotifyDeliveryRes, or a numeric
 * failure code, to the caller's IReqResult. Serialization and both parsing stages go through
 * HttpBase. The reply is first read as a ResponseJsonData envelope, and only a successful envelope
 * has its Data string parsed into the typed result. Errors found before the call is enqueued are
 * reported on the calling thread, and network outcomes on an OkHttp worker thread.
 */
package com.fenrovan.yuki.library.http;

import android.util.Log;

import com.fenrovan.yuki.entity.NotifyDeliveryReq;
import com.fenrovan.yuki.entity.NotifyDeliveryRes;
import com.fenrovan.yuki.entity.ResponseJsonData;
import com.fenrovan.yuki.quanefen.IReqResult;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NotifyDeliveryHttp extends HttpBase {

    /**
     * The method returns immediately, and the result comes back through iReqResult. A null
     * iReqResult makes the request fire-and-forget.
     */
    public void reqNotifyDeliveryHttp(String url, NotifyDeliveryReq req, IReqResult<NotifyDeliveryRes> iReqResult) {
        try {
            String json = toJson(req);
            // This branch is taken only when toJson caught an exception and returned null. Gson
            // otherwise produces non-empty text for any input.
            if(json == null || json.isEmpty()) {
                Log.e(TAG, "reqNotifyDeliveryHttp: req json error.");
                if (iReqResult != null) {
                    iReqResult.onFailure(991010, "req json error");
                }
                return;
            }

            OkHttpClient okHttpClient = new OkHttpClient();
            // create(String, MediaType) encodes the JSON text with the charset named in this media
            // type.
            final MediaType mediaType = MediaType.Companion.parse("application/json;charset=utf8");
            final RequestBody requestBody = RequestBody.Companion.create(json, mediaType);
            // Request.Builder.url(String) throws IllegalArgumentException on a url it cannot
            // parse, and the outer catch turns that into 991001.
            final Request request = new Request.Builder().url(url).post(requestBody).build();
            final Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "reqNotifyDeliveryHttp onFailure: " + e);
                    if (iReqResult != null) {
                        iReqResult.onFailure(991020, "req fail");
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is read in full for both logging and
                    // parsing. This code runs outside the outer try/catch; a read that fails is
                    // reported as 991020.
                    String resultJson;
                    try {
                        resultJson = Objects.requireNonNull(response.body()).string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    Log.d(TAG, "reqNotifyDeliveryHttp onResponse: " + response.code() + " resultJson: " + resultJson);
                    // A non-2xx reply gives 991021 without parsing the body.
                    if (!response.isSuccessful()) {
                        if (iReqResult != null) {
                            iReqResult.onFailure(991021, "res fail");
                        }
                    } else {
                        // A body Gson cannot read, or an empty body, comes back from toObject as
                        // null and is reported as 991010.
                        ResponseJsonData result = toObject(resultJson, ResponseJsonData.class);
                        if (result == null) {
                            Log.e(TAG, "reqNotifyDeliveryHttp onResponse: json error-> result == null");
                            if (iReqResult != null) {
                                iReqResult.onFailure(991010, "res json error");
                            }
                        } else if (!result.Success) {
                            if (iReqResult != null) {
                                // A false Success flag passes the server's Data text through as
                                // the failure message under 991101.
                                iReqResult.onFailure(991101, result.Data);
                            }
                        } else {
                            // The envelope's Data is itself JSON text, so it is parsed again into
                            // the response type. A second parse failure also maps to 991010.
                            NotifyDeliveryRes res = toObject(result.Data, NotifyDeliveryRes.class);
                            if (res == null) {
                                Log.e(TAG, "reqNotifyDeliveryHttp onResponse: json error-> result == null");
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
            // Only exceptions thrown while building or enqueueing the call land here, and they are
            // reported as 991001 with e.toString().
            Log.e(TAG, "reqNotifyDeliveryHttp: Http Exception= " + e);
            if (iReqResult != null) {
                iReqResult.onFailure(991001, e.toString());
            }
        }
    }
}
