/*
 * Shared Gson helpers for the request classes. Any conversion exception becomes a logged null, so
 * callers test the result for null instead of catching.
 */
package com.fenrovan.yuki.library.http;

import android.util.Log;

import com.google.gson.Gson;

public abstract class HttpBase {

    protected static final String TAG = "Proxy";

    protected String toJson(Object val) {
        try {
            return new Gson().toJson(val);
        } catch (Exception e) {
            Log.e(TAG, "toJson: Error" + e);
            return null;
        }
    }

    /**
     * A null json string also gives null.
     */
    protected <T> T toObject(String json, Class<T> c) {
        try {
            return new Gson().fromJson(json, c);
        } catch (Exception e) {
            Log.e(TAG, "toObject: Error" + e);
            return null;
        }
    }
}
