/*
 * Supplies device identity and environment strings: locale, WebView user agent, brand, model, OS
 * version, Android ID and MD5 hex digests. getDeviceID keeps one identifier in two places, a
 * private SharedPreferences entry and a small file inserted into the shared MediaStore audio
 * collection. It checks preferences first, then the shared file, copying a value found there into
 * preferences. A new identifier comes from the Android ID or, failing that, a random UUID, and is
 * written to both stores. The static _androidId and m_saveFileName fields are shared by every
 * call, so setSaveFileName must run before the first lookup to affect both reading and writing.
 */
package com.quanefen.device;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdUtils {

    private final static String TAG = "DeviceUtils";
    private final static String INTERNAL_KEY = "__DEVICE_UUID_INTERNAL_KEY";
    private static String _androidId = null;
    /**
     * Display name of the shared file; the name without its last three characters, plus a
     * wildcard, is also the search pattern in getExternalUUID.
     */
    private static String m_saveFileName = "_sys_device_vid.au";

    // 获取系统语言 en_US, ko_KR, zh_CN, zh_TW, ja_JP
    public static String getLocaleIdentifier() {
        String lang = Locale.getDefault().toString();
        if(TextUtils.isEmpty(lang))
            lang = "";
        // Locale.toString can end with a script tag, e.g. "zh_CN_#Hans"; splitting on "_#" keeps
        // "zh_CN", while a locale without one comes back whole.
        String langs[] = lang.split("_#", 2);
        lang = langs[0];
        return lang;
    }

    /**
     * Null or empty names are ignored; a new name changes both where getExternalUUID searches and
     * what saveExternalUUID writes.
     */
    public static void setSaveFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        m_saveFileName = name;
    }

    // 获取webview浏览器的UA
    public static String getWebUA(Context ctx) {
        return WebSettings.getDefaultUserAgent(ctx.getApplicationContext());
    }

    // 获取设备唯一标识符
    public static String getDeviceID(Context ctx) {


        // 优先从系统内缓存获取
        String internalUUID = getInternalUUID(ctx);
        // A value already in preferences wins even if the shared file holds a different one, and
        // the shared file is not rewritten in that case.
        if (!TextUtils.isEmpty(internalUUID)) {
            Log.d(TAG, "getDeviceId: internalUUID - " + internalUUID);
            return internalUUID;
        }
        // 在公共存储区域获取
        String externalUUID = getExternalUUID(ctx);
        if (!TextUtils.isEmpty(externalUUID)) {
            Log.d(TAG, "getDeviceId: externalUUID - " + externalUUID);
            // 同步到系统缓存中
            saveInternalUUID(ctx, externalUUID);
            return externalUUID;
        }
        // 如果都未获取到，使用 androidId 或 随机生成
        String uuid = getAndroidID(ctx);
        if (TextUtils.isEmpty(uuid)) {
            Log.d(TAG, "getDeviceId: AndroidId获取失败,创建UUID");
            uuid = getRandomUUID();
        }
        // 同步到公共存储区
        saveExternalUUID(ctx, m_saveFileName, uuid);
        // 再同步到系统缓存中,双备份
        saveInternalUUID(ctx, uuid);
        Log.d(TAG, "getDeviceId: create - " + uuid);
        return uuid;
    }

    /**
     * The id is hashed by md5 into 32 lowercase hex characters and then uppercased.
     */
    public static String getDeviceID_MD5(Context ctx) {
        String uuid = getDeviceID(ctx);
        if (uuid == null) {
            return null;
        }
        return md5(uuid).toUpperCase();
    }


    // 从系统内获取uuid
    public static String getInternalUUID(Context ctx) {
        // Preferences file and key share one name; null means nothing has been stored yet.
        SharedPreferences config = ctx.getSharedPreferences(INTERNAL_KEY, Context.MODE_PRIVATE);
        return config.getString(INTERNAL_KEY, null);
    }

    // 系统内缓存中保存
    private static void saveInternalUUID(Context ctx, String str) {
        SharedPreferences config = ctx.getSharedPreferences(INTERNAL_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putString(INTERNAL_KEY, str);
        // apply() writes to disk asynchronously, but the next getInternalUUID in this process sees
        // the value at once.
        editor.apply();
    }


    // 从公共存储区域中获取uuid
    public static String getExternalUUID(Context ctx) {
        // Before Android 10 both storage permissions are required; without them the shared copy is
        // skipped and null is returned.
        if (!checkPermission(ctx))
            return null;

        String result = null;
        try {
            final String[] columns = {
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media._ID,
            };
            ContentResolver resolver = ctx.getContentResolver();
            String whereClause = "_display_name like ?";
            // With the default name "_sys_device_vid.au" the LIKE pattern becomes
            // "_sys_device_vid%".
            String[] whereArgs = { m_saveFileName.substring(0, m_saveFileName.length() - 3) + "%" };
            Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    columns, whereClause, whereArgs, null);
            Log.d(TAG, "Number of files found: " + cursor.getCount());

            // Rows are read in cursor order; the first file with non-empty content ends the loop,
            // and files that fail to open are skipped.
            while(cursor.moveToNext()){
                int displayTitleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                String title = cursor.getString(displayTitleColumn);
                Log.d(TAG, "getExternalUUID: display_title -> " + title);

                int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendPath(String.valueOf(cursor.getInt(idColumn))).build();

                try {
                    ContentResolver contentResolver = ctx.getContentResolver();
                    ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r", null);
                    FileInputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                    // Line breaks are dropped by inputStreamToString, so the value is the file's
                    // lines joined together.
                    String str = inputStreamToString(inputStream);
                    Log.d(TAG, "getExternalUUID: content -> " + str);
                    result = str;
                } catch (FileNotFoundException | RuntimeException e) {
                    e.printStackTrace();
                }

                if (result != null && !TextUtils.isEmpty(result)) {
                    Log.d(TAG, "读取UUID:" + result);
                    break;
                }
            }

            cursor.close();

        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads line by line in the platform default charset and joins without separators, e.g.
     * "ab\ncd" becomes "abcd"; the stream is closed in every case, and a read error returns what
     * was read so far.
     */
    private static String inputStreamToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * True if the directory already exists or mkdirs succeeds; false for an empty path or a failed
     * mkdirs.
     */
    private static boolean createDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            Log.i(TAG, "createDir: " + path);
            return file.mkdirs();
        }
        return true;
    }
    // 保存uuid至公共存储区
    private static boolean saveExternalUUID(Context ctx, String filename, String uuid) {
        if (!checkPermission(ctx))
            return false;

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, filename);
            // The audio MIME type lets the entry go into the same audio collection that
            // getExternalUUID queries.
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");

            ContentResolver contentResolver;
            // From Android 10 the location is a relative path, Notifications/quanefen. Older
            // versions need an absolute DATA path under external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Audio.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_NOTIFICATIONS + File.separator + "quanefen");
            } else {
                String path = Environment.getExternalStorageDirectory().getPath() + File.separator +
                        Environment.DIRECTORY_NOTIFICATIONS + File.separator + "quanefen";
                // If the directory cannot be made, DATA is left unset and the insert still goes
                // ahead without it.
                if (createDir(path)) {
                    values.put(MediaStore.Audio.Media.DATA, path + File.separator + filename);
                }
            }

            contentResolver = ctx.getContentResolver();

            Uri uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try {
                    ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "w", null);
                    FileOutputStream outputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                    // Written in the default charset with no newline, so getExternalUUID reads
                    // back the same string.
                    outputStream.write(uuid.getBytes());
                    outputStream.close();

                    values.clear();

                    Log.i(TAG, "写入UUID: " + uuid);

                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i(TAG, "saveUUID: uri == null");
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * From Android 10 nothing is checked and true is returned; below that both READ and
     * WRITE_EXTERNAL_STORAGE must be granted.
     */
    private static boolean checkPermission(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true;

        if (ctx.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ctx.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(TAG, "checkPermission: 缺少权限 READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE");
            return false;
        }
        return true;
    }

    // 获取 androidId
    public static String getAndroidID(Context ctx) {
        // Cached in a static field after the first accepted read, so later calls skip
        // Settings.Secure.
        if (_androidId != null && !_androidId.isEmpty())
            return _androidId;
        _androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ID or this one fixed value is rejected and not cached, so getDeviceID falls back
        // to a random UUID and the next call queries again.
        if (_androidId == null || _androidId.equals("9774d56d682e549c")) {
            _androidId = null;
            return null;
        }
        return _androidId;
    }

    // 生成uuid
    public static String getRandomUUID() {
        // Random version-4 UUID in its 36-character hyphenated text form, different on each call.
        return UUID.randomUUID().toString();
    }

    // 获取 md5 加密后的 androidId
    public static String getAndroidID_MD5(Context ctx) {
        String androidId = getAndroidID(ctx);
        if (androidId == null) {
            return null;
        }
        return md5(androidId).toUpperCase();
    }

    // 获取 md5 加密后的 uuid
    public static String getRandomUUID_MD5() {
        // Hashes a fresh random value each call, so this digest is never the same twice in
        // practice.
        return md5(getRandomUUID()).toUpperCase();
    }

    // 获取设备品牌
    public static String getBrand() {
        return Build.BRAND;
    }

    // 获取设备型号
    public static String getModel() {
        return Build.MODEL;
    }

    // 获取系统版本
    public static String getOSVer() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns "" for null or empty input; each digest byte becomes two lowercase hex digits,
     * giving 32 characters.
     */
    public static String md5(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] md5Data = md5.digest(input.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte im:md5Data) {
                // Masking maps the signed byte into 0–255, e.g. -1 becomes 255 and prints as "ff"
                // rather than a sign-extended value.
                int v = im & 0xff;
                String hv = Integer.toHexString(v);
                // Single-digit values are padded, e.g. 10 gives "a" and is written as "0a", so
                // every byte stays two characters wide.
                if (hv.length() == 1) {
                    hv = "0" + hv;
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only if MD5 is unavailable; the input is then returned unhashed.
        return input;
    }
}
