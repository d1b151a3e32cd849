/*
 * Thin wrapper over android.util.Log that drops every message while the static enabled flag is
 * false. The flag is false until enable() sets it, and nothing here sets it back.
 */
package com.valdelix.helpers;

import android.util.Log;

/**
 * Silent until enable() is called (the launcher does so first thing).
 */
public class LogHelper {

    private static boolean enabled;

    private LogHelper() {
    }

    public static void enable() {
        enabled = true;
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null".
        if (enabled)
            Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (enabled)
            Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (enabled)
            Log.w(tag, String.valueOf(msg));
    }
}
