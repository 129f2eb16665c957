/*
 * Stand-in for the app's web API (api.example and the other placeholder hosts), which can't be
 * had here. It serves the endpoints the app calls from its own data files (data/ beside
 * this file) and keeps what the app sends (users, settings, access logs) in memory. The hosts
 * file stubs/hosts maps the placeholder hosts to 127.0.0.1, where this server listens on port 80
 * (and 443 with a self-signed certificate, see TlsContext).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    private static ApiServer running;

    /** The stand-in's data: url lists, contents and the rest, read from api-data.json. */
    final JSONObject data;
    /** Users by user_code, with what the app sent for each. */
    public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    /** Access logs as posted. */
    public final List<JSONObject> accessLogs = new ArrayList<JSONObject>();
    /**
     * Status to answer instead of the real work, per path pattern (for failure runs); a negative
     * one drops the connection unanswered, counted in dropped.
     */
    public final Map<String, Integer> failures = new LinkedHashMap<String, Integer>();
    public volatile int dropped;
    /**
     * The contents each user got, by user_code, as posted (ids or content codes of data/contents.json):
     * the diversity results (POST users/{u}/contents/diversity.json; the favourites list, users/{u}/18/contents.json)
     * and the clippings got by scanning codes (POST users/{u}/contents.json; users/{u}/16/contents.json).
     */
    public final Map<String, List<String>> diversityResults = new LinkedHashMap<String, List<String>>();
    public final Map<String, List<String>> clippings = new LinkedHashMap<String, List<String>>();

    private final List<Route> routes = new ArrayList<Route>();
    /** The headers of the request a handler is answering (for endpoints that check them). */
    static final ThreadLocal<com.sun.net.httpserver.Headers> headers = new ThreadLocal<>();
    private HttpServer http;
    private HttpsServer https;

    interface Handler {
        Object handle(Matcher path, Map<String, String> query, JSONObject body) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    /** A reply other than 200 with a JSON body. */
    static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    ApiServer(JSONObject data) {
        this.data = data;
        route("GET", "/url_list\\.json", (p, q, b) -> data.getJSONObject("url_list"));
        route("POST", "/mobile/users\\.json", (p, q, b) -> createUser(b));
        route("POST", "/mobile/users/([^/]+)\\.json", (p, q, b) -> updateUser(p.group(1), b));
        route("POST", "/mobile/access_logs\\.json", (p, q, b) -> {
            accessLogs.add(b.getJSONObject("access_log"));
            return new Reply(201, new JSONObject());
        });
        route("GET", "/pages/(\\w+)\\.html", (p, q, b) -> page(p.group(1)));
        // Each area's endpoints, with their own data files in data/:
        ContentRoutes.register(this);
        QuizRoutes.register(this);
        RestaurantRoutes.register(this);
        DiversityRoutes.register(this);
        ClippingRoutes.register(this);
    }

    /** The data file data/NAME (a JSON object) of one area's endpoints. */
    static JSONObject load(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(home(), "data", name)),
                StandardCharsets.UTF_8));
    }

    /** A plain placeholder picture: one solid colour, picked from the seed, as PNG bytes. */
    static byte[] placeholderImage(String seed) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((seed.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Adds an endpoint: the handler answers a JSON object or array, a Reply, HTML text or image bytes (null: 404). */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Starts the one server of this JVM on the loopback ports, once. */
    public static synchronized ApiServer start() throws Exception {
        if (running == null) {
            running = new ApiServer(load("shell.json"));
        }
        if (!Takeover.holds("stubs.api", running)) {
            Takeover.release("stubs.api");
            running.listen();
            Takeover.register("stubs.api", running, () -> {
                running.http.stop(0);
                running.https.stop(0);
            });
        }
        return running;
    }

    /** Forgets the users and logs of an earlier run. */
    public synchronized void reset() {
        users.clear();
        accessLogs.clear();
        failures.clear();
        dropped = 0;
        diversityResults.clear();
        clippings.clear();
    }

    static String home() {
        return System.getProperty("stubs.home", "stubs") + "/server";
    }

    private void listen() throws Exception {
        // The address the hosts file gives the API host (127.0.0.1 in stubs/hosts).
        InetAddress address = InetAddress.getByName("api.example");
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(TlsContext.create()));
        https.createContext("/", this::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String method = exchange.getRequestMethod();
            headers.set(exchange.getRequestHeaders());
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JSONObject body = body(exchange.getRequestBody());
            Object result = null;
            Integer failure = failureFor(path);
            if (failure != null && failure < 0) {
                dropped++;
                exchange.close();
                return;
            }
            if (failure != null) {
                result = new Reply(failure, new JSONObject().put("error", "failure"));
            } else {
                for (Route route : routes) {
                    Matcher m = route.path.matcher(path);
                    if (route.method.equals(method) && m.matches()) {
                        synchronized (this) {
                            result = route.handler.handle(m, query, body);
                        }
                        break;
                    }
                }
            }
            status = 200;
            if (result instanceof Reply) {
                status = ((Reply) result).status;
                result = ((Reply) result).body;
            }
            if (result == null) {
                status = 404;
                result = new JSONObject().put("error", "not found");
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "image/png";
            } else if (result instanceof String) {
                out = ((String) result).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                out = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Integer failureFor(String path) {
        for (Map.Entry<String, Integer> e : failures.entrySet()) {
            if (path.matches(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private Reply createUser(JSONObject body) throws JSONException {
        JSONObject user = body.optJSONObject("user");
        if (user == null || user.optString("language").isEmpty()) {
            return new Reply(422, new JSONObject().put("error", "user.language is required"));
        }
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        users.put(code, new JSONObject(user.toString()));
        return new Reply(201, new JSONObject().put("user_code", code));
    }

    /**
     * POST users/{code}.json with _method PATCH: stores each field of "user" it is sent
     * (continuous_use_agreed_at: true as the time the consent arrived).
     */
    private Object updateUser(String code, JSONObject body) throws JSONException {
        JSONObject user = users.get(code);
        if (user == null) {
            return new Reply(404, new JSONObject().put("error", "no such user"));
        }
        if (!"PATCH".equals(body.optString("_method"))) {
            return new Reply(422, new JSONObject().put("error", "_method must be PATCH"));
        }
        JSONObject fields = body.optJSONObject("user");
        if (fields != null) {
            for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext();) {
                String key = keys.next();
                user.put(key, "continuous_use_agreed_at".equals(key) && fields.optBoolean(key)
                        ? java.time.Instant.now().toString() : fields.get(key));
            }
        }
        return new JSONObject(user.toString()).put("user_code", code);
    }

    private String page(String name) throws JSONException {
        JSONObject pages = data.getJSONObject("pages");
        if (!pages.has(name)) {
            return null;
        }
        return "<html><body><p>" + pages.getString(name) + "</p></body></html>";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.merge(key, value, (a, b) -> a + "," + b);
        }
        return map;
    }

    private static JSONObject body(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0;) {
            buf.write(chunk, 0, n);
        }
        String text = buf.toString("UTF-8").trim();
        return text.startsWith("{") ? new JSONObject(text) : new JSONObject();
    }
}
