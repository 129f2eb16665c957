package com.dalratix.android.infosound.service.api.message;

/**
 * @brief ページ情報を受け取るメッセージ
 */
public final class PageMessage extends UrlMessage {

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/** ページ番号 */
	private int pageNumber;

	/** ページサイズ */
	private int pageSize;

	/** トータルページ数 */
	private int totalPages;

	/** 残りページの有無 */
	private boolean hasMore;

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/**
	 * @brief プライベートコンストラクタ
	 *
	 * @param urgent		緊急度
	 * @param url			URL
	 * @param cached		キャッシュの有効性
	 * @param cacheKey		キャッシュキー
	 * @param pageNumber	ページ番号
	 * @param pageSize		ページサイズ
	 * @param totalPages	トータルページ数
	 * @param hasMore		残りページの有無
	 */
	@Deprecated
	private PageMessage(boolean urgent, String url, boolean cached, String cacheKey, int pageNumber, int pageSize, int totalPages, boolean hasMore) {
		// The type string comes from UrlMessage, so getType() on a page message also returns
		// "URLMessage". The type alone does not tell a page message from a plain URL message.
		super(urgent, url, cached, cacheKey);

		// The page fields are stored as given. Nothing here checks that pageNumber fits within
		// totalPages, or that hasMore agrees with them.
		this.pageNumber = pageNumber;
		this.pageSize   = pageSize;
		this.totalPages = totalPages;
		this.hasMore    = hasMore;
	}

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/**
	 * @brief コンストラクタ
	 *
	 * @param urgent		緊急度
	 * @param url			URL
	 * @param cached		キャッシュの有効性
	 * @param cacheKey		キャッシュキー
	 * @param pageNumber	ページ番号
	 * @param pageSize		ページサイズ
	 * @param totalPages	トータルページ数
	 * @param hasMore		残りページの有無
	 * @param tag			タグ
	 */
	public PageMessage(boolean urgent, String url, boolean cached, String cacheKey, int pageNumber, int pageSize, int totalPages, boolean hasMore, String tag) {
		// Java requires this() as the first statement, so tag can only be set afterwards. The
		// private overload leaves it null.
		this(urgent, url, cached, cacheKey, pageNumber, pageSize, totalPages, hasMore);

		this.tag = tag;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public final String toString() {
		// Appends number / size / total / hasMore, in that order, after the text from UrlMessage
		// and BaseMessage.
		return super.toString() + " { " + pageNumber + " / " + pageSize + " / " + totalPages + " / " + hasMore + " } ";
	}

}
