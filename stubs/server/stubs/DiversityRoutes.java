/*
 * Stand-in endpoints of the web API for Diversity (part of ApiServer, see there): the pictures of
 * the exhibits' contents (images.example/image/<id>-s.jpg, a plain placeholder picture for each
 * id), and the upload of a visitor's results (POST users/<code>/contents/diversity.json on
 * api.service.example), which keeps the content codes each user sent, as sent, in
 * ApiServer.diversityResults, where the archive's favourites list reads them.
 */
package stubs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DiversityRoutes {
    private DiversityRoutes() {
    }

    static void register(ApiServer s) {
        s.route("GET", "/image/([A-Za-z0-9_]+)-s\\.jpg", (p, q, b) -> ApiServer.placeholderImage(p.group(1)));
        s.route("POST", "/mobile/users/([^/]+)/contents/diversity\\.json", (p, q, b) -> upload(s, p.group(1), b));
    }

    /** Adds the content codes sent to the user's results; 201 with all of them. */
    private static Object upload(ApiServer s, String code, JSONObject body) throws JSONException {
        if (!s.users.containsKey(code)) {
            return new ApiServer.Reply(404, new JSONObject().put("error", "no such user"));
        }
        JSONArray codes = body.optJSONArray("content_codes");
        if (codes == null) {
            return new ApiServer.Reply(422, new JSONObject().put("error", "content_codes is required"));
        }
        List<String> kept = s.diversityResults.computeIfAbsent(code, k -> new ArrayList<String>());
        for (int i = 0; i < codes.length(); i++) {
            kept.add(codes.getString(i));
        }
        return new ApiServer.Reply(201, new JSONObject().put("user_code", code)
                .put("content_codes", new JSONArray(kept)));
    }
}
