/*
 * Stand-in: a small working replacement for the app's cloud backend, which can't be had here.
 * It serves, on 127.0.0.1, the endpoints the app calls: the /cloud services (CloudApi: JSON in and
 * out, the envelope {code, message, data}, the session token in the header "token", HTTP 401 for an
 * unknown one), POST /banners, the service/privacy/forum pages and the stored images (the three
 * banner pictures are the PNG files beside this one), with its state in memory. JDK HttpServer plus Gson; it also stands in for the SMS gateway (lastCode, printed).
 *
 * Start alone:  java -cp <test classes>:gson.jar server.Backend [port]   (default 8080)
 * In tests:     Backend b = Backend.start(0); System.setProperty("server", b.origin()); ... b.stop();
 *
 * Read-only view for tests: records(kind) gives copies of the records of one store, kind one of
 * accounts, babies, families, notes, readings, warnings, thresholds, files. Their keys are the
 * JSON keys the app uses (e.g. babies: id, accountNo, nickName, sex, ...; families: id, groupName,
 * username, ownerAccountNo, members = list of accountNo; files: name, contentType, size).
 * POST /banners answers the banners of the requested type; setBanners(type, files...) publishes them.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {
    static final String JSON = "application/json; charset=utf-8";

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** kind -> records; every record is a map keyed like the app's JSON. */
    final Map<String, List<Map<String, Object>>> stores = new LinkedHashMap<>();
    final Map<String, Integer> lastIds = new HashMap<>();
    /** phoneNo -> last SMS code; token -> accountNo; file name -> bytes / content type. */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, byte[]> fileBytes = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    /** Banner type -> the stored images POST /banners serves for it (type 2: the start screen's). */
    final Map<Integer, List<String>> banners = new HashMap<>();
    private final CloudApi api = new CloudApi(this);
    private HttpServer server;
    private ExecutorService pool;

    private Backend() {
        for (String kind : new String[]{"accounts", "babies", "families", "notes", "readings", "warnings", "thresholds", "files"}) {
            stores.put(kind, new ArrayList<>());
        }
        for (int i = 1; i <= 3; i++) {
            try (InputStream in = Backend.class.getResourceAsStream("banner" + i + ".png")) {
                putFile("banner" + i + ".png", "image/png", in.readAllBytes());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        setBanners(2, "banner1.png", "banner2.png", "banner3.png");
    }

    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.pool);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.origin());
        Thread.currentThread().join();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String origin() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "sent" to that phone, or null. */
    public synchronized String lastCode(String phoneNo) {
        return codes.get(phoneNo);
    }

    /** Publishes these stored images as the banners of one type; none leaves the type without banners. */
    public synchronized void setBanners(int type, String... files) {
        banners.put(type, new ArrayList<>(Arrays.asList(files)));
    }

    /** Copies of the records of one store (see the top of this file for the kinds). */
    public synchronized List<Map<String, Object>> records(String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : stores.getOrDefault(kind, new ArrayList<>())) {
            Map<String, Object> c = new LinkedHashMap<>(r);
            c.replaceAll((k, v) -> v instanceof List ? new ArrayList<>((List<?>) v) : v);
            out.add(c);
        }
        return out;
    }

    // ---- shared by CloudApi ----

    List<Map<String, Object>> store(String kind) {
        return stores.get(kind);
    }

    int nextId(String kind) {
        int id = lastIds.getOrDefault(kind, 0) + 1;
        lastIds.put(kind, id);
        return id;
    }

    Map<String, Object> find(String kind, String key, Object value) {
        for (Map<String, Object> r : stores.get(kind)) {
            if (value != null && value.equals(r.get(key))) {
                return r;
            }
        }
        return null;
    }

    void putFile(String name, String contentType, byte[] bytes) {
        fileBytes.put(name, bytes);
        fileTypes.put(name, contentType);
    }

    /** One answer: HTTP status, content type, body, and the login token header if any. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String token;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    Reply json(int status, Object value) {
        return new Reply(status, JSON, gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** The reply envelope {code, message, data}; data is left out when null. */
    Reply envelope(String code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        if (data != null) {
            m.put("data", data);
        }
        return json(200, m);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
            }
            synchronized (this) {
                reply = route(method, path, body, ex.getRequestHeaders().getFirst("token"),
                        ex.getRequestHeaders().getFirst("Content-Type"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.text(500, "server error: " + e);
        }
        if (reply.token != null) {
            ex.getResponseHeaders().add("token", reply.token);
        }
        ex.getResponseHeaders().add("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    private Reply route(String method, String path, byte[] body, String token, String contentType) {
        if (path.startsWith("/cloud/")) {
            return api.handle(method, path.substring("/cloud".length()), body, token, contentType);
        }
        if (method.equals("POST") && path.equals("/banners")) {
            JsonObject in = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            int type = in != null && in.has("type") ? in.get("type").getAsInt() : 0;
            List<Map<String, Object>> list = new ArrayList<>();
            for (String name : banners.getOrDefault(type, new ArrayList<>())) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("imgUrl", origin() + "/files/" + name);
                list.add(m);
            }
            return envelope("1000", "成功", list);
        }
        if (method.equals("GET") && path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            byte[] bytes = fileBytes.get(name);
            return bytes == null ? Reply.text(404, "no such file") : new Reply(200, fileTypes.get(name), bytes);
        }
        if (method.equals("GET")) {
            switch (path) {
                case "/fwxy.html":
                    return page("服务协议", "使用本应用即表示您同意本服务协议。");
                case "/ysxy.html":
                    return page("隐私政策", "我们仅为提供服务而保存您的账号、宝宝资料和测量数据。");
                case "/bbs/index.html":
                    return page("论坛", "欢迎来到家长论坛。");
                default:
            }
        }
        return Reply.text(404, "not found: " + method + " " + path);
    }

    private static Reply page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
