// Replacement for the app's backend server (NetUtil.host and the mall URLs), which can't be had here.
package com.calledor.server;

import com.calledor.server.Store.Content;
import com.calledor.server.Store.History;
import com.calledor.server.Store.Msg;
import com.calledor.server.Store.Partake;
import com.calledor.server.Store.Report;
import com.calledor.server.Store.TypeProposal;
import com.calledor.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Replacement for the app's backend server, which can't be had here: a small HTTP server on
 * 127.0.0.1 answering every request the app makes, over in-memory state seeded from data.json
 * (see {@link Store}). Every reply is the {"mState","mObj","mTip","mFlag"} envelope; mFlag echoes
 * the URL's "flag" parameter. Query and form parameters are merged.
 *
 * Public API for tests (state objects are live: change them only between requests):
 * - start(): starts once per JVM, sets the system properties calledor.host and calledor.shop to base().
 * - base(): "http://127.0.0.1:port/sshare".
 * - smsCode(phone): the last SMS code /user scode issued for that phone (also printed to System.out).
 * - user(phone), userByToken(token): a user by login phone or session token (null if none).
 * - token(phone): a fresh session token for that user, as a login would issue it.
 * - contents(), partakes(), messages(did), reports(), proposedTypes(): copies of the lists.
 * - review(aid, state, reson): the admin's review of a share (1 lists it, -3 rejects, -4 removes).
 * - version(): the config's latest app version (kvcode, kforce, kmd5 ...), live.
 */
