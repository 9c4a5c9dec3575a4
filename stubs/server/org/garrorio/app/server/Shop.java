// Stands in for the app's server: the in-memory state and every API endpoint the app posts to.
package org.garrorio.app.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.garrorio.app.server.Model.Address;
import org.garrorio.app.server.Model.GrabLog;
import org.garrorio.app.server.Model.Item;
import org.garrorio.app.server.Model.Log;
import org.garrorio.app.server.Model.Message;
import org.garrorio.app.server.Model.Order;
import org.garrorio.app.server.Model.Room;
import org.garrorio.app.server.Model.RoomClass;
import org.garrorio.app.server.Model.User;
import org.garrorio.app.server.Model.UserItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Shop {

    static final String IMG = "http://api.shop.example/img/";
    static final int PAGE = 10, DAY = 86400, EXPRESS_COST = 20, NEW_USER_CASH = 100, NEW_USER_SCORE = 50;
    // VIP level i: total recharge (coins) to reach it, and its privileges
    static final int[] VIP_CASH = {0, 60, 300, 1000, 3200, 6480}, GRID = {10, 15, 20, 30, 40, 50}, MAGIC = {0, 1, 2, 3, 5, 8},
            INVITE_CNT = {5, 10, 20, 30, 50, 100}, INVITE_REWARD = {50, 60, 80, 100, 150, 200}, EXPRESS_SCORE = {10, 12, 14, 16, 18, 20};
    // goods id, yuan, coins
    static final int[][] GOODS = {{1, 6, 60}, {2, 30, 300}, {3, 98, 1000}, {4, 298, 3200}};
    // exchange code -> coins, points, magic, experience
    static final Map<String, int[]> CODES = new LinkedHashMap<>();
    static final Map<String, String> AREAS = new HashMap<>();

    static {
        CODES.put("HELLO2024", new int[]{100, 50, 0, 0});
        CODES.put("MAGIC1", new int[]{0, 0, 1, 20});
        CODES.put("BIGGIFT", new int[]{500, 200, 2, 100});
        // the areas of the app's assets (address_*.sql)
        String[] a = {"110000", "北京市", "110100", "市辖区", "110101", "东城区", "110102", "西城区", "110105", "朝阳区",
                "110108", "海淀区", "310000", "上海市", "310100", "市辖区", "310101", "黄浦区", "310104", "徐汇区",
                "310115", "浦东新区", "330000", "浙江省", "330100", "杭州市", "330102", "上城区", "330106", "西湖区",
                "330200", "宁波市", "330203", "海曙区", "330212", "鄞州区", "440000", "广东省", "440100", "广州市",
                "440104", "越秀区", "440106", "天河区", "440300", "深圳市", "440304", "福田区", "440305", "南山区"};
        for (int i = 0; i < a.length; i += 2) AREAS.put(a[i], a[i + 1]);
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final List<RoomClass> classes = new ArrayList<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, Item> items = new LinkedHashMap<>();
    final List<Item> scoreItems = new ArrayList<>();
    final List<GrabLog> grabLogs = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(), lastSms = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Set<String> usedCodes = new HashSet<>();
    final List<String> clientLogs = new ArrayList<>();
    final Random random = new Random();
    JsonObject newVersion;
    int newVersionCode;
    Integer nextGrab;
    String lastOrderNo;
    private int seq = 5000, nextUserId = 10001, nextUserItemId = 1001;
    private Map<String, String> params;
    private String cookieHeader, replyCookie;

    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    Shop() {
        classes.add(new RoomClass("1", "热门", 1));
        classes.add(new RoomClass("2", "萌宠", 1));
        classes.add(new RoomClass("3", "数码", 1));
        classes.add(new RoomClass("4", "新品", 2));
        Item s1 = new Item("s1", "50积分", 0), s2 = new Item("s2", "20积分", 0);
        s1.points = 50;
        s2.points = 20;
        scoreItems.addAll(Arrays.asList(s1, s2));
        Item pika = item("i101", "皮卡丘公仔", 59, "正版授权皮卡丘毛绒公仔，高约30cm。");
        Item bear = item("i102", "小熊维尼", 69, "经典小熊维尼抱枕公仔。");
        Item rabbit = item("i103", "限量款兔子", 99, "限量发售的长耳兔公仔。");
        Item cat = item("i104", "招财猫", 49, "摇手招财猫摆件。");
        Item phones = item("i105", "蓝牙耳机", 299, "无线蓝牙耳机，续航20小时。");
        Item card = item("i106", "10元话费卡", 10, "虚拟话费卡，只能兑换霸币。");
        phones.expressType = 2;
        card.real = false;
        room("r1", "1", "皮卡丘抓抓乐", 11010, 20, -1, 3, pika);
        Room sale = room("r2", "1", "小熊维尼", 11011, 30, 5, 2, bear);
        sale.originalCost = 40;
        sale.sellOff = 1;
        room("r3", "2", "限量款兔子", 11012, 50, 0, 2, rabbit);
        room("r4", "2", "招财猫", 11013, 20, 10, 2, cat).status = 2;
        Room vip = room("r5", "3", "VIP专享蓝牙耳机", 11014, 100, 3, 4, phones);
        vip.vip = 3;
        room("r6", "3", "话费卡天天抓", 11015, 10, -1, 1, card);
        mall("m1", "毛绒小熊", 39, 100, 10, 0);
        mall("m2", "保温杯", 89, 300, 5, 0).tag = IMG + "tag_hot.png";
        mall("m3", "蓝牙音箱", 199, 1000, 0, 0);
        mall("m4", "机械键盘", 399, 2000, 2, 2);
        mall("m5", "玩偶挂件", 19, 50, 99, 0);
        // a second mall page (PAGE 10): m8 is sold out but cheap, m11 needs VIP 3
        mall("m6", "卡通水杯", 29, 80, 20, 0);
        mall("m7", "手机支架", 15, 40, 30, 0);
        mall("m8", "钥匙扣", 9, 20, 0, 0);
        mall("m9", "午睡抱枕", 49, 150, 8, 0);
        mall("m10", "充电宝", 129, 600, 3, 1);
        mall("m11", "智能手环", 199, 900, 2, 3);
        mall("m12", "毛绒兔", 59, 200, 6, 0);

        long now = now();
        User ming = newUser("小明", IMG + "head_10001.png"), hong = newUser("小红", IMG + "head_10002.png");
        ming.mobile = "13800000001";
        hong.mobile = "13800000002";
        ming.cash = 500;
        ming.score = 300;
        ming.experience = 250;
        ming.totalRecharge = 300;
        hong.cash = 200;
        ming.following.add(hong.id);
        hong.following.add(ming.id);
        Address a = new Address();
        a.id = String.valueOf(++seq);
        a.name = "王小明";
        a.mobile = "13800000001";
        a.province = "110000";
        a.city = "110100";
        a.area = "110101";
        a.address = "东华门大街1号";
        a.isDefault = 1;
        ming.addresses.add(a);
        Address b = new Address();
        b.id = String.valueOf(++seq);
        b.name = "王大明";
        b.mobile = "13900000003";
        b.province = "330000";
        b.city = "330200";
        b.area = "330212";
        b.address = "天童南路88号";
        ming.addresses.add(b);
        record(ming, rooms.get("r1"), true, now - 2 * DAY);
        record(hong, rooms.get("r2"), true, now - DAY);
        record(hong, rooms.get("r1"), false, now - 3600);
        record(ming, rooms.get("r6"), true, now - 3 * 3600);
        rooms.get("r1").barrages.addAll(Arrays.asList("今天手气不错", "再来一把！"));
        // Players without a phone, to follow and to fill a second ranking page; their ids and items are
        // numbered apart (from 20001), so that users and items made later keep the numbers above.
        int userId = nextUserId, itemId = nextUserItemId;
        nextUserId = nextUserItemId = 20001;
        for (String name : new String[]{"阿杰", "小美", "大伟", "丽丽", "小强", "芳芳", "阿龙", "婷婷", "小飞", "静静"}) newUser(name, null);
        record(users.get("20001"), rooms.get("r4"), true, now - 10 * DAY);
        record(users.get("20002"), rooms.get("r4"), true, now - 40 * DAY);
        nextUserId = userId;
        nextUserItemId = itemId;
    }

    // ---------------------------------------------------------------- plumbing

    String call(String path, Map<String, String> params, String cookie) {
        this.params = params;
        cookieHeader = cookie;
        replyCookie = null;
        JsonObject reply = new JsonObject();
        try {
            JsonObject data = route(path);
            reply.addProperty("code", 0);
            reply.addProperty("msg", "");
            reply.add("data", data);
            if (replyCookie != null) reply.addProperty("cookie", replyCookie);
        } catch (Fail f) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("code", 1);
            reply.addProperty("msg", "服务器错误");
        }
        return reply.toString();
    }

    private String param(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    private int intParam(String key) {
        try {
            return Integer.parseInt(param(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonObject json(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) j.add((String) kv[i], jsonValue(kv[i + 1]));
        }
        return j;
    }

    static JsonElement jsonValue(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(jsonValue(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    private <T> List<T> page(List<T> all) {
        int from = (Math.max(1, intParam("page")) - 1) * PAGE;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static <T> List<T> newest(Collection<T> list) {
        List<T> l = new ArrayList<>(list);
        Collections.reverse(l);
        return l;
    }

    private <T> List<JsonObject> pageOf(Collection<T> list, java.util.function.Function<T, JsonObject> json) {
        return page(newest(list)).stream().map(json).collect(Collectors.toList());
    }

    private User meOrNull() {
        User u = users.get(param("user_id"));
        if (u == null && cookieHeader != null) {
            for (User x : users.values()) if (x.cookie != null && cookieHeader.contains(x.cookie)) u = x;
        }
        return u;
    }

    private User me() {
        User u = meOrNull();
        if (u == null) throw new Fail("请先登录");
        return u;
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    private Room room() {
        Room r = rooms.get(param("room_id"));
        if (r == null) throw new Fail("房间不存在");
        return r;
    }

    static String img(String name) {
        return IMG + name + ".png";
    }

    // ---------------------------------------------------------------- routes

    private JsonObject route(String path) {
        switch (path) {
            case "/init/get_new_version":
                if (newVersion == null || intParam("version_code") >= newVersionCode) throw new Fail("已是最新版本");
                return newVersion;
            case "/client_log/add":
                clientLogs.add(param("info"));
                return json();
            case "/user/send_sms_code": return sendSms();
            case "/init": return login();
            case "/user/reg": return register();
            case "/user/bind_mobile": return bindMobile();
            case "/user/bind_weixin": return bindWeixin();
            case "/user/get_profile": return userJson(me());
            case "/user/change_head": return changeHead();
            case "/user/change_nickname": return changeNickname();
            case "/room/get_list": return roomList();
            case "/room/detail": return roomDetail();
            case "/grab_log/get_victory_users": return victoryUsers();
            case "/room/grab": return grab();
            case "/barrage/send": return barrage();
            case "/grab_log/get_index": return grabIndex();
            case "/grab_log/get_mine": return myGrabs();
            case "/item/mall": return json("items", page(items.values().stream().filter(i -> i.mall).collect(Collectors.toList()))
                    .stream().map(this::itemJson).collect(Collectors.toList()));
            case "/item/detail": return itemJson(mallItem());
            case "/item/exchange": return exchangeItem();
            case "/user_vip_level/detail": return vipDetail();
            case "/wxpay/unified_order": return createOrder();
            case "/wxpay/send": return payResult();
            case "/rank/week": return rankList(now() - 7 * DAY);
            case "/rank/month": return rankList(now() - 30 * DAY);
            case "/rank/total": case "/rank/day": return rankList(0);
            case "/user/get_follower_list": return json("users", pageOf(fans(me()), this::brief));
            case "/user/get_following_list": return json("users", pageOf(following(me()), this::brief));
            case "/user/person_center": return personCenter();
            case "/user/follow": return follow(true);
            case "/user/cancel_follow": return follow(false);
            case "/system_message/get_unread_cnt":
                return json("unread_cnt", me().messages.stream().filter(m -> m.read == 0).count());
            case "/system_message/get_list": return json("messages", pageOf(me().messages, m -> json("message_id", m.id,
                    "content", m.content, "created_at", m.time, "has_read", m.read)));
            case "/system_message/read": return readMessages(Arrays.asList(param("message_ids").split(",")));
            case "/system_message/read_all": return readMessages(null);
            case "/system_message/remove": return removeMessage();
            case "/cash_log/get_list": return json("cash_logs", logs(me().cashLogs, "change_cash"));
            case "/score_log/get_list": return json("score_logs", logs(me().scoreLogs, "change_score"));
            case "/user/get_invite_info": return inviteInfo();
            case "/user/invite_by_code": return inviteByCode();
            case "/exchange_code/do_exchange": return exchangeCode();
            case "/exchange_code_log/get_list": return json("exchanged_logs", pageOf(me().codeLogs,
                    l -> json("content", l.description, "code", l.code, "time", l.time)));
            case "/user_address/mine": return json("addresses", me().addresses.stream().map(this::addressJson).collect(Collectors.toList()));
            case "/user_address/add": return editAddress(new Address());
            case "/user_address/edit": return editAddress(address());
            case "/user_address/remove": return removeAddress();
            case "/user/set_default_address": return setDefaultAddress(address());
            case "/user/get_bag_info": return bagList(ui -> ui.status <= 3, false);
            case "/user_item/get_list": return bagList(ui -> ui.status == intParam("status") + 1, true);
            case "/user_item/detail": return userItemJson(me(), userItem(param("user_item_id")));
            case "/user_item/refund": return refund();
            case "/express/apply": return applyExpress();
            case "/express/sign": return signExpress();
            default: throw new Fail("接口不存在: " + path);
        }
    }

    // ---------------------------------------------------------------- users and login

    private User newUser(String nickname, String head) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.nickname = nickname;
        u.head = head == null || head.isEmpty() ? img("head_default") : head;
        u.inviteCode = "YQ" + u.id;
        users.put(u.id, u);
        cash(u, 1, "新人奖励", NEW_USER_CASH);
        score(u, 1, "新人奖励", NEW_USER_SCORE);
        message(u, "欢迎来到一起抓霸吧！新人奖励" + NEW_USER_CASH + "霸币和" + NEW_USER_SCORE + "积分已到账。");
        message(u, "设置默认收货地址后，抓到的娃娃就可以申请发货到家。");
        return u;
    }

    void cash(User u, int type, String description, int amount) {
        u.cash += type == 1 ? amount : -amount;
        u.cashLogs.add(log(type, description, amount));
    }

    void score(User u, int type, String description, int amount) {
        u.score += type == 1 ? amount : -amount;
        u.scoreLogs.add(log(type, description, amount));
    }

    private static Log log(int type, String description, int change) {
        Log l = new Log();
        l.type = type;
        l.description = description;
        l.change = change;
        l.time = now();
        return l;
    }

    void message(User u, String content) {
        Message m = new Message();
        m.id = String.valueOf(++seq);
        m.content = content;
        m.time = now();
        u.messages.add(m);
    }

    static int vip(User u) {
        int v = 0;
        while (v + 1 < VIP_CASH.length && u.totalRecharge >= VIP_CASH[v + 1]) v++;
        return v;
    }

    static String level(User u) {
        return String.valueOf(1 + u.experience / 100);
    }

    private boolean signedToday(User u) {
        return u.lastSignDay == now() / DAY;
    }

    JsonObject userJson(User u) {
        Address d = defaultAddress(u);
        int v = vip(u);
        return json("user_id", u.id, "nickname", u.nickname, "head_img_url", u.head, "binded_mobile", u.mobile,
                "binded_wechat", u.unionId != null ? 1 : 0, "name", d == null ? "" : d.name, "mobile", d == null ? "" : d.mobile,
                "address_all", d == null ? "" : zone(d) + d.address, "level", level(u), "vip_level", v, "score", u.score, "cash", u.cash,
                "magic_raw_num", u.magic, "rank", rank(u), "following_cnt", u.following.size(), "follower_cnt", fans(u).size(),
                "express_ticket", u.ticket, "experience", u.experience, "sign_days", u.signDays,
                "has_signed_today", signedToday(u) ? 1 : 0, "total_recharge_cash", u.totalRecharge,
                // the total the next level needs (RechargeFragment draws total/next); at the top level the total itself
                "next_vip_level_cash", v + 1 < VIP_CASH.length ? VIP_CASH[v + 1] : u.totalRecharge,
                "invite_code", u.inviteCode, "invited_code", u.invitedCode, "invited_reward", INVITE_REWARD[v]);
    }

    private JsonObject brief(User u) {
        return json("user_id", u.id, "nickname", u.nickname, "vip_level", vip(u), "level", level(u), "head_img_url", u.head);
    }

    private JsonObject sendSms() {
        String mobile = param("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码!");
        StringBuilder code = new StringBuilder();
        for (int i = 4 + random.nextInt(3); i > 0; i--) code.append(random.nextInt(10));
        // No text message is sent here. The 4 to 6 digit code is only stored: once under mobile
        // and type for checkCode, and once under the mobile alone for the smsCode hook that tests
        // read.
        smsCodes.put(mobile + "#" + param("type"), code.toString());
        lastSms.put(mobile, code.toString());
        return json();
    }

    private void checkCode(String mobile, int type) {
        String code = smsCodes.get(mobile + "#" + type);
        if (code == null || !code.equals(param("sms_code"))) throw new Fail("验证码错误");
        smsCodes.remove(mobile + "#" + type);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    private User byUnion(String unionId) {
        for (User u : users.values()) if (unionId.equals(u.unionId)) return u;
        return null;
    }

    private JsonObject login() {
        User u;
        if (!param("union_id").isEmpty()) {
            u = byUnion(param("union_id"));
            if (u == null) {
                u = newUser(param("nickname").isEmpty() ? "微信用户" : param("nickname"), param("head_img_url"));
                u.unionId = param("union_id");
            }
        } else {
            checkCode(param("mobile"), 2);
            u = byMobile(param("mobile"));
            if (u == null) throw new Fail("该手机号未注册，请先注册");
        }
        return loginReply(u);
    }

    private JsonObject loginReply(User u) {
        u.cookie = "sid=" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        replyCookie = u.cookie;
        List<JsonObject> banners = new ArrayList<>();
        banners.add(json("url", "http://web.shop.example/h5/banner/1", "img", img("banner_1"), "title", "新人福利"));
        banners.add(json("url", "http://web.shop.example/h5/banner/2", "img", img("banner_2"), "title", "充值有礼"));
        return json("carousels", banners, "room_classes", classes.stream().map(c -> json("class_id", c.id, "class_name", c.name,
                "icon", img("class_" + c.id), "icon_select", img("class_" + c.id + "_on"), "status", c.status))
                .collect(Collectors.toList()), "user", userJson(u), "recharge_goods", goods(u));
    }

    private JsonObject register() {
        String mobile = param("mobile");
        if (param("nickname").isEmpty()) throw new Fail("请输入昵称");
        if (byMobile(mobile) != null) throw new Fail("该手机号已注册");
        checkCode(mobile, 1);
        User u = newUser(param("nickname"), null);
        u.mobile = mobile;
        if (!param("img_data").isEmpty()) saveHead(u);
        return loginReply(u);
    }

    private JsonObject bindMobile() {
        User u = me(), other = byMobile(param("mobile"));
        if (other != null && other != u) throw new Fail("该手机号已被绑定");
        checkCode(param("mobile"), 3);
        u.mobile = param("mobile");
        return json();
    }

    private JsonObject bindWeixin() {
        User u = me(), other = byUnion(param("union_id"));
        if (param("union_id").isEmpty()) throw new Fail("微信授权失败");
        if (other != null && other != u) throw new Fail("该微信已绑定其他账号");
        u.unionId = param("union_id");
        return json();
    }

    private void saveHead(User u) {
        String name = "head_" + u.id + "_" + (++seq) + ".jpg";
        try {
            uploads.put(name, Base64.getMimeDecoder().decode(param("img_data")));
        } catch (IllegalArgumentException e) {
            throw new Fail("图片数据错误");
        }
        u.head = IMG + name;
    }

    private JsonObject changeHead() {
        User u = me();
        if (param("img_data").isEmpty()) throw new Fail("请选择头像");
        saveHead(u);
        return json("head_img_url", u.head);
    }

    private JsonObject changeNickname() {
        String name = param("nickname");
        if (name.isEmpty()) throw new Fail("昵称不能为空");
        if (name.length() > 15) throw new Fail("昵称不能超过15个字");
        me().nickname = name;
        return json();
    }

    // ---------------------------------------------------------------- rooms

    private Item item(String id, String name, int price, String content) {
        Item i = new Item(id, name, price);
        i.content = content;
        i.refundCash = price;
        items.put(id, i);
        return i;
    }

    private Item mall(String id, String name, int price, int cost, int stock, int vip) {
        Item i = item(id, name, price, name + "，积分兑换，包邮到家。");
        i.mall = true;
        i.cost = cost;
        i.stock = stock;
        i.vip = vip;
        return i;
    }

    private Room room(String id, String classId, String name, int back, int cost, int stock, int winEvery, Item prize) {
        Room r = new Room();
        r.id = id;
        r.classId = classId;
        r.name = name;
        r.backImg = String.valueOf(back);
        r.cost = r.originalCost = cost;
        r.stock = stock;
        r.winEvery = winEvery;
        r.prize = prize;
        rooms.put(id, r);
        return r;
    }

    GrabLog record(User u, Room r, boolean win, long time) {
        GrabLog g = new GrabLog();
        g.seq = grabLogs.size();
        g.time = time;
        g.user = u;
        g.room = r;
        g.win = win;
        r.grabs++;
        if (win) {
            r.wins++;
            g.names.add(r.prize.name);
            UserItem ui = new UserItem();
            ui.id = String.valueOf(nextUserItemId++);
            ui.item = r.prize;
            ui.status = r.prize.real ? 1 : 2;
            ui.gotAt = time;
            u.bag.add(ui);
        }
        grabLogs.add(g);
        return g;
    }

    private JsonObject roomJson(Room r) {
        return json("room_id", r.id, "name", r.name, "front_img", img("item_" + r.prize.id), "back_img", r.backImg,
                "tag_img", r.vip > 0 ? img("tag_vip") : "", "cost", r.cost, "original_cost", r.originalCost, "status", r.status,
                "vip_level", r.vip, "limit_num", r.stock, "sell_off", r.sellOff);
    }

    private JsonObject logJson(GrabLog g) {
        Item i = g.room.prize;
        return json("user_id", g.user.id, "nickname", g.user.nickname, "head_img_url", g.user.head, "vip_level", vip(g.user),
                "level", level(g.user), "room_id", g.room.id, "icon", img("item_" + i.id), "item_name", i.name,
                "description", g.room.name, "is_real_item", i.real ? 1 : 0, "result", g.win ? 1 : 0, "time", g.time, "item_names", g.names);
    }

    private List<GrabLog> logsWhere(Predicate<GrabLog> test) {
        return newest(grabLogs).stream().filter(test).collect(Collectors.toList());
    }

    private JsonObject roomList() {
        String c = param("class_id");
        return json("rooms", page(rooms.values().stream().filter(r -> c.isEmpty() || c.equals(r.classId))
                .collect(Collectors.toList())).stream().map(this::roomJson).collect(Collectors.toList()));
    }

    private JsonObject roomDetail() {
        Room r = room();
        User u = meOrNull();
        List<JsonObject> winners = logsWhere(g -> g.room == r && g.win).stream().limit(10).map(this::logJson).collect(Collectors.toList());
        List<JsonObject> mine = logsWhere(g -> g.room == r && g.user == u).stream().map(this::logJson).collect(Collectors.toList());
        List<String> barrages = r.barrages.subList(Math.max(0, r.barrages.size() - 20), r.barrages.size());
        return json("room_name", r.name, "cost", r.cost, "limit_num", r.stock, "magic_raw_num", u == null ? 0 : u.magic,
                "real_item", itemJson(r.prize), "grab_logs", winners, "my_victory_logs", mine,
                "barrages", barrages.stream().map(b -> json("content", b)).collect(Collectors.toList()),
                "score_items", scoreItems.stream().map(i -> json("item_id", i.id, "item_name", i.name, "icon", img("item_" + i.id)))
                        .collect(Collectors.toList()));
    }

    private static float rate(Room r) {
        return r.grabs == 0 ? 0 : Math.round(1000f * r.wins / r.grabs) / 10f;
    }

    private JsonObject victoryUsers() {
        Room r = room();
        float max = 0, min = 100;
        for (Room x : rooms.values()) {
            max = Math.max(max, rate(x));
            min = Math.min(min, rate(x));
        }
        return json("grab_cnt", r.grabs, "winning_cnt", r.wins, "cur_room_winning_rate_max", rate(r),
                "cur_room_winning_rate_min", rate(r), "all_room_winning_rate_max", max, "all_room_winning_rate_min", min,
                "victory_users", page(logsWhere(g -> g.room == r && g.win)).stream().map(this::logJson).collect(Collectors.toList()));
    }

    /** Wins every room.winEvery-th grab; use_magic spends one magic and wins with a crit; nextGrab (test) overrides. */
    private JsonObject grab() {
        User u = me();
        Room r = room();
        boolean magic = "1".equals(param("use_magic"));
        if (r.status == 2) throw new Fail("房间维护中，请稍后再来");
        if (vip(u) < r.vip) throw new Fail("您的VIP等级不足!");
        if (r.stock == 0) throw new Fail("库存不足");
        if (magic && u.magic <= 0) throw new Fail("魔法棒不足");
        if (u.cash < r.cost) throw new Fail("霸币不足，请先充值");
        int result = nextGrab != null ? nextGrab : magic ? FakeServer.GRAB_CRIT : (r.grabs + 1) % r.winEvery == 0 ? FakeServer.GRAB_WIN : FakeServer.GRAB_LOSE;
        nextGrab = null;
        cash(u, 2, "抓取" + r.name, r.cost);
        if (magic) u.magic--;
        u.experience += 10;
        GrabLog g = record(u, r, result > 0, now());
        List<String> ids = new ArrayList<>();
        if (result > 0) {
            ids.add(r.prize.id);
            if (r.stock > 0) r.stock--;
        }
        if (result == FakeServer.GRAB_CRIT) {
            Item s = scoreItems.get(0);
            score(u, 1, "暴击奖励" + s.name, s.points);
            ids.add(s.id);
            g.names.add(s.name);
        }
        return json("cash", u.cash, "limit_num", r.stock, "winning_cnt", r.wins, "is_crit", result == FakeServer.GRAB_CRIT ? 1 : 0, "item_ids", ids);
    }

    private JsonObject barrage() {
        Room r = room();
        if (param("content").isEmpty()) throw new Fail("弹幕内容不能为空");
        r.barrages.add(param("content"));
        return json();
    }

    /** Wins since get_logs_time (30 s slack), each delivered once per user, at most 10. */
    private JsonObject grabIndex() {
        User u = meOrNull();
        long since;
        try {
            since = Long.parseLong(param("get_logs_time")) - 30;
        } catch (NumberFormatException e) {
            since = now() - 30;
        }
        long from = since, seen = u == null ? -1 : u.seenGrabSeq;
        List<GrabLog> list = logsWhere(g -> g.win && g.time >= from && g.seq > seen).stream().limit(10).collect(Collectors.toList());
        if (u != null && !list.isEmpty()) u.seenGrabSeq = list.get(0).seq;
        return json("grab_logs", newest(list).stream().map(this::logJson).collect(Collectors.toList()));
    }

    private JsonObject myGrabs() {
        User u = me();
        String roomId = param("room_id");
        boolean won = intParam("search_type") == 1;
        return json("grab_logs", page(logsWhere(g -> g.user == u && (roomId.isEmpty() || roomId.equals(g.room.id)) && (g.win || !won)))
                .stream().map(this::logJson).collect(Collectors.toList()));
    }

    // ---------------------------------------------------------------- mall

    private JsonObject itemJson(Item i) {
        return json("item_id", i.id, "item_name", i.name, "icon", img("item_" + i.id), "big_icon", img("item_" + i.id + "_big"),
                "hd_img", Arrays.asList(img("item_" + i.id + "_1"), img("item_" + i.id + "_2")), "cost", i.cost,
                "market_price", i.marketPrice, "original_cost", i.cost, "vip_level", i.vip, "limit_num", i.stock,
                "content", i.content, "tag_img", i.tag);
    }

    private Item mallItem() {
        Item i = items.get(param("item_id"));
        if (i == null || !i.mall) throw new Fail("商品不存在");
        return i;
    }

    private JsonObject exchangeItem() {
        User u = me();
        Item i = mallItem();
        if (i.stock == 0) throw new Fail("库存不足");
        if (u.score < i.cost) throw new Fail("积分不足");
        score(u, 2, "兑换" + i.name, i.cost);
        if (i.stock > 0) i.stock--;
        UserItem ui = new UserItem();
        ui.id = String.valueOf(nextUserItemId++);
        ui.item = i;
        ui.status = 1;
        ui.gotAt = now();
        u.bag.add(ui);
        return json("limit_num", i.stock, "total_score", u.score);
    }

    // ---------------------------------------------------------------- recharge

    private List<JsonObject> goods(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (int[] g : GOODS) {
            boolean first = g[0] == 1 && u.totalRecharge == 0;
            list.add(json("goods_id", String.valueOf(g[0]), "title", g[2] + "霸币", "text", first ? "首充再送" + g[2] + "霸币" : g[1] + "元",
                    "cash", g[2], "is_first", first ? 1 : 0, "yuan", g[1], "first_recharge_type", first ? 1 : 0));
        }
        return list;
    }

    private JsonObject levelJson(int level) {
        return json("magic_raw_cnt", MAGIC[level], "invite_cnt", INVITE_CNT[level], "invite_reward", INVITE_REWARD[level],
                "express_score_cost", EXPRESS_SCORE[level], "grid_cnt", GRID[level], "recharge_cnt", VIP_CASH[level]);
    }

    private JsonObject vipDetail() {
        int level = Math.max(0, Math.min(VIP_CASH.length - 1, intParam("level")));
        boolean top = level == VIP_CASH.length - 1;
        return json("cur_level", levelJson(level), "next_level", top ? null : levelJson(level + 1), "is_top_level", top ? 1 : 0);
    }

    private JsonObject createOrder() {
        User u = me();
        Order order = new Order();
        for (int[] g : GOODS) {
            if (String.valueOf(g[0]).equals(param("goods_id"))) {
                order.yuan = g[1];
                order.cash = g[0] == 1 && u.totalRecharge == 0 ? 2 * g[2] : g[2];
            }
        }
        if (!param("goods_id").isEmpty() && order.yuan == 0) throw new Fail("充值商品不存在");
        if (order.yuan == 0) {
            order.yuan = intParam("yuan");
            order.cash = 10 * order.yuan;
            if (order.yuan <= 0) throw new Fail("请输入正确的充值金额");
        }
        order.no = "WX" + now() + (++seq);
        order.user = u;
        orders.put(order.no, order);
        lastOrderNo = order.no;
        String nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        // Here sign is only the hex hash of the order number plus nonce, appid and partnerid are
        // fixed, and prepayid is built from the order number. With WeChat Pay, the prepay id comes
        // from WeChat and the fields are signed with the merchant key, so these values would not
        // pass WeChat's checks.
        return json("out_trade_no", order.no, "appid", "wx0000000000000000", "partnerid", "1900000109",
                "prepayid", "wx" + order.no, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", String.valueOf(now()),
                "sign", Integer.toHexString((order.no + nonce).hashCode()).toUpperCase());
    }

    private JsonObject payResult() {
        Order order = orders.get(param("out_trade_no"));
        if (order == null) throw new Fail("订单不存在");
        // An order counts as paid only after the markPaid hook sets paid; nothing here asks WeChat
        // Pay about the payment.
        if (!order.paid) throw new Fail("订单尚未支付");
        User u = order.user;
        if (!order.credited) {
            order.credited = true;
            int before = vip(u);
            u.totalRecharge += order.cash;
            cash(u, 1, "充值" + order.yuan + "元", order.cash);
            u.magic += MAGIC[vip(u)] - MAGIC[before];
        }
        JsonObject j = userJson(u);
        return json("cash", u.cash, "magic_raw_num", u.magic, "express_ticket", u.ticket, "vip_level", vip(u),
                "total_recharge_cash", u.totalRecharge, "next_vip_level_cash", j.get("next_vip_level_cash"),
                "recharge_goods", goods(u));
    }

    // ---------------------------------------------------------------- social

    /** user -> {wins, value of the prizes won} since the given time */
    private Map<User, int[]> stats(long since) {
        Map<User, int[]> m = new LinkedHashMap<>();
        for (User u : users.values()) m.put(u, new int[2]);
        for (GrabLog g : grabLogs) {
            if (g.win && g.time >= since) {
                m.get(g.user)[0]++;
                m.get(g.user)[1] += g.room.prize.marketPrice;
            }
        }
        return m;
    }

    private static List<User> ranked(Map<User, int[]> m) {
        List<User> list = new ArrayList<>(m.keySet());
        list.sort((a, b) -> m.get(b)[1] != m.get(a)[1] ? m.get(b)[1] - m.get(a)[1] : m.get(b)[0] - m.get(a)[0]);
        return list;
    }

    private int rank(User u) {
        return ranked(stats(0)).indexOf(u) + 1;
    }

    private JsonObject rankList(long since) {
        Map<User, int[]> m = stats(since);
        List<User> list = ranked(m);
        return json("users", page(list).stream().map(u -> {
            JsonObject j = brief(u);
            j.addProperty("grab_cnt", m.get(u)[0]);
            j.addProperty("rank_value", m.get(u)[1]);
            j.addProperty("rank", list.indexOf(u) + 1);
            return j;
        }).collect(Collectors.toList()));
    }

    private List<User> fans(User u) {
        return users.values().stream().filter(x -> x.following.contains(u.id)).collect(Collectors.toList());
    }

    private List<User> following(User u) {
        return u.following.stream().map(users::get).collect(Collectors.toList());
    }

    private JsonObject personCenter() {
        User me = meOrNull(), host = user(param("hoster_id"));
        JsonObject j = brief(host);
        j.addProperty("has_followed", me != null && me.following.contains(host.id) ? 1 : 0);
        j.addProperty("grab_cnt", stats(0).get(host)[0]);
        j.addProperty("rank", rank(host));
        j.addProperty("follower_cnt", fans(host).size());
        j.addProperty("following_cnt", host.following.size());
        j.add("grab_logs", jsonValue(logsWhere(g -> g.user == host && g.win).stream().map(this::logJson).collect(Collectors.toList())));
        return j;
    }

    private JsonObject follow(boolean add) {
        User u = me(), other = user(param("following_id"));
        if (u == other) throw new Fail("不能关注自己");
        if (add && !u.following.add(other.id)) throw new Fail("您已关注过该用户");
        if (!add && !u.following.remove(other.id)) throw new Fail("您还未关注该用户");
        return json();
    }

    // ---------------------------------------------------------------- mine

    private JsonObject readMessages(List<String> ids) {
        for (Message m : me().messages) if (ids == null || ids.contains(m.id)) m.read = 1;
        return json();
    }

    private JsonObject removeMessage() {
        if (!me().messages.removeIf(m -> m.id.equals(param("message_id")))) throw new Fail("消息不存在");
        return json();
    }

    private List<JsonObject> logs(List<Log> logs, String changeKey) {
        int type = intParam("type");
        return page(newest(logs).stream().filter(l -> type == 0 || l.type == type).collect(Collectors.toList())).stream()
                .map(l -> json("description", l.description, "time", l.time, changeKey, l.change)).collect(Collectors.toList());
    }

    private JsonObject inviteInfo() {
        User u = me();
        int reward = INVITE_REWARD[vip(u)];
        boolean agent = u.agentPercent > 0;
        // an agent's takings so far; the stand-in settles none of them
        return json("is_agent", agent ? 1 : 0, "invite_reward", reward, "total", u.inviteTotal, "unsettleed", agent ? u.inviteTotal : 0,
                "invite_code", u.inviteCode, "divide_into", u.agentPercent + "%", "settle_date", agent ? "每月1日" : "",
                "limit_str", "最多可邀请" + INVITE_CNT[vip(u)] + "位好友");
    }

    private JsonObject inviteByCode() {
        User u = me(), inviter = null;
        for (User x : users.values()) if (x.inviteCode.equalsIgnoreCase(param("invite_code"))) inviter = x;
        if (param("invite_code").isEmpty()) throw new Fail("请输入邀请码");
        if (inviter == null) throw new Fail("邀请码不存在");
        if (inviter == u) throw new Fail("不能填写自己的邀请码");
        if (!u.invitedCode.isEmpty()) throw new Fail("您已填写过邀请码");
        // each side gets the invite reward of its own VIP level (the reward a user's screens show)
        int reward = INVITE_REWARD[vip(u)], inviterReward = INVITE_REWARD[vip(inviter)];
        u.invitedCode = inviter.inviteCode;
        cash(u, 1, "填写邀请码奖励", reward);
        cash(inviter, 1, "邀请好友奖励", inviterReward);
        inviter.inviteTotal += inviterReward;
        message(inviter, "好友" + u.nickname + "填写了您的邀请码，奖励" + inviterReward + "霸币已到账。");
        return json("cash", u.cash, "invited_reward", reward);
    }

    private JsonObject exchangeCode() {
        User u = me();
        String code = param("exchange_code").toUpperCase();
        int[] r = CODES.get(code);
        if (r == null) throw new Fail("兑换码无效");
        if (!usedCodes.add(code)) throw new Fail("该兑换码已被使用");
        List<String> parts = new ArrayList<>();
        if (r[0] > 0) {
            cash(u, 1, "兑换码奖励", r[0]);
            parts.add(r[0] + "霸币");
        }
        if (r[1] > 0) {
            score(u, 1, "兑换码奖励", r[1]);
            parts.add(r[1] + "积分");
        }
        if (r[2] > 0) parts.add(r[2] + "魔法棒");
        if (r[3] > 0) parts.add(r[3] + "经验");
        u.magic += r[2];
        u.experience += r[3];
        Log l = log(1, String.join("、", parts), 0);
        l.code = code;
        u.codeLogs.add(l);
        return json("cash", u.cash, "score", u.score, "magic_raw_num", u.magic, "experience", u.experience, "reward_str", l.description);
    }

    /** The sign page and the banner pages (GET under /h5/); null = 404. */
    String page(String path, Map<String, String> query) {
        String title = "活动", body = "活动页面";
        if (path.startsWith("/h5/user/sign/")) {
            User u = users.get(path.substring("/h5/user/sign/".length()));
            if (u == null) return null;
            long today = now() / DAY;
            if ("1".equals(query.get("do")) && u.lastSignDay != today) {
                u.signDays = u.lastSignDay == today - 1 ? u.signDays + 1 : 1;
                u.lastSignDay = today;
                score(u, 1, "每日签到", 10);
            }
            title = "每日签到";
            body = u.nickname + "，已连续签到" + u.signDays + "天。"
                    + (signedToday(u) ? "今日已签到" : "<a href=\"?channel_id=1000&do=1\">签到领10积分</a>");
        } else if (path.startsWith("/h5/banner/")) {
            title = "活动" + path.substring("/h5/banner/".length());
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p></body></html>";
    }

    // ---------------------------------------------------------------- address

    private static String area(String code) {
        String name = AREAS.get(code);
        return name == null ? code : name;
    }

    static String zone(Address a) {
        return area(a.province) + area(a.city) + area(a.area);
    }

    /** name, mobile and address_all of the address an item goes to; empty without one */
    static JsonObject contact(Address d) {
        return json("name", d == null ? "" : d.name, "mobile", d == null ? "" : d.mobile, "address_all", d == null ? "" : zone(d) + d.address);
    }

    static Address defaultAddress(User u) {
        for (Address a : u.addresses) if (a.isDefault == 1) return a;
        return null;
    }

    JsonObject addressJson(Address a) {
        return json("address_id", a.id, "name", a.name, "mobile", a.mobile, "address_all", zone(a), "address", a.address,
                "is_default", a.isDefault, "province_code", a.province, "city_code", a.city, "area_code", a.area);
    }

    private Address address() {
        for (Address a : me().addresses) if (a.id.equals(param("address_id"))) return a;
        throw new Fail("地址不存在");
    }

    private JsonObject editAddress(Address a) {
        User u = me();
        if (param("name").isEmpty()) throw new Fail("请输入收货人姓名");
        if (!param("mobile").matches("1\\d{10}")) throw new Fail("请输入正确的手机号码!");
        if (param("area_code").isEmpty()) throw new Fail("请选择所在区域!");
        if (param("address").isEmpty()) throw new Fail("请输入详细地址");
        a.name = param("name");
        a.mobile = param("mobile");
        a.province = param("province_code");
        a.city = param("city_code");
        a.area = param("area_code");
        a.address = param("address");
        if (a.id == null) {
            a.id = String.valueOf(++seq);
            a.isDefault = u.addresses.isEmpty() ? 1 : 0;
            u.addresses.add(a);
        }
        return json();
    }

    private JsonObject removeAddress() {
        User u = me();
        Address a = address();
        u.addresses.remove(a);
        if (a.isDefault == 1 && !u.addresses.isEmpty()) u.addresses.get(0).isDefault = 1;
        return json();
    }

    private JsonObject setDefaultAddress(Address a) {
        for (Address x : me().addresses) x.isDefault = x == a ? 1 : 0;
        return json();
    }

    // ---------------------------------------------------------------- bag

    private UserItem userItem(String id) {
        for (UserItem ui : me().bag) if (ui.id.equals(id)) return ui;
        throw new Fail("物品不存在");
    }

    private JsonObject userItemJson(User u, UserItem ui) {
        JsonObject j = itemJson(ui.item);
        JsonObject extra = json("item_id", ui.id, "status", ui.status, "express_address_type", ui.item.expressType,
                "refund_cash", ui.item.refundCash, "due_date", ui.gotAt + 15 * DAY, "apply_time", ui.applyTime > 0 ? ui.applyTime : null,
                "send_time", ui.sendTime > 0 ? ui.sendTime : null, "sign_time", ui.signTime > 0 ? ui.signTime : null,
                "express_company", ui.expressCompany, "express_no", ui.expressNo, "express_cost", EXPRESS_COST,
                "express_score_cost", EXPRESS_SCORE[vip(u)]);
        // an item applied for keeps the contact it was sent to, whatever the default address is now
        for (Map.Entry<String, JsonElement> e : (ui.contact != null ? ui.contact : contact(defaultAddress(u))).entrySet()) {
            extra.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) j.add(e.getKey(), e.getValue());
        return j;
    }

    private JsonObject bagList(Predicate<UserItem> test, boolean paged) {
        User u = me();
        List<UserItem> list = u.bag.stream().filter(test).collect(Collectors.toList());
        return json("bag_item_cnt", u.bag.stream().filter(ui -> ui.status <= 2).count(), "grid_cnt", GRID[vip(u)],
                "user_items", (paged ? page(list) : list).stream().map(ui -> userItemJson(u, ui)).collect(Collectors.toList()));
    }

    private JsonObject refund() {
        User u = me();
        UserItem ui = userItem(param("user_item_id"));
        if (ui.status > 2) throw new Fail("该物品不能兑换");
        u.bag.remove(ui);
        cash(u, 1, "兑换" + ui.item.name, ui.item.refundCash);
        return json("cash", u.cash);
    }

    /** Postage: 2+ items free; else a ticket; else points cover express_score_cost of it; coins pay the rest. */
    private JsonObject applyExpress() {
        User u = me();
        List<UserItem> list = new ArrayList<>();
        for (String id : param("items").split("\\|")) {
            UserItem ui = userItem(id);
            if (ui.status != 1) throw new Fail(ui.item.name + "不能发货");
            list.add(ui);
        }
        Address d = defaultAddress(u);
        if (d == null) throw new Fail("请先设置默认收货地址");
        int coins = 0, points = 0, scoreCost = EXPRESS_SCORE[vip(u)];
        if (list.size() == 1 && u.ticket == 0) {
            if (u.score >= scoreCost) {
                points = scoreCost;
                coins = EXPRESS_COST - scoreCost;
            } else {
                coins = EXPRESS_COST;
            }
        }
        if (u.cash < coins) throw new Fail("霸币不足，请先充值");
        if (list.size() == 1 && u.ticket > 0) u.ticket--;
        if (coins > 0) cash(u, 2, "邮费", coins);
        if (points > 0) score(u, 2, "邮费抵扣", points);
        String shipment = String.valueOf(++seq);
        for (UserItem ui : list) {
            ui.status = 3;
            ui.applyTime = now();
            ui.shipment = shipment;
            ui.remark = param("remark");
            ui.contact = contact(d);
        }
        return json("express_ticket", u.ticket, "cash", u.cash, "score", u.score);
    }

    private JsonObject signExpress() {
        boolean found = false;
        for (UserItem ui : me().bag) {
            if (ui.status == 4 && ui.expressNo.equals(param("express_no"))) {
                ui.status = 5;
                ui.signTime = now();
                found = true;
            }
        }
        if (!found) throw new Fail("快递单号不存在");
        return json();
    }

    /** Test hook: a new user item in the bag, got now (deliverable when real, else exchange only); returns its id. */
    String give(User u, Item i) {
        UserItem ui = new UserItem();
        ui.id = String.valueOf(nextUserItemId++);
        ui.item = i;
        ui.status = i.real ? 1 : 2;
        ui.gotAt = now();
        u.bag.add(ui);
        return ui.id;
    }

    /** Test hook: sends the shipment holding this pending user item; returns the express number. */
    String ship(String userItemId) {
        for (User u : users.values()) {
            for (UserItem ui : u.bag) {
                if (ui.id.equals(userItemId) && ui.status == 3) {
                    String no = "SF" + (1000000000L + Long.parseLong(ui.shipment));
                    for (UserItem x : u.bag) {
                        if (ui.shipment.equals(x.shipment)) {
                            x.status = 4;
                            x.sendTime = now();
                            x.expressCompany = "顺丰速运";
                            x.expressNo = no;
                        }
                    }
                    message(u, "您申请发货的" + ui.item.name + "已发出，顺丰速运单号" + no + "。");
                    return no;
                }
            }
        }
        throw new IllegalArgumentException("no pending user item " + userItemId);
    }
}
