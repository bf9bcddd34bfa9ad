/*
 * Forwards static logging calls to android.util.Log, deriving the tag from the calling class when
 * none is given. Each method first drops null input, then asks shouldLog whether its level may be
 * written; shouldLog admits Log.WARN alone. Caller-derived tags come from a fixed stack depth, so
 * the number of Logger frames between the caller and getClassTag must not change. Derived tags get
 * the RTV- prefix and are cut to 23 characters.
 */
package com.priratix.telemetry;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Allows for static forwarding to standard Android Log class
 * using a prefixed class name as the log tag.
 */
public class Logger {
    private static final String prefix = "RTV-";
    /**
     * 23 is Android's log tag length limit; with the 4-character prefix, 19 characters remain for
     * the class name.
     */
    private static final int maxLen = 23 - prefix.length();

    /**
     * Returns the bare simple name, with neither the RTV- prefix nor the length cut that the
     * no-argument form applies.
     */
    public static String getClassTag(final Class clazz) {
        return clazz.getSimpleName();
    }

    public static String getClassTag() {
        try {
            // Frame 4 is taken to be the class that called the public Logger method: below it sit
            // the frames of the stack walk itself, getClassTag and that Logger method, so adding
            // or removing a Logger frame changes which class is named.
            final int callerIndex = 4;
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            final String className = stackTrace[callerIndex].getClassName();
            // Keeps the text after the last dot: "com.priratix.telemetry.Logger" becomes
            // "Logger".
            String classTag = className.substring(className.lastIndexOf(".") + 1);
            // Longer names are cut to 19 characters and shorter ones are kept: AdNetworkMetrics
            // (16 characters) gives RTV-AdNetworkMetrics, 20 characters; a nested class keeps its
            // Outer$Inner form, since only dots are split on.
            final int tagLen = Math.min(classTag.length(), maxLen);
            classTag = prefix + classTag.substring(0, tagLen);
            return classTag;
        } catch (Exception e) {
            // Any failure, such as a stack shallower than five frames, is logged under a fixed
            // tag, and the method returns null rather than throwing.
            Log.e("RTV-Logger", e.getMessage(), e);
            return null;
        }
    }

    /**
     * The level check runs on the calling thread, the Toast is posted to the activity's UI thread,
     * and the text also goes to v(msg); a null activity skips both.
     */
    public static void toast(final Activity activity, final String msg) {
        if (shouldLog(getClassTag(), Log.VERBOSE) && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
            v(msg);
        }
    }

    /**
     * Every overload that takes a message drops a null one before any stack walk; getClassTag runs
     * once for the check and again for the write, both at the same depth.
     */
    public static void v(final String msg) {
        if (msg == null) {
            return;
        }

        if (shouldLog(getClassTag(), Log.VERBOSE)) {
            String message = prependInfo(msg);
            Log.v(getClassTag(), message);
        }
    }

    /**
     * A null tag delegates to v(msg), which derives the tag from the stack, so one more Logger
     * frame lies between the caller and getClassTag.
     */
    public static void v(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (tag == null) {
            v(msg);
            return;
        }

        if (shouldLog(tag, Log.VERBOSE)) {
            Log.d(tag, msg);
        }
    }

    public static void v(final String msg, final Throwable tr) {
        if (msg == null || tr == null) {
            return;
        }

        if (shouldLog(getClassTag(), Log.VERBOSE)) {
            String message = prependInfo(msg);
            Log.d(getClassTag(), message, tr);
        }
    }

    public static void v(final String tag, final String msg, final Throwable tr) {
        if (msg == null || tr == null) {
            return;
        }
        if (tag == null) {
            v(msg, tr);
            return;
        }

        if (shouldLog(tag, Log.VERBOSE)) {
            String message = prependInfo(msg);
            Log.d(tag, message, tr);
        }
    }

    public static void d(final String msg) {
        if (msg == null) {
            return;
        }

        if (shouldLog(getClassTag(), Log.DEBUG)) {
            String message = prependInfo(msg);
            Log.d(getClassTag(), message);
        }
    }

    public static void d(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (tag == null) {
            d(msg);
            return;
        }

        if (shouldLog(tag, Log.DEBUG)) {
            String message = prependInfo(msg);
            Log.d(tag, message);
        }
    }

    public static void d(final String msg, final Throwable tr) {
        if (msg == null || tr == null) {
            return;
        }

        if (shouldLog(getClassTag(), Log.DEBUG)) {
            String message = prependInfo(msg);
            Log.d(getClassTag(), message, tr);
        }
    }

