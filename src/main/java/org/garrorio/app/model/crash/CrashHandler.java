/*
 * Installs itself as the process-wide default handler for uncaught exceptions. On a crash it
 * builds a text report of device and app properties followed by the stack traces of the throwable
 * and its causes, logs it, and writes it to one file under the cache crash directory. The app is
 * then exited. A single instance is kept: the first getInstance call creates and registers it, and
 * later calls return that same object and ignore their argument.
 */
package org.garrorio.app.model.crash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;

import org.garrorio.app.control.MyApplication;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.page.Constants;
import org.garrorio.app.model.page.Logger;
import org.garrorio.app.model.util.DeviceInfo;
import org.garrorio.app.model.util.FileUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = null;

    private String crashFilePath = null;
    private StringBuffer crashLog = null;
    private MyApplication application = null;

    private CrashHandler(MyApplication application) {
        this.application = application;
        this.init();
    }

    /**
     * The application passed on the first call is the one used for all later crash files.
     */
    public static CrashHandler getInstance(MyApplication application) {
        if (instance == null) {
            instance = new CrashHandler(application);
        }
        return instance;
    }

    private void init() {
        // Replaces whatever default handler was installed before; that handler is not kept or
        // called.
        Thread.setDefaultUncaughtExceptionHandler(this);
        crashFilePath = null;
        crashLog = new StringBuffer();
    }

    private boolean handleException(Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        LinkedHashMap<String, String> deviceInfo = collectDeviceInfo();
        // collectDeviceInfo always puts ten distinct keys, so this check only returns false if
        // that method changes.
        if (deviceInfo == null || deviceInfo.size() <= 0) {
            return false;
        }

        return writeCrashLog(deviceInfo, throwable);
    }

    private boolean writeCrashLog(LinkedHashMap<String, String> deviceInfo, Throwable throwable) {
        Set<Entry<String, String>> set = deviceInfo.entrySet();
        Iterator<Entry<String, String>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Each property becomes one "key: value" line, in insertion order, because the map is
            // a LinkedHashMap.
            crashLog.append(key + ": " + value);
            crashLog.append(Constants.NEW_LINE);
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace already prints the "Caused by" chain, and the loop then appends each
        // cause again as its own full trace.
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        crashLog.append(result);

        Logger.d("ErrorCrash", "app crash:", crashLog.toString());

        // Builds the path as cache directory + "/crash/" + "crash" + ".txt", so every crash goes
        // to the same file name.
        crashFilePath = FileUtil.getCacheDirectory(application, false) + AppConfig.crashDir + AppConfig.crashFileName + ".txt";
        FileOutputStream fileOutputStream = null;
        File file = null;
        try {
            File dir = new File(FileUtil.getCacheDirectory(application, false), AppConfig.crashDir);
            if (!dir.exists()) {
                // A new directory is created; an existing one is emptied first, so only the latest
                // report is kept on disk.
                dir.mkdirs();
            } else {
                FileUtil.clearDirectory(FileUtil.getCacheDirectory(application, false) + AppConfig.crashDir);
            }
            file = new File(crashFilePath);
            fileOutputStream = new FileOutputStream(file);
            if (fileOutputStream != null) {
                // getBytes uses the platform default charset.
                fileOutputStream.write(crashLog.toString().getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            // Any exception while creating or writing the file is printed and turns the result
            // into false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private LinkedHashMap<String, String> collectDeviceInfo() {
        LinkedHashMap<String, String> deviceInfo = new LinkedHashMap<String, String>();

        deviceInfo.put("sdkCode", DeviceInfo.getOsVersion());
        deviceInfo.put("sdkName", DeviceInfo.getOsName());

        deviceInfo.put("versionCode", String.valueOf(DeviceInfo.getAppVersionCode()));
        deviceInfo.put("versionName", DeviceInfo.getAppVersionName());

        deviceInfo.put("deviceId", DeviceInfo.getDeviceId());
        deviceInfo.put("deviceManufacturer", DeviceInfo.getManufacturer());
        deviceInfo.put("deviceModel", DeviceInfo.getModel());

        deviceInfo.put("channelId", DeviceInfo.getChannelId());
        deviceInfo.put("channel", DeviceInfo.getChannel());

        // Written as width_height, for example "1080_1920"; it reads "0_0" if the static sizes
        // were never set.
        deviceInfo.put("screen", String.valueOf(AppConfig.screenWidth) + "_" + String.valueOf(AppConfig.screenHeight));
        return deviceInfo;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable throwable) {
        // Reporting runs on a new thread and the handler returns at once; exitApp is called after
        // the write whether it succeeded or not.
        new Thread() {
            @Override
            public void run() {
                handleException(throwable);
                MyApplication.exitApp(true);
            }
        }.start();
    }

}
