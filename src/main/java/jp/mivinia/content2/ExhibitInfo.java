/*
 * A plain holder for an exhibit's text fields and its related content items; it does no parsing.
 */
package jp.mivinia.content2;

public final class ExhibitInfo {
    public String title;

    public String subtitle;

    public String summary;

    public String details;

    public String notes;

    public RelatedContent[] items;
}
