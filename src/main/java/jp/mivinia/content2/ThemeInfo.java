/*
 * A plain holder filled by ContentDetail.fromJson from the nested theme object.
 */
package jp.mivinia.content2;

public final class ThemeInfo {
    public String name;

    public String description;

    public String relatedUrl;
}
