package com.fenrovan.yuki.logcat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDate {
    /**
     * The current date and time, e.g. "2024-05-01_13-45-30", usable in a file name.
     */
    public static String getDateEN() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }
}
