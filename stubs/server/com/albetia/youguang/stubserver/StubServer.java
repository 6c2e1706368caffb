/*
 * Stand-in for the app's own back end (see PLAN.md, stubs/server): a small HTTPS server on the JDK's
 * com.sun.net.httpserver that answers every host name of stubs/hosts on 127.0.0.1:443 (and plain http on :80, where
 * the Qiniu SDK posts its uploads). It routes on the path alone (the API root /member/v3/ is stripped), reads GET
 * query and POST form (urlencoded or multipart) alike, and answers the envelope {"h":{"code","msg","tid"},"b":...}.
 * The work is done on the data it keeps in memory (Data), seeded at start and on reset().
 */
package com.albetia.youguang.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One endpoint: returns the body "b" of a 200 answer, a Raw answer, or throws Fail. */
    public interface Api {
        Object handle(Req r) throws Exception;
    }

    /** An answer with another code than 200. */
    public static class Fail extends Exception {
        final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An answer outside the envelope: bytes with a content type and status. */
    public static class Raw {
        final int status;
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new HashMap<>();

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Raw json(Object o) {
            return new Raw(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An uploaded file part. */
    public static class Part {
        public final String name, fileName, type;
        public final byte[] bytes;

        Part(String name, String fileName, String type, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: path after the API root, parameters from query and body, headers, uploaded files. */
    public static class Req {
        public final String method, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();
        final HttpExchange ex;
        final Data data;

        Req(HttpExchange ex, Data data) throws IOException {
            this.ex = ex;
            this.data = data;
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            int root = p.indexOf("/member/v3/");
            path = root >= 0 ? p.substring(root + "/member/v3/".length()) : p.replaceFirst("^/+", "");
            form(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = header("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (body.length > 0 && (type == null || type.contains("urlencoded"))) {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** A parameter that must be there. */
        public String need(String name) throws Fail {
            String v = p(name);
            if (v.isEmpty()) throw new Fail("400", "缺少参数" + name);
            return v;
        }

        public int num(String name, int def) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The signed-in user by the auth_token header (or access_token parameter), else code 10. */
        public Data.User user() throws Fail {
            String token = header("auth_token");
            Data.User u = data.byToken(token == null || token.isBlank() ? p("access_token") : token.trim());
            if (u == null) throw new Fail("10", "登录已失效，请重新登录");
            return u;
        }

        private void multipart(byte[] body, String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, sep, 0);
            while (at >= 0) {
                int start = at + sep.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, sep, start);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    String fileName = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
                    String ctype = head.matches("(?is).*content-type:.*")
                            ? head.replaceFirst("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "application/octet-stream";
                    files.put(files.containsKey(name) ? name + files.size() : name, new Part(name, fileName, ctype, value));
                } else {
                    params.put(name, new String(value, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        /** The app sends GET values un-encoded; decode where the text is valid percent-encoding, else keep it. */
        private static void form(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(decode(k), decode(v));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    public static final int HTTPS_PORT = 443, HTTP_PORT = 80;

    private static StubServer running;

    public final Data data = new Data();
    private final Map<String, Api> routes = new HashMap<>();
    private final AtomicLong tid = new AtomicLong();
    private HttpsServer https;
    private HttpServer http;

    StubServer() {
        AccountApi.register(this);
        OfficeApi.register(this);
        FileApi.register(this);
        ImApi.register(this);
    }

    void on(String path, Api api) {
        routes.put(path, api);
    }

    /** Starts the server once per class loader; later calls return the running one. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer s = new StubServer();
            s.listen();
            running = s;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            running.http.stop(0);
            running = null;
        }
    }

    // What Stubs calls on the JVM's one server (strings only, see Stubs).

    public static String startAll() throws Exception {
        Xmpp.start();
        start();
        return null;
    }

    public static String resetData() throws Exception {
        synchronized (start().data) {
            running.data.reset();
        }
        return null;
    }

    public static String smsCode(String mobile) throws Exception {
        synchronized (start().data) {
            return running.data.smsCodes.get(mobile);
        }
    }

    public static String loginToken(String mobile) throws Exception {
        synchronized (start().data) {
            return running.data.login(running.data.byMobile(mobile));
        }
    }

    /** Offers a new app version: versionCode, the highest versionCode that must update, its name; returns its download url. */
    public static String publishRelease(String version, String updateVersion, String verName) throws Exception {
        synchronized (start().data) {
            running.data.release.put("version", Integer.parseInt(version));
            running.data.release.put("updateVersion", Integer.parseInt(updateVersion));
            running.data.release.put("verName", verName);
            running.data.release.put("remark", "版本" + verName + "更新说明");
            // the package itself, served under Data.FILE_BASE for the app's download
            byte[] apk = ("release " + verName + " versionCode " + version).getBytes(StandardCharsets.UTF_8);
            String key = "release/app-" + verName + ".apk";
            running.data.blob(key, "", "application/vnd.android.package-archive", apk);
            running.data.release.put("appSize", (apk.length + (1 << 20) - 1) >> 20);
            running.data.release.put("downloadUrl", Data.FILE_BASE + "/" + key);
            return (String) running.data.release.get("downloadUrl");
        }
    }

    /** Stores a text file of the account on the file server, as its upload would; returns its url. */
    public static String addFile(String mobile, String name, String text) throws Exception {
        synchronized (start().data) {
            Data.User u = running.data.byMobile(mobile);
            String key = "u" + u.id + "/" + running.data.secret() + "/" + name;
            running.data.blob(key, u.id, "text/plain", text.getBytes(StandardCharsets.UTF_8));
            return Data.FILE_BASE + "/" + key;
        }
    }

    /** Gives the account a field task (auditStatus "0" waiting, "1" agreed), with one sign-in when signed is "true"; returns its id. */
    public static String addTask(String mobile, String reason, String beginTime, String endTime, String auditStatus, String signed) throws Exception {
        synchronized (start().data) {
            Map<String, Object> t = OfficeApi.newTask(running.data, running.data.byMobile(mobile), auditStatus);
            t.putAll(map("reason", reason, "type", "2", "typeStr", "拜访客户", "beginTime", beginTime, "endTime", endTime,
                    "destination", "广东省深圳市福田区福中三路", "destName", "市民中心", "remarks", "", "lon", 114.0579, "lat", 22.5431));
            if (Boolean.parseBoolean(signed)) {
                OfficeApi.addSign(t, map("id", running.data.next(), "address", "广东省深圳市福田区福中三路", "signtime", Data.now(),
                        "userId", t.get("userId")));
            }
            return (String) t.get("id");
        }
    }

    /** Sends the account a work notice (outsidesignnotice) to sign in for one of its field tasks; returns the message id. */
    public static String addSignNotice(String mobile, String taskId) throws Exception {
        synchronized (start().data) {
            Data.User u = running.data.byMobile(mobile);
            Map<String, Object> t = running.data.tasks.get(taskId);
            Data.Msg m = running.data.msg(u, 1, "公出签到提醒", "请在公出时签到：" + t.get("reason"), Data.now(), false);
            m.messageType = "outsidesignnotice";
            m.applyId = taskId;
            m.extend.put("content", (String) t.get("reason"));
            m.extend.put("beginTime", (String) t.get("beginTime"));
            m.extend.put("endTime", (String) t.get("endTime"));
            m.extend.put("outsideAddress", (String) t.get("destination"));
            return m.id;
        }
    }

    /** An application another filed for the account to approve: its to-do and the work notice of it; returns the notice's id. */
    public static String addApproval(String mobile, String title, String notice) throws Exception {
        synchronized (start().data) {
            Data.User u = running.data.byMobile(mobile);
            String applyId = running.data.next();
            running.data.todo(u, title, applyId);
            Data.Msg m = running.data.msg(u, 1, "审批提醒", notice, Data.now(), false);
            m.messageType = "leaveaudit";
            m.applyId = applyId;
            return m.id;
        }
    }

    /** Records a clock of the account at "yyyy-MM-dd HH:mm" under the company's rule (check/sign/clock at that time). */
    public static String addClock(String mobile, String at) throws Exception {
        synchronized (start().data) {
            OfficeApi.clock(running.data, running.data.byMobile(mobile), java.time.LocalDateTime.parse(at.replace(' ', 'T')));
            return null;
        }
    }

    /** Makes count new users (with no organisation) and joins them to the group as its join does; returns their ids, comma-separated. */
    public static String addGroupMembers(String groupId, String count) throws Exception {
        synchronized (start().data) {
            Data.Group g = running.data.groups.get(groupId);
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < Integer.parseInt(count); i++) {
                int n = running.data.users.size() + 1;
                Data.User u = running.data.user(String.format("139%08d", n), "成员" + n, "member" + n);
                ImApi.join(g, u);
                ids.add(u.id);
            }
            return String.join(",", ids);
        }
    }

    public static String dataJson() throws Exception {
        synchronized (start().data) {
            return GSON.toJson(running.data);
        }
    }

    /** Runs the server (and prosody) by hand: java -Dtls.dir=target/tls ... StubServer; stops on Enter. */
    public static void main(String[] args) throws Exception {
        startAll();
        System.out.println("stub server on https://127.0.0.1:" + HTTPS_PORT + " and http://127.0.0.1:" + HTTP_PORT + "; Enter stops it");
        System.in.read();
        stop();
        Xmpp.stop();
    }

    private void listen() throws Exception {
        String dir = System.getProperty("tls.dir", "target/tls"), pass = System.getProperty("tls.pass", "changeit");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + "/server.p12")) {
            ks.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", this::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                t.setUncaughtExceptionHandler((th, e) -> e.printStackTrace());
                return t;
            }));
            s.start();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req(ex, data);
            Api api = routes.get(r.path);
            for (String at = r.path; api == null && at.contains("/"); ) {   // "a/b/*" answers every path under a/b/
                at = at.substring(0, at.lastIndexOf('/'));
                api = routes.get(at + "/*");
            }
            if (api == null) {
                out = new Raw(404, "text/plain", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (data) {
                    out = envelope("200", "成功", api.handle(r));
                }
            }
        } catch (Fail f) {
            out = envelope(f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            out = envelope("500", "服务器错误：" + e, null);
        }
        Raw raw = out instanceof Raw ? (Raw) out : Raw.json(out);
        if (Boolean.getBoolean("stubserver.log")) {   // -Dstubserver.log=true: one line per request
            System.out.println("stub-server " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + raw.status + " " + (raw.type.contains("json")
                    ? new String(raw.bytes, 0, Math.min(raw.bytes.length, 160), StandardCharsets.UTF_8) : raw.type + ", " + raw.bytes.length + " bytes"));
        }
        raw.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.bytes);
        }
    }

    private Object envelope(String code, String msg, Object body) {
        if (body instanceof Raw) return body;
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("code", code);
        h.put("msg", msg);
        h.put("tid", String.valueOf(tid.incrementAndGet()));
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("h", h);
        env.put("b", body);
        return env;
    }

    /** A JSON object from key/value pairs, in order. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
