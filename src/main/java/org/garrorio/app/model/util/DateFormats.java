package org.garrorio.app.model.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared formats; SimpleDateFormat is not thread-safe, so use them on the main thread only.
 */
public class DateFormats {
    // 日期
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    // 日期时间
    public static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
}
