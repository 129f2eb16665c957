package com.dalratix.android.infosound.service.serverlist;

import java.util.List;

/**
 * クライアント推奨設定保持クラス
 */
final class ClientConfig
{
	/**
	 * サポートされているクライアントリスト
	 */
	List<String> supportedClients;
	
	/**
	 * サポートされていないクライアントリスト
	 */
	List<String> unsupportedClients;
	
	/**
	 * クライアント設定のシリアル番号
	 */
	long serialNumber = -1;
	
	/**
	 * 2番目のマイクを使用するクライアントリスト
	 */
	List<String> use2ndMicClients;
}
