// Stand-in for the app's REST server: a small in-memory server on the JDK's com.sun.net.httpserver.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

/**
 * Replies use the envelope {"code":0,"msg":"ok","data":...,"token":...}; a failure is code 1 with
 * the message in msg. Paths are matched without their leading slash, so "/app/food/get" and
 * "app/food/get" are the same route at the host root.
 */
public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A request the handler refuses; its message goes to the client in msg. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    /** A handler reply other than an envelope (H5 page, audio, image, file). */
    static class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this(200, type, body);
        }

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** The parsed request: path variables, query, form fields and JSON body. */
    static class Req {
        String method;
        String path;
        final Map<String, String> vars = new LinkedHashMap<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        JsonElement body = JsonNull.INSTANCE;
        String token;

        /** Looks a name up in the path, the query, the form and then the JSON body object. */
        String param(String name) {
            if (vars.containsKey(name)) return vars.get(name);
            if (query.containsKey(name)) return query.get(name);
            if (form.containsKey(name)) return form.get(name);
            if (body.isJsonObject()) return str(body.getAsJsonObject(), name);
            return null;
        }

        String need(String name) {
            String v = param(name);
            if (v == null || v.isEmpty()) throw new Fail("缺少参数" + name);
            return v;
        }

        int intParam(String name, int def) {
            String v = param(name);
            if (v == null || v.isEmpty()) return def;
            return (int) Double.parseDouble(v);
        }

        /** The JSON body object, or the form fields as one. */
        JsonObject obj() {
            if (body.isJsonObject()) return body.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : form.entrySet()) o.addProperty(e.getKey(), e.getValue());
            return o;
        }

        JsonArray array() {
            return body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }

        /** "{name}" takes one segment, "{name*}" the rest of the path. */
        boolean match(String method, String[] segs, Map<String, String> vars) {
            if (!this.method.equals(method)) return false;
            vars.clear();
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                if (p.endsWith("*}")) {
                    if (i >= segs.length) return false;
                    StringBuilder rest = new StringBuilder();
                    for (int k = i; k < segs.length; k++) rest.append(k > i ? "/" : "").append(segs[k]);
                    vars.put(p.substring(1, p.length() - 2), rest.toString());
                    return true;
                }
                if (i >= segs.length) return false;
                if (p.startsWith("{")) {
                    vars.put(p.substring(1, p.length() - 1), segs[i]);
                } else if (!p.equals(segs[i])) {
                    return false;
                }
            }
            return parts.length == segs.length;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;
    final Path dataDir;
    final Accounts accounts;
    final Records records;
    final Care care;
    final Catalogue catalogue;
    final Pages pages;
    private long seq = 1000;

    private StubServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        accounts = new Accounts(this);
        records = new Records(this);
        care = new Care(this);
        catalogue = new Catalogue(this);
        pages = new Pages(this);
        accounts.routes();
        records.routes();
        care.routes();
        catalogue.routes();
        pages.routes();
    }

    void get(String pattern, Handler h) {
        routes.add(new Route("GET", pattern, h));
    }

    void post(String pattern, Handler h) {
        routes.add(new Route("POST", pattern, h));
    }

    public static StubServer start(int port, Path dataDir) throws IOException {
        StubServer s = new StubServer(dataDir);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    /** The verify code last sent by SMS to this mobile, as the user reads it on the phone. */
    public String smsCode(String mobile) {
        return accounts.smsCode(mobile);
    }

    /** The feedback texts this user has sent, oldest first. */
    public List<String> feedback(String userid) {
        synchronized (this) {
            return care.feedbackOf(userid);
        }
    }

    /**
     * Publishes a new app version with its file: the version check offers the newest published
     * version (else data/version.json's) and its file is served under download/.
     */
    public void publishVersion(int versionCode, String versionName, String remark, byte[] apk) {
        synchronized (this) {
            catalogue.publishVersion(versionCode, versionName, remark, apk);
        }
    }

    /** Takes a published version back. */
    public void withdrawVersion(int versionCode) {
        synchronized (this) {
            catalogue.withdrawVersion(versionCode);
        }
    }

    /** What the device with this number last registered through common/deviceNo (JSON), or null. */
    public String device(String deviceNo) {
        synchronized (this) {
            return catalogue.device(deviceNo);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/server/data");
        StubServer s = start(port, data);
        System.out.println("stub server on http://127.0.0.1:" + s.port() + "/ data " + data.toAbsolutePath());
    }

    synchronized String newId(String prefix) {
        return prefix + (++seq);
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        Object result;
        JsonObject env = new JsonObject();
        try {
            r.method = ex.getRequestMethod();
            String rawPath = ex.getRequestURI().getRawPath();
            while (rawPath.startsWith("/")) rawPath = rawPath.substring(1);
            r.path = rawPath;
            parsePairs(ex.getRequestURI().getRawQuery(), r.query);
            r.token = ex.getRequestHeaders().getFirst("token");
            byte[] in = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            String text = new String(in, StandardCharsets.UTF_8).trim();
            if (ctype != null && ctype.contains("application/x-www-form-urlencoded")) {
                parsePairs(text, r.form);
            } else if (!text.isEmpty()) {
                r.body = JsonParser.parseString(text);
            }
            String[] segs = rawPath.split("/");
            for (int i = 0; i < segs.length; i++) segs[i] = decode(segs[i]);
            Route found = null;
            for (Route route : routes) {
                if (route.match(r.method, segs, r.vars)) {
                    found = route;
                    break;
                }
            }
            if (found == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no route " + r.method + " /" + rawPath).getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (this) {
                result = found.handler.handle(r);
            }
            if (result instanceof Raw) {
                send(ex, ((Raw) result).status, ((Raw) result).type, ((Raw) result).body);
                return;
            }
            env.addProperty("code", 0);
            env.addProperty("msg", "ok");
            if (result instanceof Accounts.Login) {
                env.add("data", ((Accounts.Login) result).data);
                env.addProperty("token", ((Accounts.Login) result).token);
            } else {
                env.add("data", result == null ? JsonNull.INSTANCE
                        : result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
            }
        } catch (Fail f) {
            env = new JsonObject();
            env.addProperty("code", 1);
            env.addProperty("msg", f.getMessage());
        } catch (Exception e) {
            env = new JsonObject();
            env.addProperty("code", 1);
            env.addProperty("msg", "请求有误: " + e);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parsePairs(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String decode(String seg) {
        try {
            return URLDecoder.decode(seg.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return seg;
        }
    }

    // ---- helpers shared by the handler groups ----

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement e = o.get(key);
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) {
                double d = p.getAsDouble();
                if (d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
            }
            return p.getAsString();
        }
        return e.toString();
    }

    static Double num(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty()) return null;
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int intOf(JsonObject o, String key, int def) {
        Double d = num(o, key);
        return d == null ? def : d.intValue();
    }

    /** Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" (also with dots) or epoch ms. */
    static Long parseTime(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        if (s.matches("\\d{9,}")) return Long.parseLong(s);
        if (s.matches("[0-9.]+[eE][0-9]+")) return new java.math.BigDecimal(s).longValue();
        String norm = s.replace('.', '-').replace('/', '-');
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                return f.parse(norm).getTime();
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(ms);
    }

    static long dayStart(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Monday 00:00 of the week holding ms. */
    static long weekStart(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(ms));
        int dow = c.get(Calendar.DAY_OF_WEEK);
        c.add(Calendar.DAY_OF_MONTH, dow == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dow);
        return c.getTimeInMillis();
    }

    static List<JsonObject> page(List<JsonObject> all, int pageNum, int pageSize) {
        if (pageSize <= 0) pageSize = 20;
        int from = Math.max(0, pageNum) * pageSize;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    static JsonArray arr(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    JsonElement readData(String file) throws IOException {
        byte[] b = Files.readAllBytes(dataDir.resolve(file));
        return JsonParser.parseString(new String(b, StandardCharsets.UTF_8));
    }
}
