// Stand-in for the app's HTTP JSON API (the smi/... paths of app/ApiServer), its image host and the
// Aliyun OSS upload endpoint: an in-memory store seeded from seed.json, served on 127.0.0.1.
package standin.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiStandIn {

    /** The OSS bucket OOSManager names; a path-style PUT puts it in front of the object key. */
    private static final String BUCKET = "thethinking";
    private static final String OK_MSG = "请求成功";

    // Order status ids the app knows (DesignerOrder, OrderInfoActivity, LogListActivity).
    private static final String ST_WORKING = "2367d1df-9e1b-4f18-b22b-446e9775e219";
    private static final String ST_WORKING_AGAIN = "ec4d9912-51ee-40ce-91bc-3bc9ce29c619";
    private static final String ST_DESIGNER_CANCEL = "9630fed6-803d-4d38-8509-09975cbf4240";
    private static final String ST_NEED_CANCELLING = "7ee353ab-b65d-4d12-bbe2-bf359b80ff5b";
    private static final String ST_DISPUTE = "0f0a3d70-bb6f-429f-8ece-a31b8d39c10d";
    private static final String ST_REVIEWED = "afdc81e6-4bb7-481a-ab1e-39d4bf408e01";
    private static final String ST_REVIEW_LOG = "64d73274-2c89-44d6-918d-497d643fc990";
    private static final String ST_CANCELLED = "6fa8a6af-5337-49e3-b2b9-16d643d9a58a";
    private static final String ST_PUBLISH_CANCELLED = "0884ab5c-303e-4023-b0f7-8da65c78e361";
    // Statuses the app does not name; it only shows them through order_stage.
    private static final String ST_NEED_SUBMITTED = "need-submitted";
    private static final String ST_BOOKING_SUBMITTED = "booking-submitted";
    private static final String ST_WAIT_REVIEW = "wait-review";
    private static final String ST_CANCEL_AGREED = "cancel-agreed";

    private static final String PERM_STAFF = "a2fe453d-5e55-40cf-82b3-d0501bcf7e06";

    private interface Api {
        JsonElement call(Req r) throws Fail;
    }

    private static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String status;

        Fail(String status, String msg) {
            super(msg);
            this.status = status;
        }

        Fail(String msg) {
            this("400", msg);
        }
    }

    private final class Req {
        final JsonObject body;
        final String token;

        Req(JsonObject body, String token) {
            this.body = body;
            this.token = token;
        }

        String s(String key) {
            return str(body, key);
        }

        int i(String key, int def) {
            return num(body, key, def);
        }

        JsonObject user() throws Fail {
            JsonObject u = token == null ? null : byId("users", tokens.get(token));
            if (u == null || !"active".equals(str(u, "status"))) {
                throw new Fail("401", "登录已失效，请重新登录");
            }
            return u;
        }

        String uid() throws Fail {
            return str(user(), "id");
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject db;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Random random = new Random();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private int seq = 10000;

    private ApiStandIn(int port) throws IOException {
        byte[] seed = resource("seed.json");
        if (seed == null) throw new IOException("seed.json not found");
        db = new JsonParser().parse(new String(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("images").entrySet()) {
            byte[] bytes = resource("img/" + e.getValue().getAsString());
            if (bytes != null) {
                files.put(e.getKey(), bytes);
                fileTypes.put(e.getKey(), contentType(e.getKey()));
            }
        }
        register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiStandIn start(int port) {
        try {
            return new ApiStandIn(port);
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in could not start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last verification code made for this phone (registration or password reset), or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The live data under one seed key (the users, cases, orders ... arrays, the version object), for a tester to read or edit. */
    public synchronized JsonElement data(String name) {
        return db.get(name);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiStandIn standIn = start(port);
        System.out.println(standIn.baseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rel = path.startsWith("/") ? path.substring(1) : path;
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if ("PUT".equals(method)) {
                putObject(ex, rel, body);
            } else if (apis.containsKey(rel)) {
                String token = ex.getRequestHeaders().getFirst("Access-User-Token");
                JsonObject in = parseBody(body, ex.getRequestHeaders().getFirst("Content-Type"));
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(dispatch(rel, in, token)).getBytes(StandardCharsets.UTF_8));
            } else if (rel.equals("smi/app/capucino/protocol.html") || rel.equals("smi/app/capucino/policy.html")) {
                send(ex, 200, "text/html; charset=utf-8", page(rel.contains("protocol")).getBytes(StandardCharsets.UTF_8));
            } else if (articlePage(rel) != null) {
                send(ex, 200, "text/html; charset=utf-8", articlePage(rel).getBytes(StandardCharsets.UTF_8));
            } else if (sharePage(rel) != null) {
                send(ex, 200, "text/html; charset=utf-8", sharePage(rel).getBytes(StandardCharsets.UTF_8));
            } else if (recordPage(rel) != null) {
                send(ex, 200, "text/html; charset=utf-8", recordPage(rel).getBytes(StandardCharsets.UTF_8));
            } else if (rel.equals("smi/Jifen_front")) {
                send(ex, 200, "text/html; charset=utf-8", rulesPage().getBytes(StandardCharsets.UTF_8));
            } else {
                getObject(ex, rel);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject dispatch(String path, JsonObject in, String token) {
        JsonObject out = new JsonObject();
        try {
            JsonElement data = apis.get(path).call(new Req(in, token));
            out.addProperty("status", "200");
            out.addProperty("msg", OK_MSG);
            out.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (Fail f) {
            out.addProperty("status", f.status);
            out.addProperty("msg", f.getMessage());
            out.add("data", JsonNull.INSTANCE);
        }
        return out;
    }

    private void putObject(HttpExchange ex, String rel, byte[] body) throws IOException {
        String key = rel.startsWith(BUCKET + "/") ? rel.substring(BUCKET.length() + 1) : rel;
        if (key.isEmpty()) {
            send(ex, 400, "text/plain", "no object key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The stored type comes from the key's extension first, and a sent Content-Type is used
        // only when the extension is unknown; OSS works the other way round, keeping the request's
        // Content-Type and inferring one from the extension only when none is sent.
        String type = contentType(key);
        if (type.equals("application/octet-stream") && ex.getRequestHeaders().getFirst("Content-Type") != null) {
            type = ex.getRequestHeaders().getFirst("Content-Type");
        }
        synchronized (this) {
            files.put(key, body);
            fileTypes.put(key, type);
        }
        ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
        ex.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
        send(ex, 200, null, new byte[0]);
    }

    private void getObject(HttpExchange ex, String rel) throws IOException {
        byte[] bytes = null;
        String type = null;
        synchronized (this) {
            for (String key : new String[]{rel, strip(rel, "/t"), strip(rel, "/fit")}) {
                if (key == null) continue;
                if (!files.containsKey(key) && key.startsWith(BUCKET + "/")) key = key.substring(BUCKET.length() + 1);
                if (files.containsKey(key)) {
                    bytes = files.get(key);
                    type = fileTypes.get(key);
                    break;
                }
            }
        }
        if (bytes == null) {
            // A key that is not stored gets a 404 with a plain-text body here, whereas OSS answers
            // a missing object with an XML error body whose code is NoSuchKey.
            send(ex, 404, "text/plain", ("no such object: " + rel).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private static String strip(String s, String suffix) {
        return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** JSON bodies as they come; an empty, form or unreadable body becomes an object of its fields (or {}). */
    private static JsonObject parseBody(byte[] body, String contentType) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                return new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException ignored) {
                return new JsonObject();
            }
        }
        JsonObject o = new JsonObject();
        if (!text.isEmpty() && contentType != null && contentType.contains("form")) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                try {
                    o.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException ignored) {
                    // a malformed pair is skipped
                }
            }
        }
        return o;
    }

    private static byte[] resource(String name) {
        try (InputStream in = ApiStandIn.class.getResourceAsStream(name)) {
            if (in != null) return readAll(in);
        } catch (IOException ignored) {
            // fall through to the source tree
        }
        File f = new File("stubs/standin/api/" + name);
        try {
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".mp4")) return "video/mp4";
        if (k.endsWith(".amr")) return "audio/amr";
        if (k.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static String page(boolean protocol) {
        String title = protocol ? "用户服务协议" : "隐私政策";
        String body = protocol
                ? "<p>欢迎使用本应用。本应用供品牌门店员工在店内向顾客展示产品与案例、记录进店信息使用。</p>"
                + "<p>您应妥善保管账号与密码，不得将账号转借他人。您上传的案例、图片与客户资料应真实合法。</p>"
                + "<p>品牌方可根据经营需要调整服务内容，并在应用内公告。</p>"
                : "<p>我们收集您注册时提供的手机号、姓名、所属门店与职能，用于账号管理与审核。</p>"
                + "<p>您录入的客户资料仅用于门店服务跟进，不会提供给第三方。</p>"
                + "<p>您可以联系门店管理员更正或删除您的信息。</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    /** The web page a share link opens: share/case/<id> or share/product/<id>. */
    private synchronized String sharePage(String rel) {
        String[] parts = rel.split("/");
        if (parts.length != 3 || !"share".equals(parts[0]) || (!"case".equals(parts[1]) && !"product".equals(parts[1]))) return null;
        JsonObject o = byId("case".equals(parts[1]) ? "cases" : "products", parts[2]);
        if (o == null) return null;
        String name = "case".equals(parts[1]) ? str(o, "case_name") : str(o, "model_number") + " " + str(o, "product_name");
        return html(name, "<img src=\"/" + str(o, "preview") + "/fit\" width=\"320\">" + str(o, "content"));
    }

    /** The web page a visit's QR sheet links to: record/<id>, the customer and what was shown. */
    private synchronized String recordPage(String rel) {
        JsonObject rec = rel.startsWith("record/") ? byId("records", rel.substring("record/".length())) : null;
        if (rec == null) return null;
        StringBuilder shown = new StringBuilder();
        for (JsonElement e : rec.getAsJsonArray("footers")) {
            boolean product = "1".equals(str(e.getAsJsonObject(), "type"));
            JsonObject o = byId(product ? "products" : "cases", str(e.getAsJsonObject(), "content_id"));
            if (o != null) shown.append("<li>").append(product ? str(o, "model_number") + " " + str(o, "product_name") : str(o, "case_name")).append("</li>");
        }
        return html("进店记录", "<p>" + str(byId("customers", str(rec, "customer_id")), "customer_name") + " " + minute(str(rec, "start_time"))
                + "</p><ul>" + shown + "</ul>");
    }

    /** The points rules page (smi/Jifen_front): the rules this stand-in applies. */
    private synchronized String rulesPage() {
        return html("积分规则", "<p>每在线结束并提交一次进店记录，积" + num(db, "integral_per_visit", 0) + "分；离线保存后补传的记录不计分。</p>"
                + "<p>个人排行只排在职员工，按积分从高到低，积分相同名次相同。</p>"
                + "<p>门店排行按门店在职员工的积分之和从高到低排列。</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>"
                + body + "</body></html>";
    }

    /** A QR code of the link, drawn as a PNG and stored under its own key like an uploaded image; returns the key. */
    private String qrCode(String link) {
        String key = "qrcode/" + md5(link.getBytes(StandardCharsets.UTF_8)) + ".png";
        if (files.containsKey(key)) return key;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 360, 360);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            files.put(key, png.toByteArray());
            fileTypes.put(key, "image/png");
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
        return key;
    }

    /** The web page of one brand entry (a news article): cms/article/<id>. */
    private synchronized String articlePage(String rel) {
        JsonObject o = rel.startsWith("cms/article/") ? byId("cms", rel.substring("cms/article/".length())) : null;
        if (o == null) return null;
        return html(str(o, "title"), str(o, "content"));
    }

    // ------------------------------------------------------------------ JSON helpers

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int def) {
        try {
            String s = str(o, key).trim();
            return s.isEmpty() ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k) && !o.get(k).isJsonNull()) return str(o, k);
        }
        return "";
    }

    /** A list sent as a JSON array or as JSON text in a string; anything else is an empty list. */
    private static JsonArray list(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        if (e != null && e.isJsonPrimitive()) {
            try {
                JsonElement p = new JsonParser().parse(e.getAsString());
                if (p.isJsonArray()) return p.getAsJsonArray();
            } catch (RuntimeException ignored) {
                // not JSON text
            }
        }
        return new JsonArray();
    }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split(",")) {
            if (!p.trim().isEmpty()) out.add(p.trim());
        }
        return out;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        }
        return out;
    }

    private static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    private static JsonObject copy(JsonObject o, String... keys) {
        JsonObject c = new JsonObject();
        for (String k : keys) c.addProperty(k, str(o, k));
        return c;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], v == null ? "" : String.valueOf(v));
        }
        return o;
    }

    private static boolean contains(String hay, String needle) {
        return needle.isEmpty() || hay.toLowerCase().contains(needle.toLowerCase());
    }

    private JsonArray coll(String name) {
        JsonArray a = db.getAsJsonArray(name);
        if (a == null) {
            a = new JsonArray();
            db.add(name, a);
        }
        return a;
    }

    private List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : coll(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject byId(String name, String id) {
        if (id == null || id.isEmpty()) return null;
        for (JsonElement e : coll(name)) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject need(String name, String id, String what) throws Fail {
        JsonObject o = byId(name, id);
        if (o == null) throw new Fail(what + "不存在");
        return o;
    }

    private void remove(String name, JsonObject o) {
        coll(name).remove(o);
    }

    private String nid() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String later(String time, int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis(time) + days * 86400000L));
    }

    /** {list, count, pages}; size <= 0 means one page holding everything. */
    private static JsonObject listBean(List<JsonObject> items, int page, int size) {
        int count = items.size();
        JsonArray list = new JsonArray();
        int from = size <= 0 ? 0 : Math.max(0, (page - 1) * size);
        int to = size <= 0 ? count : Math.min(count, from + size);
        for (int i = from; i < to; i++) list.add(items.get(i));
        int pages = count == 0 ? 0 : size <= 0 ? 1 : (count + size - 1) / size;
        return obj("list", list, "count", count, "pages", pages);
    }

    private static JsonObject listBean(List<JsonObject> items) {
        return listBean(items, 1, 0);
    }

    private static Comparator<JsonObject> desc(String key, boolean numeric) {
        return (a, b) -> numeric ? Integer.compare(num(b, key, 0), num(a, key, 0)) : str(b, key).compareTo(str(a, key));
    }

    // ------------------------------------------------------------------ attribute groups

    /** Option id -> group object, for one of the attribute sets (product_attrs, case_attrs, design_attrs). */
    private Map<String, JsonObject> optionGroups(String set) {
        Map<String, JsonObject> m = new HashMap<>();
        for (JsonObject g : all(set)) {
            for (JsonElement o : g.getAsJsonArray("slist")) m.put(str(o.getAsJsonObject(), "id"), g);
        }
        return m;
    }

    private String optionName(String set, String optionId) {
        for (JsonObject g : all(set)) {
            for (JsonElement o : g.getAsJsonArray("slist")) {
                if (optionId.equals(str(o.getAsJsonObject(), "id"))) return str(o.getAsJsonObject(), "attr_name");
            }
        }
        return "";
    }

    /** OR within one group, AND across groups; unknown ids are ignored. */
    private boolean matches(Set<String> has, String attrs, String set) {
        Map<String, JsonObject> groups = optionGroups(set);
        Map<String, Set<String>> wanted = new HashMap<>();
        for (String id : split(attrs)) {
            JsonObject g = groups.get(id);
            if (g != null) wanted.computeIfAbsent(str(g, "id"), k -> new HashSet<>()).add(id);
        }
        for (Set<String> ids : wanted.values()) {
            if (Collections.disjoint(ids, has)) return false;
        }
        return true;
    }

    /** [{attr_name, sattr_data:[{id, attr_name}]}] in group order. */
    private JsonArray groupedAttrs(Set<String> optionIds, String set) {
        JsonArray out = new JsonArray();
        for (JsonObject g : all(set)) {
            JsonArray data = new JsonArray();
            for (JsonElement o : g.getAsJsonArray("slist")) {
                if (optionIds.contains(str(o.getAsJsonObject(), "id"))) data.add(copy(o.getAsJsonObject(), "id", "attr_name"));
            }
            if (data.size() > 0) out.add(obj("id", str(g, "id"), "attr_name", str(g, "attr_name"), "sattr_data", data));
        }
        return out;
    }

    /** The CaseAttrBean list: groups with their options, each option carrying is_choice and parentID. */
    private JsonObject attrGroups(String set, Set<String> onlyOptions) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : all(set)) {
            JsonArray slist = new JsonArray();
            for (JsonElement e : g.getAsJsonArray("slist")) {
                JsonObject o = e.getAsJsonObject();
                if (onlyOptions != null && !onlyOptions.contains(str(o, "id"))) continue;
                slist.add(obj("id", str(o, "id"), "attr_name", str(o, "attr_name"), "is_choice", str(g, "is_choice"), "parentID", str(g, "id")));
            }
            if (slist.size() > 0) {
                out.add(obj("id", str(g, "id"), "attr_name", str(g, "attr_name"), "is_choice", str(g, "is_choice"), "slist", slist));
            }
        }
        return listBean(out);
    }

    // ------------------------------------------------------------------ users and levels

    private JsonObject level(int id) {
        for (JsonObject l : all("levels")) {
            if (num(l, "level_id", -1) == id) return l;
        }
        return null;
    }

    private String levelName(JsonObject u) {
        JsonObject l = level(num(u, "level_id", 0));
        return l == null ? "" : str(l, "level_name");
    }

    /** The level and every level below it. */
    private Set<Integer> subtree(int root) {
        Set<Integer> out = new LinkedHashSet<>();
        out.add(root);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JsonObject l : all("levels")) {
                if (out.contains(num(l, "plevel_id", 0)) && out.add(num(l, "level_id", 0))) grew = true;
            }
        }
        return out;
    }

    /** The subtree of the top-level node above the user's level: the region a manager oversees. */
    private Set<Integer> region(JsonObject u) {
        int id = num(u, "level_id", 0);
        JsonObject l = level(id);
        while (l != null && num(l, "plevel_id", 0) != 0) {
            id = num(l, "plevel_id", 0);
            l = level(id);
        }
        return subtree(id);
    }

    private static boolean hasPerm(JsonObject u, String guid) {
        return strings(u, "permission_list").contains(guid);
    }

    private int ranking(JsonObject u) {
        int higher = 0;
        Set<Integer> seen = new HashSet<>();
        for (JsonObject o : all("users")) {
            int v = num(o, "integral", 0);
            if ("active".equals(str(o, "status")) && v > num(u, "integral", 0) && seen.add(v)) higher++;
        }
        return higher + 1;
    }

    private JsonObject userInfo(JsonObject u, String token) {
        JsonArray perms = new JsonArray();
        for (String g : strings(u, "permission_list")) perms.add(obj("guid", g));
        JsonObject o = copy(u, "id", "user_name", "tel", "realname", "headimg", "wx_headimg", "jobtitle", "level_id");
        o.addProperty("access_user_token", token);
        o.addProperty("level_name", levelName(u));
        o.addProperty("shop_name", levelName(u));
        o.addProperty("brand_id", "2");
        o.addProperty("integral", String.valueOf(num(u, "integral", 0)));
        o.addProperty("integral_ranking", String.valueOf(ranking(u)));
        o.add("permission_list", perms);
        return o;
    }

    private JsonObject userByTel(String tel) {
        for (JsonObject u : all("users")) {
            if (tel.equals(str(u, "tel")) || tel.equals(str(u, "user_name"))) return u;
        }
        return null;
    }

    private String newCode(String type, String tel) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + tel, code);
        lastCodes.put(tel, code);
        System.out.println("[api-standin] sms code for " + tel + " (type " + type + "): " + code);
        return code;
    }

    private void checkCode(String type, String tel, String code) throws Fail {
        String want = codes.get(type + ":" + tel);
        if (want == null || !want.equals(code)) throw new Fail("验证码错误");
        codes.remove(type + ":" + tel);
    }

    private void message(String userId, String title, String content) {
        coll("messages").add(obj("id", nid(), "user_id", userId, "title", title, "content", content, "isreaded", "1",
                "time", now().substring(0, 16)));
    }

    // ------------------------------------------------------------------ products and cases

    private Set<String> favs(String coll, String uid) {
        Set<String> out = new HashSet<>();
        for (JsonObject f : all(coll)) {
            if (uid.equals(str(f, "user_id"))) out.add(str(f, "id"));
        }
        return out;
    }

    private boolean toggleFav(String coll, String uid, String id) {
        for (JsonObject f : all(coll)) {
            if (uid.equals(str(f, "user_id")) && id.equals(str(f, "id"))) {
                remove(coll, f);
                return false;
            }
        }
        coll(coll).add(obj("user_id", uid, "id", id));
        return true;
    }

    private JsonObject productType(String id) {
        for (JsonObject t : all("product_types")) {
            if (id.equals(str(t, "id"))) return t;
            for (JsonElement s : t.getAsJsonArray("slist")) {
                if (id.equals(str(s.getAsJsonObject(), "id"))) {
                    JsonObject sub = s.getAsJsonObject().deepCopy();
                    sub.addProperty("parent_id", str(t, "id"));
                    return sub;
                }
            }
        }
        return null;
    }

    private boolean inType(JsonObject p, String typeId) {
        if (typeId.isEmpty()) return true;
        JsonObject t = productType(str(p, "type_id"));
        return typeId.equals(str(p, "type_id")) || (t != null && typeId.equals(str(t, "parent_id")));
    }

    private JsonObject productByModel(String model) {
        for (JsonObject p : all("products")) {
            if (model.equalsIgnoreCase(str(p, "model_number"))) return p;
        }
        return null;
    }

    private JsonObject product(JsonObject p, Set<String> fav) {
        JsonObject t = productType(str(p, "type_id"));
        JsonObject o = copy(p, "id", "model_number", "product_name", "product_name_en", "preview", "type_id", "create_time", "click_num");
        o.addProperty("type_name", t == null ? "" : str(t, "type_name"));
        o.addProperty("type_name_en", t == null ? "" : str(t, "type_name_en"));
        o.addProperty("is_fav", fav.contains(str(p, "id")) ? 1 : 0);
        o.add("attrs", groupedAttrs(new HashSet<>(strings(p, "attrs")), "product_attrs"));
        return o;
    }

    private Set<String> caseAttrIds(JsonObject c) {
        Set<String> out = new LinkedHashSet<>();
        for (JsonElement i : c.getAsJsonArray("case_img")) out.addAll(strings(i.getAsJsonObject(), "attr_list"));
        return out;
    }

    private static final String[] CASE_STATUS = {"", "已发布", "审核中", "审核中", "已撤回", "未通过"};

    private JsonObject caseBrief(JsonObject c, Set<String> fav) {
        JsonObject o = copy(c, "id", "case_name", "preview", "star", "type_id", "create_time", "click_num", "ischeck", "reason", "city", "user_id");
        Set<String> attrs = caseAttrIds(c);
        // The case type (AddCasesActivity2's 案例类型) is the 类型 option of its first image that has one.
        String typeName = "";
        Map<String, JsonObject> groups = optionGroups("case_attrs");
        for (String id : attrs) {
            if (typeName.isEmpty() && groups.containsKey(id) && "类型".equals(str(groups.get(id), "attr_name"))) {
                typeName = optionName("case_attrs", id);
            }
        }
        int check = num(c, "ischeck", 0);
        o.addProperty("type_name", typeName);
        o.addProperty("case_status", check > 0 && check < CASE_STATUS.length ? CASE_STATUS[check] : "");
        o.addProperty("is_fav", fav.contains(str(c, "id")) ? 1 : 0);
        o.add("attrs", groupedAttrs(attrs, "case_attrs"));
        return o;
    }

    private JsonObject caseDetail(JsonObject c, Set<String> fav) {
        JsonObject o = caseBrief(c, fav);
        o.addProperty("address", str(c, "address"));
        o.addProperty("content", str(c, "content"));
        o.addProperty("city_code", str(c, "city_code"));
        o.add("param_list", c.has("param_list") ? c.get("param_list") : new JsonArray());
        JsonArray images = new JsonArray();
        JsonArray caseProducts = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : c.getAsJsonArray("case_img")) {
            JsonObject i = e.getAsJsonObject();
            JsonArray prods = new JsonArray();
            for (String pid : strings(i, "product_ids")) {
                JsonObject p = byId("products", pid);
                if (p == null) continue;
                JsonObject row = copy(p, "model_number", "product_name", "product_name_en", "preview");
                row.addProperty("product_id", pid);
                prods.add(row);
                if (seen.add(pid)) caseProducts.add(copy(p, "id", "model_number", "product_name", "preview"));
            }
            images.add(obj("id", str(i, "id"), "img_path", str(i, "img_path"), "attr_list", array(strings(i, "attr_list")), "product_list", prods));
        }
        o.add("case_img", images);
        o.add("product_list", caseProducts);
        return o;
    }

    /** The town {name, code} for a town code or a town name (the edit form sends back the name). */
    private String[] town(String codeOrName) {
        for (JsonObject p : all("provinces")) {
            for (JsonElement c : p.getAsJsonArray("citys")) {
                for (JsonElement t : c.getAsJsonObject().getAsJsonArray("towns")) {
                    JsonObject town = t.getAsJsonObject();
                    if (codeOrName.equals(str(town, "code")) || codeOrName.equals(str(town, "name"))) {
                        return new String[]{str(town, "code"), str(town, "name")};
                    }
                }
            }
        }
        return new String[]{codeOrName, codeOrName};
    }

    /** Fills a case from an addCase/editCase body. */
    private void fillCase(JsonObject c, Req r) throws Fail {
        if (r.s("case_name").trim().isEmpty()) throw new Fail("请输入案例名称");
        JsonArray images = new JsonArray();
        for (JsonElement e : list(r.body, "img_arr")) {
            if (!e.isJsonObject()) continue;
            JsonObject in = e.getAsJsonObject();
            if (str(in, "img_path").isEmpty()) continue;
            List<String> prods = new ArrayList<>();
            for (String model : split(str(in, "product_list"))) {
                JsonObject p = productByModel(model);
                if (p != null && !prods.contains(str(p, "id"))) prods.add(str(p, "id"));
            }
            images.add(obj("id", nid(), "img_path", str(in, "img_path"), "attr_list", array(split(str(in, "case_attr"))), "product_ids", array(prods)));
        }
        if (images.size() == 0) throw new Fail("请添加图片");
        String[] town = town(r.s("city_code"));
        c.addProperty("case_name", r.s("case_name"));
        c.addProperty("content", r.s("content"));
        c.addProperty("address", r.s("address"));
        c.addProperty("isep", r.s("isep"));
        c.addProperty("CAD_url", r.s("CAD_url"));
        c.addProperty("VR_url", r.s("VR_url"));
        c.addProperty("city_code", town[0]);
        c.addProperty("city", town[1]);
        c.addProperty("preview", r.s("preview").isEmpty() ? str(images.get(0).getAsJsonObject(), "img_path") : r.s("preview"));
        c.add("case_img", images);
        c.addProperty("ischeck", "2");
        c.addProperty("reason", "");
    }

    private JsonObject ownCase(Req r) throws Fail {
        JsonObject c = need("cases", r.s("case_id"), "案例");
        if (!r.uid().equals(str(c, "user_id"))) throw new Fail("只能操作自己上传的案例");
        return c;
    }

    /** The share data for one product or case; each share asked for is recorded under "shares". */
    private JsonObject share(String kind, String id, String uid) {
        coll("shares").add(obj("kind", kind, "item_id", id, "user_id", uid, "create_time", now()));
        String site = baseUrl() + "share/" + kind + "/" + id;
        return obj("qcode", qrCode(site), "site", site);
    }

    // ------------------------------------------------------------------ customers and visit records

    /** Item values sent as JSON text of [{customer_item_id|id, customer_item_value|value}]. */
    private static Map<String, String> itemValues(Req r) {
        Map<String, String> out = new LinkedHashMap<>();
        for (JsonElement e : list(r.body, "customer_item")) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            String id = first(o, "customer_item_id", "item_id", "id");
            if (!id.isEmpty()) out.put(id, first(o, "customer_item_value", "value"));
        }
        return out;
    }

    private static void putValues(JsonObject target, Map<String, String> values) {
        JsonObject items = target.has("items") ? target.getAsJsonObject("items") : new JsonObject();
        for (Map.Entry<String, String> e : values.entrySet()) items.addProperty(e.getKey(), e.getValue());
        target.add("items", items);
    }

    /** The form template; with values, each item's customer_item_value is filled from them. */
    private JsonArray template(JsonObject values) {
        JsonArray out = new JsonArray();
        for (JsonObject g : all("customer_items")) {
            JsonArray items = new JsonArray();
            for (JsonElement e : g.getAsJsonArray("items")) {
                JsonObject i = e.getAsJsonObject();
                JsonObject o = copy(i, "id", "customer_item_name", "customer_item_type", "pre_txt");
                o.addProperty("customer_item_value", values == null ? "" : str(values, str(i, "id")));
                JsonArray opts = new JsonArray();
                for (String v : strings(i, "values")) opts.add(obj("customer_item_value", v));
                o.add("values", opts);
                items.add(o);
            }
            out.add(obj("id", str(g, "id"), "customer_item_group_name", str(g, "customer_item_group_name"), "items", items));
        }
        return out;
    }

    private JsonObject customerByTel(String tel) {
        for (JsonObject c : all("customers")) {
            if (tel.equals(str(c, "customer_tel"))) return c;
        }
        return null;
    }

    private JsonObject customerRow(JsonObject c) {
        JsonObject owner = byId("users", str(c, "user_id"));
        JsonObject o = copy(c, "id", "customer_name", "customer_tel", "customer_sex", "trade_status", "remark", "user_id", "create_time");
        o.addProperty("sex", str(c, "customer_sex"));
        o.addProperty("realname", str(owner, "realname"));
        o.addProperty("jobtitle", str(owner, "jobtitle"));
        return o;
    }

    /**
     * The customer named by customer_id. Customers are brand-wide (checkCustomer finds a returning
     * customer whoever served them first); deleting or transferring one needs the owner or a staff
     * manager of the owner's region (owner == true).
     */
    private JsonObject customerFor(Req r, boolean owner) throws Fail {
        JsonObject u = r.user();
        JsonObject c = need("customers", r.s("customer_id"), "客户");
        JsonObject by = byId("users", str(c, "user_id"));
        boolean manager = hasPerm(u, PERM_STAFF) && by != null && region(u).contains(num(by, "level_id", 0));
        if (owner && !str(u, "id").equals(str(c, "user_id")) && !manager) throw new Fail("无权操作该客户");
        return c;
    }

    private JsonObject record(Req r) throws Fail {
        return need("records", r.s("record_id"), "进店记录");
    }

    private static String minute(String time) {
        return time.length() >= 16 ? time.substring(0, 16) : time;
    }

    private JsonObject footer(JsonObject rec, String type, String contentId, String imgId, boolean create) {
        for (JsonElement e : rec.getAsJsonArray("footers")) {
            JsonObject f = e.getAsJsonObject();
            if (type.equals(str(f, "type")) && contentId.equals(str(f, "content_id")) && imgId.equals(str(f, "img_id"))) return f;
        }
        if (!create) return null;
        JsonObject f = obj("type", type, "content_id", contentId, "img_id", imgId, "remark", "", "create_time", now());
        rec.getAsJsonArray("footers").add(f);
        return f;
    }

    private JsonObject newRecord(String uid, String num, String start) {
        JsonObject rec = obj("id", nid(), "user_id", uid, "customer_id", "", "num", num, "is_new_customer", "", "start_time", start,
                "end_time", "", "time", 0, "state", "open", "record_remark", "", "items", new JsonObject(), "footers", new JsonArray());
        coll("records").add(rec);
        return rec;
    }

    private void closeRecord(JsonObject rec, String end) {
        rec.addProperty("end_time", end);
        rec.addProperty("time", (int) Math.max(1, Math.round((millis(end) - millis(str(rec, "start_time"))) / 60000.0)));
        rec.addProperty("state", "closed");
    }

    // ------------------------------------------------------------------ design orders

    private JsonObject designer(String id) {
        return byId("designers", id);
    }

    private JsonObject designerWork(JsonObject w) {
        JsonObject d = designer(str(w, "user_id"));
        JsonObject o = copy(w, "id", "preview", "case_name", "stitle", "user_id", "click_num", "create_time");
        o.addProperty("attrs_str", attrsStr(w));
        o.addProperty("headimg", str(d, "headimg"));
        o.addProperty("wx_headimg", str(d, "wx_headimg"));
        o.addProperty("is_non_staff", str(d, "is_non_staff"));
        o.addProperty("realname", str(d, "realname"));
        return o;
    }

    private String attrsStr(JsonObject w) {
        StringBuilder sb = new StringBuilder();
        for (String id : strings(w, "attrs")) {
            String name = optionName("design_attrs", id);
            if (name.isEmpty()) continue;
            if (sb.length() > 0) sb.append(" | ");
            sb.append(name);
        }
        return sb.toString();
    }

    private JsonObject designerRow(JsonObject d) {
        JsonObject o = copy(d, "id", "realname", "headimg", "wx_headimg", "is_non_staff", "service_score", "appointment_num", "level_name", "jobtitle");
        o.addProperty("appointment_num", String.valueOf(num(d, "appointment_num", 0)));
        return o;
    }

    private static JsonArray paths(List<String> keys) {
        JsonArray a = new JsonArray();
        for (String k : keys) a.add(obj("path", k));
        return a;
    }

    private static List<String> imagePaths(Req r) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : list(r.body, "imgs")) {
            String p = e.isJsonObject() ? str(e.getAsJsonObject(), "path") : e.isJsonPrimitive() ? e.getAsString() : "";
            if (!p.isEmpty()) out.add(p);
        }
        return out;
    }

    private List<JsonObject> orderLogs(String orderId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : all("order_logs")) {
            if (orderId.equals(str(l, "order_id"))) out.add(l);
        }
        out.sort(desc("create_time", false).thenComparing(desc("id", true)));
        return out;
    }

    private void addLog(JsonObject order, String text, String status, String remark, List<String> imgs) {
        coll("order_logs").add(obj("id", nid(), "order_id", str(order, "id"), "order_log_content", text, "remark", remark,
                "imgs", array(imgs), "order_status", status, "create_time", now()));
    }

    private void fillOrderPeople(JsonObject o, JsonObject order) {
        JsonObject u = byId("users", str(order, "need_user_id"));
        JsonObject d = designer(str(order, "designer_user_id"));
        o.addProperty("realname", str(u, "realname"));
        o.addProperty("jobtitle", str(u, "jobtitle"));
        o.addProperty("tel", str(u, "tel"));
        o.addProperty("headimg", str(u, "headimg"));
        o.addProperty("level_name", u == null ? "" : levelName(u));
        o.addProperty("designer_realname", str(d, "realname"));
        o.addProperty("designer_jobtitle", str(d, "jobtitle"));
        o.addProperty("designer_level_name", str(d, "level_name"));
        o.addProperty("designer_headimg", str(d, "headimg"));
        o.addProperty("designer_wx_headimg", str(d, "wx_headimg"));
        o.addProperty("designer_tel", str(d, "tel"));
        o.addProperty("brand_id", "2");
    }

    private JsonObject orderRow(JsonObject order) {
        JsonObject o = copy(order, "id", "need_user_id", "designer_user_id", "order_stage", "order_status", "order_type", "create_time",
                "budget", "end_time", "need_star", "remark", "order_log_remark");
        o.addProperty("star", num(order, "star", 0));
        fillOrderPeople(o, order);
        return o;
    }

    private JsonObject orderInfo(JsonObject order) {
        JsonObject o = orderRow(order);
        JsonArray needinfo = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("needinfo")) {
            JsonObject n = e.getAsJsonObject();
            JsonObject item = byId("needinfo", str(n, "needinfo_id"));
            needinfo.add(obj("id", str(n, "needinfo_id"), "needinfo_name", str(item, "needinfo_name"), "needinfo_value", str(n, "needinfo_value")));
        }
        o.add("needinfo", needinfo);
        o.add("imgs", paths(strings(order, "imgs")));
        List<JsonObject> logs = orderLogs(str(order, "id"));
        o.addProperty("order_log", logs.isEmpty() ? "" : str(logs.get(0), "order_log_content"));
        o.addProperty("order_log_time", logs.isEmpty() ? "" : str(logs.get(0), "create_time"));
        return o;
    }

    private JsonObject newOrder(Req r, String type, JsonObject designer) throws Fail {
        JsonArray needinfo = new JsonArray();
        for (JsonElement e : list(r.body, "needinfo")) {
            if (e.isJsonObject()) needinfo.add(copy(e.getAsJsonObject(), "needinfo_id", "needinfo_value"));
        }
        if (needinfo.size() == 0) throw new Fail("请填写需求信息");
        if (r.s("budget").trim().isEmpty()) throw new Fail("请填设计费预算");
        String created = now();
        JsonObject order = obj("id", nid(), "order_type", type, "order_stage", designer == null ? "1" : "2",
                "order_status", designer == null ? ST_NEED_SUBMITTED : ST_BOOKING_SUBMITTED, "need_user_id", r.uid(),
                "designer_user_id", designer == null ? "" : str(designer, "id"), "budget", r.s("budget"), "remark", r.s("remark"),
                "needinfo", needinfo, "imgs", array(imagePaths(r)), "star", 0, "need_star", "", "order_log_remark", "",
                "create_time", created, "end_time", later(created, 3));
        coll("orders").add(order);
        if (designer == null) {
            addLog(order, "发布需求，等待总部审核", ST_NEED_SUBMITTED, r.s("remark"), imagePaths(r));
        } else {
            designer.addProperty("appointment_num", num(designer, "appointment_num", 0) + 1);
            addLog(order, "预约设计师，等待设计师接单", ST_BOOKING_SUBMITTED, r.s("remark"), imagePaths(r));
        }
        return obj("order_id", str(order, "id"));
    }

    // ------------------------------------------------------------------ endpoints

    private void api(String path, Api api) {
        apis.put(path, api);
    }

    private void register() {
        // ---- public lookups (no token)
        api("smi/v2/Public_Webapi/checkVersion", r -> db.getAsJsonObject("version").deepCopy());
        api("smi/v2/Public_Webapi/getLevelList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : all("levels")) out.add(obj("level_id", num(l, "level_id", 0), "plevel_id", num(l, "plevel_id", 0), "level_name", str(l, "level_name")));
            return listBean(out);
        });
        api("smi/v2/Public_Webapi/getADList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : all("ads")) {
                String path = str(a, "path");
                out.add(obj("type", str(a, "type"), "path", path.contains("http") ? path : baseUrl() + path));
            }
            return listBean(out);
        });
        api("smi/v2/Public_Webapi/getJobTitle", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement j : coll("jobtitles")) list.add(obj("jobtitle", j.getAsString()));
            return obj("list", list);
        });
        api("smi/v2/Public_Webapi/getCityCode", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : all("provinces")) {
                for (JsonElement c : p.getAsJsonArray("citys")) out.add(copy(c.getAsJsonObject(), "name", "code"));
            }
            return listBean(out);
        });
        api("smi/v1/Public_Webapi/getCityCode", r -> obj("list", coll("provinces").deepCopy()));
        api("smi/v1/Product_Webapi/getProductType", r -> listBean(all("product_types")));

        // ---- login, registration, password
        api("smi/v2/Login_Webapi/login", r -> {
            JsonObject u = userByTel(r.s("user_name").trim());
            if (u == null) throw new Fail("账号不存在");
            if (!str(u, "password").equals(r.s("password"))) throw new Fail("密码错误");
            switch (str(u, "status")) {
                case "pending":
                    throw new Fail("账号正在审核中，请耐心等待");
                case "rejected":
                    throw new Fail("账号审核未通过，请联系门店管理员");
                case "left":
                    throw new Fail("该账号已离职，无法登录");
                default:
                    break;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, str(u, "id"));
            u.addProperty("alias", r.s("alias"));
            return userInfo(u, token);
        });
        api("smi/v2/Login_Webapi/sms", r -> {
            String tel = r.s("tel").trim();
            String type = r.s("type");
            if (tel.isEmpty()) throw new Fail("请输入手机号");
            JsonObject u = userByTel(tel);
            if ("1".equals(type) && u != null) throw new Fail("该手机号已注册");
            if ("2".equals(type) && u == null) throw new Fail("该手机号未注册");
            newCode(type, tel);
            return null;
        });
        api("smi/v2/Login_Webapi/rsg", r -> {
            String tel = r.s("tel").trim();
            if (tel.isEmpty()) throw new Fail("请输入手机号");
            if (userByTel(tel) != null || userByTel(r.s("user_name")) != null) throw new Fail("该手机号已注册");
            checkCode("1", tel, r.s("code"));
            if (r.s("password").isEmpty()) throw new Fail("请设置登录密码");
            JsonObject level = level(r.i("level_id", -1));
            if (level == null) throw new Fail("请选择所属门店");
            JsonObject perms = db.getAsJsonObject("job_permissions");
            JsonElement p = perms == null ? null : perms.get(r.s("jobtitle"));
            JsonObject u = obj("id", nid(), "user_name", r.s("user_name").isEmpty() ? tel : r.s("user_name"), "tel", tel,
                    "password", r.s("password"), "realname", r.s("realname"), "jobtitle", r.s("jobtitle"),
                    "level_id", num(level, "level_id", 0), "headimg", "", "wx_headimg", "", "status", "pending", "ischeck", "2",
                    "create_time", now(), "permission_list", p != null && p.isJsonArray() ? p.deepCopy() : new JsonArray(), "integral", 0);
            coll("users").add(u);
            for (JsonObject m : all("users")) {
                if ("active".equals(str(m, "status")) && hasPerm(m, PERM_STAFF) && region(m).contains(num(level, "level_id", 0))) {
                    message(str(m, "id"), "新员工待审核", str(u, "realname") + " 申请加入" + str(level, "level_name") + "，请及时审核。");
                }
            }
            return null;
        });
        api("smi/v2/Login_Webapi/getPasswordBack", r -> {
            String tel = r.s("tel").trim();
            JsonObject u = userByTel(tel);
            if (u == null) throw new Fail("该手机号未注册");
            checkCode("2", tel, r.s("code"));
            if (r.s("newpassword").isEmpty()) throw new Fail("请输入新密码");
            u.addProperty("password", r.s("newpassword"));
            return null;
        });

        // ---- the user themself
        api("smi/v2/User_Webapi/getUserInfo", r -> userInfo(r.user(), r.token));
        api("smi/v2/User_Webapi/editHeadImg", r -> {
            JsonObject u = r.user();
            if (r.s("headimg").isEmpty()) throw new Fail("请上传头像");
            u.addProperty("headimg", r.s("headimg"));
            return obj("headimg", r.s("headimg"));
        });
        api("smi/v2/User_Webapi/getMyMsg", r -> {
            String uid = r.uid();
            List<JsonObject> mine = new ArrayList<>();
            int unread = 0;
            for (JsonObject m : all("messages")) {
                if (!uid.equals(str(m, "user_id"))) continue;
                mine.add(copy(m, "id", "title", "content", "isreaded", "time"));
                if (!"2".equals(str(m, "isreaded"))) unread++;
            }
            mine.sort(desc("time", false));
            JsonArray list = new JsonArray();
            for (JsonObject m : mine) list.add(m);
            return obj("unread_count", unread, "list", list);
        });
        api("smi/v2/User_Webapi/addFeedback", r -> {
            if (r.s("content").trim().isEmpty()) throw new Fail("请输入反馈内容");
            String id = nid();
            JsonElement files = r.body.get("file_list");
            coll("feedback").add(obj("id", id, "user_id", r.uid(), "content", r.s("content"),
                    "file_list", files == null ? JsonNull.INSTANCE : files, "create_time", now()));
            return new JsonPrimitive(id);
        });
        api("smi/v2/User_Webapi/getImgUpdate", r -> {
            r.user();
            String otime = r.s("otime");
            Set<String> keys = new LinkedHashSet<>();
            for (JsonObject c : all("cases")) {
                if (!"1".equals(str(c, "ischeck")) || str(c, "create_time").compareTo(otime) <= 0) continue;
                keys.add(str(c, "preview"));
                for (JsonElement i : c.getAsJsonArray("case_img")) keys.add(str(i.getAsJsonObject(), "img_path"));
            }
            for (JsonObject p : all("products")) {
                if (str(p, "create_time").compareTo(otime) <= 0) continue;
                keys.add(str(p, "preview"));
                keys.addAll(strings(p, "product_img"));
            }
            List<JsonObject> out = new ArrayList<>();
            for (String k : keys) {
                if (!k.isEmpty()) out.add(obj("img_path", k));
            }
            return listBean(out);
        });
        api("smi/v2/User_Webapi/getShareRecord", r -> {
            r.user();
            return obj("qcode", qrCode(baseUrl() + "record/" + str(record(r), "id")));
        });

        // ---- staff
        api("smi/v2/User_Webapi/getMemberList", r -> {
            JsonObject me = r.user();
            Set<Integer> scope = region(me);
            String search = r.s("searchtxt").trim();
            JsonArray list = new JsonArray();
            if (search.isEmpty()) {
                for (JsonObject l : all("levels")) {
                    if (!scope.contains(num(l, "level_id", 0))) continue;
                    list.add(obj("types", 1, "id", str(l, "level_id"), "name", str(l, "level_name"), "jobtitle", "", "headimg", "",
                            "level_id", str(l, "level_id"), "plevel_id", str(l, "plevel_id")));
                }
            }
            for (JsonObject u : all("users")) {
                if (!"active".equals(str(u, "status")) || !scope.contains(num(u, "level_id", 0))) continue;
                if (!contains(str(u, "realname"), search) && !contains(str(u, "tel"), search)) continue;
                list.add(obj("types", 2, "id", str(u, "id"), "name", str(u, "realname"), "jobtitle", str(u, "jobtitle"),
                        "headimg", str(u, "headimg"), "level_id", "u" + str(u, "id"), "plevel_id", str(u, "level_id")));
            }
            return obj("list", list);
        });
        api("smi/v2/User_Webapi/getCheckMemberlist", r -> {
            JsonObject me = r.user();
            Set<Integer> scope = region(me);
            String type = r.s("type");
            List<JsonObject> rows = new ArrayList<>();
            int pending = 0;
            for (JsonObject u : all("users")) {
                if (u == me || !scope.contains(num(u, "level_id", 0))) continue;
                String check = "pending".equals(str(u, "status")) ? "2" : "1";
                if ("2".equals(check)) pending++;
                if (!type.isEmpty() && !type.equals(check)) continue;
                rows.add(obj("id", str(u, "id"), "name", str(u, "realname"), "create_time", str(u, "create_time"), "ischeck", check,
                        "status", str(u, "status"), "types", "2"));
            }
            rows.sort(desc("create_time", false));
            JsonArray list = new JsonArray();
            for (JsonObject o : rows) list.add(o);
            return obj("uncheck_count", String.valueOf(pending), "list", list);
        });
        api("smi/v2/User_Webapi/getMemberInfo", r -> {
            r.user();
            JsonObject u = need("users", r.s("tag_user_id"), "员工");
            JsonObject o = copy(u, "id", "realname", "headimg", "tel", "create_time", "jobtitle", "status");
            o.addProperty("level_name", levelName(u));
            o.addProperty("shop_name", levelName(u));
            o.addProperty("type_name", str(u, "jobtitle"));
            o.addProperty("ischeck", "pending".equals(str(u, "status")) ? "2" : "1");
            return o;
        });
        api("smi/v2/User_Webapi/changeMemberStatus", r -> {
            r.user();
            JsonObject u = need("users", r.s("tag_user_id"), "员工");
            if (!"pending".equals(str(u, "status"))) throw new Fail("该员工已审核");
            boolean pass = "1".equals(r.s("status"));
            u.addProperty("status", pass ? "active" : "rejected");
            u.addProperty("ischeck", "1");
            return new JsonPrimitive(str(u, "id"));
        });
        api("smi/v2/User_Webapi/changeMemberLeave", r -> {
            JsonObject me = r.user();
            JsonObject u = need("users", r.s("tag_user_id"), "员工");
            if (u == me) throw new Fail("不能将自己设为离职");
            if (!"active".equals(str(u, "status"))) throw new Fail("该员工不在职");
            u.addProperty("status", "left");
            tokens.values().removeIf(id -> id.equals(str(u, "id")));
            return new JsonPrimitive(str(u, "id"));
        });
        api("smi/v2/User_Webapi/changeMemberInfo", r -> {
            r.user();
            JsonObject u = need("users", r.s("tag_user_id"), "员工");
            if (r.s("realname").trim().isEmpty()) throw new Fail("请输入姓名");
            u.addProperty("realname", r.s("realname").trim());
            return new JsonPrimitive(str(u, "id"));
        });
        api("smi/v2/Customer_Webapi/transferCustomer", r -> {
            JsonObject c = customerFor(r, true);
            JsonObject target = need("users", r.s("tag_user_id"), "员工");
            if (!"active".equals(str(target, "status"))) throw new Fail("该员工不在职");
            c.addProperty("user_id", str(target, "id"));
            return obj("customer_id", str(c, "id"), "user_id", str(target, "id"));
        });

        // ---- rankings
        api("smi/v2/User_Webapi/getIntegralRanking", r -> {
            JsonObject me = r.user();
            List<JsonObject> active = new ArrayList<>();
            for (JsonObject u : all("users")) {
                if ("active".equals(str(u, "status"))) active.add(u);
            }
            active.sort(desc("integral", true));
            JsonArray list = new JsonArray();
            for (JsonObject u : active) {
                list.add(obj("ranking", ranking(u), "id", str(u, "id"), "headimg", str(u, "headimg"), "realname", str(u, "realname"),
                        "level_name", levelName(u), "jobtitle", str(u, "jobtitle"), "integral", String.valueOf(num(u, "integral", 0))));
            }
            return obj("my_integral", String.valueOf(num(me, "integral", 0)), "my_ranking", String.valueOf(ranking(me)), "list", list);
        });
        api("smi/v2/User_Webapi/getShopIntegralRanking", r -> {
            r.user();
            List<JsonObject> shops = new ArrayList<>();
            for (JsonObject l : all("levels")) {
                if (str(l, "shop_address").isEmpty()) continue;
                int sum = 0;
                for (JsonObject u : all("users")) {
                    if ("active".equals(str(u, "status")) && num(u, "level_id", 0) == num(l, "level_id", 0)) sum += num(u, "integral", 0);
                }
                shops.add(obj("shop_name", str(l, "level_name"), "shop_address", str(l, "shop_address"), "integral", sum));
            }
            shops.sort(desc("integral", true));
            JsonArray list = new JsonArray();
            int rank = 0;
            int last = Integer.MIN_VALUE;
            for (JsonObject s : shops) {
                if (num(s, "integral", 0) != last) rank++;
                last = num(s, "integral", 0);
                s.addProperty("ranking", rank);
                s.addProperty("integral", String.valueOf(last));
                list.add(s);
            }
            return obj("list", list);
        });
        api("smi/v2/User_Webapi/getCaseRanking", r -> {
            r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : all("cases")) {
                if ("1".equals(str(c, "ischeck"))) out.add(copy(c, "id", "case_name", "click_num", "preview", "star"));
            }
            out.sort(desc("click_num", true));
            return listBean(out);
        });
        api("smi/v2/User_Webapi/getProductRanking", r -> {
            r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : all("products")) out.add(copy(p, "id", "model_number", "product_name", "click_num", "preview"));
            out.sort(desc("click_num", true));
            return listBean(out);
        });

        // ---- products
        api("smi/v2/Product_Webapi/getProductList", r -> {
            Set<String> fav = favs("product_favs", r.uid());
            String type = r.s("type_id");
            String search = r.s("searchtxt").trim();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : all("products")) {
                if (!inType(p, type) || !matches(new HashSet<>(strings(p, "attrs")), r.s("attrs"), "product_attrs")) continue;
                if (!contains(str(p, "model_number"), search) && !contains(str(p, "product_name"), search)
                        && !contains(str(p, "product_name_en"), search)) continue;
                out.add(p);
            }
            out.sort("2".equals(r.s("ranktype")) ? desc("click_num", true) : desc("create_time", false));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : out) rows.add(product(p, fav));
            return listBean(rows, r.i("page", 1), r.i("pagecount", 30));
        });
        api("smi/v2/Product_Webapi/getProductAttr", r -> {
            r.user();
            String type = r.s("type_id");
            Set<String> used = null;
            if (!type.isEmpty()) {
                used = new HashSet<>();
                for (JsonObject p : all("products")) {
                    if (inType(p, type)) used.addAll(strings(p, "attrs"));
                }
            }
            return attrGroups("product_attrs", used);
        });
        api("smi/v2/Product_Webapi/getProductInfo", r -> {
            Set<String> fav = favs("product_favs", r.uid());
            JsonObject p = need("products", r.s("product_id"), "产品");
            p.addProperty("click_num", num(p, "click_num", 0) + 1);
            JsonObject o = product(p, fav);
            o.addProperty("content", str(p, "content"));
            o.add("param_list", p.has("param_list") ? p.get("param_list") : new JsonArray());
            JsonArray imgs = new JsonArray();
            for (String k : strings(p, "product_img")) imgs.add(obj("img_path", k));
            o.add("product_img", imgs);
            JsonArray related = new JsonArray();
            for (JsonObject c : all("cases")) {
                if (!"1".equals(str(c, "ischeck"))) continue;
                for (JsonElement i : c.getAsJsonArray("case_img")) {
                    if (strings(i.getAsJsonObject(), "product_ids").contains(str(p, "id"))) {
                        related.add(copy(c, "id", "case_name", "preview"));
                        break;
                    }
                }
            }
            o.add("case_list", related);
            return o;
        });
        api("smi/v2/Product_Webapi/productFav", r -> {
            String uid = r.uid();
            JsonObject p = need("products", r.s("product_id"), "产品");
            toggleFav("product_favs", uid, str(p, "id"));
            return product(p, favs("product_favs", uid));
        });
        api("smi/v2/Product_Webapi/getProductFav", r -> {
            Set<String> fav = favs("product_favs", r.uid());
            String search = r.s("searchtxt").trim();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : all("products")) {
                if (!fav.contains(str(p, "id"))) continue;
                if (contains(str(p, "model_number"), search) || contains(str(p, "product_name"), search)) out.add(product(p, fav));
            }
            return listBean(out);
        });
        api("smi/v2/Product_Webapi/productShare", r -> {
            String uid = r.uid();
            return share("product", str(need("products", r.s("product_id"), "产品"), "id"), uid);
        });
        api("smi/other_api/ld/SmartShopping/getShoppingQuestion", r -> {
            r.user();
            return listBean(all("guide"));
        });
        api("smi/other_api/ld/SmartShopping/getPushProduct", r -> {
            Set<String> fav = favs("product_favs", r.uid());
            List<String> wanted = split(r.s("attr_id"));
            List<JsonObject> hits = new ArrayList<>();
            Map<JsonObject, Integer> score = new HashMap<>();
            for (JsonObject p : all("products")) {
                int n = 0;
                for (String a : strings(p, "attrs")) {
                    if (wanted.contains(a)) n++;
                }
                if (n > 0 || wanted.isEmpty()) {
                    hits.add(p);
                    score.put(p, n);
                }
            }
            hits.sort(Comparator.<JsonObject>comparingInt(score::get).reversed().thenComparing(desc("click_num", true)));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : hits) rows.add(product(p, fav));
            return listBean(rows, r.i("page", 1), r.i("limit", 30));
        });

        // ---- CMS
        api("smi/v2/Cms_Webapi/getCmsTypeList", r -> {
            r.user();
            return listBean(all("cms_types"));
        });
        api("smi/v2/Cms_Webapi/getCmsList", r -> {
            r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : all("cms")) {
                if (!r.s("type_id").equals(str(c, "type_id"))) continue;
                // out_url is stored relative to this host and sent as a full address.
                JsonObject row = c.deepCopy();
                if (!str(c, "out_url").isEmpty()) row.addProperty("out_url", baseUrl() + str(c, "out_url"));
                out.add(row);
            }
            out.sort(desc("create_time", false));
            return listBean(out);
        });

        // ---- cases
        api("smi/v2/Case_Webapi/getCaseAttr", r -> {
            r.user();
            return attrGroups("case_attrs", null);
        });
        api("smi/v2/Case_Webapi/getCaseList", r -> {
            Set<String> fav = favs("case_favs", r.uid());
            String type = r.s("type_id");
            String search = r.s("searchtxt").trim();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : all("cases")) {
                if (!"1".equals(str(c, "ischeck")) || (!type.isEmpty() && !type.equals(str(c, "type_id")))) continue;
                if (!matches(caseAttrIds(c), r.s("attrs"), "case_attrs")) continue;
                if (!contains(str(c, "case_name"), search) && !contains(str(c, "content"), search) && !contains(str(c, "city"), search)) continue;
                out.add(c);
            }
            out.sort("2".equals(r.s("ranktype")) ? desc("click_num", true) : desc("create_time", false));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : out) rows.add(caseBrief(c, fav));
            return listBean(rows, r.i("page", 1), r.i("pagecount", 30));
        });
        api("smi/v2/Case_Webapi/getCaseInfo", r -> {
            Set<String> fav = favs("case_favs", r.uid());
            JsonObject c = need("cases", r.s("case_id"), "案例");
            c.addProperty("click_num", num(c, "click_num", 0) + 1);
            return caseDetail(c, fav);
        });
        api("smi/v2/Case_Webapi/caseFav", r -> {
            String uid = r.uid();
            JsonObject c = need("cases", r.s("case_id"), "案例");
            toggleFav("case_favs", uid, str(c, "id"));
            return caseBrief(c, favs("case_favs", uid));
        });
        api("smi/v2/Case_Webapi/getCaseFav", r -> {
            Set<String> fav = favs("case_favs", r.uid());
            String search = r.s("searchtxt").trim();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : all("cases")) {
                if (fav.contains(str(c, "id")) && contains(str(c, "case_name"), search)) out.add(caseBrief(c, fav));
            }
            return listBean(out);
        });
        api("smi/v2/Case_Webapi/caseShare", r -> {
            String uid = r.uid();
            return share("case", str(need("cases", r.s("case_id"), "案例"), "id"), uid);
        });
        api("smi/v2/Case_Webapi/addCase", r -> {
            JsonObject c = obj("id", nid(), "type_id", r.s("type_id").isEmpty() ? "2" : r.s("type_id"), "user_id", r.uid(), "star", "0",
                    "click_num", 0, "create_time", now(), "param_list", new JsonArray());
            fillCase(c, r);
            coll("cases").add(c);
            return obj("case_id", str(c, "id"));
        });
        api("smi/v2/Case_Webapi/editCase", r -> {
            JsonObject c = ownCase(r);
            String check = str(c, "ischeck");
            if (!"2".equals(check) && !"4".equals(check) && !"5".equals(check)) throw new Fail("当前状态不能编辑");
            fillCase(c, r);
            return obj("case_id", str(c, "id"));
        });
        api("smi/v2/Case_Webapi/delCase", r -> {
            JsonObject c = ownCase(r);
            if (!"4".equals(str(c, "ischeck")) && !"5".equals(str(c, "ischeck"))) throw new Fail("当前状态不能删除");
            remove("cases", c);
            for (JsonObject f : all("case_favs")) {
                if (str(c, "id").equals(str(f, "id"))) remove("case_favs", f);
            }
            return new JsonPrimitive(str(c, "id"));
        });
        api("smi/v2/Case_Webapi/backCase", r -> {
            JsonObject c = ownCase(r);
            String check = str(c, "ischeck");
            if (!"1".equals(check) && !"2".equals(check)) throw new Fail("当前状态不能撤回");
            if ("1".equals(check) && r.s("reason").trim().isEmpty()) throw new Fail("请填写撤回理由");
            c.addProperty("ischeck", "4");
            c.addProperty("reason", r.s("reason"));
            return new JsonPrimitive(str(c, "id"));
        });
        api("smi/v2/User_Webapi/getMyCaseList", r -> {
            String uid = r.uid();
            Set<String> fav = favs("case_favs", uid);
            String status = r.s("status");
            List<String> wanted = "1".equals(status) ? java.util.Arrays.asList("1")
                    : "2".equals(status) ? java.util.Arrays.asList("2", "3")
                    : "3".equals(status) ? java.util.Arrays.asList("4", "5") : null;
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : all("cases")) {
                if (uid.equals(str(c, "user_id")) && (wanted == null || wanted.contains(str(c, "ischeck")))) out.add(c);
            }
            out.sort(desc("create_time", false));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : out) rows.add(caseBrief(c, fav));
            return listBean(rows);
        });

        // ---- customers
        api("smi/v2/Customer_Webapi/getCustomerItem", r -> {
            r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement g : template(null)) out.add(g.getAsJsonObject());
            return listBean(out);
        });
        api("smi/v2/Customer_Webapi/checkCustomer", r -> {
            r.user();
            JsonObject c = customerByTel(r.s("customer_tel").trim());
            if (c == null) return obj("is_new", "1", "customer_id", "", "customer_name", "", "customer_sex", "", "user_id", "");
            return obj("is_new", "2", "customer_id", str(c, "id"), "customer_name", str(c, "customer_name"),
                    "customer_sex", str(c, "customer_sex"), "user_id", str(c, "user_id"));
        });
        api("smi/v2/Customer_Webapi/addCustomer", r -> {
            String uid = r.uid();
            String tel = r.s("customer_tel").trim();
            if (tel.isEmpty()) throw new Fail("请输入客户手机号");
            if (r.s("customer_name").trim().isEmpty()) throw new Fail("请输入客户称呼");
            if (customerByTel(tel) != null) throw new Fail("客户已存在");
            JsonObject c = obj("id", nid(), "user_id", uid, "customer_name", r.s("customer_name").trim(), "customer_tel", tel,
                    "customer_sex", r.s("customer_sex"), "trade_status", r.s("trade_status").isEmpty() ? "1" : r.s("trade_status"),
                    "remark", r.s("remark"), "items", new JsonObject(), "create_time", now());
            putValues(c, itemValues(r));
            coll("customers").add(c);
            return obj("customer_id", str(c, "id"));
        });
        api("smi/v2/Customer_Webapi/editCustomer", r -> {
            JsonObject c = customerFor(r, false);
            String tel = r.s("customer_tel").trim();
            if (!tel.isEmpty() && !tel.equals(str(c, "customer_tel"))) {
                if (customerByTel(tel) != null) throw new Fail("该手机号已是其他客户");
                c.addProperty("customer_tel", tel);
            }
            if (!r.s("customer_name").trim().isEmpty()) c.addProperty("customer_name", r.s("customer_name").trim());
            if (!r.s("customer_sex").isEmpty()) c.addProperty("customer_sex", r.s("customer_sex"));
            if (!r.s("trade_status").isEmpty()) c.addProperty("trade_status", r.s("trade_status"));
            putValues(c, itemValues(r));
            return obj("customer_id", str(c, "id"));
        });
        api("smi/v2/Customer_Webapi/editCustomerTradeStatus", r -> {
            JsonObject c = customerFor(r, false);
            if (r.s("trade_status").isEmpty()) throw new Fail("请选择客户状态");
            c.addProperty("trade_status", r.s("trade_status"));
            return obj("customer_id", str(c, "id"), "trade_status", r.s("trade_status"));
        });
        api("smi/v2/Customer_Webapi/delCustomer", r -> {
            JsonObject c = customerFor(r, true);
            remove("customers", c);
            for (JsonObject rec : all("records")) {
                if (str(c, "id").equals(str(rec, "customer_id"))) remove("records", rec);
            }
            return obj("customer_id", str(c, "id"));
        });
        api("smi/v2/Customer_Webapi/getCustomerList", r -> {
            String uid = r.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : all("customers")) {
                if (uid.equals(str(c, "user_id"))) out.add(customerRow(c));
            }
            out.sort(desc("create_time", false));
            return listBean(out);
        });
        api("smi/v2/Customer_Webapi/getCustomerInfo", r -> {
            JsonObject c = customerFor(r, false);
            JsonObject o = customerRow(c);
            o.add("customer_item_group", template(c.getAsJsonObject("items")));
            List<JsonObject> recs = new ArrayList<>();
            for (JsonObject rec : all("records")) {
                if (str(c, "id").equals(str(rec, "customer_id")) && "closed".equals(str(rec, "state"))) recs.add(rec);
            }
            recs.sort(desc("start_time", false));
            JsonArray list = new JsonArray();
            for (JsonObject rec : recs) {
                list.add(obj("id", str(rec, "id"), "datetime", minute(str(rec, "start_time")), "num", str(rec, "num"), "time", str(rec, "time")));
            }
            o.add("list", list);
            return o;
        });

        // ---- visit records
        api("smi/v2/Customer_Webapi/customerRecordStart", r -> {
            String uid = r.uid();
            if (r.i("num", 0) < 1) throw new Fail("请输入进店人数");
            return obj("record_id", str(newRecord(uid, String.valueOf(r.i("num", 1)), now()), "id"));
        });
        api("smi/v2/Customer_Webapi/addCustomerFooter", r -> {
            r.user();
            JsonObject rec = record(r);
            String remark = r.s("remark");
            List<JsonObject> touched = new ArrayList<>();
            for (JsonElement e : list(r.body, "footers")) {
                if (!e.isJsonObject()) continue;
                JsonObject f = e.getAsJsonObject();
                for (String id : split(first(f, "id", "content_id"))) touched.add(footer(rec, str(f, "type"), id, "", true));
            }
            for (JsonElement e : list(r.body, "imgs")) {
                if (!e.isJsonObject()) continue;
                JsonObject i = e.getAsJsonObject();
                String caseId = first(i, "case_id", "caseId", "content_id", "id");
                String imgId = first(i, "img_id", "imgId");
                if (!caseId.isEmpty()) touched.add(footer(rec, "2", caseId, imgId, true));
            }
            if (!remark.isEmpty()) {
                for (JsonObject f : touched) f.addProperty("remark", remark);
            }
            return null;
        });
        api("smi/v2/Customer_Webapi/delCustomerFooter", r -> {
            r.user();
            JsonObject rec = record(r);
            JsonArray kept = new JsonArray();
            int removed = 0;
            for (JsonElement e : rec.getAsJsonArray("footers")) {
                JsonObject f = e.getAsJsonObject();
                if (r.s("type").equals(str(f, "type")) && r.s("id").equals(str(f, "content_id"))) removed++;
                else kept.add(f);
            }
            rec.add("footers", kept);
            return obj("record_id", str(rec, "id"), "removed", removed);
        });
        api("smi/v2/Customer_Webapi/getCustomerFooterRemark", r -> {
            r.user();
            JsonObject rec = record(r);
            String remark = "";
            for (JsonElement e : rec.getAsJsonArray("footers")) {
                JsonObject f = e.getAsJsonObject();
                if (r.s("type").equals(str(f, "type")) && r.s("id").equals(str(f, "content_id")) && !str(f, "remark").isEmpty()) {
                    remark = str(f, "remark");
                }
            }
            return obj("remark", remark);
        });
        api("smi/v2/Customer_Webapi/editCustomerFooterRemark", r -> {
            r.user();
            JsonObject rec = record(r);
            if (r.s("content_id").isEmpty() || r.s("type").isEmpty()) throw new Fail("参数错误");
            footer(rec, r.s("type"), r.s("content_id"), r.s("img_id"), true).addProperty("remark", r.s("remark"));
            return obj("record_id", str(rec, "id"));
        });
        api("smi/v2/Customer_Webapi/getCustomerRecord", r -> {
            r.user();
            JsonObject rec = record(r);
            JsonObject c = byId("customers", str(rec, "customer_id"));
            JsonObject values = rec.getAsJsonObject("items");
            if ((values == null || values.size() == 0) && c != null) values = c.getAsJsonObject("items");
            JsonArray cases = new JsonArray();
            JsonArray products = new JsonArray();
            for (JsonElement e : rec.getAsJsonArray("footers")) {
                JsonObject f = e.getAsJsonObject();
                if ("2".equals(str(f, "type"))) {
                    JsonObject cs = byId("cases", str(f, "content_id"));
                    if (cs == null) continue;
                    String preview = str(cs, "preview");
                    for (JsonElement i : cs.getAsJsonArray("case_img")) {
                        if (str(f, "img_id").equals(str(i.getAsJsonObject(), "id"))) preview = str(i.getAsJsonObject(), "img_path");
                    }
                    cases.add(obj("id", str(cs, "id"), "img_id", str(f, "img_id"), "preview", preview, "case_name", str(cs, "case_name"),
                            "star", str(cs, "star"), "remark", str(f, "remark")));
                } else {
                    JsonObject p = byId("products", str(f, "content_id"));
                    if (p == null) continue;
                    JsonObject row = copy(p, "id", "model_number", "product_name", "product_name_en", "preview");
                    row.addProperty("remark", str(f, "remark"));
                    products.add(row);
                }
            }
            return obj("id", str(rec, "id"), "record_id", str(rec, "id"), "num", str(rec, "num"), "customer_id", str(rec, "customer_id"),
                    "is_new_customer", str(rec, "is_new_customer"), "customer_item_group", template(values), "case_list", cases,
                    "product_list", products);
        });
        api("smi/v2/Customer_Webapi/editCustomerRecord", r -> {
            r.user();
            JsonObject rec = record(r);
            JsonObject c = customerFor(r, false);
            Map<String, String> values = itemValues(r);
            rec.addProperty("customer_id", str(c, "id"));
            if (r.i("num", 0) > 0) rec.addProperty("num", String.valueOf(r.i("num", 0)));
            if (!r.s("is_new_customer").isEmpty()) rec.addProperty("is_new_customer", r.s("is_new_customer"));
            putValues(rec, values);
            putValues(c, values);
            if (!r.s("trade_status").isEmpty()) c.addProperty("trade_status", r.s("trade_status"));
            return new JsonPrimitive(str(rec, "id"));
        });
        api("smi/v2/Customer_Webapi/customerRecordEnd", r -> {
            JsonObject u = r.user();
            JsonObject rec = record(r);
            if (!"open".equals(str(rec, "state"))) throw new Fail("该记录已结束");
            if (r.s("customer_id").isEmpty() && str(rec, "customer_id").isEmpty()) throw new Fail("请先填写客户资料");
            if (!r.s("customer_id").isEmpty()) rec.addProperty("customer_id", customerFor(r, false).get("id").getAsString());
            if (!r.s("is_new_customer").isEmpty()) rec.addProperty("is_new_customer", r.s("is_new_customer"));
            if (!r.s("record_remark").isEmpty()) rec.addProperty("record_remark", r.s("record_remark"));
            putValues(rec, itemValues(r));
            JsonObject c = byId("customers", str(rec, "customer_id"));
            if (c != null && !r.s("trade_status").isEmpty()) c.addProperty("trade_status", r.s("trade_status"));
            closeRecord(rec, now());
            int points = db.has("integral_per_visit") ? db.get("integral_per_visit").getAsInt() : 0;
            u.addProperty("integral", num(u, "integral", 0) + points);
            return new JsonPrimitive(str(rec, "id"));
        });
        api("smi/v2/Customer_Webapi/customerRecordQuit", r -> {
            r.user();
            JsonObject rec = record(r);
            if (!"open".equals(str(rec, "state"))) throw new Fail("该记录已结束");
            remove("records", rec);
            return new JsonPrimitive(str(rec, "id"));
        });
        api("smi/v2/Customer_Webapi/getCustomerRecordList", r -> {
            JsonObject me = r.user();
            Set<Integer> scope;
            if (!r.s("level_id").isEmpty()) scope = subtree(r.i("level_id", -1));
            else scope = hasPerm(me, PERM_STAFF) ? region(me) : null;
            String search = r.s("searchtxt").trim();
            List<JsonObject> recs = new ArrayList<>();
            for (JsonObject rec : all("records")) {
                if (!"closed".equals(str(rec, "state"))) continue;
                JsonObject owner = byId("users", str(rec, "user_id"));
                if (scope == null ? !str(me, "id").equals(str(rec, "user_id")) : owner == null || !scope.contains(num(owner, "level_id", 0))) continue;
                if (!r.s("is_new_customer").isEmpty() && !r.s("is_new_customer").equals(str(rec, "is_new_customer"))) continue;
                JsonObject c = byId("customers", str(rec, "customer_id"));
                if (c == null || (!contains(str(c, "customer_name"), search) && !contains(str(c, "customer_tel"), search))) continue;
                recs.add(rec);
            }
            recs.sort(desc("start_time", false));
            Map<String, JsonArray> months = new LinkedHashMap<>();
            SimpleDateFormat month = new SimpleDateFormat("yyyy年MM月");
            for (JsonObject rec : recs) {
                JsonObject c = byId("customers", str(rec, "customer_id"));
                months.computeIfAbsent(month.format(new Date(millis(str(rec, "start_time")))), k -> new JsonArray())
                        .add(obj("id", str(rec, "id"), "datetime", minute(str(rec, "start_time")), "customer_id", str(c, "id"),
                                "customer_name", str(c, "customer_name"), "customer_tel", str(c, "customer_tel"),
                                "customer_sex", str(c, "customer_sex"), "sex", str(c, "customer_sex"),
                                "is_new_customer", str(rec, "is_new_customer"), "num", str(rec, "num"), "time", str(rec, "time"),
                                "user_id", str(rec, "user_id")));
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> e : months.entrySet()) list.add(obj("months", e.getKey(), "months_data", e.getValue()));
            return obj("list", list);
        });
        api("smi/v2/Customer_Webapi/getSonLevelList", r -> {
            Set<Integer> scope = region(r.user());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : all("levels")) {
                if (scope.contains(num(l, "level_id", 0)) && contains(str(l, "level_name"), r.s("keyword").trim())) {
                    out.add(obj("level_id", num(l, "level_id", 0), "plevel_id", num(l, "plevel_id", 0), "level_name", str(l, "level_name")));
                }
            }
            return listBean(out);
        });
        api("smi/v2/Customer_Webapi/addOfflineRecordList", r -> {
            String caller = r.uid();
            int n = 0;
            for (JsonElement e : list(r.body, "record_list")) {
                if (!e.isJsonObject()) continue;
                JsonObject in = e.getAsJsonObject();
                String uid = tokens.getOrDefault(str(in, "token"), caller);
                String tel = str(in, "customer_tel").trim();
                if (tel.isEmpty()) continue;
                JsonObject c = customerByTel(tel);
                if (c == null) {
                    c = obj("id", nid(), "user_id", uid, "customer_name", str(in, "customer_name"), "customer_tel", tel,
                            "customer_sex", str(in, "customer_sex"), "trade_status", "1", "remark", "", "items", new JsonObject(), "create_time", now());
                    coll("customers").add(c);
                }
                String start = str(in, "start_time").isEmpty() ? now() : str(in, "start_time");
                JsonObject rec = newRecord(uid, str(in, "people_num").isEmpty() ? "1" : str(in, "people_num"), start);
                rec.addProperty("customer_id", str(c, "id"));
                rec.addProperty("is_new_customer", str(in, "is_new_customer").isEmpty() ? "1" : str(in, "is_new_customer"));
                for (JsonElement fe : list(in, "footer_list")) {
                    if (!fe.isJsonObject()) continue;
                    for (String id : split(str(fe.getAsJsonObject(), "id"))) footer(rec, str(fe.getAsJsonObject(), "type"), id, "", true);
                }
                closeRecord(rec, str(in, "end_time").isEmpty() ? now() : str(in, "end_time"));
                n++;
            }
            return new JsonPrimitive(String.valueOf(n));
        });

        // ---- Design+
        String dp = "smi/other_api/capucino/Designplus_APP_Webapi/";
        api(dp + "getDesignerList", r -> {
            r.user();
            String search = r.s("searchtxt").trim();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : all("designers")) {
                if (contains(str(d, "realname"), search)) out.add(d);
            }
            out.sort("2".equals(r.s("type")) ? desc("appointment_num", true)
                    : (a, b) -> Double.compare(Double.parseDouble("0" + str(b, "service_score")), Double.parseDouble("0" + str(a, "service_score"))));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : out) rows.add(designerRow(d));
            return listBean(rows, r.i("page", 1), r.i("limit", 10));
        });
        api(dp + "getTagCase", r -> {
            r.user();
            JsonObject d = need("designers", r.s("user_id"), "设计师");
            JsonObject o = designerRow(d);
            for (String k : new String[]{"service_hot", "service_times", "content"}) o.addProperty(k, str(d, k));
            JsonArray works = new JsonArray();
            for (JsonObject w : all("works")) {
                if (str(d, "id").equals(str(w, "user_id"))) works.add(designerWork(w));
            }
            o.addProperty("count", works.size());
            o.add("list", works);
            return o;
        });
        api(dp + "getCaseList", r -> {
            r.user();
            String search = r.s("searchtxt").trim();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : all("works")) {
                if (!matches(new HashSet<>(strings(w, "attrs")), r.s("attrs"), "design_attrs")) continue;
                JsonObject row = designerWork(w);
                if (!contains(str(row, "case_name"), search) && !contains(str(row, "stitle"), search) && !contains(str(row, "attrs_str"), search)
                        && !contains(str(row, "realname"), search)) continue;
                out.add(row);
            }
            out.sort("2".equals(r.s("type")) ? desc("click_num", true) : desc("create_time", false));
            return listBean(out, r.i("page", 1), r.i("limit", 10));
        });
        api(dp + "getCaseInfo", r -> {
            r.user();
            JsonObject w = need("works", r.s("case_id"), "作品");
            w.addProperty("click_num", num(w, "click_num", 0) + 1);
            JsonObject o = designerWork(w);
            o.addProperty("case_content", str(w, "case_content"));
            o.addProperty("city_name", str(w, "city_name"));
            o.add("imgs", paths(strings(w, "imgs")));
            return o;
        });
        api(dp + "getCaseAttrList", r -> {
            r.user();
            return attrGroups("design_attrs", null);
        });
        api(dp + "getNeedInfoItem", r -> {
            r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : all("needinfo")) {
                JsonObject o = copy(n, "id", "needinfo_name", "needinfo_type", "pre_txt", "create_time");
                JsonArray items = new JsonArray();
                for (JsonElement e : n.getAsJsonArray("needinfo_item")) {
                    JsonObject i = copy(e.getAsJsonObject(), "id", "needinfo_item_name");
                    i.addProperty("needinfo_id", str(n, "id"));
                    i.addProperty("create_time", str(n, "create_time"));
                    items.add(i);
                }
                o.add("needinfo_item", items);
                o.addProperty("needinfo_value", "");
                o.addProperty("brand_id", "2");
                out.add(o);
            }
            return listBean(out);
        });
        api(dp + "addNeed", r -> newOrder(r, "1", null));
        api(dp + "addAppointment", r -> {
            r.user();
            return newOrder(r, "2", need("designers", r.s("user_id"), "设计师"));
        });
        api(dp + "getOrderList", r -> {
            String uid = r.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : all("orders")) {
                if (!uid.equals(str(o, "need_user_id"))) continue;
                if (!r.s("order_type").isEmpty() && !r.s("order_type").equals(str(o, "order_type"))) continue;
                if (!r.s("order_stage").isEmpty() && !r.s("order_stage").equals(str(o, "order_stage"))) continue;
                out.add(o);
            }
            out.sort(desc("create_time", false));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : out) rows.add(orderRow(o));
            return listBean(rows, r.i("page", 1), r.i("limit", 10));
        });
        api(dp + "getOrderInfo", r -> {
            r.user();
            return orderInfo(need("orders", r.s("order_id"), "订单"));
        });
        api(dp + "getOrderLog", r -> {
            r.user();
            need("orders", r.s("order_id"), "订单");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : orderLogs(r.s("order_id"))) {
                JsonObject o = copy(l, "id", "order_log_content", "create_time", "remark", "order_status");
                o.add("imgs", paths(strings(l, "imgs")));
                out.add(o);
            }
            return listBean(out);
        });
        api(dp + "changeOrderStatus", r -> {
            String uid = r.uid();
            JsonObject order = need("orders", r.s("order_id"), "订单");
            if (!uid.equals(str(order, "need_user_id"))) throw new Fail("只能操作自己的订单");
            String stage = str(order, "order_stage");
            String status = str(order, "order_status");
            String action = r.s("order_status");
            String remark = r.s("remark");
            boolean working = ST_WORKING.equals(status) || ST_WORKING_AGAIN.equals(status);
            String newStage;
            String newStatus;
            String text;
            String logStatus = null;
            if ("1".equals(action) && "4".equals(stage) && working) {
                newStage = "5";
                newStatus = ST_WAIT_REVIEW;
                text = "需求方确认完成";
            } else if ("2".equals(action) && "4".equals(stage) && ST_DESIGNER_CANCEL.equals(status)) {
                newStage = "7";
                newStatus = ST_CANCEL_AGREED;
                text = "需求方同意取消订单";
            } else if ("3".equals(action) && "4".equals(stage) && ST_DESIGNER_CANCEL.equals(status)) {
                newStage = "4";
                newStatus = ST_DISPUTE;
                text = "需求方拒绝取消订单，进入异议处理";
            } else if ("4".equals(action) && "5".equals(stage)) {
                int star = r.i("star", 5);
                order.addProperty("star", star);
                order.addProperty("need_star", String.valueOf(star));
                order.addProperty("order_log_remark", remark);
                newStage = "6";
                newStatus = ST_REVIEWED;
                logStatus = ST_REVIEW_LOG;
                text = "需求方评价：" + star + "星";
            } else if ("5".equals(action) && "3".equals(stage)) {
                newStage = "7";
                newStatus = ST_CANCELLED;
                text = "需求方取消订单";
            } else if ("5".equals(action) && "4".equals(stage) && working) {
                newStage = "4";
                newStatus = ST_NEED_CANCELLING;
                text = "需求方申请取消订单，等待设计师确认";
            } else if ("7".equals(action) && "1".equals(stage)) {
                newStage = "7";
                newStatus = ST_PUBLISH_CANCELLED;
                text = "需求方取消发布";
            } else if ("8".equals(action) && "2".equals(stage)) {
                newStage = "7";
                newStatus = ST_PUBLISH_CANCELLED;
                text = "需求方取消订单";
            } else {
                throw new Fail("当前订单状态不能进行该操作");
            }
            order.addProperty("order_stage", newStage);
            order.addProperty("order_status", newStatus);
            if (!"4".equals(action) && !remark.isEmpty()) order.addProperty("order_log_remark", remark);
            addLog(order, text, logStatus == null ? newStatus : logStatus, remark, imagePaths(r));
            return obj("order_id", str(order, "id"), "order_stage", newStage, "order_status", newStatus);
        });
    }
}
