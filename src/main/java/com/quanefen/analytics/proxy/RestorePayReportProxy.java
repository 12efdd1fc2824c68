/*
 * Resends every cached pay report in one batch: it reads the JSON strings queued by
 * PayReportProxy, stamps each with the given user_id and posts them as a JSON array. Nothing is
 * reported back to the caller; failures are only logged and leave the cache for the next call.
 */
package com.quanefen.analytics.proxy;

import android.content.Context;
import android.util.Log;

import com.quanefen.analytics.entity.PayInfoReq;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RestorePayReportProxy  extends BaseProxy {

    /** 从本地缓存中读取要重传的上报信息，重传至服务器
     *
     */
    public void reqRestorePayReport(Context ctx, int user_id) {
        try {
            Set<String> data = getRestorePayReportData(ctx);
            Log.d(TAG, "reqRestorePayReport: size -> " + data.size());
            // Size zero means nothing is queued, which includes the empty set written by
            // clearRestorePayReportData and a failed read.
            if (data.size() == 0) {
                return;
            }
            List<PayInfoReq> findData = new ArrayList<>();
            for (String str: data) {
                PayInfoReq obj = toObject(str, PayInfoReq.class);
                // The stored user_id is overwritten, so every resent report carries the id passed
                // to this call.
                obj.user_id = user_id;
                findData.add(obj);
            }
            // All entries go in one request, e.g. three cached reports become a three-element JSON
            // array.
            String json = toJson(findData);
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.Companion.parse("application/json;charset=utf8");
            RequestBody requestBody = RequestBody.Companion.create(json, JSON);
            Request request = new Request.Builder().url(getUrl("/api/product/restore_pay_report")).post(requestBody).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "reqRestorePayReport onFailure: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resultJson = Objects.requireNonNull(response.body()).string();
                    Log.d(TAG, "reqRestorePayReport onResponse: " + response.code() + " resultJson: " + resultJson);

                    // The whole cache is cleared on a 2xx or exactly 500; e.g. 404, 503 or a
                    // network failure leave every entry for a later call.
                    if (response.isSuccessful() || response.code() == 500) {
                        clearRestorePayReportData(ctx);
                    }
                }
            });
        }
        catch (Exception e) {
            Log.e(TAG, "reqRestorePayReport Http Exception: "+ e);
        }
    }
}
