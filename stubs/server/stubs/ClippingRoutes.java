/*
 * Part of the web API stand-in: the endpoint the camera scan (chameleon code) calls on
 * gallery-server.example. POST users/{u}/contents.json registers the content a scanned code stands
 * for: it answers 201 with that content's detail from data/contents.json (the entry whose
 * chameleon_code is the code sent) and adds it to the user's clippings (ApiServer.clippings), which
 * the clippings list users/{u}/16/contents.json (ContentRoutes) shows.
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ClippingRoutes {
    private static JSONArray contents;

    private ClippingRoutes() {
    }

    static void register(ApiServer s) {
        try {
            contents = ApiServer.load("contents.json").getJSONArray("contents");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("data/contents.json", e);
        }
        s.route("POST", "/mobile/users/([^/]+)/contents\\.json", (p, q, b) -> clip(s, p.group(1), b));
    }

    /** The scanned code's content, added to the user's clippings; 404 for an unknown user or code. */
    private static ApiServer.Reply clip(ApiServer s, String userCode, JSONObject body) throws JSONException {
        if (!s.users.containsKey(userCode)) {
            return new ApiServer.Reply(404, new JSONObject().put("error", "no such user"));
        }
        String code = body.optString("chameleon_code");
        for (int i = 0; i < contents.length(); i++) {
            JSONObject c = contents.getJSONObject(i);
            if (!code.isEmpty() && code.equals(c.optString("chameleon_code"))) {
                s.clippings.computeIfAbsent(userCode, u -> new ArrayList<String>()).add(c.getString("id"));
                return new ApiServer.Reply(201, ContentRoutes.contentFor(c.getString("id")));
            }
        }
        return new ApiServer.Reply(404, new JSONObject().put("error", "no content for this code"));
    }
}
