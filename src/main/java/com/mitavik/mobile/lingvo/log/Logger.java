/*
 * Static pass-throughs to android.util.Log with the same level names, so each call lands in the
 * system log under its tag; nothing is filtered or stored here.
 */
package com.mitavik.mobile.lingvo.log;

import android.util.Log;

/**
 * The application's log: every message goes to the system log under its tag.
 */
public final class Logger {

    /**
     * No instances; all methods are static.
     */
    private Logger() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    /**
     * Logs the throwable's stack trace with no message text.
     */
    public static void w(String tag, Throwable throwable) {
        Log.w(tag, throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
