// Replacement for the app's backend server, which can't be had here: its in-memory state, seeded from data.json.
package com.calledor.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * State of the server replacement: users and their sessions, shares (contents), partakes, messages,
 * coupon history, reports and proposed platforms, plus the read-only data (platforms, login methods,
 * config, mall data). Public fields of the model classes are the JSON keys the app reads; transient
 * fields are server-only and never sent. Counters derived from other records (cnum, request,
 * msg_count, ...) are recomputed by refresh() before a record is sent or handed to a test.
 */
public class Store {
    static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    /** A user, sent as D_user. */
    public static class User {
        public int did, icon, cnum, level, ineed, cday, msg_count, publish_req_count, partake_count, publish_count;
        public String ivcode, phone, realPhone, bphone = "", cmethod = "";
        public Date dctime;
        /** login phone ("" for WeChat users), password, WeChat identity, inviter's did, 1 = online */
        public transient String login = "", pass = "", wx;
        public transient int inviter, online = 1;
    }

    /** A share, sent as A_content (stype is added when sent). */
    public static class Content {
        public int aid, num, cnum, price, state, request;
        public String account, pass = "", ltype, mcode = "0", reson;
        public Date actime, aetime;
        /** author did, platform cid, code the author sent for an admin request, deleted by its author */
        public transient int did, cid;
        public transient String adminCode;
        public transient boolean deleted;
    }

    /** A partake (a user joined a share), sent as B_partake; mstate 1 idle, 0 code asked, 2 code given. */
    public static class Partake {
        public int bid, baid, bdid, mstate = 1, mcount;
        public String mcode;
        public Date bctime, mtime, mstime;
        public transient boolean deleted;
    }

    /** A message to user ldid, sent as L_msg; state 0 unread, 1 read. */
    public static class Msg {
        public int lid, ldid, state, ishow = 1;
        public String val;
        public Date lctime;
    }

    /** One coupon change of user udid, sent as U_cyq_history. */
    public static class History {
        public int uid, udid, usum, uaid;
        public String uwork, uinfo;
        public Date uctime;
    }

    public static class Report {
        public int did, aid;
        public String val;
        public Date time;
    }

    public static class TypeProposal {
        public int did;
        public String name, url;
        public Date time;
    }

    final JsonObject data;
    final byte[] apk;
    final List<User> users = new ArrayList<>();
    final List<Content> contents = new ArrayList<>();
    final List<Partake> partakes = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<History> history = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final List<TypeProposal> proposals = new ArrayList<>();
    /** token -> user; a user may hold several sessions */
    final Map<String, User> sessions = new HashMap<>();
    /** phone -> {scode type, code} of the last code sent */
    final Map<String, String[]> codes = new HashMap<>();
    private int lastDid, lastAid, lastBid, lastLid, lastUid;

