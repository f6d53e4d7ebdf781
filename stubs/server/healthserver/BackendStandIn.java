// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server).
// The app reaches it through -Dhttp.proxyHost/-Dhttp.proxyPort, so requests carry absolute URIs.
package healthserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendatra.healthy.utils.EncryptHelper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the app's endpoints over HTTP on 127.0.0.1. Each area class registers handlers under a
 * key of host plus path. serve() takes the host from the absolute request URI, or from the Host
 * header without its port, and turns the form or multipart body into a parameter map. It then runs
 * the handler while holding the Store's lock and replies with JSON. Any path that contains
 * /upload/ skips the routes and returns the stored upload's bytes, or 404. A body that fails to
 * decode gets error 40001 instead of reaching the handler.
 */
public final class BackendStandIn {

    /** One endpoint: the request's parameters in, the reply's JSON out. */
    interface Handler {
        JsonObject handle(Map<String, String> p);
    }

    static final String MAIN = "s.healthserver.example/LoveHealthMain/";
    static final String FX = "fx.healthserver.example/";
    static final String BBS = "bbs.healthserver.example/";
    static final String REPORT = "s.healthserver.example/LoveHealthReportMain/";
    /** Path prefix of the files that uploads stored, on any host. */
    static final String UPLOADED = "/upload/";

    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;

    public BackendStandIn(Path seedJson) {
        store = new Store(seedJson);
        // Each area's endpoints register themselves (see the area classes).
        new Accounts(store).register(routes);
        new Home(store).register(routes);
        new Hospitals(store).register(routes);
        new Booking(store).register(routes);
        new Circles(store).register(routes);
        new Find(store).register(routes);
        new Medicine(store).register(routes);
        new Mall(store).register(routes);
    }

    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        port = new BackendStandIn(seed).start(port);
        System.out.println("backend stand-in on 127.0.0.1:" + port);
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("State", "1");
        return o;
    }

    /** A stored password that doesn't match: the app asks the user to log in again (UserStat "-1"). */
    static JsonObject badPassword() {
        JsonObject r = fail("50004", "用户名或密码错误");
        r.addProperty("UserStat", "-1");
        return r;
    }

    static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("State", "0");
        o.addProperty("ErrorCode", code);
        o.addProperty("ErrorMessage", message);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            // Stored files are served under /upload/, also below a server's root (the report host's).
            int uploaded = uri.getPath().indexOf(UPLOADED);
            if (uploaded >= 0) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(uri.getPath().substring(uploaded + UPLOADED.length()));
                }
                ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                if (file != null) {
                    ex.getResponseBody().write(file);
                }
                return;
            }
            Handler handler = routes.get(host + uri.getPath());
            if (handler == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JsonObject reply;
            Map<String, String> params;
            try {
                params = type.startsWith("multipart/form-data") ? upload(host, type, raw)
                        : params(new String(raw, StandardCharsets.UTF_8), !(host + "/").equals(FX));
            } catch (Exception e) {
                params = null;
            }
            synchronized (store) {
                reply = params == null ? fail("40001", "参数错误") : handler.handle(params);
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    /**
     * A multipart form: its text fields, and for each file field the absolute URL where this server now
     * serves the stored file (http://HOST/upload/NAME), under the field's name, with "filename" its client name.
     */
    private Map<String, String> upload(String host, String type, byte[] raw) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        Map<String, String> p = new HashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (file.find()) {
                String stored;
                synchronized (store) {
                    stored = (store.files.size() + 1) + "_" + file.group(1).replaceAll("[^\\w.-]", "");
                    store.files.put(stored, content.getBytes(StandardCharsets.ISO_8859_1));
                }
                p.put(name.group(1), "http://" + host + UPLOADED + stored);
                p.put("filename", file.group(1));
            } else {
                p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** The form's fields; a field P holds the JSON of the real ones, encrypted unless plain. */
    private static Map<String, String> params(String body, boolean encrypted) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        if (!form.containsKey("P")) {
            return form;
        }
        String json = encrypted ? EncryptHelper.Decrypt(form.get("P")) : form.get("P");
        Map<String, String> p = new HashMap<>();
        JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(e -> {
            if (!e.getValue().isJsonNull()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        });
        return p;
    }
}
