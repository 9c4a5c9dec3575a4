/*
 * Wraps a WebView so that a page loads only after its address answers with HTTP 200, and an error
 * view is shown otherwise; links on the same host stay inside the view with stored cookies
 * attached. Callers pass the views to setupWebView, then call checkUrl off the main thread,
 * because it makes a blocking network request that Android refuses on the main thread. They then
 * hand the returned code to onStatusCode on the main thread. checkUrl records the host that later
 * decides which links stay in the view, and currentUrl tracks the page being loaded. After each
 * page finishes, cache files older than a cut-off earlier today are deleted.
 */
package org.garrorio.app.model.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.garrorio.app.model.prefs.PersonalStore;

public class WebViewHelper {
    /**
     * Set by setupWebView and used by every client callback and by onStatusCode, so setupWebView
     * must run first.
     */
    private WebView webView;
    private View errorView;
    private ProgressBar progressBar;

    private Context context;
    /**
     * currentUrl is the page to load or the last one started; cookieHost is the host checkUrl saw,
     * the only host kept inside the view.
     */
    private String currentUrl;
    private String cookieHost;

    public WebViewHelper(Context context) {
        this.context = context;
    }

    /**
     * Hides the progress bar once progress reaches 100 and shows it at any lower value.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            progressBar.setProgress(newProgress);
        }

        /**
         * Shows the page's alert as a native dialog and confirms the JsResult however the dialog
         * closes. Returning true tells the WebView the alert is handled, and the page script stays
         * paused until confirm is called.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(webView.getContext())
                    .setTitle("Alert")
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            result.confirm();
                        }
                    })
                    .create().show();
            return true;
        }
    }

    /**
     * Walks the tree depth first, clearing a subdirectory's children before testing the directory
     * itself, so an old directory is removed only if it ends up empty. Returns how many deletions
     * succeeded. A null or non-directory file gives 0, and a failure mid-walk, such as listFiles
     * returning null, is caught and that level's count so far is returned.
     */
    private int deleteOldFiles(File file, long time) {
        int num = 0;
        if (file != null && file.isDirectory()) {
            try {
                File[] children = file.listFiles();
                for (File child : children) {
                    if (child.isDirectory()) {
                        num += deleteOldFiles(child, time);
                    }
                    if (child.lastModified() < time) {
                        if (child.delete()) {
                            num += 1;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * A null cookie does nothing. A string holding ';' is split and each piece is set on its own,
     * so "a=1; b=2" becomes "a=1" and " b=2". Before Lollipop, CookieSyncManager must exist before
     * use and is synced afterwards; later versions flush to persist.
     */
    private void setCookies(Context context, String url, String cookie) {
        if (cookie != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (!cookie.contains(";")) {
                cookieManager.setCookie(url, cookie);
            } else {
                String[] cookies = cookie.split(";");
                for (int index = 0; index < cookies.length; index++) {
                    cookieManager.setCookie(url, cookies[index]);
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }
    }

    /**
     * True only when an active network exists and reports itself available; a null context gives
     * false.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = manager.getActiveNetworkInfo();
            if (activeInfo != null) {
                result = activeInfo.isAvailable();
            }
        }
        return result;
    }

    /**
     * Uses the Wi-Fi network's availability whenever the system returns Wi-Fi info, and falls back
     * to the active network only when it does not.
     */
    private boolean isWifiAvailable() {
        boolean result = false;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = manager.getActiveNetworkInfo();
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                result = wifiInfo.isAvailable();
            } else if (activeInfo != null) {
                result = activeInfo.isAvailable();
            }
        }
        return result;
    }

    /**
     * Returns the status code of a request, waiting at most 10 s to connect and 10 s to read. With
     * no network, or on any failure such as a bad URL or a timeout, it returns 404, which
     * onStatusCode treats like any other non-200 code.
     */
    private int getResponseCode(String url) {
        int code = HttpURLConnection.HTTP_NOT_FOUND;
        if (isNetworkAvailable() || isWifiAvailable()) {
            try {
                URL realUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                code = conn.getResponseCode();
                conn.disconnect();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return code;
    }

    /**
     * Records url as the page to load and its host as the one kept in the view, then blocks on the
     * request. A null url leaves no cookie host and yields 404 through the caught failure.
     */
    public int checkUrl(String url) {
        currentUrl = url;
        cookieHost = url != null ? Uri.parse(url).getHost() : null;
        return getResponseCode(url);
    }

    /**
     * The host comparison ignores case but is otherwise exact, so a subdomain of the checked host
     * counts as another host. A null url, a url without a host, or no prior checkUrl call all give
     * false.
     */
    private boolean isCookieHost(String url) {
        if (url == null || cookieHost == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(cookieHost);
    }

    /**
     * Only 200 loads the page, with the cache bypassed and the stored cookies set first. Any other
     * code stops loading, blanks the view and shows the error view.
     */
    public void onStatusCode(int statusCode) {
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                errorView.setVisibility(View.GONE);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                setCookies(context, currentUrl, PersonalStore.getInstance().get("cookie"));
                webView.loadUrl(currentUrl);
                break;
            default:
                webView.stopLoading();
                webView.loadUrl("about:blank");
                errorView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Applies the settings and attaches the clients to the given views. When jsInterface is given,
     * page scripts reach it as the global AppFunction.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public void setupWebView(WebView webView, View errorView, ProgressBar progressBar, Object jsInterface, Drawable background) {
        this.webView = webView;
        this.errorView = errorView;
        this.progressBar = progressBar;

        this.webView.getSettings().setSupportZoom(false);
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.getSettings().setBlockNetworkImage(false);

        this.webView.getSettings().setDomStorageEnabled(true);

        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);

        this.webView.getSettings().setJavaScriptEnabled(true);
        if (jsInterface != null) {
            this.webView.addJavascriptInterface(jsInterface, "AppFunction");
        }

        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        // Transparent base color; a given background drawable then replaces it.
        this.webView.setBackgroundColor(Color.TRANSPARENT);

        if (background != null) {
            this.webView.setBackground(background);
        }

        this.webView.setWebChromeClient(new ChromeClient());
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                view.getSettings().setBlockNetworkImage(false);

                // Only the hour is set, so the cut-off keeps the current minutes and seconds. At
                // 14:25 it is 09:25 today; at 08:10 it is 09:10, which is later than now, so every
                // existing cache file counts as old.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 9);
                long time = calendar.getTimeInMillis();
                deleteOldFiles(context.getCacheDir(), time);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Tracks the page being loaded so that a later onStatusCode call reloads it.
                currentUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failing image or script leaves the page that loaded.
                if (!request.isForMainFrame()) {
                    return;
                }

                // A main-frame failure replaces the page with a blank one and shows the error
                // view, the same as a non-200 check.
                view.stopLoading();
                view.loadUrl("about:blank");
                errorView.setVisibility(View.VISIBLE);
            }

            // Always returns true, so the WebView never loads on its own; same-host links are
            // loaded here after the stored cookies are set again.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Another site opens in the browser, away from this view's scripts and files.
                if (!isCookieHost(url)) {
                    // NEW_TASK is required when context is not an Activity, since Android refuses
                    // to start an activity from such a context without it.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                }
                currentUrl = url;

                setCookies(context, currentUrl, PersonalStore.getInstance().get("cookie"));
                view.loadUrl(currentUrl);

                return true;
            }
        });

        // Back on key down goes back in the page history and consumes the event. With no history,
        // or on key up, it returns false so the activity handles back.
        this.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean result = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
                            webView.goBack();
                            result = true;
                        }
                        break;
                }
                return result;
            }
        });
    }
}
