/*
 * Holds one tutorial page: its ID, the resource IDs for its image, title and message, and a layout
 * type. TutorialPagerAdapter reads the layout type to choose the page layout.
 */
package jp.mivinia;

/**
 * もっと案内のページオブジェクト
 *
 */

public final class TutorialPage {
    /**
     * ページID
     */
    public int id;
    /**
     * 画像ID
     */
    public int imageResId;
    /**
     * タイトルID
     */
    public int titleResId;
    /**
     * 内容ID
     */
    public int messageResId;
    /**
     * レイアウトのタイプ
     */
    public int layoutType;

    public TutorialPage(final int pId, final int pImageResId, final int pTitleResId,
            final int pMessageResId) {
        // The public constructor delegates to the private one, so outside callers cannot choose
        // the layout type.
        this(pId, pImageResId, pTitleResId, pMessageResId, (byte) 0);
    }

    private TutorialPage(final int pId, final int pImageResId, final int pTitleResId,
            final int pMessageResId, final byte pLayoutType) {
        id = pId;
        imageResId = pImageResId;
        titleResId = pTitleResId;
        messageResId = pMessageResId;
        layoutType = 1;
    }
}
