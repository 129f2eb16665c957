/*
 * Parses a JSONArray of dish objects into a raw List of Dish, keeping array order. parse reads
 * five string fields from each element, including image_url_org for the original image URL.
 * Menu2.fromJson uses this for its dishes array.
 */
package jp.mivinia.content2;

import static jp.mivinia.common.CommonUtils.optStringOrNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * 料理の情報を保持します。
 * 
 */
public final class Dish {
    public String id;

    public String name;

    public String description;

    public String imageUrl;

    public String imageUrlOrg;

    public static List parseList(final JSONArray jsonArray) {
        LogUtil.logTrace();
        List list = new ArrayList();
        // A null array gives an empty list, so callers such as Menu2 get an empty list rather than
        // null.
        if (jsonArray == null) {
            LogUtil.logWarn("json is null.");
            return list;
        }

        // A JSONException from an element that is not an object ends the loop. Dishes parsed
        // before that element stay in the list.
        try {
            JSONObject json;
            Dish dish;
            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);
                dish = Dish.parse(json);
                // parse returns null only for a null object, and such entries are left out of the
                // list.
                if (dish != null) {
                    list.add(dish);
                }
            }
        } catch (JSONException ex) {
            LogUtil.logError("json error.", ex);
        }

        return list;
    }

    private static Dish parse(final JSONObject json) {
        LogUtil.logTrace();
        if (json == null) {
            LogUtil.logWarn("json is null.");
            return null;
        }

        Dish dish = new Dish();
        dish.id = optStringOrNull(json, "id");
        dish.name = optStringOrNull(json, "name");
        dish.description = optStringOrNull(json, "description");
        dish.imageUrl = optStringOrNull(json, "image_url");
        dish.imageUrlOrg = optStringOrNull(json, "image_url_org");
        return dish;
    }
}
