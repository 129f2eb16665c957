package com.dalratix.android.infosound.service.api.message;

/**
 * @brief プリフェッチメッセージ
 */
public final class PrefetchMessage extends BaseMessage {

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/** プリフェッチ数 */
	private final int prefetchCount;

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/**
	 * @brief プライベートコンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param prefetchCount プリフェッチ数
	 */
	@Deprecated
	private PrefetchMessage(boolean urgent, int prefetchCount) {
		// The type is fixed as "PrefetchMessage". prefetchCount is final, and zero or negative
		// values are stored unchanged.
		super("PrefetchMessage", urgent);

		this.prefetchCount = prefetchCount;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param prefetchCount プリフェッチ数
	 * @param tag タグ
	 */
	public PrefetchMessage(boolean urgent, int prefetchCount, String tag) {
		// tag is set after the chain because this() must come first.
		this(urgent, prefetchCount);

		this.tag = tag;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public final String toString() {
		return super.toString() + " { " + prefetchCount + " } ";
	}

}
