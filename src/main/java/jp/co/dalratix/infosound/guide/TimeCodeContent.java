/*
 * A OneShotGuide with timing. GuideHandler delays its audio by offsetTime plus intervalTime times
 * index, and init reads the first two from the catalog JSON.
 */
package jp.co.dalratix.infosound.guide;

/**
 * Timecodeに紐づくコンテントタイプ。
 */
public final class TimeCodeContent extends OneShotGuide {
    /**
     * コンストラクタ。
     * @param coneventId このコンテントに対応するコンテントID
     */
    public TimeCodeContent(final String coneventId) {
        super(coneventId);
    }
    /**
     * タイムコードのインデックス。
     */
    public int index = 0;

    /**
     * 最初のオフセット時間
     */
    public int offsetTime = 0;

    /**
     * インターバル時間
     */
    public int intervalTime = 0;
}
