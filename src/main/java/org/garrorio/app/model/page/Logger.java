package org.garrorio.app.model.page;

import android.content.Context;
import android.util.Log;

import org.garrorio.app.model.util.FileUtil;

/**
 * Tagged logging to logcat. Parts of one entry are joined with line breaks; no log files are
 * written, so getLogDir() stays null and callers fall back to getDefaultLogDir().
 */
public class Logger {
    private static Logger instance;

    private Context context;
    private String logDir;

    private Logger(Context context) {
        // Holds the application context so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Called once from MyApplication.onCreate; getInstance() is null before that.
     */
    public static void init(Context context) {
        instance = new Logger(context);
    }

    public static Logger getInstance() {
        return instance;
    }

    public String getLogDir() {
        return logDir;
    }

    // 默认日志目录: 缓存目录下的 log
    public String getDefaultLogDir() {
        return FileUtil.getCacheDirectory(context, false) + "/log/";
    }

    public static void log(String tag, Object... parts) {
        Log.d(tag, join(parts, parts.length));
    }

    public static void log(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts, parts.length));
    }

    /**
     * A Throwable as the last part is logged with its stack trace.
     */
    public static void error(String tag, Object... parts) {
        // Only a trailing Throwable is split off. For example, error(tag, "a", "b", e) logs "a"
        // and "b" on two lines plus e's stack trace.
        if (parts.length > 0 && parts[parts.length - 1] instanceof Throwable) {
            Log.e(tag, join(parts, parts.length - 1), (Throwable) parts[parts.length - 1]);
        } else {
            Log.e(tag, join(parts, parts.length));
        }
    }

    public static void d(String tag, String title, String body) {
        Log.d(tag, title + Constants.NEW_LINE + body);
    }

    /**
     * Joins the first count parts with NEW_LINE. No parts gives an empty message, and a null part
     * prints as "null".
     */
    private static String join(Object[] parts, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i != 0)
                builder.append(Constants.NEW_LINE);
            builder.append(parts[i]);
        }
        return builder.toString();
    }
}
