/*
 * Part of the web API stand-in: the content and archive endpoints the app calls on its content
 * hosts (content-host.example, archive-app.example, gallery-api.example) and on api.example's
 * search: content detail and innovation, the gallery's content list, the search by food type,
 * category and keyword, the seasonal events, the user's lists (favourites from the diversity
 * results, clippings from scanned codes, theater menu) and the content images as plain
 * placeholder pictures. Everything is worked out from data/contents.json and from what the app
 * posted before (ApiServer.diversityResults, ApiServer.clippings).
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ContentRoutes {
    /** The list numbers of users/{u}/{n}/contents.json that are kept per user. */
    static final String FAVORITES = "18";
    static final String CLIPPINGS = "16";

    private static JSONObject data;

    private ContentRoutes() {
    }

    static void register(ApiServer s) {
        try {
            data = ApiServer.load("contents.json");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("data/contents.json", e);
        }
        s.route("GET", "/mobile/contents\\.json", (p, q, b) -> list(contents()));
        s.route("GET", "/mobile/contents/search\\.json", (p, q, b) -> search(q));
        s.route("GET", "/mobile/contents/([^/]+)\\.json", (p, q, b) -> detail(p.group(1)));
        s.route("GET", "/mobile/users/([^/]+)/contents/innovation\\.json", (p, q, b) ->
                known(s, p.group(1)) ? detail(data.getJSONArray("innovation").getString(0)) : unknownUser());
        s.route("GET", "/mobile/users/([^/]+)/contents/([^/]+)/innovation\\.json", (p, q, b) ->
                known(s, p.group(1)) ? detail(p.group(2)) : unknownUser());
        s.route("GET", "/mobile/users/([^/]+)/(\\d+)/contents\\.json", (p, q, b) ->
                known(s, p.group(1)) ? userList(s, p.group(1), p.group(2)) : unknownUser());
        s.route("GET", "/mobile/seasons_events\\.json", (p, q, b) -> list(data.getJSONArray("seasons_events")));
        s.route("GET", "/mobile/seasons_events/([^/]+)\\.json", (p, q, b) -> seasonsEvent(p.group(1)));
        s.route("GET", "/images/([\\w-]+)\\.png", (p, q, b) ->
                images().contains(p.group(1)) ? ApiServer.placeholderImage(p.group(1)) : null);
    }

    /**
     * The detail of the content whose id, content_code or chameleon_code is the given one, as the
     * content detail endpoints answer it; null when there is none.
     */
    static JSONObject contentFor(String code) throws JSONException {
        JSONObject content = find(code);
        return content == null ? null : detail(content.getString("id"));
    }

    private static JSONArray contents() throws JSONException {
        return data.getJSONArray("contents");
    }

    private static JSONObject find(String code) throws JSONException {
        JSONArray contents = contents();
        for (int i = 0; i < contents.length(); i++) {
            JSONObject c = contents.getJSONObject(i);
            if (code.equals(c.getString("id")) || code.equals(c.optString("content_code"))
                    || code.equals(c.optString("chameleon_code"))) {
                return c;
            }
        }
        return null;
    }

    private static boolean known(ApiServer s, String userCode) {
        return s.users.containsKey(userCode);
    }

    private static ApiServer.Reply unknownUser() throws JSONException {
        return new ApiServer.Reply(404, new JSONObject().put("error", "no such user"));
    }

    /** A list as the app's lists read it: id, name, description and image_url of each entry. */
    private static JSONArray list(JSONArray items) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject c = items.getJSONObject(i);
            out.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                    .put("description", c.optString("description")).put("image_url", c.getString("image_url")));
        }
        return out;
    }

    /** contents/search.json: every condition given must hold (any of the codes of a kind). */
    private static JSONArray search(Map<String, String> q) throws JSONException {
        Set<String> foodTypes = codes(q.get("food_type_codes[]"));
        Set<String> categories = codes(q.get("category_ids[]"));
        String keyword = q.get("keyword");
        List<String> words = keyword == null || keyword.trim().isEmpty() ? new ArrayList<String>()
                : Arrays.asList(keyword.trim().toLowerCase(Locale.ROOT).split("\\s+"));
        JSONArray contents = contents();
        JSONArray found = new JSONArray();
        for (int i = 0; i < contents.length(); i++) {
            JSONObject c = contents.getJSONObject(i);
            String text = (c.getString("name") + " " + c.optString("description")).toLowerCase(Locale.ROOT);
            boolean match = (foodTypes.isEmpty() || foodTypes.contains(c.getString("food_type_code")))
                    && (categories.isEmpty() || categories.contains(c.getString("category_id")));
            for (String word : words) {
                match &= text.contains(word);
            }
            if (match) {
                found.put(c);
            }
        }
        return list(found);
    }

    private static Set<String> codes(String joined) {
        Set<String> set = new HashSet<String>();
        if (joined != null && !joined.isEmpty()) {
            set.addAll(Arrays.asList(joined.split(",")));
        }
        return set;
    }

    /** The content detail: the content, its theme and its related contents. */
    private static JSONObject detail(String id) throws JSONException {
        JSONArray contents = contents();
        for (int i = 0; i < contents.length(); i++) {
            JSONObject c = contents.getJSONObject(i);
            if (c.getString("id").equals(id)) {
                return new JSONObject().put("id", id).put("content_code", c.getString("content_code"))
                        .put("name", c.getString("name")).put("description", c.getString("description"))
                        .put("related_url", c.getString("related_url")).put("image_url", c.getString("image_url"))
                        .put("theme", data.getJSONObject("themes").getJSONObject(c.getString("theme")))
                        .put("related_contents", related(c.getJSONArray("related")));
            }
        }
        return null;
    }

    private static JSONArray related(JSONArray ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject c = find(ids.getString(i));
            out.put(new JSONObject().put("id", c.getString("id")).put("content_code", c.getString("content_code"))
                    .put("image_url", c.getString("image_url")));
        }
        return out;
    }

    /**
     * users/{u}/{n}/contents.json: 18 the favourites (the contents of the user's diversity
     * results), 16 the clippings (the contents the user got by scanning), others from the data's
     * fixed lists (33 the theater menu).
     */
    private static Object userList(ApiServer s, String userCode, String number) throws JSONException {
        List<String> codes;
        if (FAVORITES.equals(number)) {
            codes = s.diversityResults.get(userCode);
        } else if (CLIPPINGS.equals(number)) {
            codes = s.clippings.get(userCode);
        } else if (data.getJSONObject("lists").has(number)) {
            codes = new ArrayList<String>();
            JSONArray ids = data.getJSONObject("lists").getJSONArray(number);
            for (int i = 0; i < ids.length(); i++) {
                codes.add(ids.getString(i));
            }
        } else {
            return null;
        }
        JSONArray items = new JSONArray();
        Set<String> seen = new HashSet<String>();
        if (codes != null) {
            for (String code : codes) {
                JSONObject c = find(code);
                if (c != null && seen.add(c.getString("id"))) {
                    items.put(c);
                }
            }
        }
        return list(items);
    }

    private static JSONObject seasonsEvent(String id) throws JSONException {
        JSONArray events = data.getJSONArray("seasons_events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (e.getString("id").equals(id)) {
                return new JSONObject().put("id", id).put("name", e.getString("name"))
                        .put("subname", e.getString("subname")).put("description", e.getString("description"))
                        .put("image_url", e.getString("image_url"))
                        .put("related_contents", related(e.getJSONArray("related")));
            }
        }
        return null;
    }

    /** The names of the images the data refers to (the last path segment without .png). */
    private static Set<String> images() throws JSONException {
        Set<String> names = new HashSet<String>();
        for (String key : new String[] { "contents", "seasons_events" }) {
            JSONArray items = data.getJSONArray(key);
            for (int i = 0; i < items.length(); i++) {
                String url = items.getJSONObject(i).getString("image_url");
                names.add(url.substring(url.lastIndexOf('/') + 1).replace(".png", ""));
            }
        }
        return names;
    }
}
