/*
 * Wraps one lazily created Volley queue and image loader for the app. Image calls go through
 * loadImage, which encodes the URL, skips views already showing that URL and asks ImageLoader2 for
 * a bitmap capped at the screen size. post and get each build a StringRequest whose success and
 * error listeners fill a single BaseInfo and hand it to the caller's callback; post also fills and
 * signs the caller's parameter map every time Volley asks for the body. Both kinds of request send
 * the stored cookie and use a 20 second timeout with one retry.
 */
package org.garrorio.app.model.load.volley.toolbox;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.prefs.PersonalStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import org.garrorio.app.model.page.Logger;
import org.garrorio.app.model.util.DeviceInfo;

/**
 * volley管理类
 */

public class VolleyManager {
    /**
     * Created and started once in the constructor; the image loader and every post and get request
     * share it.
     */
    private RequestQueue requestQueue;
    private ImageLoader2 imageLoader;
    private ImageCache imageCache;
    private static VolleyManager instance;

    /**
     * The queue is built first because ImageLoader2 needs it; all three read the context from
     * AppConfig, so that context must be set before the first getInstance call.
     */
    private VolleyManager() {
        requestQueue = Volley.newRequestQueue(AppConfig.getContext());
        imageCache = new ImageCache(AppConfig.getContext());
        imageLoader = new ImageLoader2(requestQueue, imageCache);
    }

