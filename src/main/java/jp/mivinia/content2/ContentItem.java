/*
 * Converts between JSON array text and a raw List of ContentItem, and back to a JSONArray. Both
 * directions use the same four keys: id, name, description and image_url. parseList hands each
 * element to parse, toJsonArray writes the reverse, and contains compares entries by id alone. The
 * List is raw, and toJsonArray and contains cast every element to ContentItem, so any other
 * element type throws ClassCastException.
 */
package jp.mivinia.content2;

import static jp.mivinia.common.CommonUtils.isEmpty;
import static jp.mivinia.common.CommonUtils.optStringOrNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * コンテンツ一覧の要素を保持します。
 *
 */
public final class ContentItem {
    public String id;

    public String name;

    public String description;

    public String imageUrl;

    /**
     * コンテンツ一覧のJSON文字列からインスタンスを生成します。
     *
     * @param jsonArrayString コンテンツ一覧のJSON配列の文字列表現です。
     * @return インスタンスのリスト
     */
    public static List parseList(final String jsonArrayString) {
        LogUtil.logTrace();
        List list = new ArrayList();
        // Null text gives an empty list rather than null, so callers can iterate the result
        // directly.
        if (jsonArrayString == null) {
            LogUtil.logWarn("jsonArrayString is null.");
            return list;
        }

        // A JSONException ends the loop but keeps the items already added, so a partial list can
        // come back. It can come from malformed text or from an element that getJSONObject cannot
        // return as an object. For example, the array [{...}, {...}, 5] gives two items.
        try {
            JSONArray array = new JSONArray(jsonArrayString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                ContentItem content = ContentItem.parse(json);
                list.add(content);
            }
        } catch (JSONException ex) {
            LogUtil.logException("error", ex);
        }
        return list;
    }

    /**
     * Copies the four string fields by their snake_case keys. It returns null only when the object
     * itself is null.
     */
    private static ContentItem parse(final JSONObject json) {
        LogUtil.logTrace();
        if (json == null) {
            LogUtil.logWarn("json is null.");
            return null;
        }

        ContentItem content = new ContentItem();
        content.id = optStringOrNull(json, "id");
        content.name = optStringOrNull(json, "name");
        content.description = optStringOrNull(json, "description");
        content.imageUrl = optStringOrNull(json, "image_url");
        return content;
    }

    /**
     * インスタンスの配列からJSONArrayを生成します。
     * 
     * @param list インスタンスの配列
     * @return JSONArray
     */
    public static JSONArray toJsonArray(final List list) {
        LogUtil.logTrace();
        JSONArray array = new JSONArray();
        // A null list gives an empty JSONArray.
        if (list == null) {
            return array;
        }

        JSONObject json;
        for (final Object obj : list) {
            ContentItem content = (ContentItem) obj;
            json = new JSONObject();
            // In org.json, putting a null value removes the key, so a null field is absent from
            // the emitted object. A JSONException skips only that entry, and later entries are
            // still added.
            try {
                json.put("id", content.id);
                json.put("name", content.name);
                json.put("description", content.description);
                json.put("image_url", content.imageUrl);
                array.put(json);
            } catch (JSONException ex) {
                LogUtil.logError("error to json object", ex);
            }
        }

        return array;
    }

    /**
     * 指定した要素を含むかどうか調べます。ID一致のみで判定されます。
     * 
     * @param content 要素
     * @param list リスト
     * @return 含まれる場合true
     */
    public static boolean contains(final ContentItem content, final List list) {
        LogUtil.logTrace();
        // Returns false when content is null or when isEmpty reports its id empty. This means two
        // items that both lack an id never match each other.
        if (content == null || isEmpty(content.id)) {
            return false;
        }
        if (list == null) {
            return false;
        }

        for (Object obj : list) {
            ContentItem item = (ContentItem) obj;
            // Only ids are compared, with equals, so the other fields may differ. A list element
            // whose id is null does not match. A null element in the list throws
            // NullPointerException when its id is read.
            if (content.id.equals(item.id)) {
                return true;
            }
        }

        return false;
    }
}
