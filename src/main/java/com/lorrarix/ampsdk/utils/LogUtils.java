/*
 * Wraps android.util.Log with a global on/off switch and automatic caller tagging. Each public
 * v/d/i/w/e call goes through showLogWithLineNum. That method reads the calling frame from the
 * stack trace and builds a tag of LOG_TAG plus the caller's simple class name and method. It
 * prefixes the message with the caller's file and line, and splits long messages into chunks of at
 * most LIMIT_LENGTH characters. The enable flag is static, so one switch governs every caller.
 */
package com.lorrarix.ampsdk.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    public static final String LOG_TAG = "[txz_tow_wheeler]";

    /**
     * Checked on every call; false drops all output before any stack walk.
     */
    private static boolean logEnable = true;

    public static void enableLog(boolean enable) {
        logEnable = enable;
    }

    public static void v(String TAG, String msg) {
        showLogWithLineNum(TAG, LOG_V, msg);
    }

    public static void v(String msg) {
        showLogWithLineNum(null, LOG_V, msg);
    }

    public static void d(String TAG, String msg) {
        showLogWithLineNum(TAG, LOG_D, msg);
    }

    public static void d(String msg) {
        showLogWithLineNum(null, LOG_D, msg);
    }

    public static void i(String TAG, String msg) {
        showLogWithLineNum(TAG, LOG_I, msg);
    }

    public static void i(String msg) {
        showLogWithLineNum(null, LOG_I, msg);
    }

    public static void w(String TAG, String msg) {
        showLogWithLineNum(TAG, LOG_W, msg);
    }

    public static void w(String msg) {
        showLogWithLineNum(null, LOG_W, msg);
    }

    public static void e(String TAG, String msg) {
        showLogWithLineNum(TAG, LOG_E, msg);
    }

    public static void e(String msg) {
        showLogWithLineNum(null, LOG_E, msg);
    }

    /**
     * Level codes used by the switches in showLogWithLineNum; a value outside 1 to 5 logs nothing.
     */
    private static final int LOG_V = 1;
    private static final int LOG_D = 2;
    private static final int LOG_I = 3;
    private static final int LOG_W = 4;
    private static final int LOG_E = 5;

    /**
     * 打印字长度限制
     */
    private static final int LIMIT_LENGTH = 3072;

    /**
     * Index 5 is taken as the frame of the code that called the public logging method, so it
     * depends on the exact call depth through showLogWithLineNum; adding or removing a wrapper
     * layer makes it tag the wrong frame.
     */
    private static String[] getAutoJumpLogInfos() {
        String[] infos = new String[]{"", "", ""};
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // With fewer than six frames the three empty strings are returned, so logging still goes
        // ahead with a bare tag.
        if (elements.length < 6) {
            Log.e(TAG, "Stack is too shallow!!!");
            return infos;
        } else {
            // Keeps only the part after the last dot, e.g. pkg.Foo becomes [txz_tow_wheeler]Foo; a
            // name with no dot stays whole because lastIndexOf gives -1.
            infos[0] = LOG_TAG + elements[5].getClassName()
                    .substring(elements[5].getClassName().lastIndexOf(".") + 1);
            infos[1] = elements[5].getMethodName() + "()";
            infos[2] = " (" + elements[5].getFileName() + ":"
                    + elements[5].getLineNumber() + ") ";
            return infos;
        }
    }

    private static void showLogWithLineNum(String subTAG, int logType,
                                           String messages) {
        if (!logEnable) {
            return;
        }

        String[] infos = getAutoJumpLogInfos();
        // A sub-tag is appended as prefix and class, a colon, then subTAG, unless it is empty or
        // already equals the built tag.
        if (!TextUtils.isEmpty(subTAG) && !(subTAG.equals(infos[0]))) {
            infos[0] = infos[0] + ":" + subTAG;
        }

        // An empty or null message is logged once rather than skipped, because the loop below
        // would run zero times; a null message prints as the text null.
        if (TextUtils.isEmpty(messages)) {
            switch (logType) {
                case LOG_V:
                    Log.v(infos[0] + "." + infos[1], infos[2] + messages);
                    break;
                case LOG_D:
                    Log.d(infos[0] + "." + infos[1], infos[2] + messages);
                    break;
                case LOG_I:
                    Log.i(infos[0] + "." + infos[1], infos[2] + messages);
                    break;
                case LOG_W:
                    Log.w(infos[0] + "." + infos[1], infos[2] + messages);
                    break;
                case LOG_E:
                    Log.e(infos[0] + "." + infos[1], infos[2] + messages);
                    break;
                default:
                    break;
            }
            return;
        }
        // Splits into chunks of LIMIT_LENGTH characters, e.g. 7000 characters gives 3072, 3072 and
        // 856, each logged with the same tag and location prefix.
        for (int i = 0; i < messages.length(); ) {
            int len = LIMIT_LENGTH;
            // Clamps the last chunk so substring never runs past the end.
            if (messages.length() < i + len) {
                len = messages.length() - i;
            }

            String msg = messages.substring(i, i + len);
            i += len;
            switch (logType) {
                case LOG_V:
                    Log.v(infos[0] + "." + infos[1], infos[2] + msg);
                    break;
                case LOG_D:
                    Log.d(infos[0] + "." + infos[1], infos[2] + msg);
                    break;
                case LOG_I:
                    Log.i(infos[0] + "." + infos[1], infos[2] + msg);
                    break;
                case LOG_W:
                    Log.w(infos[0] + "." + infos[1], infos[2] + msg);
                    break;
                case LOG_E:
                    Log.e(infos[0] + "." + infos[1], infos[2] + msg);
                    break;
                default:
                    break;
            }
        }
    }

    private final static String TAG = "LogUtils";
}
