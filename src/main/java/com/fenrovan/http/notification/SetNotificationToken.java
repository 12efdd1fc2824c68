/*
 * Posts a notification token registration as JSON and reports the outcome asynchronously through
 * IReqResult. The request object is serialized with the inherited Gson helper and sent with
 * OkHttp's enqueue. The reply is then unwrapped in two stages: first into a ResponseJsonData
 * envelope whose Success flag decides failure, then its Data string into SetNotificationTokenRes.
 * Each failing stage reports its own numeric code, and a null iReqResult drops every outcome.
 */
package com.fenrovan.http.notification;

import android.util.Log;

import com.fenrovan.http.HttpBase;
import com.fenrovan.http.notification.entity.SetNotificationTokenReq;
import com.fenrovan.http.notification.entity.SetNotificationTokenRes;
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

public class SetNotificationToken extends HttpBase {


    /**
     * Returns right after queuing the call; onSuccess or onFailure runs later on OkHttp's thread,
     * or on this thread if building the request throws.
     */
    public void reqNotificationTokenHttp(final String calledUrl,final SetNotificationTokenReq req, final IReqResult<SetNotificationTokenRes>  iReqResult){
        try{
            Log.d(TAG, "reqNotificationTokenHttp req: " + req.toString());

            String jsonInputString = toJson(req);
            if (jsonInputString.isEmpty()) {
                Log.e(TAG, "reqNotificationTokenHttp: req json error.");
                if (iReqResult != null) {
                    iReqResult.onFailure(991010, "req json error");
                }
                return;
            }

            OkHttpClient client = new OkHttpClient();
            MediaType mediaType = MediaType.Companion.parse("application/json;charset=utf8");
            RequestBody requestBody = RequestBody.Companion.create(jsonInputString, mediaType);
            Request request = new Request.Builder()
                .url(calledUrl)
                .post(requestBody)
                .build();

            // Runs on OkHttp's dispatcher thread, not the caller's, so iReqResult must cope with
            // being called off the main thread.
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "reqNotificationTokenHttp onFailure: "+e);
                    if (iReqResult != null) {
                        iReqResult.onFailure(991020, "req fail");
                    }
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    String json;
                    try {
                        // A read that fails partway is routed to onFailure, so it reports 991020
                        // like a network error.
                        json = Objects.requireNonNull(res.body()).string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    Log.d(TAG, "reqNotificationTokenHttp onResponse: "+res.code()+" resultJson: "+json);
                    // The body is read and logged before the status check, so non-2xx replies
                    // still show their payload in the log.
                    if (!res.isSuccessful()) {
                        if (iReqResult != null){
                            iReqResult.onFailure(991021, " res fail");
                        }
                        return;
                    }

                    ResponseJsonData dataRes = toObject(json, ResponseJsonData.class);
                    if (null == dataRes) {
                        Log.e(TAG, "reqNotificationTokenHttp onResponse: json error-> dataRes == null");
                        if (iReqResult != null) {
                            iReqResult.onFailure(991010, "res json error");
                        }
                        return;
                    }
                    // A false Success is a server-side rejection: its Data text is passed through
                    // as the failure message with code 991101.
                    if (!dataRes.Success) {
                        if (iReqResult != null){
                            iReqResult.onFailure(991101, dataRes.Data);
                        }
                        return;
                    }

                    // Data holds a second JSON document, for example {"result":true}, which is
                    // parsed separately into the result type.
                    SetNotificationTokenRes result = toObject(dataRes.Data, SetNotificationTokenRes.class);
                    if (null == result) {
                        Log.e(TAG, "reqNotificationTokenHttp onResponse: json error-> result == null");
                        if (iReqResult != null) {
                            iReqResult.onFailure(991010, "res fail error");
                        }
                        return;
                    }

                    if (iReqResult != null) {
                        iReqResult.onSuccess(result);
                    }
                }
            };
            client.newCall(request).enqueue(callback);
        }catch (Exception e){
            Log.e(TAG, "reqNotificationTokenHttp: Http Exception= "+e);
            if (iReqResult != null) {
                iReqResult.onFailure(991001, e.toString());
            }
        }
    }
}
