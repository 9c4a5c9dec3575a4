// Stand-in for the legacy platform class android.net.http.AndroidHttpClient, which SDK 35 no longer
// has. Only newInstance(String) is provided, as used by Volley.java's pre-API-9 branch; it builds an
// Apache httpclient 4.5 client that sends the given user agent.
package android.net.http;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public final class AndroidHttpClient {

    private AndroidHttpClient() {
    }

    /**
     * This sets no timeouts, unlike the platform class, which presets them.
     */
    public static CloseableHttpClient newInstance(String userAgent) {
        return HttpClients.custom().setUserAgent(userAgent).build();
    }
}
