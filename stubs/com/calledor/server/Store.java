// Replacement for the app's backend server, which can't be had here: its in-memory state, seeded from data.json.
package com.calledor.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import javax.imageio.ImageIO;

/**
 * State of the server replacement: users and their sessions, shares (contents), partakes, messages,
 * coupon history, reports and proposed platforms, plus the read-only data (platforms, login methods,
 * config, mall data). Public fields of the model classes are the JSON keys the app reads; transient
 * fields are server-only and never sent. Counts that follow from other records (a share's cnum and
 * request, a user's msg_count ...) are not stored: the views add them when a record is sent.
 */
public class Store {
    static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    /** A user, sent as D_user; realPhone is the login phone, or "微信用户did" for a WeChat user. */
    public static class User {
        public int did, icon, cnum, level, ineed, cday;
        public String ivcode, phone, realPhone, bphone = "";
        public Date dctime;
        /** password ("" until set), WeChat identity, inviter's did, 1 = online */
        public transient String pass = "", wx;
        public transient int inviter, online = 1;
    }

    /** A share, sent as A_content (stype, cnum and request are added when sent). */
    public static class Content {
        public int aid, num, price, state;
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
        public Date bctime, mtime;
        public transient boolean deleted;
    }

    /** A message to user ldid, sent as L_msg; state 0 unread, 1 read. */
    public static class Msg {
        public int lid, ldid, state;
        public String val;
        public Date lctime;
    }

    /** One coupon change of user udid, sent as U_cyq_history. */
    public static class History {
        public int uid, udid;
        public String uwork, uinfo;
        public Date uctime;
    }

    public static class Report {
        public int did, aid;
        public String val;
    }

    public static class TypeProposal {
        public int did;
        public String name, url;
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

    Store(String base) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            data = JsonParser.parseString(text).getAsJsonObject();
        }
        apk = new byte[96 * 1024];
        new Random(2).nextBytes(apk);
        data.getAsJsonObject("config").getAsJsonObject("version").addProperty("kmd5", md5(apk));
        // the seeds' keys are the fields' names, server-only ones too; a date is hours before now
        long now = System.currentTimeMillis();
        Gson seeds = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC)
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (e, t, c) -> new Date(now - (long) (e.getAsDouble() * HOUR)))
                .create();
        users.addAll(Arrays.asList(seeds.fromJson(data.get("users"), User[].class)));
        users.forEach(Store::derive);
        contents.addAll(Arrays.asList(seeds.fromJson(data.get("contents"), Content[].class)));
        partakes.addAll(Arrays.asList(seeds.fromJson(data.get("partakes"), Partake[].class)));
        msgs.addAll(Arrays.asList(seeds.fromJson(data.get("messages"), Msg[].class)));
        history.addAll(Arrays.asList(seeds.fromJson(data.get("history"), History[].class)));
    }

    /** The id after the highest in the list. */
    private static <T> int next(List<T> list, ToIntFunction<T> id) {
        return list.stream().mapToInt(id).max().orElse(0) + 1;
    }

    // ---- users and sessions

    /** Sets what follows from a user's did, realPhone and password: invite code, shown phone, ineed. */
    private static void derive(User u) {
        u.ivcode = "HX" + (10000 + u.did);
        u.phone = u.wx == null ? mask(u.realPhone) : u.realPhone;
        u.ineed = u.pass.isEmpty() ? 0 : 1;
    }

    static String mask(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Registers a user by phone and password, or (phone and password null) by WeChat identity. */
    User newUser(String phone, String pass, String wx) {
        JsonObject n = data.getAsJsonObject("newUser");
        User u = new User();
        u.did = next(users, x -> x.did);
        u.realPhone = phone == null ? "微信用户" + u.did : phone;
        u.pass = pass == null ? "" : pass;
        u.wx = wx;
        u.level = n.get("level").getAsInt();
        u.dctime = new Date();
        derive(u);
        users.add(u);
        grant(u, n.get("cnum").getAsInt(), "注册赠送");
        return u;
    }

    String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        u.online = 1;
        return token;
    }

    User userBy(Predicate<User> p) {
        return users.stream().filter(p).findFirst().orElse(null);
    }

    /** The user who logs in with that phone, or null. */
    User byPhone(String phone) {
        return userBy(u -> u.wx == null && u.realPhone.equals(phone));
    }

    void grant(User u, int sum, String info) {
        History h = new History();
        h.uid = next(history, x -> x.uid);
        h.udid = u.did;
        h.uwork = (sum > 0 ? "+" : "") + sum + "张参与券";
        h.uinfo = info;
        h.uctime = new Date();
        history.add(h);
        u.cnum += sum;
    }

    void msg(int did, String val) {
        Msg m = new Msg();
        m.lid = next(msgs, x -> x.lid);
        m.ldid = did;
        m.val = val;
        m.lctime = new Date();
        msgs.add(m);
    }

    // ---- shares

    Content content(int aid) {
        return contents.stream().filter(c -> c.aid == aid && !c.deleted).findFirst().orElse(null);
    }

    Content newContent() {
        Content c = new Content();
        c.aid = next(contents, x -> x.aid);
        contents.add(c);
        return c;
    }

    Partake newPartake() {
        Partake b = new Partake();
        b.bid = next(partakes, x -> x.bid);
        partakes.add(b);
        return b;
    }

    /** Number of users who joined the share. */
    int cnum(Content c) {
        return (int) partakes.stream().filter(b -> b.baid == c.aid).count();
    }

    /** Number of its partakes waiting for a login code. */
    int request(Content c) {
        return (int) partakes.stream().filter(b -> b.baid == c.aid && b.mstate == 0).count();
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

    /** Ends listed shares whose time is up. */
    void tick() {
        long now = System.currentTimeMillis();
        contents.stream().filter(c -> c.state == 1 && c.aetime.getTime() <= now).forEach(c -> c.state = -2);
    }

    // ---- views (JSON as the app parses it)

    static JsonObject tree(Object o) {
        return GSON.toJsonTree(o).getAsJsonObject();
    }

    /** The logged-in user's own D_user: its session token, the coupons this login granted, its counts. */
    JsonObject session(User u, String token, int granted) {
        JsonObject o = tree(u);
        o.addProperty("token", token);
        o.addProperty("paratkeNum", granted);
        o.add("cmethod", data.getAsJsonObject("newUser").get("cmethod"));
        o.addProperty("msg_count", msgs.stream().filter(m -> m.ldid == u.did && m.state == 0).count());
        o.addProperty("publish_count", contents.stream().filter(c -> c.did == u.did && !c.deleted).count());
        o.addProperty("partake_count", partakes.stream().filter(b -> b.bdid == u.did && !b.deleted).count());
        o.addProperty("publish_req_count", contents.stream().filter(c -> c.did == u.did && !c.deleted && c.state == 1)
                .mapToInt(this::request).sum());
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

    /** A share with its platform and counts; credentials only for its author and participants. */
    JsonObject contentView(Content c, boolean credentials) {
        JsonObject o = tree(c);
        o.add("stype", terrace(c.cid));
        o.addProperty("cnum", cnum(c));
        o.addProperty("request", request(c));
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
        Content c = contents.stream().filter(x -> x.aid == b.baid).findFirst().get();
        o.addProperty("phone", u.phone);
        o.addProperty("icon", u.icon);
        o.addProperty("online", userBy(x -> x.did == c.did).online);
        if (withContent) o.add("mContent", contentView(c, true));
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
        int size = 48;
        int[] rgb = new int[size * size];
        Arrays.fill(rgb, name.hashCode() | 0x808080);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, size, size, rgb, 0, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
