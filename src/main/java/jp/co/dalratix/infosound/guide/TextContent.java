/*
 * A Guide with no audio file, which GuideHandler reports to the app by its path alone.
 */
package jp.co.dalratix.infosound.guide;

/**
 * ファイルに紐づかないコンテントタイプ。
 */
public final class TextContent extends Guide {
    /**
     * コンストラクタ。
     * @param coneventId このコンテントに対応するコンテントID
     */
    public TextContent(final String coneventId) {
        super(coneventId);
    }
}
