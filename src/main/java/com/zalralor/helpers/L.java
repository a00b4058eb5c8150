/*
 * Thin wrapper over android.util.Log for debug and error messages, each under a tag.
 */
package com.zalralor.helpers;

import android.util.Log;

/**
 * The app's logging.
 */
public class L {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
