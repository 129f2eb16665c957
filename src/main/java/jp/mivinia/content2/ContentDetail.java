/*
 * Builds a ContentDetail from a JSONObject that has already been parsed. It copies the top-level
 * strings, turns the optional nested theme object into a ThemeInfo, and passes the
 * related_contents array to RelatedContent.parseArray. A null input gives null, not an empty
 * instance, so callers must check the result before reading fields.
 */
package jp.mivinia.content2;

import static jp.mivinia.common.CommonUtils.optJSONArrayOrNull;
import static jp.mivinia.common.CommonUtils.optJSONObjectOrNull;
import static jp.mivinia.common.CommonUtils.optStringOrNull;

import org.json.JSONArray;
import org.json.JSONObject;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * コンテンツの詳細情報を保持します。
 * 
 */
public final class ContentDetail {
    public String id;

    private String contentCode;

    public String name;

    public String description;

    public String relatedUrl;

    public String imageUrl;

    public ThemeInfo theme;

    public RelatedContent[] relatedContents;

    /**
     * Each string field is read through optStringOrNull by its snake_case key.
     */
    public static ContentDetail fromJson(JSONObject json) {
        LogUtil.logTrace();
        if (json == null) {
            LogUtil.logWarn("json is null.");
            return null;
        }

        ContentDetail content = new ContentDetail();
        content.id = optStringOrNull(json, "id");
        content.contentCode = optStringOrNull(json, "content_code");
        content.name = optStringOrNull(json, "name");
        content.description = optStringOrNull(json, "description");
        content.relatedUrl = optStringOrNull(json, "related_url");
        content.imageUrl = optStringOrNull(json, "image_url");

        // The theme field stays null when optJSONObjectOrNull gives no object. Otherwise a new
        // ThemeInfo receives the theme's name, description and related_url.
        JSONObject theme = optJSONObjectOrNull(json, "theme");
        ThemeInfo themeInfo = null;
        LogUtil.logTrace();
        if (theme == null) {
            LogUtil.logWarn("json is null.");
        } else {
            themeInfo = new ThemeInfo();
            themeInfo.name = optStringOrNull(theme, "name");
            themeInfo.description = optStringOrNull(theme, "description");
            themeInfo.relatedUrl = optStringOrNull(theme, "related_url");
        }
        content.theme = themeInfo;

        // RelatedContent.parseArray returns null for a null array, so relatedContents can be null.
        // This differs from the list parsers, which return an empty list.
        JSONArray contAry = optJSONArrayOrNull(json, "related_contents");
        content.relatedContents = RelatedContent.parseArray(contAry);

        return content;
    }
}
