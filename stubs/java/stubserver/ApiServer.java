/*
 * Stand-in for the app's API server (the service behind OkHttpClientManager.BASE_URL), which cannot be had.
 * A small working replacement with in-memory state: accounts, SMS captcha tokens, social links, follows,
 * posts (actions, feelings, moments), likes, uploads, the index, groups, regions, messages and settings.
 * It "sends" SMS codes and draws the group dismiss captcha by printing them (System.out).
 * It also answers the app's hard-coded hosts (dismiss captcha image, agreement and meaning pages) when the
 * JVM's http proxy points at it: absolute-form request lines are matched by path.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ApiServer {

    /** Path part of the app's default BASE_URL; the API lives under it. */
    static final String PREFIX = "/service-web";
    static final int GROUP_CAP = 5;
    static final int GROUP_MEMBER_CAP = 200;
    static final String[][] ACTION_TYPES = {{"0", "全部"}, {"1", "助人"}, {"2", "环保"}, {"3", "公益"}, {"4", "其他"}};

    static class User {
        int id; String mobile, password, nickname, avatar = "", pushId; int gender;
        Map<Integer, String> social = new TreeMap<>();
        LinkedHashSet<Integer> following = new LinkedHashSet<>();
        boolean push = true, group = true, friend = true;
    }
    static class Sms { String mobile, code; Sms(String m, String c) { mobile = m; code = c; } }
    static class Post {
        int id, kind, userId, type; String content, location; List<String> photos = new ArrayList<>(); long time;
        Set<Integer> likes = new HashSet<>();
    }
    static class Stored { byte[] bytes; String type; int width, height; }
    static class Group {
        int id, owner, provinceId, cityId, districtId; String name, avatar, description; long created;
        LinkedHashSet<Integer> members = new LinkedHashSet<>();
    }
    static class Notice {
        int id, to, senderId, action, state, applicant; String title, content, avatar, groupId; long time; boolean read;
    }
    static class SysMsg { int to, senderId, action; String title, text; long time; boolean read; }
    static class Fail extends RuntimeException {
        final int code; final boolean notLogin;
        Fail(String m, int code, boolean notLogin) { super(m, null, false, false); this.code = code; this.notLogin = notLogin; }
    }
    static class Part { String name, filename, type; byte[] data; }
    static class Req {
        String method, path; Map<String, List<String>> params = new HashMap<>(); List<Part> files = new ArrayList<>();
        String token; User me;
        String get(String k) { List<String> v = params.get(k); return v == null || v.isEmpty() ? null : v.get(0); }
        List<String> all(String k) { return params.getOrDefault(k, Collections.emptyList()); }
        String str(String k) { String v = get(k); return v == null ? null : v.trim(); }
        int num(String k, int def) {
            String v = str(k);
            if (v == null || v.isEmpty()) return def;
            try { return Integer.parseInt(v); } catch (NumberFormatException e) { throw new Fail("参数错误: " + k, 400, false); }
        }
        boolean bool(String k, boolean def) { String v = str(k); return v == null ? def : "true".equalsIgnoreCase(v) || "1".equals(v); }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final JSONArray regions;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Sms> smsTokens = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<String, Stored> files = new HashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<SysMsg> systemMessages = new ArrayList<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<Integer, String> lastCaptcha = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private int nextUserId = 10001, nextPostId = 1, nextFileId = 1, nextGroupId = 1001, nextNoticeId = 1;

    private ApiServer(int port) throws IOException {
        regions = loadRegions();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-api"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.start();
    }

    public static ApiServer start(int port) {
        try { return new ApiServer(port); } catch (IOException e) { throw new RuntimeException(e); }
    }
    public int port() { return server.getAddress().getPort(); }
    /** The value OkHttpClientManager.BASE_URL must take: the app appends "/api/v1/..." to it. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + PREFIX; }
    public void stop() { server.stop(0); executor.shutdownNow(); }
    public synchronized String lastSmsCode(String mobile) { return lastSms.get(mobile); }
    public synchronized String lastCaptcha(int groupId) { return lastCaptcha.get(groupId); }
    public synchronized List<String> feedback() { return new ArrayList<>(feedback); }
    /** The push registration id bound to the member (/api/v1/user/push/bind), or null. */
    public synchronized String pushId(int userId) { User u = users.get(userId); return u == null ? null : u.pushId; }
    /** A system message from the operators (no API route sends one): action below 4 an announcement, 4 a link home, 5 a link to group senderId. */
    public synchronized void announce(int userId, int senderId, int action, String title, String html) { system(userId, senderId, action, title, html); }
    /** Forgets every member, post, file, group and message, as a newly started server: each test starts from it. */
    public synchronized void reset() {
        for (Map<?, ?> m : Arrays.asList(users, tokens, smsTokens, lastSms, posts, files, groups, captchas, lastCaptcha)) m.clear();
        notices.clear();
        systemMessages.clear();
        feedback.clear();
        nextUserId = 10001; nextPostId = 1; nextFileId = 1; nextGroupId = 1001; nextNoticeId = 1;
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in at " + s.baseUrl());
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.endsWith("/api/v1/captcha") && !path.startsWith(PREFIX)) {
                Req r = parse(ex);
                send(ex, 200, "image/png", drawCaptcha(r.num("groupId", 0), r.str("token")));
            } else if (path.endsWith("agreement.html")) {
                send(ex, 200, "text/html; charset=utf-8", page("用户协议", "欢迎使用本应用。注册即表示你同意遵守本协议，文明发言，真实记录每一件好事。").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/api/v1/data/meaning") && !path.startsWith(PREFIX)) {
                send(ex, 200, "text/html; charset=utf-8", meaningHtml().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(PREFIX + "/files/") && "GET".equals(method)) {
                Stored f;
                synchronized (this) { f = files.get(path.substring(PREFIX.length() + 7)); }
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, f.type, f.bytes);
            } else {
                Req r = parse(ex);
                r.method = method;
                r.path = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
                JSONObject out;
                synchronized (this) {
                    try {
                        r.token = ex.getRequestHeaders().getFirst("token");
                        Integer uid = r.token == null ? null : tokens.get(r.token);
                        r.me = uid == null ? null : users.get(uid);
                        out = route(r);
                    } catch (Fail f) {
                        out = envelope(false, f.getMessage(), f.code, f.notLogin, null);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    JSON.toJSONString(envelope(false, "服务器错误", 500, false, null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        decodeForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, ct, r);
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void decodeForm(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring(13).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            if (part.filename != null) r.files.add(part);
            else if (part.name != null) r.params.computeIfAbsent(part.name, x -> new ArrayList<>()).add(new String(part.data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String header, String name) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- envelope and helpers

    private static JSONObject envelope(boolean success, String message, int code, boolean notLogin, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("success", success);
        o.put("message", message);
        o.put("code", code);
        o.put("notLogin", notLogin);
        o.put("data", data);
        return o;
    }
    private static JSONObject ok(Object data) { return envelope(true, "操作成功", 200, false, data); }
    private static JSONObject ok(String message, Object data) { return envelope(true, message, 200, false, data); }
    private static Fail fail(String message) { return new Fail(message, 400, false); }
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
    private static String time(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(t));
    }
    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    private User need(Req r) {
        if (r.me == null) throw new Fail("请先登录", 401, true);
        return r.me;
    }
    private User user(int id) {
        User u = users.get(id);
        if (u == null) throw fail("用户不存在");
        return u;
    }
    private User byMobile(String mobile) {
        for (User u : users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }
    private Group group(int id) {
        Group g = groups.get(id);
        if (g == null) throw fail("群组不存在");
        return g;
    }
    private static void checkMobile(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号码");
    }

    private String issueSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        String token = UUID.randomUUID().toString().replace("-", "");
        smsTokens.put(token, new Sms(mobile, code));
        lastSms.put(mobile, code);
        System.out.println("[SMS] to " + mobile + ": 验证码 " + code);
        return token;
    }
    private void checkSms(String token, String captcha, String mobile) {
        Sms s = token == null ? null : smsTokens.get(token);
        if (s == null || captcha == null || !s.code.equals(captcha.trim()) || (mobile != null && !mobile.equals(s.mobile))) {
            throw fail("验证码错误");
        }
    }

    private JSONObject login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return member(u, token, null);
    }

    private int count(int userId, int kind) {
        int n = 0;
        for (Post p : posts.values()) if (p.userId == userId && p.kind == kind) n++;
        return n;
    }
    private int fans(int userId) {
        int n = 0;
        for (User u : users.values()) if (u.following.contains(userId)) n++;
        return n;
    }
    private List<Group> groupsOf(int userId) {
        return groups.values().stream().filter(g -> g.members.contains(userId)).collect(Collectors.toList());
    }

    private JSONObject member(User u, String token, User viewer) {
        return obj("userId", u.id, "token", token, "mobile", u.mobile, "nickname", u.nickname, "avatar", u.avatar,
                "gender", u.gender, "follows", u.following.size(), "fans", fans(u.id),
                "welldoings", count(u.id, 1), "feelings", count(u.id, 2), "moments", count(u.id, 3),
                "followed", viewer != null && viewer.following.contains(u.id));
    }
    private JSONObject friend(User u, User viewer) {
        return obj("userId", u.id, "nickname", u.nickname, "avatar", u.avatar, "gender", u.gender,
                "followed", viewer != null && viewer.following.contains(u.id));
    }

    private JSONObject post(Post p, User viewer) {
        User a = users.get(p.userId);
        JSONObject o = obj("postId", p.id, "userId", p.userId,
                "author", obj("userId", a.id, "avatar", a.avatar, "nickname", a.nickname),
                "postTime", time(p.time), "content", p.content);
        if (p.kind == 1) {
            o.put("action", p.type);
            o.put("actionName", ACTION_TYPES[p.type][1]);
            o.put("location", p.location);
            o.put("photos", p.photos);
        } else if (p.kind == 3) {
            JSONArray photos = new JSONArray();
            for (String id : p.photos) {
                Stored f = files.get(id);
                photos.add(obj("url", fileUrl(id), "width", f == null ? 0 : f.width, "height", f == null ? 0 : f.height));
            }
            o.put("photos", photos);
        }
        o.put("favors", p.likes.size());
        o.put("favorited", viewer != null && p.likes.contains(viewer.id));
        return o;
    }

    private static <T> JSONObject pageOf(List<T> all, Req r, Function<T, Object> view) {
        int size = Math.max(1, r.num("size", 20)), page = Math.max(1, r.num("page", 1));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        JSONArray items = new JSONArray();
        for (T t : all.subList(from, to)) items.add(view.apply(t));
        return obj("items", items, "totalPages", (all.size() + size - 1) / size);
    }

    private String fileUrl(String id) { return baseUrl() + "/files/" + id; }

    private JSONObject groupJson(Group g, User viewer) {
        return obj("groupId", g.id, "groupName", g.name, "avatar", g.avatar, "memberCount", g.members.size(),
                "province", regionName(g.provinceId), "city", regionName(g.cityId), "district", regionName(g.districtId),
                "master", viewer != null && viewer.id == g.owner);
    }
    private JSONObject person(User u, Group g) {
        return obj("userId", u.id, "avatar", u.avatar, "name", u.nickname, "gender", u.gender, "master", u.id == g.owner);
    }

    private void notice(int to, int senderId, int action, int state, String title, String content, String avatar, String groupId) {
        Notice n = new Notice();
        n.id = nextNoticeId++; n.to = to; n.senderId = senderId; n.action = action; n.state = state;
        n.title = title; n.content = content; n.avatar = avatar; n.groupId = groupId; n.time = System.currentTimeMillis();
        notices.add(n);
    }
    private Notice application(int groupId, int applyId) {
        for (Notice n : notices) if (n.id == applyId && n.action == 1 && n.applicant != 0 && String.valueOf(groupId).equals(n.groupId)) return n;
        throw fail("申请不存在");
    }
    private void system(int to, int senderId, int action, String title, String text) {
        SysMsg m = new SysMsg();
        m.to = to; m.senderId = senderId; m.action = action; m.title = title; m.text = text; m.time = System.currentTimeMillis();
        systemMessages.add(m);
    }

    private static int parseGender(String g) {
        if (g == null) return 0;
        if (g.contains("男") || g.equals("1") || g.equalsIgnoreCase("m")) return 1;
        if (g.contains("女") || g.equals("2") || g.equalsIgnoreCase("f")) return 2;
        return 0;
    }

    // ---------------------------------------------------------------- routes

    private JSONObject route(Req r) {
        String key = r.method + " " + r.path;
        switch (key) {
            // accounts
            case "POST /api/v1/captcha/sms": {
                String mobile = r.str("mobile");
                checkMobile(mobile);
                boolean needExist = r.bool("needExist", false);
                boolean exists = byMobile(mobile) != null;
                if (!needExist && exists) throw new Fail("该号码已注册", 405, false);
                if (needExist && !exists) throw fail("该号码未注册");
                return ok("验证码已发送", obj("token", issueSms(mobile)));
            }
            case "POST /api/v1/captcha/validate": {
                checkSms(r.str("token"), r.str("captcha"), r.str("mobile"));
                return ok(obj("token", r.str("token")));
            }
            case "POST /api/v1/account/register": {
                String mobile = r.str("mobile"), password = r.get("password");
                checkMobile(mobile);
                checkSms(r.str("token"), r.str("captcha"), mobile);
                if (byMobile(mobile) != null) throw new Fail("该号码已注册", 405, false);
                if (empty(password)) throw fail("请输入密码");
                smsTokens.remove(r.str("token"));
                User u = new User();
                u.id = nextUserId++; u.mobile = mobile; u.password = password;
                u.nickname = "用户" + mobile.substring(7);
                users.put(u.id, u);
                return ok("注册成功", login(u));
            }
            case "POST /api/v1/account/login": {
                User u = byMobile(r.str("mobile"));
                if (u == null) throw fail("该号码未注册");
                if (u.password == null || !u.password.equals(r.get("password"))) throw fail("密码错误");
                return ok("登录成功", login(u));
            }
            case "POST /api/v1/account/login/social": {
                int platform = r.num("platform", 0);
                String uid = r.str("uid");
                if (platform < 1 || platform > 3 || empty(uid)) throw fail("第三方登录失败");
                for (User u : users.values()) if (uid.equals(u.social.get(platform))) return ok("登录成功", login(u));
                User u = new User();
                u.id = nextUserId++;
                u.nickname = empty(r.str("screenName")) ? "用户" + u.id : r.str("screenName");
                u.avatar = r.str("avatar") == null ? "" : r.str("avatar");
                u.gender = parseGender(r.str("gender"));
                u.social.put(platform, uid);
                users.put(u.id, u);
                return ok("登录成功", login(u));
            }
            case "POST /api/v1/account/reset/password": {
                String mobile = r.str("mobile");
                checkSms(r.str("token"), r.str("captcha"), mobile);
                User u = byMobile(mobile);
                if (u == null) throw fail("该号码未注册");
                if (empty(r.get("password"))) throw fail("请输入密码");
                smsTokens.remove(r.str("token"));
                u.password = r.get("password");
                return ok("密码重置成功", obj("avatar", u.avatar));
            }
            case "GET /api/v1/account/logout": {
                User u = need(r);
                tokens.remove(r.token);
                String reg = r.str("registrationId");
                if (reg == null || reg.equals(u.pushId)) u.pushId = null;
                return ok("已退出登录", null);
            }
            case "POST /api/v1/user/push/bind": {
                User u = need(r);
                String reg = r.str("registrationId");
                if (reg != null) for (User o : users.values()) if (reg.equals(o.pushId)) o.pushId = null;
                u.pushId = reg;
                return ok(null);
            }
            case "GET /api/v1/user/profile":
                return ok(member(need(r), r.token, null));
            case "GET /api/v1/user/show": {
                User u = user(r.num("userId", 0));
                JSONObject o = member(u, null, r.me);
                o.put("groups", groupsOf(u.id).size());
                return ok(o);
            }
            case "POST /api/v1/user/profile/nickname": {
                User u = need(r);
                String nick = r.str("nickname");
                if (empty(nick)) throw fail("请输入昵称");
                if (nick.length() > 20) throw fail("昵称不能超过20个字符");
                u.nickname = nick;
                return ok("修改成功", null);
            }
            case "POST /api/v1/user/profile/gender": {
                User u = need(r);
                int g = r.num("gender", 0);
                if (g != 1 && g != 2) throw fail("性别不正确");
                u.gender = g;
                return ok("修改成功", null);
            }
            case "POST /api/v1/user/profile/avatar": {
                User u = need(r);
                if (empty(r.str("avatar"))) throw fail("请上传头像");
                u.avatar = r.str("avatar");
                return ok("修改成功", null);
            }
            case "POST /api/v1/user/sms": {
                User u = need(r);
                if (u.mobile == null) throw fail("请先绑定手机号");
                return ok("验证码已发送", obj("token", issueSms(u.mobile)));
            }
            case "POST /api/v1/user/validate": {
                User u = need(r);
                checkSms(r.str("token"), r.str("captcha"), u.mobile);
                return ok(null);
            }
            case "POST /api/v1/user/profile/mobile": {
                User u = need(r);
                String mobile = r.str("mobile");
                checkMobile(mobile);
                checkSms(r.str("token0"), r.str("captcha0"), u.mobile);
                checkSms(r.str("token"), r.str("captcha"), mobile);
                User other = byMobile(mobile);
                if (other != null && other != u) throw new Fail("该号码已注册", 405, false);
                smsTokens.remove(r.str("token0"));
                smsTokens.remove(r.str("token"));
                u.mobile = mobile;
                return ok("手机号修改成功", obj("mobile", mobile));
            }
            case "POST /api/v1/user/bind/mobile": {
                User u = need(r);
                String mobile = r.str("mobile");
                checkMobile(mobile);
                if (u.mobile != null) throw fail("已绑定手机号");
                checkSms(r.str("token"), r.str("captcha"), mobile);
                if (byMobile(mobile) != null) throw new Fail("该号码已注册", 405, false);
                if (empty(r.get("password"))) throw fail("请输入密码");
                smsTokens.remove(r.str("token"));
                u.mobile = mobile;
                u.password = r.get("password");
                return ok("绑定成功", obj("mobile", mobile));
            }
            case "GET /api/v1/user/social": {
                JSONArray a = new JSONArray();
                need(r).social.forEach((p, uid) -> a.add(obj("platform", p, "uid", uid)));
                return ok(a);
            }
            case "POST /api/v1/user/social/bind": {
                User u = need(r);
                int platform = r.num("platform", 0);
                String uid = r.str("uid");
                if (platform < 1 || platform > 3 || empty(uid)) throw fail("绑定失败");
                for (User o : users.values()) if (o != u && uid.equals(o.social.get(platform))) throw fail("该账号已绑定其他用户");
                u.social.put(platform, uid);
                return ok("绑定成功", null);
            }
            case "POST /api/v1/user/social/unbind": {
                User u = need(r);
                if (u.social.remove(r.num("platform", 0)) == null) throw fail("未绑定该账号");
                return ok("解绑成功", null);
            }
            case "GET /api/v1/user/search": {
                User me = need(r);
                String kw = r.str("keyword");
                if (empty(kw)) throw fail("请输入关键字");
                int limit = r.num("limit", 20);
                JSONArray a = new JSONArray();
                for (User u : users.values()) {
                    if (a.size() >= limit) break;
                    if (u != me && ((u.nickname != null && u.nickname.contains(kw)) || (u.mobile != null && u.mobile.contains(kw)))) a.add(friend(u, me));
                }
                return ok(a);
            }
            case "POST /api/v1/feedback": {
                User u = need(r);
                if (empty(r.str("content"))) throw fail("请输入内容");
                feedback.add(u.id + ": " + r.str("content"));
                return ok("感谢您的反馈", null);
            }

            // friendship
            case "POST /api/v1/friendship/follow": {
                User me = need(r), u = user(r.num("userId", 0));
                if (u == me) throw fail("不能关注自己");
                if (!me.following.add(u.id)) throw fail("已关注");
                notice(u.id, me.id, 3, 0, me.nickname, "关注了你", me.avatar, null);
                return ok("关注成功", null);
            }
            case "POST /api/v1/friendship/unfollow": {
                User me = need(r);
                if (!me.following.remove(r.num("userId", 0))) throw fail("未关注该用户");
                return ok("已取消关注", null);
            }
            case "GET /api/v1/friendship/follower":
            case "GET /api/v1/friendship/following": {
                int uid = r.get("userId") != null ? user(r.num("userId", 0)).id : need(r).id;
                List<User> list = new ArrayList<>();
                if (r.path.endsWith("following")) {
                    for (int id : users.get(uid).following) list.add(users.get(id));
                } else {
                    for (User u : users.values()) if (u.following.contains(uid)) list.add(u);
                }
                Collections.reverse(list);
                return ok(pageOf(list, r, u -> friend(u, r.me)));
            }

            // posts
            case "GET /api/v1/data/action": {
                JSONArray a = new JSONArray();
                for (String[] t : ACTION_TYPES) a.add(obj("actionId", Integer.parseInt(t[0]), "actionName", t[1]));
                return ok(a);
            }
            case "POST /api/v1/welldoing": {
                User me = need(r);
                int type = r.num("action", 0);
                if (type < 1 || type >= ACTION_TYPES.length) throw fail("请选择类型");
                if (empty(r.str("content"))) throw fail("请输入内容");
                Post p = addPost(me, 1, r.str("content"));
                p.type = type;
                p.location = r.str("location");
                p.photos.addAll(r.all("photos"));
                return ok("发布成功", null);
            }
            case "POST /api/v1/feeling": {
                User me = need(r);
                if (empty(r.str("content"))) throw fail("请输入内容");
                addPost(me, 2, r.str("content"));
                return ok("发布成功", null);
            }
            case "POST /api/v1/moment": {
                User me = need(r);
                List<String> photos = r.all("photos");
                if (empty(r.str("content")) && photos.isEmpty()) throw fail("请输入内容");
                for (String id : photos) if (!files.containsKey(id)) throw fail("图片不存在");
                addPost(me, 3, r.str("content")).photos.addAll(photos);
                return ok("发布成功", null);
            }
            case "DELETE /api/v1/welldoing": return deletePost(r, 1);
            case "DELETE /api/v1/feeling": return deletePost(r, 2);
            case "DELETE /api/v1/moment": return deletePost(r, 3);
            case "GET /api/v1/welldoing/timeline": return timeline(r, 1);
            case "GET /api/v1/feeling/timeline": return timeline(r, 2);
            case "GET /api/v1/moment/timeline": return timeline(r, 3);
            case "POST /api/v1/welldoing/favor": return favor(r, 1);
            case "POST /api/v1/feeling/favor": return favor(r, 2);
            case "POST /api/v1/moment/favor": return favor(r, 3);
            case "GET /api/v1/moment": {
                Post p = posts.get(r.num("momentId", 0));
                if (p == null || p.kind != 3) throw fail("内容不存在");
                return ok(post(p, r.me));
            }

            // files
            case "POST /api/v1/storage/upload": {
                if (r.files.isEmpty()) throw fail("请选择文件");
                JSONArray a = new JSONArray();
                for (Part part : r.files) a.add(obj("url", fileUrl(store(part, 0, 0))));
                return ok("上传成功", a);
            }
            case "POST /api/v1/storage/image/upload": {
                if (r.files.isEmpty()) throw fail("请选择图片");
                List<int[]> sizes = new ArrayList<>();
                for (Part part : r.files) {
                    BufferedImage img;
                    try { img = ImageIO.read(new ByteArrayInputStream(part.data)); } catch (IOException e) { img = null; }
                    if (img == null) throw fail("图片格式不正确");
                    sizes.add(new int[]{img.getWidth(), img.getHeight()});
                }
                JSONArray a = new JSONArray();
                for (int i = 0; i < r.files.size(); i++) {
                    String id = store(r.files.get(i), sizes.get(i)[0], sizes.get(i)[1]);
                    a.add(obj("fileId", id, "url", fileUrl(id)));
                }
                return ok("上传成功", a);
            }

            // home
            case "GET /api/v1/index": return index(r);

            // groups
            case "GET /api/v1/group": {
                User me = need(r);
                JSONArray a = new JSONArray();
                for (Group g : groupsOf(me.id)) a.add(groupJson(g, me));
                return ok(a);
            }
            case "POST /api/v1/group": {
                User me = need(r);
                if (groupsOf(me.id).size() >= GROUP_CAP) throw fail("最多只能加入" + GROUP_CAP + "个群");
                Group g = new Group();
                editGroup(g, r, true);
                g.id = nextGroupId++; g.owner = me.id; g.created = System.currentTimeMillis();
                g.members.add(me.id);
                groups.put(g.id, g);
                return ok("创建成功", groupJson(g, me));
            }
            case "POST /api/v1/group/profile": {
                User me = need(r);
                Group g = group(r.num("groupId", 0));
                if (g.owner != me.id) throw fail("只有群主可以修改群资料");
                editGroup(g, r, false);
                return ok("修改成功", null);
            }
            case "GET /api/v1/group/profile": {
                Group g = group(r.num("groupId", 0));
                JSONObject o = groupJson(g, r.me);
                o.put("provinceId", g.provinceId);
                o.put("cityId", g.cityId);
                o.put("districtId", g.districtId);
                o.put("description", g.description);
                return ok(o);
            }
            case "GET /api/v1/group/user": {
                JSONArray a = new JSONArray();
                for (Group g : groupsOf(user(r.num("userId", 0)).id)) a.add(groupJson(g, r.me));
                return ok(a);
            }
            case "GET /api/v1/group/search": {
                String kw = r.str("keyword");
                if (empty(kw)) throw fail("请输入关键字");
                JSONArray a = new JSONArray();
                for (Group g : groups.values()) if (g.name.contains(kw) || String.valueOf(g.id).equals(kw)) a.add(groupJson(g, r.me));
                return ok(a);
            }
            case "GET /api/v1/group/show": {
                Group g = group(r.num("groupId", 0));
                User owner = users.get(g.owner);
                int joined = 0;
                if (r.me != null && g.members.contains(r.me.id)) joined = 2;
                else if (r.me != null && pending(g.id, r.me.id) != null) joined = 1;
                JSONObject o = groupJson(g, r.me);
                o.put("createTime", time(g.created));
                o.put("description", g.description);
                o.put("joined", joined);
                o.put("master", obj("userId", owner.id, "avatar", owner.avatar, "name", owner.nickname));
                JSONArray members = new JSONArray();
                for (int id : g.members) if (id != g.owner && members.size() < 4) members.add(obj("userId", id, "avatar", users.get(id).avatar));
                o.put("members", members);
                o.put("welldoings", countIn(g.members, 1));
                o.put("feelings", countIn(g.members, 2));
                o.put("moments", countIn(g.members, 3));
                return ok(o);
            }
            case "GET /api/v1/group/status": {
                int joined = groupsOf(need(r).id).size();
                return ok(obj("joined", joined, "available", Math.max(0, GROUP_CAP - joined)));
            }
            case "POST /api/v1/group/apply": {
                User me = need(r);
                Group g = group(r.num("groupId", 0));
                if (g.members.contains(me.id)) throw fail("你已经是群成员");
                if (pending(g.id, me.id) != null) throw fail("已提交申请，请等待群主审核");
                if (groupsOf(me.id).size() >= GROUP_CAP) throw fail("最多只能加入" + GROUP_CAP + "个群");
                if (g.members.size() >= GROUP_MEMBER_CAP) throw fail("群成员已满");
                String reason = r.str("reason");
                notice(g.owner, g.id, 1, 1, me.nickname, "申请加入" + g.name + (empty(reason) ? "" : "：" + reason), me.avatar, String.valueOf(g.id));
                notices.get(notices.size() - 1).applicant = me.id;
                return ok("申请已发送", null);
            }
            case "POST /api/v1/group/accept":
            case "POST /api/v1/group/reject": {
                User me = need(r);
                Group g = group(r.num("groupId", 0));
                if (g.owner != me.id) throw fail("只有群主可以审核");
                Notice n = application(g.id, r.num("applyId", 0));
                if (n.state != 1) throw fail("该申请已处理");
                User applicant = users.get(n.applicant);
                if (r.path.endsWith("accept")) {
                    if (g.members.size() >= GROUP_MEMBER_CAP) throw fail("群成员已满");
                    if (groupsOf(applicant.id).size() >= GROUP_CAP) throw fail("对方加入的群已达上限");
                    g.members.add(applicant.id);
                    n.state = 2;
                    notice(applicant.id, g.id, 1, 4, g.name, "群主已同意你加入" + g.name, g.avatar, String.valueOf(g.id));
                    return ok("已同意", null);
                }
                String reason = r.str("reason");
                n.state = 3;
                notice(applicant.id, g.id, 1, 4, g.name, "群主拒绝了你的入群申请" + (empty(reason) ? "" : "：" + reason), g.avatar, String.valueOf(g.id));
                return ok("已拒绝", null);
            }
            case "GET /api/v1/group/members": {
                Group g = group(r.num("groupId", 0));
                JSONArray a = new JSONArray();
                a.add(person(users.get(g.owner), g));
                for (int id : g.members) if (id != g.owner) a.add(person(users.get(id), g));
                return ok(a);
            }
            case "POST /api/v1/group/kick": {
                User me = need(r);
                Group g = group(r.num("groupId", 0));
                if (g.owner != me.id) throw fail("只有群主可以移除成员");
                int uid = r.num("userId", 0);
                if (uid == g.owner) throw fail("不能移除群主");
                if (!g.members.remove(uid)) throw fail("该用户不是群成员");
                system(uid, g.id, 4, g.name, "你已被移出群组“" + g.name + "”");
                return ok("已移除", null);
            }
            case "POST /api/v1/group/quit": {
                User me = need(r);
                Group g = group(r.num("groupId", 0));
                if (g.owner == me.id) throw fail("群主不能退出群组，请解散群组");
                if (!g.members.remove(me.id)) throw fail("你不是群成员");
                return ok("已退出群组", null);
            }
            case "POST /api/v1/group/dismiss": {
                User me = need(r);
                Group g = group(r.num("groupId", 0));
                if (g.owner != me.id) throw fail("只有群主可以解散群组");
                String ck = g.id + ":" + r.token, code = captchas.get(ck);
                if (code == null || !code.equalsIgnoreCase(String.valueOf(r.str("captcha")))) throw fail("验证码错误");
                captchas.remove(ck);
                groups.remove(g.id);
                for (Notice n : notices) if (n.action == 1 && n.state == 1 && String.valueOf(g.id).equals(n.groupId)) n.state = 3;
                for (int id : g.members) if (id != g.owner) system(id, 0, 4, "群组解散", "群组“" + g.name + "”已被群主解散");
                return ok("群组已解散", null);
            }

            // regions
            case "GET /api/v1/region/province": return ok(regionList(regions));
            case "GET /api/v1/region/city": return ok(regionList(children(regions, r.num("province", 0), "cities")));
            case "GET /api/v1/region/district": {
                int city = r.num("city", 0);
                for (Object p : regions) {
                    JSONArray d = children(((JSONObject) p).getJSONArray("cities"), city, "districts");
                    if (!d.isEmpty()) return ok(regionList(d));
                }
                return ok(new JSONArray());
            }

            // messages
            case "GET /api/v1/message/unread": {
                User me = need(r);
                long n = notices.stream().filter(x -> x.to == me.id && !x.read).count();
                long s = systemMessages.stream().filter(x -> x.to == me.id && !x.read).count();
                return ok(obj("notice", n, "system", s));
            }
            case "GET /api/v1/message/notice": {
                User me = need(r);
                List<Notice> mine = notices.stream().filter(x -> x.to == me.id).collect(Collectors.toList());
                Collections.reverse(mine);
                return ok(pageOf(mine, r, n -> {
                    n.read = true;
                    return obj("id", n.id, "senderId", n.senderId, "action", n.action, "state", n.state, "title", n.title,
                            "content", n.content, "avatar", n.avatar, "createTime", time(n.time),
                            "extra", n.groupId == null ? new JSONObject() : obj("groupId", n.groupId));
                }));
            }
            case "GET /api/v1/message/system": {
                User me = need(r);
                List<SysMsg> mine = systemMessages.stream().filter(x -> x.to == me.id).collect(Collectors.toList());
                Collections.reverse(mine);
                return ok(pageOf(mine, r, m -> {
                    m.read = true;
                    return obj("senderId", m.senderId, "action", m.action, "title", m.title, "text", m.text, "createTime", time(m.time));
                }));
            }
            case "GET /api/v1/message/setting": {
                User me = need(r);
                return ok(obj("push", me.push, "group", me.group, "friend", me.friend));
            }
            case "POST /api/v1/message/setting": {
                User me = need(r);
                me.push = r.bool("push", me.push);
                me.group = r.bool("group", me.group);
                me.friend = r.bool("friend", me.friend);
                return ok("设置成功", obj("push", me.push, "group", me.group, "friend", me.friend));
            }
            case "GET /api/v1/data/meaning":
                return ok(meaningHtml());
            default:
                throw new Fail("接口不存在: " + key, 404, false);
        }
    }

    private Post addPost(User me, int kind, String content) {
        Post p = new Post();
        p.id = nextPostId++; p.kind = kind; p.userId = me.id; p.content = content == null ? "" : content;
        p.time = System.currentTimeMillis();
        posts.put(p.id, p);
        return p;
    }

    private JSONObject deletePost(Req r, int kind) {
        User me = need(r);
        Post p = posts.get(r.num("id", 0));
        if (p == null || p.kind != kind) throw fail("内容不存在");
        if (p.userId != me.id) throw fail("只能删除自己发布的内容");
        posts.remove(p.id);
        return ok("删除成功", null);
    }

    private JSONObject favor(Req r, int kind) {
        User me = need(r);
        Post p = posts.get(r.num("targetId", 0));
        if (p == null || p.kind != kind) throw fail("内容不存在");
        if (r.num("action", 1) == 1) p.likes.add(me.id);
        else p.likes.remove(me.id);
        return ok(obj("favors", p.likes.size(), "favorited", p.likes.contains(me.id)));
    }

    private JSONObject timeline(Req r, int kind) {
        Integer userId = r.get("userId") == null ? null : r.num("userId", 0);
        int type = kind == 1 ? r.num("action", 0) : 0;
        Set<Integer> members = r.get("groupId") == null ? null : group(r.num("groupId", 0)).members;
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.kind != kind || (userId != null && p.userId != userId) || (type != 0 && p.type != type)
                    || (members != null && !members.contains(p.userId))) continue;
            list.add(p);
        }
        Collections.reverse(list);
        return ok(pageOf(list, r, p -> post(p, r.me)));
    }

    private int countIn(Collection<Integer> userIds, int kind) {
        int n = 0;
        for (Post p : posts.values()) if (p.kind == kind && userIds.contains(p.userId)) n++;
        return n;
    }

    private JSONObject index(Req r) {
        Collection<Integer> scope = r.get("groupId") == null ? users.keySet() : group(r.num("groupId", 0)).members;
        List<User> people = scope.stream().map(users::get).collect(Collectors.toList());
        people.sort((a, b) -> count(b.id, 1) != count(a.id, 1) ? count(b.id, 1) - count(a.id, 1) : a.id - b.id);
        JSONArray userRank = new JSONArray();
        for (User u : people.subList(0, Math.min(10, people.size())))
            userRank.add(obj("userId", u.id, "avatar", u.avatar, "nickname", u.nickname, "welldoings", count(u.id, 1)));
        List<Post> actions = posts.values().stream().filter(p -> p.kind == 1 && scope.contains(p.userId)).collect(Collectors.toList());
        actions.sort((a, b) -> a.likes.size() != b.likes.size() ? b.likes.size() - a.likes.size() : b.id - a.id);
        JSONArray welldoingRank = new JSONArray();
        for (Post p : actions.subList(0, Math.min(10, actions.size()))) welldoingRank.add(post(p, r.me));
        List<Group> gs = new ArrayList<>(groups.values());
        gs.sort((a, b) -> countIn(b.members, 1) != countIn(a.members, 1) ? countIn(b.members, 1) - countIn(a.members, 1) : a.id - b.id);
        JSONArray groupRank = new JSONArray();
        for (Group g : gs.subList(0, Math.min(10, gs.size())))
            groupRank.add(obj("groupId", g.id, "avatar", g.avatar, "groupName", g.name, "welldoings", countIn(g.members, 1)));
        return ok(obj("users", scope.size(), "welldoings", actions.size(), "userRank", userRank,
                "welldoingRank", welldoingRank, "groupRank", groupRank));
    }

    private void editGroup(Group g, Req r, boolean create) {
        String name = r.str("groupName"), avatar = r.str("avatar"), description = r.str("description");
        if (create || name != null) {
            if (empty(name)) throw fail("请输入群名称");
            for (Group o : groups.values()) if (o != g && o.name.equals(name)) throw fail("群名称已存在");
        }
        if (create && empty(avatar)) throw fail("请上传群头像");
        if (create && empty(description)) throw fail("请输入群组简介");
        if (description != null && description.length() > 200) throw fail("群组简介不能超过200个字符");
        int province = r.num("provinceId", 0), city = r.num("cityId", 0), district = r.num("districtId", 0);
        if (create || province != 0) {
            JSONArray cities = children(regions, province, "cities");
            if (cities.isEmpty() || children(cities, city, "districts").isEmpty()) throw fail("请选择地区");
            if (create && !childrenContains(children(cities, city, "districts"), district)) throw fail("请选择地区");
            g.provinceId = province;
            g.cityId = city;
            if (district != 0 || create) g.districtId = childrenContains(children(cities, city, "districts"), district) ? district : 0;
        }
        if (name != null) g.name = name;
        if (!empty(avatar)) g.avatar = avatar;
        if (description != null) g.description = description;
    }

    private Notice pending(int groupId, int userId) {
        for (Notice n : notices) if (n.action == 1 && n.state == 1 && n.applicant == userId && String.valueOf(groupId).equals(n.groupId)) return n;
        return null;
    }

    private String store(Part part, int width, int height) {
        Stored f = new Stored();
        f.bytes = part.data; f.width = width; f.height = height;
        f.type = part.type == null ? "application/octet-stream" : part.type;
        String id = "f" + (nextFileId++);
        files.put(id, f);
        return id;
    }

    // ---------------------------------------------------------------- regions

    private static JSONArray loadRegions() {
        try (InputStream in = ApiServer.class.getResourceAsStream("regions.json")) {
            return JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("regions.json not readable", e);
        }
    }

    private static JSONArray children(JSONArray list, int code, String key) {
        if (list != null) for (Object o : list) {
            JSONObject j = (JSONObject) o;
            if (j.getIntValue("code") == code) return j.getJSONArray(key);
        }
        return new JSONArray();
    }
    private static boolean childrenContains(JSONArray list, int code) {
        for (Object o : list) if (((JSONObject) o).getIntValue("code") == code) return true;
        return false;
    }
    private static JSONArray regionList(JSONArray list) {
        JSONArray a = new JSONArray();
        for (Object o : list) a.add(obj("code", ((JSONObject) o).getIntValue("code"), "name", ((JSONObject) o).getString("name")));
        return a;
    }
    private String regionName(int code) {
        if (code == 0) return "";
        Predicate<Object> is = o -> ((JSONObject) o).getIntValue("code") == code;
        for (Object p : regions) {
            if (is.test(p)) return ((JSONObject) p).getString("name");
            for (Object c : ((JSONObject) p).getJSONArray("cities")) {
                if (is.test(c)) return ((JSONObject) c).getString("name");
                for (Object d : ((JSONObject) c).getJSONArray("districts")) if (is.test(d)) return ((JSONObject) d).getString("name");
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- pages and captcha image

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + body + "</p></body></html>";
    }
    private static String meaningHtml() {
        return page("意义", "每一件好事都值得被记录。记下你做过的好事，分享心情，与志同道合的人一起让善意传递下去。");
    }

    private byte[] drawCaptcha(int groupId, String token) throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (this) {
            captchas.put(groupId + ":" + token, code);
            lastCaptcha.put(groupId, code);
        }
        System.out.println("[CAPTCHA] group " + groupId + ": " + code);
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(new Color(0xB0B0B0));
        for (int i = 0; i < 6; i++) g.drawLine(random.nextInt(120), random.nextInt(48), random.nextInt(120), random.nextInt(48));
        g.setColor(new Color(0x1A237E));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
        g.drawString(code, 18, 35);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
