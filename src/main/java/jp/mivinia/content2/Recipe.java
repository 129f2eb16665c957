/*
 * Parses recipe JSON text into a Recipe. Name, description, ingredient, servings and image URL are
 * kept as strings. The recipe_details array becomes RecipeStep objects through
 * RecipeStep.parseList. Null or unparsable text gives null.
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
 * レシピ情報
 * 
 */
public final class Recipe {
    /**
     * ID
     */
    private String id;

    /**
     * 料理名
     */
    public String name;

    /**
     * 説明
     */
    public String description;

    /**
     * 材料
     */
    public String ingredient;

    /**
     * 何人分
     */
    public String servings;

    /**
     * A raw List of RecipeStep built from recipe_details. After fromJson it is empty rather than
     * null.
     */
    public List details;

    /**
     * 画像URL
     */
    public String imageUrl;

    public static Recipe fromJson(final String jsonString) {
        LogUtil.logTrace();
        if (jsonString == null) {
            LogUtil.logWarn("json string is null.");
            return null;
        }
        JSONObject json;
        try {
            // A parse failure is logged and returns null, so callers cannot tell malformed JSON
            // apart from a null input.
            json = new JSONObject(jsonString);
        } catch (JSONException ex) {
            LogUtil.logWarn("json object parse error.");
            return null;
        }

        Recipe recipe = new Recipe();
        recipe.id = optStringOrNull(json, "id");
        recipe.name = optStringOrNull(json, "name");
        recipe.description = optStringOrNull(json, "description");
        recipe.ingredient = optStringOrNull(json, "ingredient");
        recipe.servings = optStringOrNull(json, "servings");
        recipe.imageUrl = optStringOrNull(json, "image_url");

        // A missing recipe_details array still gives an empty details list, because parseList
        // handles a null array.
        JSONArray dishes = optJSONArrayOrNull(json, "recipe_details");
        recipe.details = RecipeStep.parseList(dishes);
        return recipe;
    }
}
