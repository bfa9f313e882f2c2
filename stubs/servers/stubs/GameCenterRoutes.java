/*
 * Stand-in for the game-center server: server list, dynamic update list and files, the update zip,
 * the maintenance notice, step data ("bigData", answered the way a Kafka REST proxy does) and the OBB
 * file with Range. Registered on the platform server's HttpServer (127.0.0.1). Files are generated in
 * memory from the names asked for, small, and listed with their real MD5 hashes.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameCenterRoutes {

    /** Size of every generated OBB file. */
    public static final int OBB_SIZE = 40 * 1024;
    /** Files served under /gamecenter/files/, by path: filled when an update list names them. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** The step records received ("value" of each bigData record), in order. */
    public static final List<JSONObject> STEPS = new CopyOnWriteArrayList<>();
    /** What the maintenance notice answers. */
    public static volatile String maintainState = "0", maintainContent = "No maintenance is planned.";

    public static void register(HttpServer server) {
        server.createContext("/gamecenter/serverlist", GameCenterRoutes::serverList);
        server.createContext("/gamecenter/update", GameCenterRoutes::updateList);
        server.createContext("/gamecenter/updatezip", GameCenterRoutes::updateZip);
        server.createContext("/gamecenter/files/", GameCenterRoutes::file);
        server.createContext("/gamecenter/maintain", GameCenterRoutes::maintain);
        server.createContext("/gamecenter/bigdata", GameCenterRoutes::bigData);
        server.createContext("/gamecenter/obb/", GameCenterRoutes::obb);
    }

    private static void serverList(HttpExchange exchange) throws IOException {
        JSONArray servers = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            JSONObject server = new JSONObject(true);
            server.put("id", String.valueOf(i));
            server.put("name", "S" + i);
            server.put("state", i == 3 ? "maintain" : "open");
            servers.add(server);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("code", 1);
        answer.put("app_id", query(exchange, "app_id"));
        answer.put("servers", servers);
        send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), null);
    }

    /** {"files":[{"file","hash","size"}]}: three generated files under the folder "name". */
    private static void updateList(HttpExchange exchange) throws IOException {
        JSONArray files = new JSONArray();
        for (Map.Entry<String, byte[]> entry : generate(query(exchange, "name")).entrySet()) {
            files.add(entry(entry.getKey(), FILES.computeIfAbsent(entry.getKey(), k -> entry.getValue())));
        }
        JSONObject answer = new JSONObject(true);
        answer.put("files", files);
        send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), null);
    }

    /** The same files packed in one zip, name.zip. */
    private static void updateZip(HttpExchange exchange) throws IOException {
        String name = query(exchange, "name");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : generate(name).entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zipEntry.setTime(0);
                zip.putNextEntry(zipEntry);
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        String file = name + ".zip";
        JSONArray files = new JSONArray();
        files.add(entry(file, FILES.computeIfAbsent(file, k -> bytes.toByteArray())));
        JSONObject answer = new JSONObject(true);
        answer.put("files", files);
        send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static void file(HttpExchange exchange) throws IOException {
        byte[] body = FILES.get(exchange.getRequestURI().getPath().substring("/gamecenter/files/".length()));
        if (body == null) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), null);
        } else {
            send(exchange, 200, body, "application/octet-stream");
        }
    }

    private static void maintain(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject(true);
        answer.put("code", 1);
        answer.put("app_id", query(exchange, "app_id"));
        answer.put("state", maintainState);
        answer.put("content", maintainContent);
        send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), null);
    }

    /** Takes {"records":[{"value":{...}}]} and answers the offsets the records were given. */
    private static void bigData(HttpExchange exchange) throws IOException {
        JSONArray offsets = new JSONArray();
        try {
            JSONArray records = JSON.parseObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)).getJSONArray("records");
            for (int i = 0; i < records.size(); i++) {
                STEPS.add(records.getJSONObject(i).getJSONObject("value"));
                JSONObject offset = new JSONObject(true);
                offset.put("partition", 0);
                offset.put("offset", STEPS.size() - 1);
                offsets.add(offset);
            }
        } catch (RuntimeException e) {
            send(exchange, 422, "{\"error_code\":42201,\"message\":\"bad records\"}".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        JSONObject answer = new JSONObject(true);
        answer.put("offsets", offsets);
        send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), "application/vnd.kafka.v2+json");
    }

    /** Set by a test: the OBB is served as by a server that ignores Range, whole with 200. */
    public static volatile boolean ignoreRange;

    /** OBB_SIZE generated bytes; "Range: bytes=N-" gets 206 with the rest from N. */
    private static void obb(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/gamecenter/obb/".length());
        byte[] all = obbBytes(name);
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || ignoreRange) {
            send(exchange, 200, all, "application/octet-stream");
            return;
        }
        // Only the first number of the Range value is read, so "bytes=N-M" still gets every byte
        // from N to the end, not just N through M as HTTP range requests define. A suffix range
        // such as "bytes=-500" leaves an empty first part, which Integer.parseInt rejects with a
        // NumberFormatException instead of serving the last 500 bytes.
        int start = Integer.parseInt(range.replace("bytes=", "").split("-")[0].trim());
        if (start >= all.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
            send(exchange, 416, new byte[0], null);
            return;
        }
        byte[] rest = new byte[all.length - start];
        System.arraycopy(all, start, rest, 0, rest.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (all.length - 1) + "/" + all.length);
        send(exchange, 206, rest, "application/octet-stream");
    }

    /** The OBB content for a name: a byte pattern that depends on the name and the position. */
    public static byte[] obbBytes(String name) {
        byte[] all = new byte[OBB_SIZE];
        int seed = name.hashCode();
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) (seed + i * 31 + i / 251);
        }
        return all;
    }

    private static Map<String, byte[]> generate(String name) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (String file : new String[]{"config.txt", "data/items.json", "lang/zh.txt"}) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 40; i++) {
                text.append(name).append('/').append(file).append(" line ").append(i).append('\n');
            }
            files.put(name + "/" + file, text.toString().getBytes(StandardCharsets.UTF_8));
        }
        return files;
    }

    private static JSONObject entry(String file, byte[] body) {
        JSONObject entry = new JSONObject(true);
        entry.put("file", file);
        entry.put("hash", md5(body));
        entry.put("size", body.length);
        return entry;
    }

    public static String md5(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(key) && kv.length == 2) {
                    return java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int len;
        while ((len = in.read(b)) != -1) {
            out.write(b, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/json; charset=utf-8" : type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
