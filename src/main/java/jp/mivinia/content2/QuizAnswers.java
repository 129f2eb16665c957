/*
 * Wraps a map from the answer numbers 1 to 4 to strings. The values are read from a JSON object
 * whose keys are the digit strings "1" to "4". parse always returns an instance, which may hold no
 * entries, and get looks values up by int index.
 */
package jp.mivinia.content2;

import static jp.mivinia.common.CommonUtils.optStringOrNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * 番号（1〜4）ごとの文字列を保持するラップクラスです。
 * 
 */
public final class QuizAnswers {
    /**
     * キーは番号（1〜4）です。
     */
    private Map answers = new HashMap();

    public static QuizAnswers parse(final String jsonString) {
        LogUtil.logTrace();
        QuizAnswers map = new QuizAnswers();
        // Null text returns an empty wrapper, so get then gives null for every index.
        if (jsonString == null) {
            LogUtil.logWarn("jsonString is null.");
            return map;
        }

        // Malformed text is logged and the wrapper is still returned. In that case get gives null
        // for every index.
        try {
            JSONObject json = new JSONObject(jsonString);
            // The int keys are autoboxed to Integer, which matches the boxing in get. Only the
            // keys 1 to 4 are ever stored.
            map.put(1, optStringOrNull(json, Integer.toString(1)));
            map.put(2, optStringOrNull(json, Integer.toString(2)));
            map.put(3, optStringOrNull(json, Integer.toString(3)));
            map.put(4, optStringOrNull(json, Integer.toString(4)));
        } catch (JSONException ex) {
            LogUtil.logException("error", ex);
        }

        return map;
    }

    private void put(final int index, final String id) {
        LogUtil.logTrace();
        if (this.answers == null) {
            this.answers = new HashMap();
        }
        this.answers.put(index, id);
    }

    public String get(final int index) {
        LogUtil.logTrace();
        if (this.answers == null) {
            return null;
        }
        // Returns null both for an index that was never stored, such as get(5), and for one stored
        // with a null value. The caller cannot tell these two cases apart.
        if (!this.answers.containsKey(index)) {
            return null;
        }
        return (String) this.answers.get(index);
    }
}
