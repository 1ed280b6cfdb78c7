// Stand-in for the app's content server: answers the app's api/type, api/list and api/detail
// calls from data.json and serves the files under files/. Both are read from the classpath
// (stub/content/...), or else from the directory in the system property stub.content.dir
// (default stubs/content/stub/content).
package stub.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {

    private HttpServer server;
    private JsonObject data;

    /** Starts the server on the given port, 0 meaning any free port. */
    public static ContentServer start(int port) throws IOException {
        byte[] json = read("data.json");
        if (json == null) throw new IOException("data.json not found");
        ContentServer cs = new ContentServer();
        cs.data = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        cs.server = HttpServer.create(new InetSocketAddress(port), 0);
        cs.server.createContext("/", cs::handle);
        cs.server.start();
        return cs;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = ContentServer.class.getResourceAsStream(name);
        File f = new File(System.getProperty("stub.content.dir", "stubs/content/stub/content"), name);
        if (in == null && !f.isFile()) return null;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream src = in != null ? in : new FileInputStream(f)) {
            byte[] b = new byte[8192];
            for (int n; (n = src.read(b)) > 0; ) buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            String name = path.substring(7);
            byte[] file = name.contains("/") || name.contains("..") ? null : read("files/" + name);
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                    : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            if (file == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, type, file);
            return;
        }
        JsonElement reply = null;
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) q.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            if (path.equals("/api/type")) reply = types(q.get("pid"));
            else if (path.equals("/api/list")) reply = list(q.get("id"), Integer.parseInt(q.get("page")), Integer.parseInt(q.get("size")));
            else if (path.equals("/api/detail")) reply = detail(q.get("id"));
            else {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
        } catch (IllegalArgumentException e) {
            // Bad escapes and missing or non-numeric page/size are answered like an unknown id.
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", reply == null ? 404 : 200);
        if (reply != null) body.add("data", reply);
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The categories under pid, or null if it has none. */
    private JsonArray types(String pid) {
        JsonArray out = new JsonArray();
        for (JsonObject c : where("categories", "pid", pid)) out.add(copy(c, "id", "title"));
        return out.size() == 0 ? null : out;
    }

    /** Page `page` (from 1) of the category's items, `size` per page; null for an unknown category. */
    private JsonArray list(String id, int page, int size) {
        if (page < 1 || size < 1 || where("categories", "id", id).isEmpty()) return null;
        List<JsonObject> items = where("items", "category", id);
        JsonArray out = new JsonArray();
        for (long i = (long) (page - 1) * size; i < items.size() && i < (long) page * size; i++) {
            out.add(copy(items.get((int) i), "id", "title", "type", "cover", "description", "author", "view"));
        }
        return out;
    }

    private JsonObject detail(String id) {
        List<JsonObject> items = where("items", "id", id);
        return items.isEmpty() ? null : copy(items.get(0), items.get(0).keySet().toArray(new String[0]));
    }

    private List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The given fields of o, with the relative cover and content paths made addresses on this server. */
    private JsonObject copy(JsonObject o, String... fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) {
            String v = o.get(f).getAsString();
            out.addProperty(f, f.equals("cover") || f.equals("content") ? baseUrl() + v : v);
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }
}