public class StubServer {
    private static StubServer instance;
    private final HttpServer http;
    private final String base;
    private final Store st;
    private final Random random = new Random();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/sshare";
        st = new Store(base);
        http.createContext("/sshare", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("server replacement did not start", e);
            }
            System.setProperty("calledor.host", instance.base);
            System.setProperty("calledor.shop", instance.base);
        }
        return instance;
    }

    public String base() {
        return base;
    }

    // ---- state for tests

    public String smsCode(String phone) {
        synchronized (st) {
            String[] c = st.codes.get(phone);
            return c == null ? null : c[1];
        }
    }

    public User user(String phone) {
        synchronized (st) {
            return st.byPhone(phone);
        }
    }

    public User userByToken(String token) {
        synchronized (st) {
            return st.sessions.get(token);
        }
    }

    public String token(String phone) {
        synchronized (st) {
            User u = st.byPhone(phone);
            return u == null ? null : st.newSession(u);
        }
    }

    public List<Content> contents() {
        synchronized (st) {
            st.tick();
            return new ArrayList<>(st.contents);
        }
    }

    public List<Partake> partakes() {
        synchronized (st) {
            return new ArrayList<>(st.partakes);
        }
    }

    public List<Msg> messages(int did) {
        synchronized (st) {
            return st.msgs.stream().filter(m -> m.ldid == did).collect(Collectors.toList());
        }
    }

    public List<Report> reports() {
        synchronized (st) {
            return new ArrayList<>(st.reports);
        }
    }

    public List<TypeProposal> proposedTypes() {
        synchronized (st) {
            return new ArrayList<>(st.proposals);
        }
    }

    public JsonObject version() {
        return st.data.getAsJsonObject("config").getAsJsonObject("version");
    }

    public void review(int aid, int state, String reson) {
        synchronized (st) {
            Content c = st.content(aid);
            c.state = state;
            c.reson = reson;
            String name = name(c);
            st.msg(c.did, state == 1 ? "您发布的「" + name + "」共享已通过审核并上架，可在我发起的共享中查看。"
                    : "您发布的「" + name + "」共享" + (state == -4 ? "已被强制下架" : "未通过审核") + "，原因：" + reson + "。");
        }
    }

    // ---- HTTP

    /** A failed request: its state (0, -1 bad token, -2 no bound phone) and tip. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int state;

        Fail(int state, String tip) {
            super(tip);
            this.state = state;
        }
    }

    private static Fail fail(String tip) {
        return new Fail(0, tip);
    }

    /** The reply envelope, without mFlag; obj (mObj) may be null. */
    private static JsonObject reply(int state, Object obj, String tip) {
        JsonObject env = new JsonObject();
        env.addProperty("mState", state);
        if (obj != null) env.add("mObj", Store.GSON.toJsonTree(obj));
        env.addProperty("mTip", tip);
        return env;
    }

    private static JsonObject ok(Object obj, String tip) {
        return reply(1, obj, tip);
    }

    private static JsonObject ok(Object obj) {
        return ok(obj, "成功");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/sshare".length());
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.equals("/file/share.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", st.apk);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", Store.png(name));
            } else if (path.startsWith("/page/")) {
                JsonElement page = st.data.getAsJsonObject("pages").get(name);
                if (page == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "text/html; charset=utf-8", page.getAsString().getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, String> p = new HashMap<>();
                parse(ex.getRequestURI().getRawQuery(), p);
                String flag = p.getOrDefault("flag", "");
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
                JsonObject env;
                try {
                    synchronized (st) {
                        st.tick();
                        env = dispatch(path, s(p, "method"), p);
                    }
                } catch (Fail f) {
                    env = reply(f.state, null, f.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    env = reply(0, null, "服务器错误");
                }
                env.addProperty("mFlag", flag);
                send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Adds the pairs of a query string or form body (UTF-8) to p. */
    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String s(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static int i(Map<String, String> p, String key, int def) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw fail("参数错误: " + key);
        }
    }

    /** The user of the request's token, or a -1 reply. */
    private User auth(Map<String, String> p) {
        User u = st.sessions.get(s(p, "token"));
        if (u == null) throw new Fail(-1, "登录已失效，请重新登录");
        return u;
    }

    private static void needPhone(User u) {
        if (u.bphone.isEmpty()) throw new Fail(-2, "请先绑定手机号");
    }

    private static void checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) throw fail("手机号格式不正确");
    }

    /** Items page*pnum .. page*pnum+pnum-1 of list. */
    private static <T> List<T> page(List<T> list, int page, int pnum) {
        int from = Math.min(list.size(), page * pnum);
        return list.subList(from, Math.min(list.size(), from + pnum));
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        return page(list, i(p, "page", 0), i(p, "pnum", 10));
    }

    private String name(Content c) {
        return st.terrace(c.cid).get("name").getAsString();
    }

    private JsonObject dispatch(String path, String m, Map<String, String> p) {
        switch (path) {
            case "/user": return user(m, p);
            case "/type": return type(m, p);
            case "/content": return content(m, p);
            case "/partake": return partake(m, p);
            case "/report": return report(m, p);
            case "/msg": return msg(m, p);
            case "/mtype": return ok(st.data.getAsJsonArray("mtypes"));
            case "/search": return search(m, p);
            case "/product": return product(m, p);
            default: throw fail("未知请求 " + path);
        }
    }

    // ---- /user

    private JsonObject user(String m, Map<String, String> p) {
        String phone = s(p, "phone"), pass = s(p, "pass");
        switch (m) {
            case "quickLogin": {
                User u = auth(p);
                u.online = 1;
                return ok(st.session(u, s(p, "token"), 0));
            }
            case "login": {
                User u = st.byPhone(phone);
                if (u == null || !u.pass.equals(pass)) throw fail("手机号或密码错误");
                return ok(st.session(u, st.newSession(u), 0), "登录成功");
            }
            case "loginwx": {
                String code = s(p, "wxcode");
                if (code.isEmpty()) throw fail("微信授权失败");
                User u = st.userBy(x -> code.equals(x.wx));
                int granted = 0;
                if (u == null) {
                    u = st.newUser(null, null, code);
                    granted = u.cnum;
                }
                return ok(st.session(u, st.newSession(u), granted), "登录成功");
            }
            case "scode": {
                checkPhone(phone);
                int type = i(p, "type", 0);
                boolean known = st.byPhone(phone) != null;
                if (type != 1 && type != 2) throw fail("验证码类型错误");
                if (type == 2 && known) throw fail("该手机号已注册");
                if (type == 1 && !known) throw fail("该手机号未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                st.codes.put(phone, new String[]{"" + type, code});
                System.out.println("[StubServer] SMS code for " + phone + " (type " + type + "): " + code);
                return ok(null, "验证码已发送");
            }
            case "add": {
                checkPhone(phone);
                if (st.byPhone(phone) != null) throw fail("该手机号已注册");
                if (pass.isEmpty()) throw fail("密码不能为空");
                useCode(phone, 2, s(p, "vcode"));
                User u = st.newUser(phone, pass, null);
                return ok(st.session(u, st.newSession(u), u.cnum), "注册成功");
            }
            case "update": {
                User u = st.byPhone(phone);
                if (u == null) throw fail("该手机号未注册");
                if (pass.isEmpty()) throw fail("密码不能为空");
                useCode(phone, 1, s(p, "vcode"));
                u.pass = pass;
                u.ineed = 1;
                return ok(null, "密码修改成功");
            }
            case "uicon":
                auth(p).icon = i(p, "icon", 0);
                return ok(null);
            case "upass": {
                User u = auth(p);
                if (u.ineed == 1 && !u.pass.equals(s(p, "spass"))) throw fail("原密码错误");
                if (pass.isEmpty()) throw fail("新密码不能为空");
                u.pass = pass;
                u.ineed = 1;
                return ok(null, "密码修改成功");
            }
            case "bind": {
                User u = auth(p);
                checkPhone(phone);
                u.bphone = phone;
                return ok(null, "绑定成功");
            }
            case "config": {
                JsonObject c = st.data.getAsJsonObject("config").deepCopy();
                if (i(p, "vcode", 0) >= c.getAsJsonObject("version").get("kvcode").getAsInt()) c.remove("version");
                return ok(c);
            }
            case "ref": {
                User u = auth(p);
                return ok(st.session(u, s(p, "token"), 0));
            }
            case "getinvite":
            case "inviteUser": {
                User me = auth(p);
                int vid = m.equals("inviteUser") ? i(p, "vid", 0) : -1;
                List<User> l = st.users.stream().filter(u -> u.inviter == me.did && u.did > vid)
                        .sorted(Comparator.comparingInt((User u) -> u.did).reversed()).collect(Collectors.toList());
                if (vid < 0) l = page(l, p);
                return ok(l.stream().map(u -> Store.publicUser(u, u.dctime)).collect(Collectors.toList()));
            }
            case "invite": {
                User u = auth(p);
                User owner = st.userBy(x -> x.ivcode.equals(s(p, "ivcode")));
                if (owner == null) throw fail("无效的邀请码");
                if (owner == u) throw fail("不能邀请自己");
                if (u.inviter != 0) throw fail("您已经接受过邀请");
                u.inviter = owner.did;
                st.grant(u, 1, "接受邀请");
                st.grant(owner, 1, "邀请好友");
                st.msg(owner.did, "用户" + u.phone + "接受了您的邀请，您获得了1张参与券。");
                return ok(null, "邀请成功");
            }
            default:
                throw fail("未知方法 " + m);
        }
    }

    /** Checks and uses up the last code scode sent to phone for that type. */
    private void useCode(String phone, int type, String vcode) {
        String[] c = st.codes.get(phone);
        if (c == null || !c[0].equals("" + type) || !c[1].equals(vcode.trim())) throw fail("验证码错误");
        st.codes.remove(phone);
    }

    // ---- /type

    private JsonObject type(String m, Map<String, String> p) {
        switch (m) {
            case "get": return ok(st.data.getAsJsonArray("terraces"));
            case "lmethod": return ok(st.data.getAsJsonArray("loginMethods"));
            case "add": {
                User u = auth(p);
                TypeProposal t = new TypeProposal();
                t.did = u.did;
                t.name = s(p, "name").trim();
                t.url = s(p, "url").trim();
                if (t.name.isEmpty()) throw fail("请填写平台名称");
                st.proposals.add(t);
                return ok(null, "提交成功，请等待审核");
            }
            default: throw fail("未知方法 " + m);
        }
    }

    // ---- /content

    private JsonObject content(String m, Map<String, String> p) {
        switch (m) {
            case "get": {
                JsonObject t = st.terrace(i(p, "tid", 0));
                if (t == null) throw fail("平台不存在");
                int cid = t.get("cid").getAsInt(), mnum = t.get("mnum").getAsInt();
                // a real platform lists its own shares; mnum < 0 lists all, mnum 0 those with free places
                Predicate<Content> of = mnum > 0 ? c -> c.cid == cid : mnum < 0 ? c -> true : c -> st.cnum(c) < c.num;
                List<Content> l = st.contents.stream().filter(c -> !c.deleted && c.state == 1).filter(of)
                        .sorted(contentSort(i(p, "sort", 0))).collect(Collectors.toList());
                return ok(page(l, p).stream().map(c -> st.contentView(c, false)).collect(Collectors.toList()));
            }
            case "gptake": {
                User v = s(p, "token").isEmpty() ? null : auth(p);
                Content c = st.content(i(p, "aid", 0));
                if (c == null) throw fail("共享不存在");
                List<Partake> joined = st.partakes.stream().filter(b -> b.baid == c.aid)
                        .sorted(Comparator.comparing((Partake b) -> b.bctime)).collect(Collectors.toList());
                int state = c.state;
                if (state == 1 && v != null && v.did == c.did) state = 11;
                else if (state == 1 && v != null && joined.stream().anyMatch(b -> b.bdid == v.did)) state = 12;
                else if (state == 1 && joined.size() >= c.num) state = 10;
                JsonObject cv = st.contentView(c, false);
                cv.addProperty("state", state);
                JsonArray users = new JsonArray();
                joined.forEach(b -> users.add(Store.publicUser(st.userBy(u -> u.did == b.bdid), b.bctime)));
                User author = st.userBy(u -> u.did == c.did);
                JsonObject r = new JsonObject();
                r.add("content", cv);
                r.add("auther", Store.publicUser(author, author.dctime));
                r.add("partakeUsers", users);
                return ok(r);
            }
            case "add": {
                User u = auth(p);
                if (u.level < 1) throw fail("您暂无发布权限");
                needPhone(u);
                JsonObject t = st.terrace(i(p, "cid", 0));
                if (t == null || t.get("mnum").getAsInt() <= 0) throw fail("请选择平台");
                JsonObject lm = st.loginMethod(i(p, "lmethod", 0));
                if (lm == null) throw fail("请选择登录方式");
                String account = s(p, "account").trim(), pass = s(p, "pass");
                int mnum = t.get("mnum").getAsInt(), num = i(p, "num", 0), price = i(p, "price", 0), day = i(p, "day", 0);
                if (account.isEmpty()) throw fail("请填写共享帐号");
                if (lm.get("aapass").getAsInt() == 1 && pass.isEmpty()) throw fail("请填写共享密码");
                if (num < 1 || num > mnum) throw fail("共享人数须在1到" + mnum + "人之间");
                if (price < 1) throw fail("共享价格至少1张参与券");
                if (day < 1) throw fail("共享时长至少1天");
                Content c = st.newContent();
                c.did = u.did;
                c.cid = t.get("cid").getAsInt();
                c.account = account;
                c.pass = pass;
                c.ltype = lm.get("aaname").getAsString();
                c.num = num;
                c.price = price;
                c.state = 0;
                c.actime = new Date();
                c.aetime = new Date(c.actime.getTime() + day * Store.DAY);
                return ok(null, "发布成功，请等待审核");
            }
            case "del": {
                Content c = own(auth(p), i(p, "aid", 0));
                if (c.state >= 0) throw fail("共享进行中，不能删除");
                c.deleted = true;
                return ok(null, "删除成功");
            }
            case "update": {
                Content c = own(auth(p), i(p, "aid", 0));
                if (c.state != 1) throw fail("该共享不在上架中");
                c.pass = s(p, "pass");
                notifyPartakers(c, "您参与的「" + name(c) + "」共享修改了共享密码，请到我参与的共享中查看。");
                return ok(null, "修改成功");
            }
            case "acode": {
                Content c = own(auth(p), i(p, "aid", 0));
                String code = s(p, "mcode").trim();
                if (c.state != 0 || !"1".equals(c.mcode)) throw fail("没有待回复的管理员请求");
                if (code.isEmpty()) throw fail("请输入验证码");
                c.adminCode = code;
                c.mcode = "2";
                return ok(null, "提交成功");
            }
            default: throw fail("未知方法 " + m);
        }
    }

    /** SortView's codes: 2*i + (down ? 1 : 2) with i 0 time, 1 price, 2 joined count; else newest first. */
    private Comparator<Content> contentSort(int sort) {
        Comparator<Content> newest = Comparator.comparingInt((Content c) -> c.aid).reversed();
        if (sort < 1 || sort > 6) return newest;
        int i = (sort - 1) / 2;
        Comparator<Content> by = i == 0 ? Comparator.comparing((Content c) -> c.actime)
                : i == 1 ? Comparator.comparingInt((Content c) -> c.price) : Comparator.comparingInt(st::cnum);
        return (sort % 2 == 1 ? by.reversed() : by).thenComparing(newest);
    }

    private Content own(User u, int aid) {
        Content c = st.content(aid);
        if (c == null || c.did != u.did) throw fail("共享不存在");
        return c;
    }

    private void notifyPartakers(Content c, String text) {
        st.partakes.stream().filter(b -> b.baid == c.aid && !b.deleted).forEach(b -> st.msg(b.bdid, text));
    }

    // ---- /partake

    private JsonObject partake(String m, Map<String, String> p) {
        User u = auth(p);
        switch (m) {
            case "add": {
                needPhone(u);
                Content c = st.content(i(p, "scid", 0));
                if (c == null) throw fail("共享不存在");
                if (c.state != 1) throw fail("该共享当前不能参与");
                if (c.did == u.did) throw fail("不能参与自己的共享");
                if (st.partakes.stream().anyMatch(b -> b.baid == c.aid && b.bdid == u.did)) throw fail("您已参与该共享");
                if (st.cnum(c) >= c.num) throw fail("参与已满");
                if (u.cnum < c.price) throw fail("参与券不足");
                Partake b = st.newPartake();
                b.baid = c.aid;
                b.bdid = u.did;
                b.bctime = new Date();
                st.grant(u, -c.price, "参与「" + name(c) + "」共享");
                return ok(null, "参与成功");
            }
            case "stop": {
                Content c = own(u, i(p, "scid", 0));
                if (c.state != 1) throw fail("该共享已结束");
                c.state = -1;
                notifyPartakers(c, "您参与的「" + name(c) + "」共享已被共享人终止，详情请到我参与的共享中查看。");
                return ok(null, "终止成功");
            }
            case "get": {
                List<Partake> l = st.partakes.stream().filter(b -> b.bdid == u.did && !b.deleted)
                        .sorted(Comparator.comparingInt((Partake b) -> b.bid).reversed()).collect(Collectors.toList());
                return ok(page(l, p).stream().map(b -> st.partakeView(b, true)).collect(Collectors.toList()));
            }
            case "del": {
                int aid = i(p, "aid", 0);
                Partake b = st.partakes.stream().filter(x -> x.baid == aid && x.bdid == u.did && !x.deleted).findFirst()
                        .orElseThrow(() -> fail("参与记录不存在"));
                Content c = st.content(aid);
                if (c != null && c.state >= 0) throw fail("共享进行中，不能删除");
                b.deleted = true;
                return ok(null, "删除成功");
            }
            case "getp": {
                List<Content> l = st.contents.stream().filter(c -> c.did == u.did && !c.deleted)
                        .sorted(Comparator.comparingInt((Content c) -> c.aid).reversed()).collect(Collectors.toList());
                return ok(page(l, p).stream().map(c -> st.contentView(c, true)).collect(Collectors.toList()));
            }
            case "pcode": {
                needPhone(u);
                int bid = i(p, "bid", 0);
                Partake b = st.partakes.stream().filter(x -> x.bid == bid && x.bdid == u.did && !x.deleted).findFirst()
                        .orElseThrow(() -> fail("参与记录不存在"));
                Content c = st.content(b.baid);
                if (c == null || c.state != 1) throw fail("该共享已结束");
                if (st.terrace(c.cid).get("imsg").getAsInt() == -1) throw fail("该平台无需验证码");
                b.mstate = 0;
                b.mtime = new Date();
                b.mcount++;
                st.msg(c.did, "用户" + u.phone + "向您请求「" + name(c) + "」的登录验证码，请到我发起的共享中回复。");
                return ok(null, "已通知共享人");
            }
            case "rCode": {
                Set<String> bids = Set.of(s(p, "bids").split(","));
                return ok(st.partakes.stream().filter(b -> bids.contains("" + b.bid) && b.bdid == u.did && b.mstate == 2)
                        .map(b -> st.partakeView(b, false)).collect(Collectors.toList()));
            }
            case "getpni": {
                List<History> l = st.history.stream().filter(h -> h.udid == u.did)
                        .sorted(Comparator.comparing((History h) -> h.uctime).thenComparingInt(h -> h.uid).reversed())
                        .collect(Collectors.toList());
                return ok(page(l, p));
            }
            case "rlist": {
                Content c = own(u, i(p, "aid", 0));
                JsonArray l = new JsonArray();
                st.partakes.stream().filter(b -> b.baid == c.aid && b.mtime != null && (b.mstate == 0 || b.mstate == 2))
                        .sorted(Comparator.comparing((Partake b) -> b.mtime).reversed())
                        .forEach(b -> l.add(st.partakeView(b, false)));
                JsonObject r = new JsonObject();
                r.add("mContent", st.contentView(c, true));
                r.add("mPartakes", l);
                return ok(r);
            }
            case "subcode": {
                Content c = own(u, i(p, "aid", 0));
                Partake b = request(c, i(p, "bid", 0));
                String code = s(p, "mcode").trim();
                if (code.isEmpty()) throw fail("请输入验证码");
                if (b.mstate == 1) throw fail("该用户没有请求验证码");
                b.mcode = code;
                b.mstate = 2;
                st.msg(b.bdid, "共享人已回复您「" + name(c) + "」的登录验证码，请到我参与的共享中查看。");
                return ok(null, "回复成功");
            }
            case "nreceive": {
                Content c = own(u, i(p, "aid", 0));
                Partake b = request(c, i(p, "bid", 0));
                if (b.mstate != 0) throw fail("该请求已处理");
                b.mstate = 1;
                st.msg(b.bdid, "共享人未收到「" + name(c) + "」的登录验证码，请重新发送验证码后到我参与的共享中再次获取。");
                return ok(null, "已通知用户");
            }
            default: throw fail("未知方法 " + m);
        }
    }

    /** The partake bid of share c, whose login-code request its author answers. */
    private Partake request(Content c, int bid) {
        return st.partakes.stream().filter(b -> b.bid == bid && b.baid == c.aid).findFirst().orElseThrow(() -> fail("请求不存在"));
    }

    // ---- /report, /msg

    private JsonObject report(String m, Map<String, String> p) {
        if (!m.equals("add")) throw fail("未知方法 " + m);
        User u = auth(p);
        Content c = st.content(i(p, "maid", 0));
        if (c == null) throw fail("共享不存在");
        Report r = new Report();
        r.did = u.did;
        r.aid = c.aid;
        r.val = URLDecoder.decode(s(p, "val"), StandardCharsets.UTF_8).trim(); // the client encodes it once more
        if (r.val.isEmpty()) throw fail("请填写举报原因");
        st.reports.add(r);
        return ok(null, "举报成功");
    }

    private JsonObject msg(String m, Map<String, String> p) {
        User u = auth(p);
        switch (m) {
            case "get": {
                List<Msg> l = st.msgs.stream().filter(x -> x.ldid == u.did)
                        .sorted(Comparator.comparing((Msg x) -> x.lctime).thenComparingInt(x -> x.lid).reversed())
                        .collect(Collectors.toList());
                return ok(page(l, p));
            }
            case "del": { // sent when a message is opened: marks it read
                int lid = i(p, "lid", 0);
                Msg x = st.msgs.stream().filter(y -> y.lid == lid && y.ldid == u.did).findFirst().orElseThrow(() -> fail("消息不存在"));
                x.state = 1;
                return ok(null);
            }
            case "adel": {
                Set<String> lids = Set.of(s(p, "lids").split(","));
                st.msgs.removeIf(x -> x.ldid == u.did && lids.contains("" + x.lid));
                return ok(null, "删除成功");
            }
            case "read":
                st.msgs.stream().filter(x -> x.ldid == u.did).forEach(x -> x.state = 1);
                return ok(null);
            case "clear":
                st.msgs.removeIf(x -> x.ldid == u.did);
                return ok(null, "清空成功");
            default: throw fail("未知方法 " + m);
        }
    }

    // ---- mall: /search, /product and the URLs of the mall data

    /** The objects of a data list that pass the filter, without their server-only keys. */
    private List<JsonObject> list(String name, Predicate<JsonObject> filter) {
        List<JsonObject> l = new ArrayList<>();
        st.data.getAsJsonArray(name).forEach(e -> {
            if (filter.test(e.getAsJsonObject())) l.add(Store.clean(e));
        });
        return l;
    }

    /** The products that pass the filter; sort 1 sales, 2 newest, 3 price up, 4 price down, else by qid. */
    private List<JsonObject> products(Predicate<JsonObject> filter, int sort) {
        Comparator<JsonObject> by = Comparator.comparingInt(o -> o.get("qid").getAsInt());
        if (sort == 1) by = Comparator.comparingInt((JsonObject o) -> -o.get("qvolume").getAsInt());
        if (sort == 2) by = Comparator.comparing((JsonObject o) -> o.get("qctime").getAsString()).reversed();
        if (sort == 3) by = Comparator.comparingDouble((JsonObject o) -> o.get("qzfprice").getAsDouble());
        if (sort == 4) by = Comparator.comparingDouble((JsonObject o) -> -o.get("qzfprice").getAsDouble());
        List<JsonObject> l = list("products", filter);
        l.sort(by);
        return l;
    }

    private JsonObject search(String m, Map<String, String> p) {
        if (m.equals("keys")) return ok(st.data.getAsJsonArray("hotKeys"));
        if (!m.equals("search")) throw fail("未知方法 " + m);
        String key = s(p, "key").trim().toLowerCase();
        if (key.isEmpty()) throw fail("请输入搜索内容");
        List<JsonObject> l = products(o -> o.get("qtitle").getAsString().toLowerCase().contains(key), 0);
        return ok(page(l, i(p, "page", 1) - 1, i(p, "pnum", 20)));
    }

    private JsonObject product(String m, Map<String, String> p) {
        int page = i(p, "page", 0), pnum = i(p, "pnum", 10);
        switch (m) {
            case "skill": // page 0 is T_home.sproducts, so the strip asks from page 1
                return ok(page(list("skills", o -> true), page, pnum));
            case "home": {
                JsonObject home = new JsonObject();
                if (page == 0) {
                    st.data.getAsJsonObject("home").entrySet().forEach(e -> home.add(e.getKey(), e.getValue()));
                    home.add("sproducts", Store.GSON.toJsonTree(page(list("skills", o -> true), 0, pnum)));
                }
                home.add("rProducts", Store.GSON.toJsonTree(page(products(o -> true, 1), page, pnum)));
                return ok(home);
            }
            case "type": {
                int oid = i(p, "oid", 0);
                JsonObject r = new JsonObject();
                r.add("mChilds", Store.GSON.toJsonTree(i(p, "htype", 1) == 1
                        ? list("childTypes", o -> o.get("poid").getAsInt() == oid) : new ArrayList<>()));
                r.add("mProducts", Store.GSON.toJsonTree(page(products(o -> o.get("qoid").getAsInt() == oid, i(p, "sort", 0)), page, pnum)));
                return ok(r);
            }
            case "getc": {
                int pid = i(p, "pid", 0);
                return ok(page(products(o -> o.get("qpid").getAsInt() == pid, 0), page, pnum));
            }
            case "list": {
                int bid = i(p, "bid", 0);
                return ok(page(products(o -> Store.has(o, "_bids", bid), 0), page, pnum));
            }
            case "ttypes": {
                int tid = i(p, "tid", 0);
                return ok(list("bannerTypes", o -> o.get("tid").getAsInt() == tid));
            }
            case "ttlist": {
                int ttid = i(p, "ttid", 0);
                return ok(page(products(o -> Store.has(o, "_tts", ttid), 0), page, pnum));
            }
            default: throw fail("未知方法 " + m);
        }
    }
}
