package com.dalratix.android.infosound.service.api.message;

/**
 * @brief スタンプエレメント
 */
public final class StampElement extends BaseMessage {

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/** スタンプオブジェクトのID */
	private String stampName;

	/** スタンプID */
	private int stampIdValue;

	/** x座標 */
	private int x;

	/** y座標 */
	private int y;

	/** 横幅 */
	private int elementWidth;

	/** 縦幅 */
	private int elementHeight;

	/** 反転するか */
	private boolean flipped;

	/** カラーID */
	private int colorIndex;

	/** 最初の画像ナンバー */
	private int frameIndex;

	/** 画像数 */
	private int frameCount;

	/** 順序 */
	private int order;

	/** 画像のパス */
	private String imagePath;

	/** サムネイルのパス */
	private String thumbPath;

	/** キャプション */
	private String caption;

	/** 利用可能な最低レベル */
	private int minLevel;

	/** 利用可能な最高レベル */
	private int maxLevel;

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/**
	 * @brief プライベートコンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param stampName スタンプオブジェクトのID
	 * @param stampIdValue スタンプID
	 * @param x x座標
	 * @param y y座標
	 * @param elementWidth 横幅
	 * @param elementHeight 縦幅
	 * @param flipped 反転するか
	 */
	@Deprecated
	private StampElement(boolean urgent, String stampName, int stampIdValue, int x, int y, int elementWidth, int elementHeight, boolean flipped) {
		// The type is fixed as "StampElement". Position, size and flip are set first; the
		// remaining fields keep their defaults until the next step.
		super("StampElement", urgent);

		this.stampName   = stampName;
		this.stampIdValue     = stampIdValue;
		this.x           = x;
		this.y           = y;
		this.elementWidth      = elementWidth;
		this.elementHeight     = elementHeight;
		this.flipped     = flipped;
	}

	/**
	 * @brief プライベートコンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param stampName スタンプオブジェクトのID
	 * @param stampIdValue スタンプID
	 * @param x x座標
	 * @param y y座標
	 * @param elementWidth 横幅
	 * @param elementHeight 縦幅
	 * @param flipped 反転するか
	 * @param colorIndex カラーID
	 * @param frameIndex 最初の画像ナンバー
	 * @param frameCount 画像数
	 * @param order 順序
	 * @param imagePath 画像のパス
	 * @param thumbPath サムネイルのパス
	 * @param caption キャプション
	 * @param minLevel 利用可能な最低レベル
	 * @param maxLevel 利用可能な最高レベル
	 */
	@Deprecated
	private StampElement(boolean urgent, String stampName, int stampIdValue, int x, int y, int elementWidth, int elementHeight, boolean flipped, int colorIndex, int frameIndex, int frameCount, int order, String imagePath, String thumbPath, String caption, int minLevel, int maxLevel) {
		this(urgent, stampName, stampIdValue, x, y, elementWidth, elementHeight, flipped);

		// The frame and level fields are stored as given. Nothing here checks that frameCount is
		// positive or that minLevel is at most maxLevel.
		this.colorIndex = colorIndex;
		this.frameIndex = frameIndex;
		this.frameCount = frameCount;
		this.order      = order;
		this.imagePath  = imagePath;
		this.thumbPath  = thumbPath;
		this.caption    = caption;
		this.minLevel   = minLevel;
		this.maxLevel   = maxLevel;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param stampName スタンプオブジェクトのID
	 * @param stampIdValue スタンプID
	 * @param x x座標
	 * @param y y座標
	 * @param elementWidth 横幅
	 * @param elementHeight 縦幅
	 * @param flipped 反転するか
	 * @param colorIndex カラーID
	 * @param frameIndex 最初の画像ナンバー
	 * @param frameCount 画像数
	 * @param order 順序
	 * @param imagePath 画像のパス
	 * @param thumbPath サムネイルのパス
	 * @param caption キャプション
	 * @param minLevel 利用可能な最低レベル
	 * @param maxLevel 利用可能な最高レベル
	 * @param tag タグ
	 */
	public StampElement(boolean urgent, String stampName, int stampIdValue, int x, int y, int elementWidth, int elementHeight, boolean flipped, int colorIndex, int frameIndex, int frameCount, int order, String imagePath, String thumbPath, String caption, int minLevel, int maxLevel, String tag) {
		// This is the only public constructor. Its argument order must match the private one
		// exactly, because many neighbouring parameters are int.
		this(urgent, stampName, stampIdValue, x, y, elementWidth, elementHeight, flipped, colorIndex, frameIndex, frameCount, order, imagePath, thumbPath, caption, minLevel, maxLevel);

		this.tag = tag;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public final String toString() {
		return super.toString() + " { " + stampName + " / " + stampIdValue + " / " + x + " / " + y + " / " + elementWidth + " / " + elementHeight + " / " + flipped + " / " + colorIndex + " / " + frameIndex + frameCount + " / " + order + " / " + imagePath + thumbPath + " / " + caption + " / " + minLevel + " / " + maxLevel + " } ";
	}

}
