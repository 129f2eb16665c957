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
	List supportedClients;
	
	/**
	 * サポートされていないクライアントリスト
	 */
	List unsupportedClients;
	
	/**
	 * クライアント設定のシリアル番号
	 */
	long serialNumber = -1;
	
	/**
	 * 2番目のマイクを使用するクライアントリスト
	 */
	List use2ndMicClients;
}
