/*
 * Stand-in for the app's own server (no such server can be had here): a small working replacement
 * on the JDK's HTTP server, listening on 127.0.0.1 at the port of system property stubserver.port
 * (default 18080). /api/... and the root-relative paths of ApiManager go to Api (POST,
 * {"json_param": ...}, header x-api-key); /files/... (R.string.api_url) and /sound/...
 * (R.string.sound_url) serve the data shipped under resources stubserver/files and stubserver/sound;
 * /report/ keeps the crash reports the app posts (BuildConfig.BUG_REPORT_URL).
 * The store is kept in memory; with system property stubserver.data it is also saved to and loaded
 * from store.json in that folder.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public final class StubServer {

    private static HttpServer server;
    private static Api api;
    private static String soundBase;

    private StubServer() {
    }

    /** Starts the server once; a second call while it runs returns the same port. */
    public static synchronized int start() throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        int port = Integer.getInteger("stubserver.port", 18080);
        String data = System.getProperty("stubserver.data");
        api = new Api(data == null ? null : new File(data, "store.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        soundBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/sound/";
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            api = null;
        }
    }

    /** The base URL for CommonConsts.SERVER_URL while the server runs. */
    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/sound/")) {
                serveFile(ex, path);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", new byte[0]);
                return;
            }
            String name = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
            byte[] body = readAll(ex.getRequestBody());
            Api.Reply reply = name.equals("report/") ? api.bugReport(new String(body, StandardCharsets.UTF_8))
                    : api.call(name, ex.getRequestHeaders().getFirst("x-api-key"),
                    new String(body, StandardCharsets.UTF_8),
                    soundBase);
            send(ex, reply.status, reply.type, reply.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void serveFile(HttpExchange ex, String path) throws IOException {
        // The older sound list under api_url names the same sound files as the library.
        String name = path.replaceFirst("^/files/(alarm|sound)/", "/sound/$1/");
        URL url = name.contains("..") ? null : StubServer.class.getResource("/stubserver" + name);
        if (url == null || path.endsWith("/")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        URLConnection conn = url.openConnection();
        long modified = conn.getLastModified();
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Last-Modified", http.format(new Date(modified)));
        byte[] bytes;
        try (InputStream in = conn.getInputStream()) {
            bytes = readAll(in);
        }
        if (path.endsWith(".json")) {
            // The shipped files name their links at the default port.
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("http://127.0.0.1:18080/",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/").getBytes(StandardCharsets.UTF_8);
        }
        send(ex, 200, contentType(path), "HEAD".equals(ex.getRequestMethod()) ? null : bytes);
    }

    private static String contentType(String path) {
        if (path.endsWith(".json")) return "application/json; charset=utf-8";
        if (path.endsWith(".csv")) return "text/csv; charset=Shift_JIS";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".mp4")) return "audio/mp4";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone until the process is ended. */
    public static void main(String[] args) throws IOException {
        int port = start();
        System.out.println("stubserver listening on http://127.0.0.1:" + port
                + "/ (api/, files/, sound/)");
    }
}
