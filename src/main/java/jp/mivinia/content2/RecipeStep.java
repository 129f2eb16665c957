/*
 * Parses a JSONArray of recipe step objects into a raw List of RecipeStep, keeping array order.
 * Each step holds id, position_name, description and image_url. Recipe.fromJson calls parseList
 * for its recipe_details array.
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
 * レシピの1ステップ毎の情報を保持します。
 *
 */
public final class RecipeStep {
    /**
     * ID
     */
    private String id;

    /**
     * ポジション名
     */
    public String positionName;

    /**
     * 説明
     */
    public String description;

    /**
     * 画像URL
     */
    public String imageUrl;

    public static List parseList(final JSONArray jsonArray) {
        LogUtil.logTrace();
        List list = new ArrayList();
        // A null array gives an empty list rather than null.
        if (jsonArray == null) {
            LogUtil.logWarn("json is null.");
            return list;
        }

        // A JSONException from an element that is not an object ends the loop. Steps parsed before
        // it remain in the list.
        try {
            JSONObject json;
            RecipeStep step;
            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);
                step = RecipeStep.parse(json);
                // parse returns null only for a null object, and such entries are skipped.
                if (step != null) {
                    list.add(step);
                }
            }
        } catch (JSONException ex) {
            LogUtil.logError("json error.", ex);
        }

        return list;
    }

    /**
     * Copies the four string fields by their snake_case keys. It returns null only when the object
     * is null.
     */
    private static RecipeStep parse(final JSONObject json) {
        LogUtil.logTrace();
        if (json == null) {
            LogUtil.logWarn("json is null.");
            return null;
        }

        RecipeStep step = new RecipeStep();
        step.id = optStringOrNull(json, "id");
        step.positionName = optStringOrNull(json, "position_name");
        step.description = optStringOrNull(json, "description");
        step.imageUrl = optStringOrNull(json, "image_url");
        return step;
    }
}
