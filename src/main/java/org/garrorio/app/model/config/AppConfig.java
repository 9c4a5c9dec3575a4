/*
 * Holds app-wide static settings: screen size fields filled in elsewhere, cache subdirectory and
 * file names, and server addresses picked once at class load from the build channel. It also
 * caches the user read from the local database when the class is first initialized, and lazily
 * fetches the input method service to hide the soft keyboard.
 */
package org.garrorio.app.model.config;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.MyApplication;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.util.DeviceInfo;

public class AppConfig {
    public static int screenWidth;
    public static int screenHeight;

    public static String tempDir = "/temp/";
    public static String tempFileName = "temp.jpg";

    public static String apkFileName = "shop.apk";

    public static String imageDir = "/image/";

    public static String crashDir = "/crash/";
    public static String crashFileName = "crash";
    public static String volleyDir = "/volley/";

    public static final String apiBaseUrl;
    public static final String signH5Url;

    static {
        // Alpha and beta channels both resolve to the test hosts; any other channel gets the
        // production hosts.
        apiBaseUrl = DeviceInfo.isAlphaChannel() ? "http://test-api.shop.example" : DeviceInfo.isBetaChannel() ? "http://test-api.shop.example" : "http://api.shop.example";
        signH5Url = DeviceInfo.isAlphaChannel() ? "http://test-web.shop.example/h5/user/sign/" : DeviceInfo.isBetaChannel() ? "http://test-web.shop.example/h5/user/sign/" : "http://web.shop.example/h5/user/sign/";
    }

    /**
     * Runs a database read during class initialization, so the first touch of AppConfig opens the
     * database; null when no user row exists or the read fails.
     */
    public static UserInfo currentUser = UserDao.queryUser();

    private static InputMethodManager inputMethodManager;

    public static Context getContext() {
        return MyApplication.getAppContext();
    }

    public static void hideSoftInput(View focus) {
        // The service is fetched once from the application context and then reused.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) MyApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // A null view does nothing, so callers without a focused view can call this safely.
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
