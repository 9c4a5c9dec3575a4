/*
 * Exercises the app's networking and local storage under Robolectric: version checks through
 * UserApi against the FakeServer, a bare loopback socket standing in as the HTTP proxy, and reads
 * and writes through UserDao and DatabaseManager. checkVersion records the reply and the thread it
 * arrived on in the two one-slot arrays, then blocks in waitFor until the callback has run.
 * checkVersionThrough wraps that call with the JVM proxy properties, so the same request is sent
 * to a chosen loopback port instead. form parses a raw HTTP request by hand, which lets the retry
 * test compare the parameters each attempt carried.
 */
package org.garrorio.app;

import static org.garrorio.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.database.DatabaseManager;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.remote.UserApi;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.util.DeviceInfo;
import org.garrorio.app.server.FakeServer;
import org.garrorio.app.view.pick.entity.City;
import org.garrorio.app.view.pick.entity.County;
import org.garrorio.app.view.pick.entity.Province;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfrastructureTest {

    /**
     * One-slot arrays let the anonymous callback hand its result and its thread back to the test
     * thread, which reads them after waitFor returns.
     */
    private final BaseInfo[] reply = new BaseInfo[1];
    private final Thread[] replyThread = new Thread[1];

    private void checkVersion() throws Exception {
        // Cleared first so a reply left over from an earlier call cannot end the wait before this
        // request has been answered.
        reply[0] = null;
        UserApi.checkVersion(new ResponseCallback() {
            @Override
            public void onResponse(BaseInfo info) {
                reply[0] = info;
                replyThread[0] = Thread.currentThread();
            }
        });
        waitFor("the reply", () -> reply[0] != null);
    }

    /** Asks for the version with this loopback port as the JVM's proxy. */
    private void checkVersionThrough(int port) throws Exception {
        // The standard http.proxyHost and http.proxyPort properties make the JVM's default proxy
        // selection send plain HTTP requests to this loopback port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            checkVersion();
        } finally {
            // Cleared in finally so a failed or timed-out wait does not leave later requests in
            // this JVM routed through the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void postReachesTheServerAndAnswersOnTheMainThread() throws Exception {
        FakeServer server = TestSupport.startServer();
        // The fake server now announces version 99, so the reply's data must carry that version's
        // fields.
        server.setNewVersion(99, "9.9.0", "修复了一些问题", "http://web.shop.example/app.apk", false);
        try {
            checkVersion();
        } finally {
            server.stop();
        }
        // Code 0 is the success case; the data is a JSON string, checked here for the version
        // name.
        assertEquals(0, reply[0].getCode());
        assertNotNull(reply[0].getMessage());
        assertTrue(reply[0].getData(), reply[0].getData().contains("\"version_name\":\"9.9.0\""));
        // The callback must be delivered on the main looper's thread, not on the thread that did
        // the network work.
        assertSame(Looper.getMainLooper().getThread(), replyThread[0]);

        // The same port with nothing behind it: a network error.
        checkVersionThrough(server.port());
        // A failed request still reaches onResponse, as code 502 with the network error message
        // and empty data, rather than through a separate error path.
        assertEquals(502, reply[0].getCode());
        assertEquals("对不起, 网络异常", reply[0].getMessage());
        assertEquals("", reply[0].getData());
    }

    /** The request body that came on this connection, its parameters decoded. */
    private static TreeMap<String, String> form(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        StringBuilder head = new StringBuilder();
        // Reads one byte at a time until the blank line that ends the headers; each byte is cast
        // to a char, which is exact for ASCII header text.
        while (!head.toString().endsWith("\r\n\r\n")) {
            head.append((char) in.read());
        }
        // The header is matched case-insensitively; with no Content-Length the body is empty. For
        // "Content-Length: 42" a 42-byte array is filled one read at a time.
        Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
        byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
        for (int read = 0; read < body.length; read++) {
            body[read] = (byte) in.read();
        }
        // A TreeMap orders the parameters by key, which the signature check below relies on to
        // rebuild the signed string.
        return new TreeMap<>(FakeServer.form(new String(body, StandardCharsets.UTF_8)));
    }

    @Test
    public void postTimedOutIsSignedAnewWhenRetried() throws Exception {
        // A copy-on-write list because the proxy thread adds to it while the test thread reads it
        // afterwards.
        final List<TreeMap<String, String>> sent = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, bound to the loopback address only.
        try (ServerSocket proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // The first post is read and left unanswered, so Volley times out after 20 s and sends it again.
                try (Socket first = proxy.accept(); Socket second = proxy.accept()) {
                    sent.add(form(first));
                    sent.add(form(second));
                    // Only the second connection gets a response; the first stays open without one
                    // until the thread finishes with both.
                    byte[] json = "{\"code\":0,\"msg\":\"\",\"data\":{}}".getBytes(StandardCharsets.UTF_8);
                    second.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\n"
                            + "Content-Length: " + json.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    second.getOutputStream().write(json);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
            // Returns only once the retried request has been answered, which ends the proxy
            // thread's work.
            checkVersionThrough(proxy.getLocalPort());
        }
        assertEquals(0, reply[0].getCode());
        // Exactly two attempts must have reached the proxy: the timed-out post and its retry.
        assertEquals(2, sent.size());
        for (TreeMap<String, String> params : sent) {
            // The sign is removed so the remaining parameters, in key order, can be joined as
            // key=value pairs with the key suffix appended and hashed; each attempt must carry a
            // sign that matches its own parameters.
            String sign = params.remove("sign");
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Only the first pair goes without a separator: {a=1, b=2} becomes "a=1&b=2".
                signed.append(signed.length() == 0 ? "" : "&").append(param.getKey()).append("=").append(param.getValue());
            }
            assertEquals(DeviceInfo.md5(signed + "&key=YOUR_SIGN_KEY"), sign);
        }
    }

    @Test
    public void savedUserReadsBack() {
        UserInfo user = new UserInfo();
        user.setUserId("10001");
        user.setUserName("小明");
        user.setUserMoney(120);
        user.setLevelVip(2);
        // A round trip through the local database: the fields saved here must come back from
        // queryUser, and after clearUser queryUser gives null.
        UserDao.saveUser(user);

        UserInfo stored = UserDao.queryUser();
        assertEquals("10001", stored.getUserId());
        assertEquals("小明", stored.getUserName());
        assertEquals(120, stored.getUserMoney());
        assertEquals(2, stored.getLevelVip());

        UserDao.clearUser();
        assertEquals(null, UserDao.queryUser());
    }

    @Test
    public void shippedAreasReadBackWithCitiesAndCounties() {
        // The shipped area data must be non-empty, with six-character province ids and every
        // province and city holding children.
        List<Province> provinces = UserDao.queryProvinces();
        assertFalse(provinces.isEmpty());
        for (Province province : provinces) {
            assertEquals(6, province.getAreaId().length());
            assertFalse(province.getAreaName(), province.getCities().isEmpty());
            for (City city : province.getCities()) {
                assertFalse(city.getAreaName(), city.getCounties().isEmpty());
            }
        }
        // get() throws if province 440000 is absent, failing the test there.
        Province guangdong = provinces.stream().filter(p -> "440000".equals(p.getAreaId())).findFirst().get();
        assertEquals("广东省", guangdong.getAreaName());
        assertTrue(guangdong.getCities().stream().anyMatch(c -> "440100".equals(c.getAreaId()) && "广州市".equals(c.getAreaName())));

        // A city and a county stored by the app read back under their parents.
        City foshan = new City();
        foshan.setAreaId("440600");
        foshan.setAreaName("佛山市");
        foshan.setProvinceId("440000");
        // Rows link to their parents through provinceId and cityId, so queryCities and
        // queryCounties must return them under those parent ids.
        DatabaseManager.insert("address_city", foshan);
        County chancheng = new County();
        chancheng.setAreaId("440604");
        chancheng.setAreaName("禅城区");
        chancheng.setCityId("440600");
        DatabaseManager.insert("address_county", chancheng);
        assertTrue(UserDao.queryCities("440000").stream().anyMatch(c -> "440600".equals(c.getAreaId()) && "440000".equals(c.getProvinceId())));
        assertEquals("440600", UserDao.queryCounties("440600").get(0).getCityId());
    }
}
