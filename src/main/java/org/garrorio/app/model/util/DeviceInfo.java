/*
 * Static getters for the package version, fixed channel values, device and OS fields, screen size
 * and an MD5 hex digest. Package data comes through getPackageInfo from MyApplication's context,
 * which must be set before the first call. Lookups that fail or return null fall back to 1 or the
 * empty string.
 */
package org.garrorio.app.model.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

import org.garrorio.app.control.MyApplication;

/**
 * App and device facts read from the application context, usable before any activity exists.
 * The String getters never return null: their values are sent as request params.
 */
public class DeviceInfo {
    // 渠道号, 与签到页地址中的 channel_id 相同
    private static final String CHANNEL_ID = "1000";
    private static final String CHANNEL = "official";

    /**
     * Looks up this app's own package with no extra flags; each caller turns a failed lookup into
     * a default.
     */
    private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        Context context = MyApplication.getAppContext();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * Also the SQLite database version, so it is at least 1.
     */
    public static int getAppVersionCode() {
        try {
            return getPackageInfo().versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup gives 1 rather than 0.
            return 1;
        }
    }

    public static String getAppVersionName() {
        try {
            return nonNull(getPackageInfo().versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The channel and build flags always return false here.
     */
    public static boolean isAlphaChannel() {
        return false;
    }

    public static boolean isBetaChannel() {
        return false;
    }

    public static boolean isTestBuild() {
        return false;
    }

    public static String getChannelId() {
        return CHANNEL_ID;
    }

    public static String getChannel() {
        return CHANNEL;
    }

    public static String getDeviceId() {
        // ANDROID_ID can be null, which nonNull turns into the empty string.
        return nonNull(Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getManufacturer() {
        return nonNull(Build.MANUFACTURER);
    }

    public static String getModel() {
        return nonNull(Build.MODEL);
    }

    public static String getSdkVersion() {
        // SDK_INT is an int, so no null check is needed.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getOsVersion() {
        return nonNull(Build.VERSION.RELEASE);
    }

    public static String getOsName() {
        return "android";
    }

    // 32位小写十六进制 md5
    public static String md5(String text) {
        try {
            // The digest is 16 bytes. Masking with 0xff makes each byte non-negative, so %02x
            // prints exactly two digits: a byte of -1 prints "ff". The result is 32 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest or the charset lookup are rethrown unchecked, so
            // callers need no try block.
            throw new RuntimeException(e);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
