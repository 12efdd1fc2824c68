/*
 * Shared base for the analytics proxies: it builds request URLs on one fixed host, converts
 * objects to and from JSON with Gson, and keeps a SharedPreferences set of pay reports waiting to
 * be resent. PayReportProxy adds to that set when an upload gets a non-success status.
 * RestorePayReportProxy reads the set, uploads it as one batch and then clears it. Serialization
 * errors are logged and returned as null, not thrown.
 */
package com.quanefen.analytics.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.quanefen.analytics.entity.PayInfoReq;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseProxy {
    protected final static String TAG = "Proxy";

    /**
     * Used both as the SharedPreferences file name and as the key of the string set inside it.
     */
    protected final static String KEY_RESTORE_PAY_REPORT = "_sdk_analytics_restore_pay_report";

    private String _url = "https://www.analytics-host.example:8499";
    /**
     * Plain concatenation with no separator added, so every path passed in starts with a slash, as
     * "/api/product/pay_report" does.
     */
    protected String getUrl(String path) {
        return _url + path;
    }
    protected String toJson(Object obj) {
        try {
            Gson gson = new Gson();
            return gson.toJson(obj);
        }
        catch (Exception e) {
            Log.e(TAG, "toJson: Error" + e);
            return null;
        }
    }

    protected <T> T toObject(String json, Class<T> obj) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, obj);
        }
        catch (Exception e) {
            Log.e(TAG, "toObject: Error" + e);
            return null;
        }
    }

    protected static final String SUCCESS = "success";

    /**
     * Returns the set SharedPreferences holds, not a copy, so callers only read it; any exception
     * yields a fresh empty set.
     */
    protected Set<String> getRestorePayReportData(Context ctx) {
        Set<String> empty = new HashSet<>();
        try {
            SharedPreferences sp = ctx.getSharedPreferences(KEY_RESTORE_PAY_REPORT, Context.MODE_PRIVATE);
            Set<String> data = sp.getStringSet(KEY_RESTORE_PAY_REPORT, new HashSet<>());
            Log.d(TAG, "getRestorePayReportData: size -> " + data.size());
            return data;
        }
        catch (Exception e) {
            Log.e(TAG, "getRestorePayReportData: " + e);
        }
        return empty;
    }

    /**
     * Each report is stored as its JSON text in a set, so a second identical report collapses into
     * the existing entry.
     */
    protected void addRestorePayReportData(Context ctx, PayInfoReq obj) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(KEY_RESTORE_PAY_REPORT, Context.MODE_PRIVATE);
            // Copy the stored set: the instance returned by SharedPreferences must not be modified
            Set<String> data = new HashSet<>(sp.getStringSet(KEY_RESTORE_PAY_REPORT, new HashSet<>()));
            SharedPreferences.Editor editor = sp.edit();
            data.add(toJson(obj));
            Log.d(TAG, "addRestorePayReportData: editor size -> " + data.size());
            editor.putStringSet(KEY_RESTORE_PAY_REPORT, data);
            editor.apply();
        }
        catch (Exception e) {
            Log.e(TAG, "addRestorePayReportData: " + e);
        }
    }

    protected void clearRestorePayReportData(Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(KEY_RESTORE_PAY_REPORT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            Set<String> empty = new HashSet<>();
            // Writes an empty set instead of removing the key, so later reads see size zero and
            // RestorePayReportProxy returns early.
            editor.putStringSet(KEY_RESTORE_PAY_REPORT, empty);
            editor.apply();
            Log.d(TAG, "clearRestorePayReportData: ");
        }
        catch (Exception e) {
            Log.e(TAG, "clearRestorePayReportData: " + e);
        }
    }
}
