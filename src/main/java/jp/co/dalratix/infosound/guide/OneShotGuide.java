/*
 * A guide with per-language audio files; localize picks the requested language, falls back to
 * "en", and otherwise returns null.
 */
package jp.co.dalratix.infosound.guide;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneShotGuide extends Guide {
	public OneShotGuide(String path) {
		super(path);
	}

	protected HashMap translations = new HashMap();

	public final String localize(String lang) {
		String filename = (String)this.translations.get(lang);
		if (filename == null) {
			filename = (String)this.translations.get("en");
		}
		return filename;
	}

	public final void loadTranslations(JSONArray translations, String basenameTrans) throws JSONException {
		JSONObject translation = null;
		for (int i = 0; i < translations.length(); i += 1) {
			translation = translations.getJSONObject(i);
			// Each entry needs Lang, AudioFile and Type; for example, basename "v/" with "a01" and
			// "mp3" gives "v/a01.mp3". A repeated Lang overwrites the earlier entry.
			this.translations.put(translation.getString("Lang"),
					basenameTrans + translation.getString("AudioFile") + "." + translation.getString("Type"));
		}
	}
}
