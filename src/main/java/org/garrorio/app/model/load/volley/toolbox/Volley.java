package org.garrorio.app.model.load.volley.toolbox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.io.File;

import org.garrorio.app.model.config.AppConfig;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import org.garrorio.app.model.util.FileUtil;

public class Volley {

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context) {
        return createRequestQueue(context, null);
    }

    private static RequestQueue buildRequestQueue(Context context, Network network) {
        // Responses go in a subdirectory named by AppConfig.volleyDir under the app cache
        // directory, capped at 20 MiB.
        File cacheDir = new File(FileUtil.getCacheDirectory(context, false), AppConfig.volleyDir);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, 20 * 1024 * 1024), network);
        // The queue is started here, so callers get a queue that is already dispatching.
        queue.start();

        return queue;
    }

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @param stack An {@link HttpStack} to use for the network, or null for default.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue createRequestQueue(Context context, HttpStack stack) {
        Network network;
        if (stack == null) {
            //2.3版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                network = new BasicNetwork(new HurlStack());
            } else {
                // Below API 9, use an HttpClient based stack with the package name and version as user agent.
                String userAgent = "volley/0";
                try {
                    String packageName = context.getPackageName();
                    PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                    // The user agent is "package/versionCode"; if the package lookup fails it
                    // stays "volley/0".
                    userAgent = packageName + "/" + info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }
                network = new BasicNetwork(new HttpClientStack(AndroidHttpClient.newInstance(userAgent)));
            }
        } else {
            network = new BasicNetwork(stack);
        }
        return buildRequestQueue(context, network);
    }

}
