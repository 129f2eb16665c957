/*
 * Reads per-language link URLs for en, it and ja from a network Response and returns a raw HashMap
 * from language code to SitePolicies. loadLinks takes the text from body, or from rawBody if body
 * is null. parseLinks parses that text as a JSON object, and fromJson fills the nine link fields
 * for each language. toString lists all nine fields.
 */
package jp.mivinia.content2;

import static jp.mivinia.common.CommonUtils.isEmpty;
import static jp.mivinia.common.CommonUtils.optJSONObjectOrNull;
import static jp.mivinia.common.CommonUtils.optStringOrNull;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.Response;

/**
 * 言語ごと（en, it, ja）のリンクURLを保持します。
 * 
 */
public final class SitePolicies {

    public String terms;

    public String official;

    public String policy;

    public String map;

    public String rules;

    public String credits;

    public String continuation;
    public String event;
    public String salone;

    private static HashMap parseLinks(final String strJson) {
        LogUtil.logTrace();
        HashMap links = new HashMap();
        // When isEmpty reports the text empty, an empty map with no language keys is returned.
        if (isEmpty(strJson)) {
            return links;
        }

        // Malformed text is logged. The map stays empty because the JSONObject constructor throws
        // before any put.
        try {
            JSONObject assets = new JSONObject(strJson);
            // Each of the three languages is always put, because fromJson returns an instance even
            // for a null object. For example, get("it") gives a SitePolicies with unset fields
            // rather than null when the it object is missing.
            links.put("en", fromJson(optJSONObjectOrNull(assets, "en")));
            links.put("it", fromJson(optJSONObjectOrNull(assets, "it")));
            links.put("ja", fromJson(optJSONObjectOrNull(assets, "ja")));
        } catch (JSONException ex) {
            LogUtil.logException("link url parse failure.", ex);
        }        

        return links;
    }

    /**
     * A null Response gives an empty map. body takes priority over rawBody, and new String(byte[])
     * decodes rawBody with the platform default charset. If both are null, strJson stays null and
     * parseLinks returns an empty map.
     */
    public static HashMap loadLinks(Response subset) {
        LogUtil.logTrace();
        HashMap links = new HashMap();
        if (subset != null) {
            String strJson = null;
            if (subset.body != null) {
                strJson = subset.body;
            } else if (subset.rawBody != null) {
                strJson = new String(subset.rawBody);
            }
        	links = parseLinks(strJson);
        }
        return links;
    }

    /**
     * Never returns null; a null object gives an instance whose nine fields are left unset.
     */
    private static SitePolicies fromJson(JSONObject json) {
        LogUtil.logTrace();
        SitePolicies policies = new SitePolicies();

        if (json != null) {
            policies.terms = optStringOrNull(json, "terms");
            policies.official = optStringOrNull(json, "official");
            policies.policy = optStringOrNull(json, "policy");
            policies.map = optStringOrNull(json, "map");
            policies.rules = optStringOrNull(json, "rules");
            policies.credits = optStringOrNull(json, "credits");
            policies.continuation = optStringOrNull(json, "continuation");
            policies.event = optStringOrNull(json, "event");
            policies.salone = optStringOrNull(json, "salone");
        }

        return policies;
    }
    
    /**
     * String concatenation prints "null" for each unset field.
     */
    @Override
    public String toString() {
        return "["
                + "terms=" + terms
                + ", official=" + official
                + ", policy=" + policy
                + ", map=" + map
                + ", rules=" + rules
                + ", credits=" + credits
                + ", continuation=" + continuation
                + ", event=" + event
                + ", salone=" + salone
                + "]";
    }
}
