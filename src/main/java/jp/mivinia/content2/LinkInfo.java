/*
 * A plain holder for a link's label, target URL, caption and image URL.
 */
package jp.mivinia.content2;

public final class LinkInfo {
    public String label;

    public String url;

    public String caption;

    public String imageUrl;
}
