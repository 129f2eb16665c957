package com.dalratix.android.infosound.service.api.message;

/**
 * @brief キャッシュインポートメッセージ
 */
public final class CacheImportMessage extends BaseMessage {

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/** インポート数 */
	private final int importCount;

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/**
	 * @brief プライベートコンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param importCount インポート数
	 */
	@Deprecated
	private CacheImportMessage(boolean urgent, int importCount) {
		// The type is fixed as "CacheImportMessage". importCount is final and cannot change after
		// construction.
		super("CacheImportMessage", urgent);

		this.importCount = importCount;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param importCount インポート数
	 * @param tag タグ
	 */
	public CacheImportMessage(boolean urgent, int importCount, String tag) {
		// tag is set after the chain because this() must be the first statement.
		this(urgent, importCount);

		this.tag = tag;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public final String toString() {
		return super.toString() + " { " + importCount + " } ";
	}

}
