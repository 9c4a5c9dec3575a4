/*
 * Application subclass that installs MultiDex, keeps the application context and a list of
 * BaseActivity instances in static fields, and starts logging and crash capture at startup.
 * addActivity and removeActivity maintain the list. finishAllActivities and exitApp use it to
 * close every screen. Both static fields are only set in onCreate, so nothing here works before it
 * has run.
 */
package org.garrorio.app.control;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.control.activity.BaseActivity;
import org.garrorio.app.model.crash.CrashHandler;
import org.garrorio.app.model.page.Logger;

public class MyApplication extends MultiDexApplication {
    // 存在于应用生命周期中的实例
    private static Context appContext;
    /**
     * Created in onCreate; every method that touches it assumes onCreate already ran, otherwise
     * the field is still null.
     */
    private static List<BaseActivity> activities;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before any class outside the main dex is needed.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 加入Activity
     */
    public void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    /**
     * 移除Activity
     */
    public void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    /**
     * 退出应用
     *
     * @param exception 是否异常
     */
    public static void exitApp(boolean exception) {
        // 退出应用
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        // The flag only selects the exit status: 1 for an exceptional exit, 0 for a normal one.
        if (exception) {
            System.exit(1);
        } else {
            System.exit(0);
        }
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivities() {
        // Null entries are skipped. The list is cleared once after the loop, because removing
        // entries inside a for-each over an ArrayList would throw ConcurrentModificationException.
        for (BaseActivity activity : activities) {
            if (null != activity) {
                activity.finish();
            }
        }
        // 清空列表
        activities.clear();
    }

    @Override
    public void onCreate() {
        MultiDex.install(this);
        super.onCreate();
        // 初始化实例
        appContext = getApplicationContext();
        activities = new ArrayList<>();

        // 日志
        Logger.init(this);

        // 崩溃拦截
        CrashHandler.getInstance(this);
    }
}
