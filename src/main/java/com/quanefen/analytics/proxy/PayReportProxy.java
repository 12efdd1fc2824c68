/*
 * Uploads one payment report as JSON to the pay_report endpoint on an OkHttp background thread and
 * hands the outcome to an IReqComplete callback. The callback gets the parsed PayInfoRes on a
 * successful status. It gets null for a transport failure, an unreadable body, a non-success
 * status or an exception while building the request. Only the non-success-status path also queues
 * the report through addRestorePayReportData, so a later RestorePayReportProxy call resends it.
 */
package com.quanefen.analytics.proxy;

import android.content.Context;
import android.util.Log;

import com.quanefen.analytics.entity.PayInfoReq;
import com.quanefen.analytics.entity.PayInfoRes;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PayReportProxy extends BaseProxy {

    /** 上报支付信息
     *
     */
    public void reqPayReport(Context ctx, final PayInfoReq payInfo,
                             final IReqComplete<PayInfoRes> iReqComplete) {
        try {
            String json = toJson(payInfo);
            // An empty JSON string sends nothing and never calls iReqComplete.
            if (!json.isEmpty()){
                OkHttpClient client = new OkHttpClient();
                MediaType JSON = MediaType.Companion.parse("application/json;charset=utf8");
                RequestBody requestBody = RequestBody.Companion.create(json, JSON);
                Request request = new Request.Builder().url(getUrl("/api/product/pay_report")).post(requestBody).build();
                // enqueue returns at once; both callback methods run on an OkHttp worker thread,
                // so iReqComplete is not invoked on the caller's thread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "reqPayProxy onFailure: " + e);
                        if (iReqComplete != null) {
                            iReqComplete.onComplete(null);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String resultJson;
                        try {
                            resultJson = Objects.requireNonNull(response.body()).string();
                        } catch (IOException e) {
                            // A failed body read is handled exactly like a network failure: null
                            // to the callback and no caching.
                            onFailure(call, e);
                            return;
                        }
                        Log.d(TAG, "reqPayProxy onResponse: " + response.code() + " resultJson: " + resultJson);

                        // Any code outside 200–299, e.g. 404 or 500, lands here; the response body
                        // is only logged.
                        if (!response.isSuccessful()) {
                            // 加入上报缓存，避免丢失
                            addRestorePayReportData(ctx, payInfo);
                            if (iReqComplete != null) {
                                iReqComplete.onComplete(null);
                            }
                        }
                        else {
                            try {
                                // toObject returns null for malformed JSON instead of throwing, so
                                // a 2xx response with a bad body usually reaches the callback as
                                // null.
                                PayInfoRes result = toObject(resultJson, PayInfoRes.class);
                                if (iReqComplete != null) {
                                    iReqComplete.onComplete(result);
                                }
                            }
                            catch (Exception e) {
                                Log.e(TAG, "reqPayProxy onResponse Json Exception: " + e);
                                if (iReqComplete != null) {
                                    iReqComplete.onComplete(null);
                                }
                            }
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            Log.e(TAG, "reqPayProxy Http Exception: "+ e);
            if (iReqComplete != null) {
                iReqComplete.onComplete(null);
            }
        }
    }
}
