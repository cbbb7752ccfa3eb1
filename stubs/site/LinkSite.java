/*
 * Working replacement for the app's link and update site (scanlink.example), run on this machine
 * over HTTPS. link_api.php keeps pairings: the computer page opens a session (open), the phone
 * pairs (pair), pings (ping: alive and the got list), uploads encrypted chunks (put) and ends the
 * link (bye). The computer's side lists the complete files (files), fetches one (fetch: it then
 * appears in got) and closes its page (close: alive turns false). Any other path under /scan/ is
 * served from the www folder beside it: update.json and the update file. Other paths get a plain
 * 404. Every request body is read first, so a refused upload does not reset the connection.
 *
 * Usage: java -cp target/classes site.LinkSite <port> <folder holding site.jks and www/>
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LinkSite {
    static final class Session {
        final String pt;
        boolean paired;
        boolean alive = true;
        String device = "";
        final Map<String, ByteArrayOutputStream> parts = new LinkedHashMap<>();
        final Map<String, String> metas = new HashMap<>();
        final List<String> complete = new ArrayList<>();
        final List<String> got = new ArrayList<>();

        Session(String pt) {
            this.pt = pt;
        }
    }

    /** The largest request body the site takes, as a web server's upload limit. */
    static final int MAX_CHUNK = 1572864;

    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Path www;

    LinkSite(Path www) {
        this.www = www;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path dir = Path.of(args[1]);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("site.jks").toFile())) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        LinkSite site = new LinkSite(dir.resolve("www"));
        server.createContext("/", site::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("link site listening on port " + port);
    }

    void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!path.startsWith("/scan/")) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.endsWith("/link_api.php")) {
                Path file = www.resolve(path.substring("/scan/".length())).normalize();
                if (!file.startsWith(www) || !Files.isRegularFile(file)) {
                    send(ex, 404, "application/json", "{\"ok\":false,\"error\":\"Not found.\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, file.toString().endsWith(".json") ? "application/json"
                            : "application/octet-stream", Files.readAllBytes(file));
                }
                return;
            }
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            String action = q.getOrDefault("a", "");
            if (action.equals("fetch")) {
                fetch(ex, q);
                return;
            }
            String reply;
            synchronized (this) {
                reply = api(action, q, body, ex.getRequestHeaders().getFirst("X-ACS-Meta"));
            }
            send(ex, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
        }
    }

    String api(String action, Map<String, String> q, byte[] body, String meta) {
        String sid = q.getOrDefault("sid", "");
        Session s = sessions.get(sid);
        switch (action) {
            case "open":
                sessions.put(sid, new Session(q.getOrDefault("pt", "")));
                return "{\"ok\":true}";
            case "close":
                if (s != null) s.alive = false;
                return "{\"ok\":true}";
            case "files":
                return s == null ? gone() : "{\"ok\":true,\"files\":" + list(s.complete) + "}";
            default:
                break;
        }
        if (s == null || !s.pt.equals(q.getOrDefault("pt", ""))) {
            return action.equals("pair")
                    ? "{\"ok\":false,\"error\":\"This code is no longer valid. Reload the page on the computer.\"}"
                    : gone();
        }
        switch (action) {
            case "pair":
                s.paired = true;
                s.device = q.getOrDefault("device", "");
                return "{\"ok\":true}";
            case "ping":
                return s.paired ? "{\"ok\":true,\"alive\":" + s.alive + ",\"got\":" + list(s.got) + "}" : gone();
            case "bye":
                sessions.remove(sid);
                return "{\"ok\":true}";
            case "put":
                if (!s.paired) return gone();
                if (!s.alive) return "{\"ok\":false,\"away\":true,\"error\":\"The computer page is closed.\"}";
                String fid = q.getOrDefault("fid", "");
                if (!fid.matches("[A-Za-z0-9_-]{16}")) return "{\"ok\":false,\"error\":\"Bad file id.\"}";
                if (body.length > MAX_CHUNK) return "{\"ok\":false,\"error\":\"The chunk is too large.\"}";
                s.parts.computeIfAbsent(fid, k -> new ByteArrayOutputStream()).writeBytes(body);
                if (meta != null) s.metas.put(fid, meta);
                if ("1".equals(q.get("last")) && !s.complete.contains(fid)) s.complete.add(fid);
                return "{\"ok\":true}";
            default:
                return "{\"ok\":false,\"error\":\"Unknown action.\"}";
        }
    }

    /** The computer fetches a complete file: the encrypted bytes, the sealed metadata in a header. */
    void fetch(HttpExchange ex, Map<String, String> q) throws IOException {
        byte[] data = null;
        String meta = null;
        synchronized (this) {
            Session s = sessions.get(q.getOrDefault("sid", ""));
            String fid = q.getOrDefault("fid", "");
            if (s != null && s.complete.contains(fid)) {
                data = s.parts.get(fid).toByteArray();
                meta = s.metas.get(fid);
                if (!s.got.contains(fid)) s.got.add(fid);
            }
        }
        if (data == null) {
            send(ex, 404, "application/json", gone().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (meta != null) ex.getResponseHeaders().set("X-ACS-Meta", meta);
        send(ex, 200, "application/octet-stream", data);
    }

    static String gone() {
        return "{\"ok\":false,\"gone\":true,\"error\":\"The link has ended.\"}";
    }

    static String list(List<String> items) {
        StringBuilder out = new StringBuilder("[");
        for (String item : items) out.append(out.length() > 1 ? "," : "").append('"').append(item).append('"');
        return out.append(']').toString();
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
