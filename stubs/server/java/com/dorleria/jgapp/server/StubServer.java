// Stand-in for the app's back ends (user centre, OA API, project API, image, scan and update servers): one in-memory server
// for every host name the code names, driven by seed.json; writes change the data until reset().
//
// Hosts: stubs/server/hosts maps each name to 127.0.0.1 (-Djdk.net.hosts.file=...). TLS: stubs/server/resources/server.jks
// (password changeit) is both the server's key store and the client's trust store (-Djavax.net.ssl.trustStore=...). Made with:
//   keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=workhub stub server" \
//     -ext "SAN=dns:api.workhub.example,dns:oa.workhub.example,dns:static.workhub.example,dns:update.android.workhub.example,\
//   dns:uc.workhub.example,dns:prj.workhub.example,dns:labor.workhub.example,dns:uc.example,dns:auth.example,dns:uc.oa-service.example,\
//   dns:uc.office-app.example,dns:uc.office.example,dns:update.example,dns:oa.office.example,ip:127.0.0.1" \
//     -keystore server.jks -storetype JKS -storepass changeit -keypass changeit
//   keytool -exportcert -alias server -keystore server.jks -storepass changeit -file server.der
//   keytool -importcert -noprompt -alias trusted -file server.der -keystore server.jks -storepass changeit
package com.dorleria.jgapp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** Key under which the running server's controls sit in the system properties, shared by every class loader of the JVM. */
    private static final String CONTROL = "jgapp.stubserver";

    private JSONObject db;
    private final Map<String, JSONObject> sessions = new HashMap<>(); // token -> {userId, refreshToken, expired}
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(); // phone -> code
    private final List<String> requests = new ArrayList<>();
    private final Random random = new Random();
    private int uploads;

    /** Starts HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 once per JVM. */
    public static synchronized void start() {
        if (System.getProperties().get(CONTROL) != null) return;
        try {
            StubServer s = new StubServer();
            s.load();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = StubServer.class.getResourceAsStream("/server.jks")) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", s::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            Map<String, Object> control = new HashMap<>();
            control.put("reset", (Runnable) () -> { synchronized (s) { s.load(); } });
            control.put("requests", (Supplier<List<String>>) () -> { synchronized (s) { return new ArrayList<>(s.requests); } });
            control.put("sms", (Function<String, String>) phone -> { synchronized (s) { return s.smsCodes.get(phone); } });
            System.getProperties().put(CONTROL, control);
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    /** Reloads the seed data and forgets sessions, uploads, SMS codes and the request log. */
    public static synchronized void reset() {
        start();
        ((Runnable) control().get("reset")).run();
    }

    /** "METHOD host/path" of every request since the last reset. */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        return ((Supplier<List<String>>) control().get("requests")).get();
    }

    /** The last SMS code sent to a phone number (the server also prints it). */
    @SuppressWarnings("unchecked")
    public static String smsCode(String phone) {
        return ((Function<String, String>) control().get("sms")).apply(phone);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> control() {
        return (Map<String, Object>) System.getProperties().get(CONTROL);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("StubServer on 127.0.0.1:80 and :443; users (org / login / password): 华东科技 / zhangsan / 123456, "
                + "华东科技 / lisi / 123456, 蓝海建设 / zhangsan / 888888, 蓝海建设 / zhaoliu / 123456, 访客租户 / 匿名用户 / VISITOR_PASSWD");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- data

    private void load() {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            sessions.clear();
            files.clear();
            smsCodes.clear();
            requests.clear();
            uploads = 0;
            for (Object o : db.getJSONArray("sessions")) sessions.put(((JSONObject) o).getString("token"), (JSONObject) o);
            for (Object name : db.getJSONArray("files")) {
                try (InputStream f = StubServer.class.getResourceAsStream("/files/" + name)) {
                    files.put((String) name, f.readAllBytes());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<JSONObject> all(String table) {
        return db.getJSONArray(table).stream().map(o -> (JSONObject) o).collect(Collectors.toList());
    }

    private List<JSONObject> where(String table, String key, Object value) {
        return all(table).stream().filter(o -> value != null && value.equals(o.get(key))).collect(Collectors.toList());
    }

    private JSONObject one(String table, String key, Object value) {
        List<JSONObject> list = where(table, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    // ---------------------------------------------------------------- HTTP

    /** One request: host, path (without the API's "/1.0/" prefix), parameters from query, form, JSON or multipart body. */
    private static class Req {
        String method, host, path, token, fileName;
        byte[] file;
        Map<String, String> p = new HashMap<>();

        String s(String key) {
            return p.get(key);
        }

        int i(String key, String alt, int def) {
            String v = p.containsKey(key) ? p.get(key) : p.get(alt);
            try {
                return Integer.parseInt(v);
            } catch (Exception e) {
                return def;
            }
        }
    }

    /** Thrown to answer at once (a refused token, a failed check). */
    private static class Answer extends RuntimeException {
        final Object body;

        Answer(Object body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        int status = 200;
        try {
            Req r = parse(ex);
            synchronized (this) {
                requests.add(r.method + " " + r.host + ex.getRequestURI().getPath());
                try {
                    answer = route(r);
                } catch (Answer a) {
                    answer = a.body;
                }
            }
            if (answer == null) {
                status = 404;
                answer = map("status", 404, "error", "Not Found", "path", ex.getRequestURI().getPath());
            } else if (answer instanceof Integer) {
                status = (Integer) answer;
                answer = map("status", status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = map("status", 500, "error", String.valueOf(e));
        }
        byte[] bytes;
        if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            String path = ex.getRequestURI().toString();
            ex.getResponseHeaders().set("Content-Type", path.contains(".apk") ? "application/vnd.android.package-archive"
                    : path.contains(".json") ? "application/json" : path.contains(".zip") ? "application/zip" : "image/png");
        } else {
            bytes = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        r.path = ex.getRequestURI().getPath();
        if (r.host.startsWith("api.") && r.path.startsWith("/1.0/")) r.path = r.path.substring(5);
        r.token = ex.getRequestHeaders().getFirst("token");
        if (r.token == null) r.token = ex.getRequestHeaders().getFirst("Authorization");
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        } else if (type.contains("json") && body.length > 0) {
            JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            json.forEach((k, v) -> r.p.put(k, v == null ? null : String.valueOf(v)));
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2; // skip CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                r.file = content;
                r.fileName = fileName;
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- answers

    private static JSONObject map(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** User-centre and project answers: code 0 is success, the payload is "resp". */
    private static JSONObject uc(Object resp) {
        return map("code", 0, "info", "成功", "resp", resp);
    }

    /** OA API answers: code 1 is success, the payload is "data". */
    private static JSONObject ok(Object data) {
        return map("code", 1, "info", "成功", "data", data);
    }

    private static Answer fail(int code, String info) {
        return new Answer(map("code", code, "info", info));
    }

    /** The user of the request's token: none is code 2 (log in), an unknown or expired one is -1 (refresh). */
    private JSONObject user(Req r) {
        if (r.token == null || r.token.isEmpty()) throw fail(2, "请先登录");
        JSONObject s = sessions.get(r.token);
        if (s == null || s.getBooleanValue("expired")) throw fail(-1, "登录已过期");
        return one("users", "id", s.getString("userId"));
    }

    private JSONObject tenant(JSONObject user) {
        return one("tenants", "id", user.getString("tenantId"));
    }

    private JSONObject main(JSONObject user) {
        JSONObject m = db.getJSONObject("main").getJSONObject(user.getString("tenantId"));
        if (m == null) throw fail(0, "该组织未开通此功能");
        return m;
    }

    private Object route(Req r) {
        String host = r.host, path = r.path;
        if (r.file != null) return upload(r);
        if (host.startsWith("uc.") || host.equals("auth.example")) return userCentre(r);
        if (host.startsWith("api.")) return api(r);
        if (host.startsWith("prj.")) return project(r);
        if (host.startsWith("update.") && path.endsWith("/checkVersion.do")) return checkVersion(r);
        if (host.equals("oa.office.example")) {
            JSONObject scan = db.getJSONObject("scans").getJSONObject(path);
            return scan == null ? map("success", false, "result", "二维码已失效")
                    : map("success", true, "result", scan.toJSONString());
        }
        if (path.endsWith("/show-img.do")) return image(r, r.s("fileName"));
        return files.get(path.substring(path.lastIndexOf('/') + 1));
    }

    // ---------------------------------------------------------------- user centre (uc.*, auth.example)

    private Object userCentre(Req r) {
        switch (r.path) {
            case "/login": {
                JSONObject t = one("tenants", "name", r.s("tenantName"));
                if (t == null) throw fail(1, "组织不存在");
                JSONObject u = where("users", "tenantId", t.getString("id")).stream()
                        .filter(x -> x.getString("loginName").equals(r.s("loginName"))).findFirst().orElse(null);
                if (u == null || u.getString("password") == null || !u.getString("password").equals(r.s("password")))
                    throw fail(1, "用户名或密码错误");
                if (u.getBooleanValue("locked")) throw fail(1, "账号已被锁定");
                return uc(login(u));
            }
            case "/getNewToken": {
                JSONObject s = sessions.values().stream().filter(x -> x.getString("refreshToken").equals(r.s("refreshToken")))
                        .findFirst().orElse(null);
                if (s == null) throw fail(2, "登录已失效, 请重新登录");
                JSONObject u = one("users", "id", s.getString("userId"));
                if (u.getBooleanValue("locked")) throw fail(1, "账号已被锁定");
                sessions.remove(s.getString("token"));
                JSONObject n = session(u);
                return uc(map("token", n.getString("token"), "refreshToken", n.getString("refreshToken")));
            }
            case "/api/passwdRest/sendSms": {
                JSONObject u = resetUser(r);
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(u.getString("mobile"), code);
                System.out.println("StubServer SMS to " + u.getString("mobile") + ": " + code);
                return uc(map());
            }
            case "/api/passwdRest/submit": {
                JSONObject u = resetUser(r);
                if (r.s("smsCode") == null || !r.s("smsCode").equals(smsCodes.remove(u.getString("mobile"))))
                    throw fail(1, "短信验证码错误");
                u.put("password", md5("111111"));
                return uc(map());
            }
        }
        JSONObject me = user(r);
        switch (r.path) {
            case "/changeLogin": {
                JSONObject u = one("users", "id", r.s("userId"));
                if (u == null || !u.getString("tenantId").equals(r.s("tenantId")) || !samePerson(me, u))
                    throw fail(1, "无权切换到该账号");
                return uc(login(u));
            }
            case "/getLoginInfo":
                return uc(loginInfo(me));
            case "/user/list":
                return uc(all("users").stream().filter(u -> samePerson(me, u)).map(u -> map("id", u.getString("id"),
                        "name", u.getString("name") + "(" + tenant(u).getString("name") + ")", "loginName", u.getString("loginName"),
                        "tenantId", u.getString("tenantId"), "tenantName", tenant(u).getString("name"))).collect(Collectors.toList()));
            case "/admin/roleApp/listPermission":
                return uc(tenant(me).getJSONArray("permissions").stream().map(o -> (JSONObject) o).map(p -> map(
                        "source", p.getString("source"), "app", JSON.toJSONString(p.get("app")), "card", JSON.toJSONString(p.get("card"))))
                        .collect(Collectors.toList()));
            case "/user/changePasswd": {
                if (!me.getString("id").equals(r.s("id"))) throw fail(1, "用户不存在");
                if (!md5(String.valueOf(r.s("oldPasswd"))).equals(me.getString("password"))) throw fail(1, "原密码错误");
                if (r.s("newPasswd") == null || !r.s("newPasswd").equals(r.s("confirmPasswd"))) throw fail(1, "两次输入的新密码不一致");
                me.put("password", md5(r.s("newPasswd")));
                return map("code", 0, "info", "修改密码成功", "resp", "修改密码成功");
            }
            case "/approval/pagelist":
                return uc(page(filter(where("approvals", "userId", me.getString("id")), r), r, "list"));
            case "/approval/countApprovalWait":
                return uc(map("count", where("approvals", "userId", me.getString("id")).stream()
                        .filter(a -> "我的审批".equals(a.getString("type")) && "待审批".equals(a.getString("currentStatus"))).count()));
            case "/approval/countCopyUnRead":
                return uc(map("count", where("approvals", "userId", me.getString("id")).stream()
                        .filter(a -> "抄送我的".equals(a.getString("type")) && !a.getBooleanValue("markRead")).count()));
            case "/approval/markRead": {
                JSONObject a = one("approvals", "id", r.s("id"));
                if (a == null || !me.getString("id").equals(a.getString("userId"))) throw fail(1, "审批不存在");
                a.put("markRead", true);
                return uc(map());
            }
        }
        return null;
    }

    private JSONObject resetUser(Req r) {
        JSONObject t = one("tenants", "name", r.s("tenantName"));
        JSONObject u = t == null ? null : where("users", "tenantId", t.getString("id")).stream()
                .filter(x -> x.getString("loginName").equals(r.s("loginName")) && x.getString("name").equals(r.s("name"))
                        && x.getString("mobile").equals(r.s("phoneNo"))).findFirst().orElse(null);
        if (u == null) throw fail(1, "组织、登录名、用户名与手机号不匹配");
        return u;
    }

    private static boolean samePerson(JSONObject a, JSONObject b) {
        return !a.getString("mobile").isEmpty() && a.getString("mobile").equals(b.getString("mobile"));
    }

    private JSONObject session(JSONObject u) {
        String token = "tk-" + Long.toHexString(random.nextLong()), refresh = "rf-" + Long.toHexString(random.nextLong());
        JSONObject s = map("token", token, "refreshToken", refresh, "userId", u.getString("id"));
        sessions.put(token, s);
        return s;
    }

    private JSONObject login(JSONObject u) {
        JSONObject s = session(u);
        return map("token", s.getString("token"), "refreshToken", s.getString("refreshToken"), "userLoginInfo", loginInfo(u));
    }

    private JSONObject loginInfo(JSONObject u) {
        JSONObject t = tenant(u);
        return map("id", u.getString("id"), "loginName", u.getString("loginName"), "name", u.getString("name"),
                "tenantId", t.getString("id"), "tenantName", t.getString("name"), "tenantIsNewApp", t.getBooleanValue("newApp"),
                "imId", u.getString("imId"), "imToken", u.getString("imToken"), "apps", t.getJSONArray("apps"));
    }

    // ---------------------------------------------------------------- OA API (api.workhub.example/1.0/)

    private Object api(Req r) {
        String path = r.path;
        if (path.equals("new-login")) {
            JSONObject s = sessions.get(r.s("token"));
            JSONObject u = s == null || s.getBooleanValue("expired") ? null : one("users", "id", s.getString("userId"));
            if (u == null || !u.getString("loginName").equals(r.s("loginName"))) throw fail(0, "登录已失效, 请重新登录");
            JSONObject dept = one("departments", "id", u.getString("deptId"));
            return ok(map("userId", u.getString("id"), "userName", u.getString("loginName"), "name", u.getString("name"),
                    "position", u.getString("position"), "imgUrl", u.getString("imgUrl"), "lastUpdateTime", u.getString("lastUpdateTime"),
                    "accountFullName", tenant(u).getString("name") + (dept == null ? "" : " " + dept.getString("name")),
                    "imId", u.getString("imId"), "imToken", u.getString("imToken")));
        }
        if (path.startsWith("public/show-img")) return image(r, path.startsWith("public/show-img/") ? path.substring(16) : r.s("fileName"));
        JSONObject me = user(r);
        String id = me.getString("id");
        switch (path) {
            case "im/get-conf":
                return ok(map("imId", me.getString("imId"), "imToken", me.getString("imToken")));
            case "msg/form": {
                // a card message's form (queryMode other than "local"), handed over as a JSON string
                JSONObject f = one("forms", "formId", r.s("formId"));
                if (f == null || !f.getString("tenantId").equals(me.getString("tenantId"))) throw fail(0, "表单不存在");
                return ok(f.getJSONObject("form").toJSONString());
            }
            case "main/menus":
            case "main/workflows":
            case "main/datalistconfig":
                return ok(main(me).get(path.substring(5)));
            case "main/reminds":
                return ok(main(me).getJSONArray("reminds").stream().map(o -> {
                    JSONObject m = new JSONObject(true);
                    m.putAll((JSONObject) o);
                    if (!m.containsKey("count")) m.put("count", records(me, m.getString("functionId")).stream()
                            .filter(x -> x.getJSONArray("reminders").contains(m.getString("reminderIndex"))).count());
                    return m;
                }).collect(Collectors.toList()));
            case "main/docs": {
                JSONObject docs = main(me).getJSONObject("docs");
                List<JSONObject> list = filter(where("docs", "tenantId", me.getString("tenantId")), r);
                list.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
                return ok(map("list", page(list, r, "rows"), "formKey", docs.getString("formKey"), "formMode", docs.get("formMode")));
            }
            case "address-book/departments":
                return ok(where("departments", "tenantId", me.getString("tenantId")).stream()
                        .map(d -> map("key", d.getString("name"), "value", d.getString("id"))).collect(Collectors.toList()));
            case "address-book/frequent":
                return ok(map("fullContacts", colleagues(me).stream().map(this::contact).collect(Collectors.toList()),
                        "frequentContacts", frequent(id).stream().map(u -> contact(one("users", "id", u))).collect(Collectors.toList())));
            case "address-book/full":
                return ok(where("departments", "tenantId", me.getString("tenantId")).stream().map(d -> map("name", deptPath(d),
                        "children", colleagues(me).stream().filter(u -> d.getString("id").equals(u.getString("deptId")))
                                .map(this::contact).collect(Collectors.toList()))).collect(Collectors.toList()));
            case "notification/read-all":
                where("notifications", "userId", id).forEach(n -> n.put("read", true));
                return ok("ok");
            case "notification/get-unread-count":
                return ok(String.valueOf(where("notifications", "userId", id).stream().filter(n -> !n.getBooleanValue("read")).count()));
            case "workflow/backlog/count":
                return ok(String.valueOf(processes(me, "backlog").stream().filter(p -> p.getIntValue("status") == 1).count()));
            case "workflow/backlog/list":
            case "workflow/relatedtome/list":
                return ok(page(filter(processes(me, path.substring(9, path.length() - 5)), r), r, "rows"));
            case "clean":
                return ok("服务器缓存已清空");
            case "public/get-push-status":
                return ok(me.getBooleanValue("pushOff") ? "0" : "1");
            case "public/toggle-push-status":
                me.put("pushOff", !me.getBooleanValue("pushOff"));
                return ok(me.getBooleanValue("pushOff") ? "0" : "1");
            case "public/set-registrationId":
                me.put("registrationId", r.s("registrationId"));
                return ok("ok");
        }
        String tail = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("datalist/")) {
            List<JSONObject> list = filter(records(me, tail), r);
            list.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
            return ok(page(list, r, "rows"));
        }
        if (path.startsWith("notification/list/")) {
            boolean read = "1".equals(tail);
            List<JSONObject> list = filter(where("notifications", "userId", id).stream()
                    .filter(n -> n.getBooleanValue("read") == read).collect(Collectors.toList()), r);
            list.sort((a, b) -> b.getString("createDate").compareTo(a.getString("createDate")));
            return ok(page(list, r, "rows"));
        }
        if (path.startsWith("notification/read/")) {
            JSONObject n = one("notifications", "pkId", tail);
            if (n == null || !id.equals(n.getString("userId"))) throw fail(0, "消息不存在");
            n.put("read", true);
            return ok("ok");
        }
        if (path.startsWith("address-book/get/")) {
            JSONObject u = one("users", "id", tail);
            if (u == null || !u.getString("tenantId").equals(me.getString("tenantId"))) throw fail(0, "联系人不存在");
            JSONObject c = contact(u);
            c.put("fc", frequent(id).contains(tail) ? "1" : "0");
            return ok(c);
        }
        if (path.startsWith("address-book/set-to-frequent/")) {
            JSONObject u = one("users", "id", r.s("userId"));
            if (u == null || !u.getString("tenantId").equals(me.getString("tenantId"))) throw fail(0, "联系人不存在");
            JSONArray fc = db.getJSONObject("frequent").getJSONArray(id);
            if (fc == null) db.getJSONObject("frequent").put(id, fc = new JSONArray());
            fc.remove(r.s("userId"));
            if ("on".equals(tail)) fc.add(r.s("userId"));
            return ok("ok");
        }
        return null;
    }

    private List<JSONObject> records(JSONObject me, String functionId) {
        return where("records", "functionId", functionId).stream()
                .filter(x -> me.getString("tenantId").equals(x.getString("tenantId"))).collect(Collectors.toList());
    }

    private List<JSONObject> processes(JSONObject me, String kind) {
        return where("processes", "userId", me.getString("id")).stream().filter(p -> kind.equals(p.getString("kind")))
                .collect(Collectors.toList());
    }

    private List<JSONObject> colleagues(JSONObject me) {
        return where("users", "tenantId", me.getString("tenantId"));
    }

    private List<String> frequent(String userId) {
        JSONArray fc = db.getJSONObject("frequent").getJSONArray(userId);
        return fc == null ? Collections.emptyList() : fc.toJavaList(String.class);
    }

    private String deptPath(JSONObject d) {
        JSONObject parent = one("departments", "id", d.getString("parentId"));
        return parent == null ? d.getString("name") : deptPath(parent) + "/" + d.getString("name");
    }

    private JSONObject contact(JSONObject u) {
        JSONObject dept = one("departments", "id", u.getString("deptId"));
        return map("userId", u.getString("id"), "name", u.getString("name"), "phone", u.getString("mobile"),
                "email", u.getString("email"), "dept", dept == null ? "" : dept.getString("name"), "position", u.getString("position"),
                "imgUrl", u.getString("imgUrl"), "imId", u.getString("imId"));
    }

    // ---------------------------------------------------------------- project API (prj.workhub.example)

    private Object project(Req r) {
        JSONObject me = user(r);
        switch (r.path) {
            case "/api/v1/contract/project/pageList":
                return uc(page(filter(where("projects", "tenantId", me.getString("tenantId")), r), r, "list"));
            case "/api/v1/task/task/pendingListCount":
                return ok(String.valueOf(where("tasks", "userId", me.getString("id")).stream()
                        .filter(t -> t.getBooleanValue("pending")).count()));
        }
        return null;
    }

    // ---------------------------------------------------------------- files, uploads, version

    /** Stores the uploaded file; the OA file upload answers as the OA API does, the others carry every field their callers read. */
    private Object upload(Req r) {
        JSONObject me = user(r);
        String ext = r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : "";
        String name = "upload-" + (++uploads) + ext;
        files.put(name, r.file);
        String url = "https://api.workhub.example/1.0/public/show-img/" + name;
        if (r.path.endsWith("upload-avatar")) {
            me.put("imgUrl", url);
            return ok(map("url", url));
        }
        JSONObject names = map("imgName", name, "fileName", name, "url", url);
        if (r.path.endsWith("public/upload-file.do")) return ok(names); // the OA API's own file upload
        return map("code", r.host.startsWith("prj.") ? 0 : 1, "info", "上传成功", "success", true, "result", "上传成功",
                "data", names, "res", names.toJSONString(),
                "resp", map("id", name, "name", r.fileName, "fileName", name, "url", url, "size", r.file.length));
    }

    /** An image by name; with _uid given, the signature must be sha1(lastUpdateTime + uid + timestamp) as AppUtils makes it. */
    private Object image(Req r, String name) {
        JSONObject u = one("users", "id", r.s("_uid"));
        if (u != null && !sha1(u.getString("lastUpdateTime") + u.getString("id") + r.s("_timestamp")).equals(r.s("_signature")))
            return 403;
        return name == null ? null : files.get(name);
    }

    private Object checkVersion(Req r) {
        JSONObject v = db.getJSONObject("version");
        if (!v.getString("appId").equals(r.s("appId"))) throw fail(1, "应用不存在");
        int code = r.i("versionCode", null, 0);
        String result = code >= v.getIntValue("latestVersionCode") ? "0" : code < v.getIntValue("minVersionCode") ? "2" : "1";
        return map("code", 0, "info", "成功", "attach", map("result", result, "latestVersionName", v.getString("latestVersionName"),
                "downloadUrl", v.getString("downloadUrl"), "modifyContent", v.getString("modifyContent")));
    }

    // ---------------------------------------------------------------- lists

    private static final java.util.Set<String> PAGING = java.util.Set.of("page", "rows", "pageNo", "pageSize", "from", "token");

    /**
     * Keeps the items that match every non-empty parameter: reminderIndex against "reminders", a field of the same name
     * by "contains", and docName / keyWord / keyword against the title or content.
     */
    private static List<JSONObject> filter(List<JSONObject> list, Req r) {
        return list.stream().filter(item -> r.p.entrySet().stream().allMatch(e -> {
            String k = e.getKey(), v = e.getValue();
            if (v == null || v.isEmpty() || PAGING.contains(k)) return true;
            if (k.equals("reminderIndex")) return item.getJSONArray("reminders") != null && item.getJSONArray("reminders").contains(v);
            if (item.containsKey(k)) return String.valueOf(item.get(k)).contains(v);
            if (k.equals("docName") || k.equalsIgnoreCase("keyWord"))
                return String.valueOf(item.get("title")).contains(v) || String.valueOf(item.get("content")).contains(v);
            return true;
        })).collect(Collectors.toList());
    }

    /** A page of the list: rows (page/pageNo, rows/pageSize), the page number, total pages and whether it is the last. */
    private static JSONObject page(List<JSONObject> list, Req r, String rowsKey) {
        int page = Math.max(1, r.i("page", "pageNo", 1)), size = Math.max(1, r.i("rows", "pageSize", 10));
        int pages = Math.max(1, (list.size() + size - 1) / size);
        int from = Math.min(list.size(), (page - 1) * size);
        return map(rowsKey, new ArrayList<>(list.subList(from, Math.min(list.size(), from + size))),
                "page", page, "total", pages, "records", list.size(), "last", page >= pages);
    }

    private static String md5(String s) {
        return hex("MD5", s);
    }

    private static String sha1(String s) {
        return hex("SHA-1", s);
    }

    private static String hex(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
