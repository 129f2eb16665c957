package com.dalratix.android.infosound.service.api.message;

/**
 * @brief スタンプメッセージガイド
 */
public final class StampMessage extends BaseMessage {

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/** スタンプ */
	private final ItemInfo stamp;

	/** 譲受人 */
	private final ItemInfo recipient;

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/**
	 * @brief プライベートコンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param stamp スタンプ
	 * @param recipient 譲受人
	 */
	@Deprecated
	private StampMessage(boolean urgent, ItemInfo stamp, ItemInfo recipient) {
		// The type is fixed as "StampMessage". Both ItemInfo references are final and kept without
		// copying.
		super("StampMessage", urgent);

		this.stamp     = stamp;
		this.recipient = recipient;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param stamp スタンプ
	 * @param recipient 譲受人
	 * @param tag タグ
	 */
	public StampMessage(boolean urgent, ItemInfo stamp, ItemInfo recipient, String tag) {
		this(urgent, stamp, recipient);

		this.tag = tag;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public final String toString() {
		// Each ItemInfo prints its owner message too, so this string can be long.
		return super.toString() + " { " + stamp + " / " + recipient + " } ";
	}

}
