package com.dalratix.android.infosound.service.api.message;

import com.dalratix.android.infosound.service.api.error.ErrorParcel;

import java.io.Serializable;

/**
 * @brief API実行結果構造
 */
public final class ApiResult implements Serializable {

	/** 実行結果コード */
	private final int resultCode;

	/** エンドポイント */
	private final String endpoint;

	/** 実行パス */
	private final String path;

	/** 取得された情報 */
	private ItemInfo data;

	/** トークン */
	private String token;

	/** エラーパーセラブル */
	private ErrorParcel error;

	/**
	 * @brief 実行結果構造
	 *
	 * @param resultCode	実行結果コード
	 * @param endpoint		エンドポイント
	 * @param path			実行パス
	 */
	public ApiResult(int resultCode, String endpoint, String path) {
		// resultCode, endpoint and path are final. data, token and error start null and are filled
		// only through setters, so their getters can return null.
		this.resultCode = resultCode;
		this.endpoint   = endpoint;
		this.path	    = path;
		this.data       = null;
		this.token      = null;
		this.error      = null;
	}

	/**
	 * @brief 実行結果コードの取得
	 *
	 * @return 実行結果コード
	 */
	public final int getResultCode() {
		return resultCode;
	}

	/**
	 * @brief 取得された情報の設定
	 *
	 * @param data 取得された情報
	 */
	public final void setData(ItemInfo data) {
		// Each setter overwrites any earlier value. Passing null clears the field.
		this.data = data;
	}

	/**
	 * @brief エラーパーセラブルの設定
	 *
	 * @param error エラーパーセラブル
	 */
	public final void setError(ErrorParcel error) {
		this.error = error;
	}

	/**
	 * @brief トークンの設定
	 *
	 * @param token トークン
	 */
	public final void setToken(String token) {
		this.token = token;
	}

	public final String getEndpoint() {
		return endpoint;
	}

	public final String getPath() {
		return path;
	}

	public final ItemInfo getData() {
		return data;
	}

	public final String getToken() {
		return token;
	}

	public final ErrorParcel getError() {
		return error;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public final String toString() {
		return super.toString() + " { " + resultCode + " / " + data + " / " + token + " / " + error + " } ";
	}
}
