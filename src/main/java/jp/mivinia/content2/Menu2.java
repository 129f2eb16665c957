/*
 * Parses menu JSON text into a Menu2, copying its string fields and handing the dishes array to
 * Dish.parseList. Null or unparsable text gives null, but a missing dishes array still gives an
 * empty list.
 */
package jp.mivinia.content2;

import static jp.mivinia.common.CommonUtils.optJSONArrayOrNull;
import static jp.mivinia.common.CommonUtils.optStringOrNull;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * メニュー詳細情報。
 * 
 */
public final class Menu2 {
    private String id;

    public String name;

    public String description;

    public String relatedUrl;

    public String imageUrl;

    /**
     * A raw List whose elements are Dish. After fromJson it is empty rather than null, because
     * Dish.parseList returns a new list for a null array.
     */
    public List dishes; // Dish

    public static Menu2 fromJson(final String jsonString) {
        LogUtil.logTrace();
        if (jsonString == null) {
            LogUtil.logWarn("json string is null.");
            return null;
        }

        JSONObject json;
        try {
            // A parse error is logged and returns null. Callers therefore cannot tell bad JSON
            // apart from a null string.
            json = new JSONObject(jsonString);
        } catch (JSONException ex) {
            LogUtil.logWarn("json object parse error.");
            return null;
        }

        Menu2 menu = new Menu2();
        menu.id = optStringOrNull(json, "id");
        menu.name = optStringOrNull(json, "name");
        menu.description = optStringOrNull(json, "description");
        menu.relatedUrl = optStringOrNull(json, "related_url");
        menu.imageUrl = optStringOrNull(json, "image_url");

        JSONArray dishes = optJSONArrayOrNull(json, "dishes");
        menu.dishes = Dish.parseList(dishes);
        return menu;
    }
}
