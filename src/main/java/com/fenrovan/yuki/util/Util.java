/*
 * Singleton helper that provides the device's Android ID, an MD5 hex digest, fixed-width padding
 * and Gson conversion to and from JSON. Its methods share no state, and most failures are logged
 * and turned into a null result rather than thrown.
 */
package com.fenrovan.yuki.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    private static final String TAG = "Util";

    private static Util mIns;

    /**
     * Creates the single instance lazily; the method is synchronized, so concurrent first calls
     * get the same object.
     */
    public static synchronized Util getIns() {
        if (mIns == null) {
            mIns = new Util();
        }
        return mIns;
    }

    public String getAndroidID(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Returns null when the setting is absent, when it equals the one fixed value checked
            // here, or when the lookup throws.
            return androidId != null && !androidId.equals("9774d56d682e549c") ? androidId : null;
        } catch (Exception e) {
            Log.e(TAG, "getAndroidID ERROR: \t" + e);
            return null;
        }
    }

    public String md5(String stringSrc) {
        // Null or empty input gives "" without hashing.
        if (TextUtils.isEmpty(stringSrc)) {
            return "";
        }

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bt = stringSrc.getBytes();
            byte[] mdbt = md5.digest(bt);
            StringBuilder hexValue = new StringBuilder();
            for (byte aMdbt : mdbt) {
                // Masking with 0xff turns the signed byte into 0 to 255, and values under 16 get a
                // leading zero so each byte becomes exactly two hex digits; for example, byte -1
                // becomes 255, which is "ff", and byte 10 becomes "0a".
                int val = aMdbt & 0xff;
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if MD5 is unavailable, in which case the input is returned as it is.
        return stringSrc;
    }

    public String padLeft(String src, int len, char ch) {
        StringBuilder sb = new StringBuilder(src);
        // Inserts ch at the front until the length reaches len; for example, padLeft("7", 3, '0')
        // gives "007", and a source whose length is already len or more comes back unchanged.
        for (int i = 0; i < len && sb.length() < len; i++) {
            sb.insert(0, ch);
        }
        return sb.toString();
    }

    public String padRight(String src, int len, char ch) {
        StringBuilder sb = new StringBuilder(src);
        // Same rule at the end: padRight("ab", 4, '*') gives "ab**".
        for (int i = 0; i < len && sb.length() < len; i++) {
            sb.append(ch);
        }
        return sb.toString();
    }

    public String toJson (Object obj) {

        try {
            // A new Gson is built on every call; any exception is logged and null is returned.
            Gson gson = new Gson();
            return gson.toJson(obj);
        } catch (Exception e) {
            Log.e(TAG, "toJson: Error" + e);
            return null;
        }
    }

    public <T> T toObject(String json, Class<T> type) {
        // Null or empty JSON returns null without parsing, and parse errors also return null, so
        // callers cannot tell the two cases apart.
        if (json == null || json.isEmpty()) {
            return null;
        }

        try {
            Gson gson = new Gson();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Log.e(TAG, "toObject: Error" + e);
            return null;
        }
    }
}
