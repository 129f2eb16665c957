package com.dalratix.android.infosound.service.api.message;

/**
 * @brief URLを含むメッセージガイドクラス
 */
public class UrlMessage extends BaseMessage {

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/** URL */
	private String url;

	/** キャッシュの有効性 */
	private boolean cached;

	/** キャッシュキー */
	private String cacheKey;

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/**
	 * @brief プライベートコンストラクタ
	 *
	 * @param urgent	緊急度
	 * @param url		URL
	 */
	@Deprecated
	private UrlMessage(boolean urgent, String url) {
		// Every UrlMessage and every subclass gets the fixed type "URLMessage", not its own class
		// name.
		super("URLMessage", urgent);

		this.url = url;
	}

	/**
	 * @brief コンストラクタ（コンストラクタ連鎖用）
	 *
	 * @param urgent	緊急度
	 * @param url		URL
	 * @param cached	キャッシュの有効性
	 * @param cacheKey	キャッシュキー
	 */
	@Deprecated
	public UrlMessage(boolean urgent, String url, boolean cached, String cacheKey) {
		// Inside the two-argument constructor cached and cacheKey are still false and null. They
		// are set only here, after the chain returns.
		this(urgent, url);

		this.cached   = cached;
		this.cacheKey = cacheKey;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param urgent	緊急度
	 * @param url		URL
	 * @param cached	キャッシュの有効性
	 * @param cacheKey	キャッシュキー
	 * @param tag		タグ
	 */
	public UrlMessage(boolean urgent, String url, boolean cached, String cacheKey, String tag) {
		// tag is assigned after the chain because this() must come first.
		this(urgent, url, cached, cacheKey);

		this.tag = tag;
	}

	/**
	 * @brief URLを取得
	 *
	 * @return URL
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public String toString() {
		return super.toString() + " { " + url + " / " + cached + " / " + cacheKey + " } ";
	}

}
