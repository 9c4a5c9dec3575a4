// Stands in for the app's server (api.shop.example, web.shop.example): a loopback HTTP server that the app
// reaches as its HTTP proxy, answering the API with in-memory state, images with plain PNGs, and the web pages.
package org.garrorio.app.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class FakeServer {

    /**
     * Seeded users that can log in by SMS code: 小明 (id 10001, VIP 2, addresses 王小明 (default) and 王大明; bag: user item 1001
     * 皮卡丘公仔 deliverable, 1003 10元话费卡 exchange only) and 小红 (10002, user item 1002). New users get ids from
     * 10003 and user items from 1004 on, in order of creation. 小明 and 小红 follow each other. Ten players without a
     * phone (20001 阿杰 … 20010 静静, no follows) fill a second ranking page: 阿杰 won 招财猫 10 days ago, 小美 40 days ago.
     */
    public static final String MOBILE_MING = "13800000001", MOBILE_HONG = "13800000002";
    /** Single-use exchange codes: 100 coins + 50 points; 1 magic + 20 experience; 500 coins + 200 points + 2 magic + 100 experience. */
    public static final String CODE_HELLO = "HELLO2024", CODE_MAGIC = "MAGIC1", CODE_BIG = "BIGGIFT";
    /** Results for {@link #nextGrab(int)}. */
    public static final int GRAB_LOSE = 0, GRAB_WIN = 1, GRAB_CRIT = 2;

    private final Shop shop = new Shop();
    private HttpServer server;

    public FakeServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain; charset=utf-8", new byte[0]);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Routes every http:// request of this JVM through this server. */
    public FakeServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        server.stop(0);
    }

    // ---------------------------------------------------------------- test hooks

    /** The last SMS code sent to this mobile (any type), or null. */
    public String smsCode(String mobile) {
        synchronized (shop) {
            return shop.lastSms.get(mobile);
        }
    }

    /** Makes /init/get_new_version offer this version to apps whose version_code is lower. */
    public void setNewVersion(int versionCode, String versionName, String updateContent, String url, boolean necessary) {
        synchronized (shop) {
            shop.newVersionCode = versionCode;
            shop.newVersion = Shop.json("version_name", versionName, "update_content", updateContent, "url", url,
                    "necessary", necessary ? 1 : 0, "percentage", "100");
        }
    }

    /** The texts received by /client_log/add. */
    public List<String> clientLogs() {
        synchronized (shop) {
            return new ArrayList<>(shop.clientLogs);
        }
    }

    /** out_trade_no of the last order made by /wxpay/unified_order, or null. */
    public String lastOrderNo() {
        synchronized (shop) {
            return shop.lastOrderNo;
        }
    }

    /** Marks the order paid, so /wxpay/send credits it. */
    public void markPaid(String outTradeNo) {
        synchronized (shop) {
            if (!shop.orders.containsKey(outTradeNo)) throw new IllegalArgumentException("no order " + outTradeNo);
            shop.orders.get(outTradeNo).paid = true;
        }
    }

    /** Forces the result of the next /room/grab: GRAB_LOSE, GRAB_WIN or GRAB_CRIT. */
    public void nextGrab(int result) {
        synchronized (shop) {
            shop.nextGrab = result;
        }
    }

    /** Sends the pending shipment holding this user item (status 3 to 4, express company and number); returns the number. */
    public String shipItem(String userItemId) {
        synchronized (shop) {
            return shop.ship(userItemId);
        }
    }

    /** Makes one user follow, or stop following, another (as that user's own app would). */
    public void follow(String followerId, String followingId, boolean follows) {
        synchronized (shop) {
            if (follows) {
                shop.users.get(followerId).following.add(followingId);
            } else {
                shop.users.get(followerId).following.remove(followingId);
            }
        }
    }

    /** Sets the user's coins, as if spent or won elsewhere (no log line). */
    public void setCash(String userId, int cash) {
        synchronized (shop) {
            shop.users.get(userId).cash = cash;
        }
    }

    /** Takes the bound phone off this user, as an account made by WeChat sign-in has none. */
    public void clearMobile(String userId) {
        synchronized (shop) {
            shop.users.get(userId).mobile = "";
        }
    }

    /** Puts a new user item of this item (e.g. "i101" 皮卡丘公仔, "i105" 蓝牙耳机 sent from elsewhere) in the user's bag; returns its id. */
    public String giveItem(String userId, String itemId) {
        synchronized (shop) {
            return shop.give(shop.users.get(userId), shop.items.get(itemId));
        }
    }

    /** The user's addresses as /user_address/mine answers them. */
    public List<JsonObject> addresses(String userId) {
        synchronized (shop) {
            List<JsonObject> list = new ArrayList<>();
            for (Model.Address a : shop.users.get(userId).addresses) list.add(shop.addressJson(a));
            return list;
        }
    }

    /** Takes every item out of the mall, so /item/mall lists none. */
    public void clearMall() {
        synchronized (shop) {
            for (Model.Item i : shop.items.values()) i.mall = false;
        }
    }

    /** Makes the user an agent taking this share (%) of its invitees' takings; 0 ends it. */
    public void makeAgent(String userId, int percent) {
        synchronized (shop) {
            shop.users.get(userId).agentPercent = percent;
        }
    }

    /** Takes coins and points from the user with their log lines, as a spending elsewhere would. */
    public void spend(String userId, String description, int cash, int score) {
        synchronized (shop) {
            Model.User u = shop.users.get(userId);
            if (cash > 0) shop.cash(u, 2, description, cash);
            if (score > 0) shop.score(u, 2, description, score);
        }
    }

    /** Gives the user coins with their log line, as a reward elsewhere would. */
    public void reward(String userId, String description, int cash) {
        synchronized (shop) {
            shop.cash(shop.users.get(userId), 1, description, cash);
        }
    }

    /** Logs a grab of the user in the room now (a win puts the prize in the bag), as a grab elsewhere would. */
    public void addGrab(String userId, String roomId, boolean win) {
        synchronized (shop) {
            shop.record(shop.users.get(userId), shop.rooms.get(roomId), win, Shop.now());
        }
    }

    /** The user as /user/get_profile answers it, or null. */
    public JsonObject user(String userId) {
        synchronized (shop) {
            return shop.users.containsKey(userId) ? shop.userJson(shop.users.get(userId)) : null;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        if (path.startsWith("/img/")) {
            String name = path.substring(5);
            byte[] image;
            synchronized (shop) {
                image = shop.uploads.get(name);
            }
            if (image == null && name.endsWith(".png")) image = png(name);
            if (image == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", image);
            }
        } else if (path.startsWith("/h5/")) {
            String html;
            synchronized (shop) {
                html = shop.page(path, params);
            }
            send(exchange, html == null ? 404 : 200, "text/html; charset=utf-8",
                    (html == null ? "<html><body>404</body></html>" : html).getBytes(StandardCharsets.UTF_8));
        } else {
            String json;
            synchronized (shop) {
                json = shop.call(path, params, exchange.getRequestHeaders().getFirst("Cookie"));
            }
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The parameters of a form-encoded text (a query or a request body), decoded. */
    public static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** A 32x32 PNG of one colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int size = 32, rgb = name.hashCode() | 0x404040;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + size * 3);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
