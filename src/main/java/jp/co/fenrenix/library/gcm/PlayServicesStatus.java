package jp.co.fenrenix.library.gcm;

/**
 * GooglePlayServiceのバージョンチェック結果
 */
public enum PlayServicesStatus {
	/**
	 * GooglePlayServiceが利用可能である
	 */
	AVAILABLE,
	/**
	 * ユーザアクションで利用可能になる
	 */
	USER_RECOVERABLE_ERROR,
	/**
	 * GooglePlayServiceの未サポート端末である
	 */
	NOT_AVAILABLE;
}
