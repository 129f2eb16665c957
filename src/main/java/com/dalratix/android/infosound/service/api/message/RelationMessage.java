package com.dalratix.android.infosound.service.api.message;

/**
 * @brief リレーションメッセージ
 */
public final class RelationMessage extends BaseMessage {

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/** アイテム */
	private final ItemInfo item;

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/**
	 * @brief コンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param item アイテム
	 * @param tag タグ
	 */
	public RelationMessage(boolean urgent, ItemInfo item, String tag) {
		// There is only one constructor. item is stored as given, and a null item prints as
		// "null".
		super("RelationMessage", urgent);

		this.item = item;
		this.tag  = tag;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public final String toString() {
		return super.toString() + " { " + item + " } ";
	}

}
