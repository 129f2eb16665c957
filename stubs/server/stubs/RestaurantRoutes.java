/*
 * Stand-in for the restaurant endpoints of the app's web API (app-server.example): the restaurant
 * list and each restaurant's page with its dishes, from data/restaurant.json. Like the API, it
 * answers only requests that accept JSON and name the app in their User-Agent (ApiRequests'
 * headers), and 406 otherwise.
 */
package stubs;

import com.sun.net.httpserver.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RestaurantRoutes {
    private RestaurantRoutes() {
    }

    static void register(ApiServer s) {
        JSONObject data = QuizRoutes.load("restaurant.json");
        s.route("GET", "/mobile/restaurants\\.json", (p, q, b) -> checked(list(data)));
        s.route("GET", "/mobile/restaurants/(\\w+)\\.json", (p, q, b) -> checked(restaurant(data, p.group(1))));
        s.route("GET", "/images/(restaurants|dishes|dishes_org)/\\1-([\\w-]+)\\.png",
                (p, q, b) -> ApiServer.placeholderImage(p.group(2)));
    }

    private static Object checked(Object answer) throws JSONException {
        Headers headers = ApiServer.headers.get();
        String accept = headers.getFirst("Accept");
        String agent = headers.getFirst("User-Agent");
        if (accept == null || !accept.contains("application/json") || agent == null || !agent.startsWith("jp.mivinia/")) {
            return new ApiServer.Reply(406, new JSONObject().put("error", "send Accept: application/json and the app's User-Agent"));
        }
        return answer;
    }

    private static JSONArray list(JSONObject data) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray restaurants = data.getJSONArray("restaurants");
        for (int i = 0; i < restaurants.length(); i++) {
            JSONObject r = restaurants.getJSONObject(i);
            out.put(new JSONObject().put("id", r.getString("id")).put("name", r.getString("name"))
                    .put("description", r.getString("description")).put("image_url", QuizRoutes.image("restaurants", r.getString("id"))));
        }
        return out;
    }

    private static JSONObject restaurant(JSONObject data, String id) throws JSONException {
        JSONArray restaurants = data.getJSONArray("restaurants");
        for (int i = 0; i < restaurants.length(); i++) {
            JSONObject r = restaurants.getJSONObject(i);
            if (r.getString("id").equals(id)) {
                JSONArray dishes = new JSONArray();
                JSONArray given = r.getJSONArray("dishes");
                for (int j = 0; j < given.length(); j++) {
                    JSONObject d = given.getJSONObject(j);
                    JSONObject dish = new JSONObject().put("id", d.getString("id")).put("name", d.getString("name"))
                            .put("description", d.getString("description")).put("image_url", QuizRoutes.image("dishes", d.getString("id")));
                    if (!d.optBoolean("plain_image")) {
                        dish.put("image_url_org", QuizRoutes.image("dishes_org", d.getString("id")));
                    }
                    dishes.put(dish);
                }
                return new JSONObject().put("id", id).put("name", r.getString("name"))
                        .put("description", r.getString("description")).put("related_url", r.getString("related_url"))
                        .put("image_url", QuizRoutes.image("restaurants", id)).put("dishes", dishes);
            }
        }
        return null;
    }
}
