// Stands in for the app's server: the records it keeps in memory (users, rooms, items, bag, logs, orders).
package org.garrorio.app.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Model {

    private Model() {
    }

    static class User {
        String id, nickname, head, mobile = "", unionId, cookie, inviteCode, invitedCode = "";
        int cash, score, magic, experience, ticket, totalRecharge, signDays, inviteTotal;
        /** An agent's share of its invitees' takings, e.g. 10 (%); 0 = not an agent. */
        int agentPercent;
        long lastSignDay = -1, seenGrabSeq = -1;
        final Set<String> following = new LinkedHashSet<>();
        final List<Message> messages = new ArrayList<>();
        final List<Log> cashLogs = new ArrayList<>(), scoreLogs = new ArrayList<>(), codeLogs = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
        final List<UserItem> bag = new ArrayList<>();
    }

    static class RoomClass {
        String id, name;
        int status;

        RoomClass(String id, String name, int status) {
            this.id = id;
            this.name = name;
            this.status = status;
        }
    }

    static class Room {
        String id, classId, name, backImg;
        int cost, originalCost, status = 1, vip, stock, sellOff, winEvery, grabs, wins;
        Item prize;
        final List<String> barrages = new ArrayList<>();
    }

    /** A prize of a room, a mall item (mall = true) or a points prize of a crit (points > 0). */
    static class Item {
        String id, name, content = "", tag = "";
        int cost, marketPrice, stock = -1, vip, points, refundCash, expressType = 1;
        boolean mall, real = true;

        Item(String id, String name, int marketPrice) {
            this.id = id;
            this.name = name;
            this.marketPrice = marketPrice;
        }
    }

    /** One item in a user's bag; status 1 can deliver, 2 exchange only, 3 pending, 4 sent, 5 received. */
    static class UserItem {
        String id, shipment, expressCompany = "", expressNo = "", remark = "";
        /** name, mobile and address_all as /express/apply took them; null before. */
        JsonObject contact;
        Item item;
        int status;
        long gotAt, applyTime, sendTime, signTime;
    }

    static class GrabLog {
        long seq, time;
        User user;
        Room room;
        boolean win;
        final List<String> names = new ArrayList<>();
    }

    static class Message {
        String id, content;
        long time;
        int read;
    }

    /** A coin or points log line (type 1 income, 2 spending), or an exchange-code log line (code set). */
    static class Log {
        int type, change;
        String description, code;
        long time;
    }

    static class Address {
        String id, name, mobile, province, city, area, address;
        int isDefault;
    }

    static class Order {
        String no;
        User user;
        int yuan, cash;
        boolean paid, credited;
    }
}
