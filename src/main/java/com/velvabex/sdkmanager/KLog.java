/*
 * Gates every log call on one static switch, off at start, and sends the tag and the finished text
 * to android.util.Log at the debug, info or warn level named by the method.
 */
package com.velvabex.sdkmanager;

import android.util.Log;

/**
 * The SDK's log. Quiet until SDKManager.enableLog(true); arguments are formatted into the message
 * only when there are any.
 */
public class KLog {
    /**
     * Static, so one switch covers every tag and every caller in the process.
     */
    private static boolean ENABLED = false;

    public static void enableLog(boolean enable) {
        ENABLED = enable;
    }

    public static void d(String tag, String message, Object... args) {
        if (ENABLED) {
            Log.d(tag, format(message, args));
        }
    }

    public static void i(String tag, String message, Object... args) {
        if (ENABLED) {
            Log.i(tag, format(message, args));
        }
    }

    public static void w(String tag, String message, Object... args) {
        if (ENABLED) {
            Log.w(tag, format(message, args));
        }
    }

    private static String format(String message, Object... args) {
        // With no arguments the message is returned as is, so a message holding a literal %, such
        // as "100%", does not throw from String.format; with arguments it must be a valid format
        // string.
        return args.length > 0 ? String.format(message, args) : message;
    }
}
