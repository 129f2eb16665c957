package com.dalratix.android.infosound.service.api.message;

/**
 * @brief ギフトメッセージガイド
 */
public final class GiftMessage extends BaseMessage {

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/** 送信元 */
	private String sender;

	/** 受け取った数 */
	private int quantity;

	/** 受け取った日付 */
	private long sentAt;

	/** 開封済みフラグ */
	private boolean opened;

	/** メモ */
	private String note;

	/** 有効期限 */
	private long expiresAt;

	/** ギフトコード */
	private String giftCode;

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/**
	 * @brief コンストラクタ（コンストラクタ連鎖用）
	 *
	 * @param urgent	緊急度
	 * @param sender	送信元
	 * @param quantity	受け取った数
	 * @param sentAt	受け取った日付
	 */
	@Deprecated
	private GiftMessage(boolean urgent, String sender, int quantity, long sentAt) {
		// The type is fixed as "GiftMessage". sentAt and expiresAt are plain long values; no unit,
		// range or ordering between them is checked here.
		super("GiftMessage", urgent);

		this.sender   = sender;
		this.quantity = quantity;
		this.sentAt   = sentAt;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param urgent	緊急度
	 * @param sender	送信元
	 * @param quantity	受け取った数
	 * @param sentAt	受け取った日付
	 * @param opened	開封済みフラグ
	 * @param note		メモ
	 * @param expiresAt	有効期限
	 * @param giftCode	ギフトコード
	 */
	@Deprecated
	private GiftMessage(boolean urgent, String sender, int quantity, long sentAt, boolean opened, String note, long expiresAt, String giftCode) {
		// opened, note, expiresAt and giftCode stay at their defaults inside the four-argument
		// constructor until this step sets them.
		this(urgent, sender, quantity, sentAt);

		this.opened    = opened;
		this.note      = note;
		this.expiresAt = expiresAt;
		this.giftCode  = giftCode;
	}

	/**
	 * @brief コンストラクタ
	 * @param urgent	緊急度
	 * @param sender	送信元
	 * @param quantity	受け取った数
	 * @param sentAt	受け取った日付
	 * @param opened	開封済みフラグ
	 * @param note		メモ
	 * @param expiresAt	有効期限
	 * @param giftCode	ギフトコード
	 * @param tag		タグ
	 */
	public GiftMessage(boolean urgent, String sender, int quantity, long sentAt, boolean opened, String note, long expiresAt, String giftCode, String tag) {
		// tag is assigned last, after both private steps have run.
		this(urgent, sender, quantity, sentAt, opened, note, expiresAt, giftCode);

		this.tag = tag;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public final String toString() {
		// Prints every gift field, including giftCode and note, after the base text.
		return super.toString() + " { " + sender + " / " + quantity + " / " + sentAt + " / " + opened + " / " + note + " / " + expiresAt + " / " + giftCode + " } ";
	}

}
