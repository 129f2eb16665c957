/*
 * Converts a JSONArray into a fixed-size RelatedContent array, one slot per element, each reading
 * id, content_code and image_url. ContentDetail.fromJson uses it for related_contents.
 */
package jp.mivinia.content2;

import static jp.mivinia.common.CommonUtils.optStringOrNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * 関連コンテンツを保持するクラスです。
 * 
 */
public final class RelatedContent {
    
    public String id;

    private String contentCode;

    public String imageUrl;

    public static RelatedContent[] parseArray(final JSONArray jsonArray) {
        LogUtil.logTrace();
        RelatedContent[] array = null;
        // Unlike the list parsers, a null input returns null here rather than an empty array.
        if (jsonArray == null) {
            LogUtil.logWarn("jsonArray is null.");
        } else {
            int length = jsonArray.length();
            // The array is sized to the input up front, so a slot whose element is not an object
            // stays null. For example, [{...}, 3, {...}] gives a length-3 array with index 1 null.
            array = new RelatedContent[length];
            for (int i = 0; i < length; i++) {
                // The try block sits inside the loop, so a failing element is logged and the later
                // elements are still parsed.
                try {
                    JSONObject json = jsonArray.getJSONObject(i);
                    RelatedContent rel = new RelatedContent();
                    rel.id = optStringOrNull(json, "id");
                    rel.contentCode = optStringOrNull(json, "content_code");
                    rel.imageUrl = optStringOrNull(json, "image_url");
                    array[i] = rel;
                } catch (JSONException ex) {
                    LogUtil.logException("error", ex);
                }
            }
        }
        return array;
    }
}
