package com.dalratix.android.infosound.service.api.message;

import java.util.List;

/**
 * @brief スタンプ帳メッセージガイド
 */
public final class StampBookMessage extends BaseMessage {

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/** スタンプ帳 */
	private final ItemInfo stampBook;

	/** スタンプリスト */
	private final List stamps;

	/** スタンプ数 */
	private final int stampCount;

	/* ///////////////////////////////////////////////////////////////////////////////////////// */
	/**
	 * @brief プライベートコンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param stampBook スタンプ帳
	 * @param stamps スタンプリスト
	 */
	@Deprecated
	private StampBookMessage(boolean urgent, ItemInfo stampBook, List stamps) {
		// The type is fixed as "StampBookMessage".
		super("StampBookMessage", urgent);

		this.stampBook  = stampBook;
		this.stamps     = stamps;
		// stamps must not be null, or size() throws a NullPointerException. The count is taken
		// once, so later additions or removals in the shared list make stampCount differ from
		// stamps.size().
		this.stampCount = stamps.size();
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param stampBook スタンプ帳
	 * @param stamps スタンプリスト
	 * @param tag タグ
	 */
	public StampBookMessage(boolean urgent, ItemInfo stampBook, List stamps, String tag) {
		// tag is set after the chain because this() must be the first statement.
		this(urgent, stampBook, stamps);

		this.tag = tag;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public final String toString() {
		return super.toString() + " { " + stampBook + " / " + stamps + " / " + stampCount + " } ";
	}

}
