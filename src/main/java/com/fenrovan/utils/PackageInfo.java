/*
 * Builds a version label from the installed package info as versionName, an underscore and the
 * version code, for example "2.3.1_45".
 */
package com.fenrovan.utils;

import android.content.Context;
import android.os.Build;

public class PackageInfo {
    //获取当前应用版本号（versionName_versionCode）
    public static String getAppVersion(Context context) {

        String versionName = "";
        try{
            android.content.pm.PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // getLongVersionCode exists only from API 28 (P), so older devices use the int
            // versionCode.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                versionName = versionName + "_" + packageInfo.versionCode;
            } else {
                versionName = versionName + "_" + packageInfo.getLongVersionCode();
            }
        }catch(Exception e) {
            // A failed lookup leaves the empty string as the result.
            e.printStackTrace();
        }

        return versionName;

    }
}
