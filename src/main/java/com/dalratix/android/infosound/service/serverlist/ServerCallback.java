package com.dalratix.android.infosound.service.serverlist;

/**
 * サーバ一覧取得完了時に通知されるコールバッククラス
 */
public interface ServerCallback
{
	/**
	 * サーバ一覧取得完了時に呼び出される
	 * 
	 * @param state サーバ一覧取得処理の結果
	 */
	public void onResult(final UpdateState state);
	
	/**
	 * サーバ一覧がアップデートされたときに呼び出される
	 */
	public void onSuccess();
}
