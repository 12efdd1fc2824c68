/*
 * Shared Gson helpers for HTTP request classes: subclasses turn objects into JSON and parse JSON
 * back, and any Gson exception is logged under TAG and turned into a null return.
 */
package com.fenrovan.http;

import android.util.Log;

import com.google.gson.Gson;

public abstract class HttpBase {
    protected static final String TAG = "Proxy";

    protected String toJson(final Object obj){
        try {
            Gson gson = new Gson();
            return gson.toJson(obj);
        }catch (Exception e){
            Log.e(TAG, "toJson: Error"+e);
        }
        // Reached only after Gson threw, so callers must treat null as a failed conversion.
        return null;
    }

    protected<T> T toObject(final String jsonData, final Class<T> classOfT){
        try{
            Gson gson = new Gson();
            return gson.fromJson(jsonData, classOfT);
        }catch (Exception e){
            Log.e(TAG, "toObject: Error"+e);
        }
        return null;
    }
}
