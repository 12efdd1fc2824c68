/*
 * Settings live in one private SharedPreferences file. getInstance builds a fresh wrapper each
 * time, but all wrappers read the same named file. Setters use apply(), which updates memory at
 * once and writes to disk in the background, so a value just set reads back through any instance.
 * The privacy flag is a boolean stored under its own key.
 */
package com.fenrovan.yuki.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the SDK, kept in one SharedPreferences file.
 */
public class SharedInfoService {
    /**
     * Every instance opens the file under this name, so they all share the same values.
     */
    private static final String FILE_NAME = "__yuki_shared_info";
    private static final String KEY_PRIVACY_AGREED = "__key_PrivacyAgreed";

    private final SharedPreferences sp;

    private SharedInfoService(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedInfoService getInstance(Context context) {
        // A new wrapper is built on every call; it holds nothing but the preferences handle.
        return new SharedInfoService(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply() returns without waiting for the disk write.
        sp.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getPrivacyAgreed() {
        // This reads false until setPrivacyAgreed(true) has been called.
        return getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public void setPrivacyAgreed(boolean agreed) {
        setBoolean(KEY_PRIVACY_AGREED, agreed);
    }
}