    public static void d(final String tag, final String msg, final Throwable tr) {
        if (msg == null || tr == null) {
            return;
        }
        if (tag == null) {
            d(msg, tr);
            return;
        }

        if (shouldLog(tag, Log.DEBUG)) {
            String message = prependInfo(msg);
            Log.d(tag, message, tr);
        }
    }

    public static void i(final String msg) {
        if (msg == null) {
            return;
        }

        if (shouldLog(getClassTag(), Log.INFO)) {
            String message = prependInfo(msg);
            Log.v(getClassTag(), message);
        }
    }

    public static void i(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (tag == null) {
            i(msg);
            return;
        }

        if (shouldLog(tag, Log.INFO)) {
            Log.d(tag, msg);
        }
    }

    public static void i(final String msg, final Throwable tr) {
        if (msg == null || tr == null) {
            return;
        }

        if (shouldLog(getClassTag(), Log.INFO)) {
            String message = prependInfo(msg);
            Log.d(getClassTag(), message, tr);
        }
    }

    public static void i(final String tag, final String msg, final Throwable tr) {
        if (msg == null || tr == null) {
            return;
        }
        if (tag == null) {
            i(msg, tr);
            return;
        }

        if (shouldLog(tag, Log.INFO)) {
            String message = prependInfo(msg);
            Log.d(tag, message, tr);
        }
    }

    public static void w(final String msg) {
        if (msg == null) {
            return;
        }

        if (shouldLog(getClassTag(), Log.WARN)) {
            String message = prependInfo(msg);
            Log.w(getClassTag(), message);
        }
    }

    /**
     * A null tag is resolved in place with getClassTag, which keeps it directly inside this public
     * method at the depth its frame index expects.
     */
    public static void w(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (tag == null) {
            tag = getClassTag();
        }

        if (shouldLog(tag, Log.WARN)) {
            String message = prependInfo(msg);
            Log.w(tag, message);
        }
    }

    public static void w(final String msg, final Throwable tr) {
        if (msg == null || tr == null) {
            return;
        }

        if (shouldLog(getClassTag(), Log.WARN)) {
            String message = prependInfo(msg);
            Log.w(getClassTag(), message, tr);
        }
    }

    /**
     * Only a null message stops the call; a null throwable is passed on to Log.w, whereas w(msg,
     * tr) writes nothing when tr is null.
     */
    public static void w(String tag, final String msg, final Throwable tr) {
        if (msg == null) {
            return;
        }
        if (tag == null) {
            tag = getClassTag();
        }

        if (shouldLog(tag, Log.WARN)) {
            String message = prependInfo(msg);
            Log.w(tag, message, tr);
        }
    }

    public static void e(final String msg) {
        if (msg == null) {
            return;
        }

        if (shouldLog(getClassTag(), Log.ERROR)) {
            Log.v(getClassTag(), msg);
        }
    }

    public static void e(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (tag == null) {
            e(msg);
            return;
        }

        if (shouldLog(tag, Log.ERROR)) {
            String message = prependInfo(msg);
            Log.d(tag, message);
        }
    }

    /**
     * Logs the throwable on its own with no message text, and prependInfo is not applied.
     */
    public static void e(final Throwable tr) {
        if (tr == null) {
            return;
        }

        if (shouldLog(getClassTag(), Log.ERROR)) {
            Log.d(getClassTag(), "", tr);
        }
    }

    public static void e(final String msg, final Throwable tr) {
        if (msg == null || tr == null) {
            return;
        }

        if (shouldLog(getClassTag(), Log.ERROR)) {
            String message = prependInfo(msg);
            Log.d(getClassTag(), message, tr);
        }
    }

    public static void e(final String tag, final String msg, final Throwable tr) {
        if (msg == null || tr == null) {
            return;
        }
        if (tag == null) {
            e(msg, tr);
            return;
        }

        if (shouldLog(tag, Log.ERROR)) {
            String message = prependInfo(msg);
            Log.d(tag, message, tr);
        }
    }

    /**
     * Returns msg as given; the formatting overloads pass their text through here before writing,
     * so changing this method changes the text of those writes.
     */
    public static String prependInfo(final String msg) {
        return msg;
    }

    // only warnings are logged
    private static boolean shouldLog(final String tag, final int priority) {
        // The tag argument is not consulted; the result depends on priority alone, so no single
        // tag can be raised or silenced on its own.
        return priority == Log.WARN;
    }
}