    Store(String base) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            data = JsonParser.parseString(text).getAsJsonObject();
        }
        apk = new byte[96 * 1024];
        new Random(2).nextBytes(apk);
        JsonObject ver = data.getAsJsonObject("config").getAsJsonObject("version");
        ver.addProperty("kmd5", md5(apk));
        long now = new Date().getTime(); // the clock new Date() reads, like every date here
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = user(o.get("did").getAsInt(), o.get("login").getAsString(), o.get("pass").getAsString(), null);
            u.level = o.get("level").getAsInt();
            u.cnum = o.get("cnum").getAsInt();
            u.bphone = o.get("bphone").getAsString();
            u.icon = o.get("icon").getAsInt();
            u.cday = o.get("cday").getAsInt();
            u.dctime = ago(o, "ago", now);
            u.inviter = o.has("inviter") ? o.get("inviter").getAsInt() : 0;
            sessions.put(o.get("token").getAsString(), u);
        }
        for (JsonElement e : data.getAsJsonArray("contents")) {
            JsonObject o = e.getAsJsonObject();
            Content c = new Content();
            c.aid = lastAid = o.get("aid").getAsInt();
            c.did = o.get("did").getAsInt();
            c.cid = o.get("cid").getAsInt();
            c.account = o.get("account").getAsString();
            c.pass = o.get("pass").getAsString();
            c.ltype = loginMethod(o.get("lmethod").getAsInt()).get("aaname").getAsString();
            c.num = o.get("num").getAsInt();
            c.price = o.get("price").getAsInt();
            c.state = o.get("state").getAsInt();
            c.mcode = o.has("mcode") ? o.get("mcode").getAsString() : "0";
            c.actime = ago(o, "ago", now);
            c.aetime = new Date(c.actime.getTime() + o.get("days").getAsInt() * DAY);
            contents.add(c);
        }
        for (JsonElement e : data.getAsJsonArray("partakes")) {
            JsonObject o = e.getAsJsonObject();
            Partake b = new Partake();
            b.bid = lastBid = o.get("bid").getAsInt();
            b.baid = o.get("aid").getAsInt();
            b.bdid = o.get("did").getAsInt();
            b.mstate = o.get("mstate").getAsInt();
            b.mcount = o.get("mcount").getAsInt();
            b.bctime = ago(o, "ago", now);
            b.mtime = o.has("mago") ? ago(o, "mago", now) : null;
            partakes.add(b);
        }
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            Msg m = msg(o.get("did").getAsInt(), o.get("val").getAsString());
            m.lid = lastLid = o.get("lid").getAsInt();
            m.state = o.get("state").getAsInt();
            m.lctime = ago(o, "ago", now);
        }
        for (JsonElement e : data.getAsJsonArray("history")) {
            JsonObject o = e.getAsJsonObject();
            History h = history(o.get("did").getAsInt(), o.get("usum").getAsInt(), o.get("uinfo").getAsString(),
                    o.has("aid") ? o.get("aid").getAsInt() : 0);
            h.uid = o.get("uid").getAsInt();
            h.uctime = ago(o, "ago", now);
        }
        lastUid = history.stream().mapToInt(h -> h.uid).max().orElse(0);
    }

    private static Date ago(JsonObject o, String key, long now) {
        return new Date(now - (long) (o.get(key).getAsDouble() * HOUR));
    }

    // ---- users and sessions

    /** Creates a user; with a login phone it has a password (ineed 1), a WeChat user has none (ineed 0). */
    User user(int did, String login, String pass, String wx) {
        User u = new User();
        u.did = did > 0 ? did : lastDid + 1;
        lastDid = Math.max(lastDid, u.did);
        u.ivcode = "HX" + (10000 + u.did);
        u.login = login == null ? "" : login;
        u.pass = pass == null ? "" : pass;
        u.wx = wx;
        u.ineed = login == null ? 0 : 1;
        u.phone = login == null ? "微信用户" + u.did : mask(login);
        u.realPhone = login == null ? u.phone : login;
        u.cmethod = data.getAsJsonObject("newUser").get("cmethod").getAsString();
        u.dctime = new Date();
        users.add(u);
        return u;
    }

    /** A registered user: newUser's level and starting coupons (logged as history). */
    User newUser(String login, String pass, String wx) {
        User u = user(0, login, pass, wx);
        JsonObject n = data.getAsJsonObject("newUser");
        u.level = n.get("level").getAsInt();
        grant(u, n.get("cnum").getAsInt(), "注册赠送", 0);
        return u;
    }

    String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        u.online = 1;
        return token;
    }

    User userBy(java.util.function.Predicate<User> p) {
        return users.stream().filter(p).findFirst().orElse(null);
    }

    static String mask(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    void grant(User u, int sum, String info, int aid) {
        u.cnum += sum;
        History h = history(u.did, sum, info, aid);
        h.uid = ++lastUid;
    }

    private History history(int did, int sum, String info, int aid) {
        History h = new History();
        h.udid = did;
        h.usum = sum;
        h.uwork = (sum > 0 ? "+" : "") + sum + "张参与券";
        h.uinfo = info;
        h.uaid = aid;
        h.uctime = new Date();
        history.add(h);
        return h;
    }

    Msg msg(int did, String val) {
        Msg m = new Msg();
        m.lid = ++lastLid;
        m.ldid = did;
        m.val = val;
        m.lctime = new Date();
        msgs.add(m);
        return m;
    }

    // ---- shares

    Content content(int aid) {
        return contents.stream().filter(c -> c.aid == aid && !c.deleted).findFirst().orElse(null);
    }

    Content newContent() {
        Content c = new Content();
        c.aid = ++lastAid;
        contents.add(c);
        return c;
    }

    Partake newPartake() {
        Partake b = new Partake();
        b.bid = ++lastBid;
        partakes.add(b);
        return b;
    }

    JsonObject terrace(int cid) {
        return find("terraces", "cid", cid);
    }

    JsonObject loginMethod(int aaid) {
        return find("loginMethods", "aaid", aaid);
    }

    JsonObject find(String list, String key, int id) {
        for (JsonElement e : data.getAsJsonArray(list))
            if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** Ends listed shares whose time is up, and recomputes the derived counters. */
    void tick() {
        long now = new Date().getTime();
        for (Content c : contents) {
            if (c.state == 1 && c.aetime.getTime() <= now) c.state = -2;
            refresh(c);
        }
        for (User u : users) refresh(u);
    }

    void refresh(Content c) {
        c.cnum = (int) partakes.stream().filter(b -> b.baid == c.aid).count();
        c.request = (int) partakes.stream().filter(b -> b.baid == c.aid && b.mstate == 0).count();
    }

    void refresh(User u) {
        u.msg_count = (int) msgs.stream().filter(m -> m.ldid == u.did && m.state == 0).count();
        u.publish_count = (int) contents.stream().filter(c -> c.did == u.did && !c.deleted).count();
        u.partake_count = (int) partakes.stream().filter(b -> b.bdid == u.did && !b.deleted).count();
        u.publish_req_count = (int) partakes.stream().filter(b -> b.mstate == 0 && !b.deleted)
                .map(b -> content(b.baid)).filter(c -> c != null && c.did == u.did && c.state == 1).count();
    }

    // ---- views (JSON as the app parses it)

    static JsonObject tree(Object o) {
        return GSON.toJsonTree(o).getAsJsonObject();
    }

    /** The logged-in user's own D_user, with its session token and the coupons this login granted. */
    JsonObject session(User u, String token, int granted) {
        refresh(u);
        JsonObject o = tree(u);
        o.addProperty("token", token);
        o.addProperty("paratkeNum", granted);
        return o;
    }

    /** Another user as lists show them (participants, invites); when is their join time or dctime. */
    static JsonObject publicUser(User u, Date when) {
        JsonObject o = new JsonObject();
        o.addProperty("did", u.did);
        o.addProperty("phone", u.phone);
        o.addProperty("icon", u.icon);
        o.add("dctime", GSON.toJsonTree(when));
        return o;
    }

    /** A share with its platform; credentials only for its author and participants. */
    JsonObject contentView(Content c, boolean credentials) {
        refresh(c);
        JsonObject o = tree(c);
        o.add("stype", terrace(c.cid).deepCopy());
        if (!credentials) {
            o.remove("account");
            o.remove("pass");
            o.remove("mcode");
            o.remove("reson");
        }
        return o;
    }

    /** A partake with the participant's phone and icon, whether the author is online, and maybe its share. */
    JsonObject partakeView(Partake b, boolean withContent) {
        JsonObject o = tree(b);
        User u = userBy(x -> x.did == b.bdid);
        Content c = contents.stream().filter(x -> x.aid == b.baid).findFirst().orElse(null);
        User author = c == null ? null : userBy(x -> x.did == c.did);
        o.addProperty("phone", u.phone);
        o.addProperty("icon", u.icon);
        o.addProperty("online", author == null ? 0 : author.online);
        if (withContent && c != null) o.add("mContent", contentView(c, true));
        return o;
    }

    /** A copy of a data object without its server-only keys (those starting with "_"). */
    static JsonObject clean(JsonElement e) {
        JsonObject o = e.getAsJsonObject().deepCopy();
        new ArrayList<>(o.keySet()).stream().filter(k -> k.startsWith("_")).forEach(o::remove);
        return o;
    }

    static boolean has(JsonObject o, String key, int id) {
        JsonArray a = o.getAsJsonArray(key);
        if (a != null) for (JsonElement e : a) if (e.getAsInt() == id) return true;
        return false;
    }

    // ---- served files

    static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small one-colour PNG whose colour follows the name, for the image URLs in data.json. */
    static byte[] png(String name) throws IOException {
        int size = 48, rgb = name.hashCode() & 0x7f7f7f | 0x808080;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[raw.length + 64];
        int n = d.deflate(z);
        d.end();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        new DataOutputStream(ihdr).writeInt(size);
        new DataOutputStream(ihdr).writeInt(size);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", java.util.Arrays.copyOf(z, n));
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
