/*
 * Stand-in for the servers of the sound-recognition service, which can't be had here: the
 * load-balancing hosts (the service's built-in host01..10.example and the srv01..10.audio-relay.example
 * of its server lists), the ID resolution service at their /registry/getServiceDescription, the
 * content info service (contents.audio-relay.example) and the providers' registration endpoint
 * (notify.audio-relay.example). stubs/hosts maps all of them to 127.0.0.3, where this server
 * listens on port 80 (the web API stand-in has port 80 of 127.0.0.1).
 *
 * It works from data/sound.json: the load-balancing files it publishes (LB-list.json and
 * client-list2.json, each with its .md5, a Date and Last-Modified, and 304 for an If-Modified-Since
 * at or after the last change), the ID resolution answers and the content answers. The server
 * token (load-balancing/token/CODE.enc) is a licence server's: this stand-in always refuses it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SoundServer {
    private static SoundServer running;

    /** The load-balancing files, by name: what is published and when it last changed. */
    private final Map<String, Published> files = new LinkedHashMap<String, Published>();
    /** The registrations posted to the providers' PostNotifyURL. */
    public final List<JSONObject> registrations = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** One line per request: "METHOD path -> status" (and the If-Modified-Since it carried). */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** Files whose .md5 answers the digest of other bytes (a transfer gone wrong). */
    public final Set<String> brokenMd5 = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Milliseconds the server list (LB-list.json) and the ID resolution answers wait, for runs that
     * cancel a request under way; held has the paths of the answers held back now.
     */
    public volatile long delayMs;
    public final Map<Object, String> held = new java.util.concurrent.ConcurrentHashMap<Object, String>();

    private JSONObject data;
    private HttpServer http;

    private static final class Published {
        final byte[] content;
        final long modified;

        Published(byte[] content, long modified) {
            this.content = content;
            this.modified = modified;
        }
    }

    private SoundServer() {
    }

    /** Starts the one server of this JVM, once, and (re)loads its data. */
    public static synchronized SoundServer start() throws Exception {
        if (running == null) {
            SoundServer server = new SoundServer();
            server.listen();
            running = server;
        }
        running.reset();
        return running;
    }

    /**
     * Publishes the files of data/sound.json again and forgets what earlier runs did, once the
     * answers they held back are out.
     */
    public synchronized void reset() throws IOException, JSONException, InterruptedException {
        for (int i = 0; i < 100 && !held.isEmpty(); i++) {
            Thread.sleep(50);
        }
        data = ApiServer.load("sound.json");
        SoundContents.addTo(data);
        files.clear();
        JSONObject published = data.getJSONObject("files");
        for (Iterator<String> names = published.keys(); names.hasNext();) {
            String name = names.next();
            // Published a second ago, so the Date of any answer from now on is not older.
            files.put(name, new Published(published.getJSONObject(name).toString().getBytes(StandardCharsets.UTF_8),
                    (System.currentTimeMillis() / 1000 - 1) * 1000));
        }
        registrations.clear();
        log.clear();
        brokenMd5.clear();
        delayMs = 0;
    }

    /**
     * Publishes a new version of a load-balancing file. It counts as changed in the second after
     * the last Date this server gave, so an If-Modified-Since sent before sees the change.
     */
    public synchronized void publish(String name, String content) {
        long modified = (System.currentTimeMillis() / 1000 + 1) * 1000;
        files.put(name, new Published(content.getBytes(StandardCharsets.UTF_8), modified));
    }

    /** The published text of a load-balancing file. */
    public synchronized String published(String name) {
        return new String(files.get(name).content, StandardCharsets.UTF_8);
    }

    private void listen() throws IOException {
        InetAddress address = InetAddress.getByName("host01.example");
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        byte[] body = read(exchange.getRequestBody());
        if (delayMs > 0 && (path.endsWith("/LB-list.json") || path.equals("/registry/getServiceDescription"))) {
            Object request = new Object();
            held.put(request, path);
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                held.remove(request);
            }
        }
        int status;
        byte[] out = new byte[0];
        String type = "application/json; charset=utf-8";
        try {
            if ("GET".equals(method) && path.startsWith("/load-balancing/token/")) {
                // The server token comes from a licence server: refused, whatever is asked.
                status = 403;
            } else if ("GET".equals(method) && path.startsWith("/load-balancing/")) {
                String name = path.substring("/load-balancing/".length());
                Object[] answer = loadBalancing(name, since, exchange);
                status = (Integer) answer[0];
                out = (byte[]) answer[1];
                type = name.endsWith(".md5") ? "text/plain" : type;
            } else if ("POST".equals(method) && "/registry/getServiceDescription".equals(path)) {
                JSONObject answer = resolve(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                status = answer != null ? 200 : 404;
                out = answer != null ? answer.toString().getBytes(StandardCharsets.UTF_8) : out;
            } else if ("POST".equals(method) && "/contents/info".equals(path)) {
                JSONObject answer = content(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                status = answer != null ? 200 : 404;
                out = answer != null ? answer.toString().getBytes(StandardCharsets.UTF_8) : out;
            } else if ("POST".equals(method) && "/notify/register".equals(path)) {
                registrations.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                status = 200;
                out = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 500;
            out = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        log.add(method + " " + path + (since != null ? " (If-Modified-Since " + since + ")" : "") + " -> " + status);
        exchange.getResponseHeaders().set("Date", httpDate(System.currentTimeMillis()));
        if (status != 304) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        // Content-Length is always sent: the service refuses a body without one.
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** A load-balancing file, its .md5, or 304 when it has not changed since If-Modified-Since. */
    private synchronized Object[] loadBalancing(String name, String since, HttpExchange exchange)
            throws NoSuchAlgorithmException {
        boolean digest = name.endsWith(".md5");
        Published file = files.get(digest ? name.substring(0, name.length() - 4) : name);
        if (file == null) {
            return new Object[] {404, new byte[0]};
        }
        if (digest) {
            String of = name.substring(0, name.length() - 4);
            byte[] bytes = brokenMd5.contains(of) ? (new String(file.content, StandardCharsets.UTF_8) + " ").getBytes(StandardCharsets.UTF_8) : file.content;
            return new Object[] {200, (md5(bytes) + "  " + of + "\n").getBytes(StandardCharsets.UTF_8)};
        }
        if (since != null) {
            try {
                long sinceMs = ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
                if (file.modified <= sinceMs) {
                    return new Object[] {304, new byte[0]};
                }
            } catch (RuntimeException e) {
                // An unreadable date is ignored, as HTTP asks: the file is sent.
            }
        }
        exchange.getResponseHeaders().set("Last-Modified", httpDate(file.modified));
        return new Object[] {200, file.content};
    }

    /**
     * ID resolution: {"Type": address subtype, "ID": hex id} or, by unique id,
     * {"Code": assign code, "ID": unique id}; the matching entry of data "services", or none.
     */
    private synchronized JSONObject resolve(JSONObject request) throws JSONException {
        JSONArray services = data.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            boolean byCode = request.has("Code");
            boolean match = byCode
                    ? request.optString("Code").equals(service.optString("Code"))
                            && request.optString("ID").equals(service.optString("UniqueID"))
                    : request.optInt("Type", -1) == service.optInt("Type")
                            && request.optString("ID").equalsIgnoreCase(service.optString("ID"));
            if (match) {
                JSONObject answer = new JSONObject(service.toString());
                answer.remove("Type");
                answer.remove("UniqueID");
                if (byCode) {
                    answer.put("ID", request.optString("ID"));
                }
                return answer;
            }
        }
        return null;
    }

    /** Content info: {"ID": id} or {"UniqueID": unique id}; the entry of data "contents", or none. */
    private synchronized JSONObject content(JSONObject request) throws JSONException {
        JSONObject contents = data.getJSONObject("contents");
        if (request.has("ID")) {
            JSONObject found = contents.optJSONObject(request.optString("ID").toUpperCase());
            return found != null ? new JSONObject(found.toString()) : null;
        }
        for (Iterator<String> ids = contents.keys(); ids.hasNext();) {
            JSONObject entry = contents.getJSONObject(ids.next());
            if (request.optString("UniqueID").equals(entry.optString("UniqueID"))) {
                return new JSONObject(entry.toString());
            }
        }
        return null;
    }

    static String md5(byte[] bytes) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String httpDate(long millis) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0;) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
