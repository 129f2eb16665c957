/*
 * Stand-in data for the content resolution of the sound-recognition service, served by SoundServer
 * (the ID resolution service and the content info service, which can't be had): the answers of
 * data/sound-contents.json, one content for each Detail type the service's parsers read (gift,
 * stamp rally with its stamp card and stamps, stamp book, prefetch, preview, relation, URL with
 * a broadcasters extension) and contents of each expiry rule (an Expire already past, and the
 * hourly, daily, monthly and yearly cache policies).
 */
package stubs;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SoundContents {
    private SoundContents() {
    }

    /** Adds the ID resolution answers and the contents of data/sound-contents.json to the data. */
    static void addTo(JSONObject data) throws IOException, JSONException {
        JSONObject more = ApiServer.load("sound-contents.json");
        JSONArray services = data.getJSONArray("services");
        JSONArray moreServices = more.getJSONArray("services");
        for (int i = 0; i < moreServices.length(); i++) {
            services.put(moreServices.getJSONObject(i));
        }
        JSONObject contents = data.getJSONObject("contents");
        JSONObject moreContents = more.getJSONObject("contents");
        for (Iterator<String> ids = moreContents.keys(); ids.hasNext();) {
            String id = ids.next();
            contents.put(id, moreContents.getJSONObject(id));
        }
    }
}
