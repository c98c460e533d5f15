package server;

/*
 * Stand-in for the company ERP server "uPhoneServer.pas" that the app talks to (server-api.md).
 *
 * Start it from the repository root:
 *   mvn -q compile
 *   java -cp target/classes server.StubServer --port 8080 --data stubs/server/data.json
 * (or: javac -d /tmp/server/cls stubs/server/*.java && java -cp /tmp/server/cls server.StubServer ...)
 * Settings: --port N (0 = a free port) / -Dstubserver.port, --data FILE / -Dstubserver.data.
 * In a test: StubServer s = new StubServer("stubs/server/data.json", 0).start(); s.port(); s.stop();
 * It listens on 127.0.0.1 only; the data set lives in memory, loaded from the data file.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class StubServer {

    /** One FuncType: returns a Map/List (sent zlib-compressed), a {@link Raw} body, or throws {@link Fail}. */
    interface Handler { Object handle(Req r) throws Exception; }

    /** An error the client sees as HTTP 500 with the compressed {"code":-1,"message":...}. */
    static class Fail extends RuntimeException { Fail(String m) { super(m); } }

    /** A body sent as it is (APK, pictures, the plain plug-in list). */
    static class Raw {
        final byte[] body; final String type;
        Raw(byte[] body, String type) { this.body = body; this.type = type; }
    }

    /** The request parameters (query string, form body, multipart fields) and an uploaded file. */
    static class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        byte[] file;
        String path;
        /** The address the client reached this server by (the Host header). */
        String host;

        String s(String k) { String v = p.get(k); return v == null ? "" : v; }

        int i(String k, int def) {
            try { return (int) Double.parseDouble(s(k).trim()); } catch (NumberFormatException e) { return def; }
        }

        /** A JSON parameter, plain or compressed (Base64 of zlib); missing or empty gives null. */
        Object json(String k) {
            String v = s(k).trim();
            if (v.isEmpty()) return null;
            if (!v.startsWith("{") && !v.startsWith("[")) v = inflateBase64(v);
            return Json.parse(v);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> obj(String k) {
            Object o = json(k);
            return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
        }
    }

    final Path dataFile;
    final Map<String, Object> db;
    /** Files the app uploaded (photos), by served path. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, Handler> funcs = new HashMap<>();
    private final int wantedPort;
    private HttpServer http;
    private ExecutorService pool;

    @SuppressWarnings("unchecked")
    public StubServer(String dataPath, int port) throws IOException {
        dataFile = Paths.get(dataPath).toAbsolutePath().normalize();
        db = (Map<String, Object>) Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8));
        wantedPort = port;
        new FastCodeFuncs(this).register(funcs);
        new LibraryFuncs(this).register(funcs);
    }

    public StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        return this;
    }

    /** The bound port (the free one when started with port 0). */
    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live data set, with what the app submitted (for tests' assertions). */
    public Map<String, Object> data() { return db; }

    public static void main(String[] args) throws IOException {
        String data = System.getProperty("stubserver.data", "stubs/server/data.json");
        int port = Integer.parseInt(System.getProperty("stubserver.port", "8080"));
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = args[i + 1];
        }
        StubServer s = new StubServer(data, port).start();
        System.out.println("stand-in ERP server: http://127.0.0.1:" + s.port() + "/uPhoneServer.pas  data " + s.dataFile);
    }

    // ---- transport ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = readRequest(ex);
            String ft = r.s("FuncType");
            Object out;
            if (!ft.isEmpty()) {
                Handler h = funcs.get(ft);
                if (h == null) throw new Fail("未知的请求类型: " + ft);
                synchronized (db) { out = h.handle(r); }
            } else if (r.p.containsKey("displayversion")) {
                synchronized (db) { out = funcs.get("#plugins").handle(r); }
            } else {
                out = file(r.path);
            }
            if (out instanceof Raw) send(ex, 200, ((Raw) out).body, ((Raw) out).type);
            else send(ex, 200, deflate(Json.write(out)), "application/octet-stream");
        } catch (Exception e) {
            if (!(e instanceof Fail)) e.printStackTrace();
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("code", -1);
            err.put("message", e instanceof Fail ? e.getMessage() : "服务器错误: " + e);
            send(ex, 500, deflate(Json.write(err)), "application/octet-stream");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static Req readRequest(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8.name(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        if (body.length > 0 && ct.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim(), r);
        } else if (body.length > 0) {
            String cs = ct.toLowerCase().contains("charset=") ? ct.substring(ct.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim() : "UTF-8";
            parseForm(new String(body, StandardCharsets.ISO_8859_1), cs, r.p);
        }
        return r;
    }

    private static void parseForm(String raw, String charset, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
        }
    }

    /** Multipart form: the part named "file" is the upload, other parts become parameters. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=") || m.group(1).equals("file")) r.file = bytes;
            else r.p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** A file of the data set's folder (pictures, the APK) or one the app uploaded. */
    Raw file(String path) throws IOException {
        String rel = path.startsWith("/") ? path.substring(1) : path;
        byte[] up = uploads.get(rel);
        if (up != null) return new Raw(up, type(rel));
        Path dir = dataFile.getParent();
        Path f = dir.resolve(rel).normalize();
        if (rel.isEmpty() || !f.startsWith(dir) || !Files.isRegularFile(f) || f.equals(dataFile)) throw new Fail("文件不存在: " + path);
        return new Raw(Files.readAllBytes(f), type(rel));
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---- compression (CompressUtils on the client) ----

    static byte[] deflate(String text) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (DeflaterOutputStream dos = new DeflaterOutputStream(bos)) { dos.write(text.getBytes(StandardCharsets.UTF_8)); }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String inflateBase64(String b64) {
        try {
            // a '+' that reached us unencoded was turned into a space by the form decoding
            byte[] z = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
            return new String(new InflaterInputStream(new java.io.ByteArrayInputStream(z)).readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            throw new Fail("参数解压失败");
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(Object o) { return (List<Map<String, Object>>) o; }
}