    /**
     * Creates the instance on first use; the null test is repeated inside the class lock so two
     * threads that both pass the outer test still build only one manager.
     */
    public static VolleyManager getInstance() {
        if (instance == null) {
            synchronized (VolleyManager.class) {
                if (instance == null) {
                    instance = new VolleyManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty URL clears the tag and shows defaultImage, where 0 leaves the view's current
     * image in place.
     */
    private synchronized void loadImage(String url, ImageView imageView, float radius, int errorImage, int defaultImage, boolean useFadeIn, boolean useCircleFadeIn) {
        if (url == null || "".equals(url)) {
            imageView.setTag(null);
            if (defaultImage != 0) {
                imageView.setImageResource(defaultImage);
            }
        } else {
            url = Uri.encode(url, "-![.:/,%?&=]");
            // A load starts unless the view already holds a BitmapDrawable and its tag equals this
            // encoded URL, so rebinding a view to the image it already shows costs no request; the
            // tag then records which URL the view is expected to show.
            if (imageView.getDrawable() == null || !(imageView.getDrawable() instanceof BitmapDrawable) || imageView.getTag() == null || !url.equals(imageView.getTag())) {
                imageView.setTag(url);
                // 使用屏幕宽高作为最大尺寸
                imageLoader.get(url, ImageLoader2.createImageListener(url, imageView, radius, errorImage, defaultImage, useFadeIn, useCircleFadeIn), AppConfig.screenWidth, AppConfig.screenHeight);
            }
        }
    }

    /**
     * Goes straight to the loader with the caller's own size bounds, with no URL encoding or tag
     * check.
     */
    public void fetchImage(final String url, int maxWidth, int maxHeight, final ImageLoader2.ImageListener listener) {
        imageLoader.get(url, listener, maxWidth, maxHeight);
    }

    /**
     * Passes -1.0f as radius and turns off both fade options.
     */
    public void displayImage(String url, ImageView imageView, int errorImage, int defaultImage) {
        loadImage(url, imageView, -1.0f, errorImage, defaultImage, false, false);
    }

    /**
     * Same as displayImage but with the plain fade option turned on.
     */
    public void displayFadeInImage(String url, ImageView imageView, int errorImage, int defaultImage) {
        loadImage(url, imageView, -1.0f, errorImage, defaultImage, true, false);
    }

    // 日志中不输出带签名密钥的参数
    private static String paramsForLog(TreeMap<String, String> params) {
        // Works on a copy, so removing a key here leaves the map that is sent unchanged.
        TreeMap<String, String> copy = new TreeMap<>(params);
        copy.remove("signBefore");
        return copy.toString();
    }

    /**
     * One BaseInfo per call is shared by both listeners; Volley delivers either a response or an
     * error, and each listener ends by calling callback, so the caller gets exactly one result.
     */
    public synchronized void post(final String url, final TreeMap<String, String> params, final ResponseCallback callback) {
        final BaseInfo info = new BaseInfo();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseText) {
                try {
                    // A body that is not JSON, or lacks "code" or "msg", throws into the catch
                    // below and becomes code 502.
                    JSONObject response = new JSONObject(responseText);
                    int code = response.getInt("code");
                    String msg = response.getString("msg");
                    info.setCode(code);
                    info.setMessage(msg);

                    // Only code 0 copies "data" and "cookie", each defaulting to an empty string
                    // when absent; other codes keep just the code and message.
                    if (code == 0) {
                        String data = "";
                        if (response.has("data")) {
                            data = response.getString("data");
                        }
                        String cookie = "";
                        if (response.has("cookie")) {
                            cookie = response.getString("cookie");
                        }
                        info.setData(data);
                        info.setCookie(cookie);
                    }

                    // The log tag is the URL after its last "mobile/" with slashes turned into
                    // underscores, so ".../mobile/user/info" gives "Post_user_info"; without
                    // "mobile/" lastIndexOf gives -1 and the text starts at index 6.
                    Logger.info("Post_" + url.substring(url.lastIndexOf("mobile/") + 7, url.length()).replaceAll("/", "_"),
                            "post url:",
                            "\t" + url,
                            "post params:",
                            "\t" + paramsForLog(params),
                            "return response:",
                            "\t" + responseText);
                    Logger.log(Log.DEBUG, "Post_" + url.substring(url.lastIndexOf("mobile/") + 7, url.length()).replaceAll("/", "_"), responseText.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                    info.setCode(502);
                    info.setMessage("对不起, 未知错误");

                    // Joins the stack frames one per line, falling back to e.toString() if the
                    // array is null.
                    StringBuffer sb = new StringBuffer();
                    StackTraceElement[] stackArray = e.getStackTrace();
                    if (stackArray != null) {
                        for (int i = 0; i < stackArray.length; i++) {
                            if (i != 0)
                                sb.append("\n");

                            sb.append(stackArray[i]);
                        }
                    } else {
                        sb.append(e.toString());
                    }
                    Logger.error("ErrorPost_" + url.substring(url.lastIndexOf("mobile/") + 7, url.length()).replaceAll("/", "_"),
                            "post url:",
                            "\t" + url,
                            "post params:",
                            "\t" + paramsForLog(params),
                            "return response:",
                            "\t" + responseText,
                            "return error:",
                            "\t" + sb.toString());
                }
                // Runs after both the success and the catch path, so a parse failure still reaches
                // the caller as a 502.
                callback.onResponse(info);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley routes timeouts after the retry, failed connections and non-2xx statuses
                // here; all get code 502 with a network message.
                info.setCode(502);
                info.setMessage("对不起, 网络异常");
                // Logs the server's error body when one arrived, otherwise the error's message.
                Logger.error("ErrorPost_" + url.substring(url.lastIndexOf("mobile/") + 7, url.length()).replaceAll("/", "_"),
                        "post url:",
                        "\t" + url,
                        "post params:",
                        "\t" + paramsForLog(params),
                        "return error:",
                        "\t" + (error.networkResponse != null && error.networkResponse.data != null ? new String(error.networkResponse.data) : error.getMessage()),
                        error);
                callback.onResponse(info);
            }
        }) {
            @Override
            public Map getHeaders() {
                return buildHeaders();
            }
            @Override
            protected Map getParams() {
                // Volley calls getParams when it encodes the POST body, so signing happens at send
                // time and again on a retry, with a fresh ttp each time.
                return buildSignedParams();
            }

            // The cookie is read from PersonalStore each time headers are built, so a cookie
            // stored after the request was queued is still sent.
            public TreeMap<String, String> buildHeaders() {
                TreeMap<String, String> headers = new TreeMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                headers.put("Cookie", PersonalStore.getInstance().get("cookie"));
                return headers;
            }

            // The caller's map is filled in place, so the common fields and "sign" stay in it
            // after the call; a retry signs it again without the old "sign".
            protected TreeMap<String, String> buildSignedParams() {
                // Drops the previous signature so it is not hashed into the new one.
                params.remove("sign");
                params.put("api_version", "1");
                params.put("app_version", DeviceInfo.getAppVersionName());
                params.put("channel_id", DeviceInfo.getChannelId());
                params.put("device_code", DeviceInfo.getDeviceId());
                params.put("os", "android");
                params.put("phone_model", DeviceInfo.getManufacturer());
                params.put("system_version", DeviceInfo.getSdkVersion());
                // The current time in milliseconds makes each signature differ even for identical
                // parameters.
                params.put("ttp", String.valueOf(System.currentTimeMillis()));

                if (AppConfig.currentUser != null) {
                    params.put("user_id", AppConfig.currentUser.getUserId());
                }

                // TreeMap iterates keys in ascending order, so {os=android, api_version=1} yields
                // "api_version=1&os=android"; values are joined as they are, without URL encoding.
                StringBuffer buffer = new StringBuffer();
                Iterator iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();

                    // The separator goes before every pair but the first, found by the buffer
                    // still being empty.
                    if (!TextUtils.isEmpty(buffer.toString()))
                        buffer.append("&");
                    buffer.append(entry.getKey() + "=" + entry.getValue());
                }

                // The fixed key ends the hashed string but is never put into the map, so only its
                // MD5 effect is sent.
                buffer.append("&key=");
                buffer.append("YOUR_SIGN_KEY");

                // Added after hashing so the signature is not part of its own input.
                params.put("sign", DeviceInfo.md5(buffer.toString()));

                return params;
            }
        };

        // DefaultRetryPolicy adds timeout times multiplier on each retry, so the first attempt
        // waits 20000 ms and the single retry 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000, //接口超时时间, 单位为ms
                1, //重试次数
                1.0f)); //退避乘数
        requestQueue.add(request);
    }

    /**
     * No parameters or signing: the URL is fetched as given and any successful body counts as
     * success.
     */
    public synchronized void get(final String url, final ResponseCallback callback) {
        final BaseInfo info = new BaseInfo();

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseText) {
                try {
                    // Success is always code 0 with the raw body as data; no JSON is parsed here.
                    info.setCode(0);
                    info.setMessage("");
                    info.setData(responseText);

                    // The log tag is the text after the last "?", or the whole URL when there is
                    // none; ".../list?page=2" gives "Get_page=2".
                    Logger.info("Get_" + url.substring(url.lastIndexOf("?") + 1, url.length()),
                            "post url:",
                            "\t" + url,
                            "return response:",
                            "\t" + responseText);
                    Logger.log(Log.DEBUG, "Get_" + url.substring(url.lastIndexOf("?") + 1, url.length()), responseText.trim());
                } catch (Exception e) {
                    // Setters run first, so this is reached only if logging throws, and the code 0
                    // already set is replaced by 502.
                    e.printStackTrace();
                    info.setCode(502);
                    info.setMessage("对不起, 未知错误");

                    StringBuffer sb = new StringBuffer();
                    StackTraceElement[] stackArray = e.getStackTrace();
                    if (stackArray != null) {
                        for (int i = 0; i < stackArray.length; i++) {
                            if (i != 0)
                                sb.append("\n");

                            sb.append(stackArray[i]);
                        }
                    } else {
                        sb.append(e.toString());
                    }
                    Logger.error("ErrorGet_" + url.substring(url.lastIndexOf("?") + 1, url.length()),
                            "post url:",
                            "\t" + url,
                            "return response:",
                            "\t" + responseText,
                            "return error:",
                            "\t" + sb.toString());
                }
                callback.onResponse(info);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same handling as in post: any Volley error becomes 502 with a network message.
                info.setCode(502);
                info.setMessage("对不起, 网络异常");
                Logger.error("ErrorGet_" + url.substring(url.lastIndexOf("?") + 1, url.length()),
                        "post url:",
                        "\t" + url,
                        "return error:",
                        "\t" + (error.networkResponse != null && error.networkResponse.data != null ? new String(error.networkResponse.data) : error.getMessage()),
                        error);
                callback.onResponse(info);
            }
        }) {
            // GET sends the same form content type and stored cookie as POST.
            @Override
            public Map getHeaders() {
                return buildHeaders();
            }

            public TreeMap<String, String> buildHeaders() {
                TreeMap<String, String> headers = new TreeMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                headers.put("Cookie", PersonalStore.getInstance().get("cookie"));
                return headers;
            }
        };

        // Same 20000 ms first attempt and 40000 ms retry as post.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000, //接口超时时间, 单位为ms
                1, //重试次数
                1.0f)); //退避乘数
        requestQueue.add(request);
    }
}
