/*
 * Builds a ClientConfig from the JSON text of client-list2.json in the app's private files
 * directory, reading supported, unsupported and second-microphone client lists plus a serial
 * number. loadClientConfig reads the file and passes it to parseClientConfig with defaults
 * enabled. When the JSON yields no client lists, the two hard-coded model arrays stand in.
 * readClientListJson returns the same raw text without parsing it.
 */
package com.dalratix.android.infosound.service.serverlist;

import android.content.Context;

import com.dalratix.android.infosound.service.util.FileUtils;
import com.dalratix.android.infosound.service.util.JsonUtils;

import java.util.Arrays;

/**
 * 組み込み済みのクライアント設定をロードするクラス
 */
public final class ClientConfigLoader
{
	/**
	 * サポートされたクライアント
	 */
	static private final String[] supportedModels =
	{
		"HTC Desire",
		"X06HT",
		"IS03",
		"SBM005SH",
		"SC-02B",
		"SO-01B",
		"SH-03C",
		"SO-01C",
		"N-04C",
		"IS04",
		"IS05",
		"IS06",
		"SBM003SH",
		"DM009SH",
		"001HT",
		"T-01C",
		"SBM006SH",
		"SBM007SH",
		"IS11S",
		"IS11SH",
		"PC36100",
		"IS12SH",
		"IS11CA",
		"SH-12C",
		"SC-02C",
		"N-06C",
		"SO-02C",
		"SH-13C",
		"P-07C",
		"F-12C",
		"INFOBAR A01",
		"003P",
		"Nexus S",
		"SBM009SH",
		"SBM009SHY",
		"007HW",
		"DM010SH",
		"SBM007SHK",
		"008Z",
		"SBM101SH",
		"ISW12HT",
		"ISW11M",
		"IS11T",
		"IS11PT",
		"EIS01PT",
		"IS13SH",
		"SO-03C",
		"SO-01D",
		"L-07C",
		"P-01D",
		"T-01D",
		"S51SE",
		"F-03D",
		"P-02D",
		"N-01D",
		"F-05D",
		"SH-01D",
		"SH-02D",
		"F-07D",
		"SH-04D",
		"N-04D",
		"ISW11K",
		"ISW11SC",
		"ISW11F",
		"IS14SH",
		"IS12F",
		"IS11LG",
		"IS11N",
		"INFOBAR C01",
		"101N",
		"101P",
		"SBM102SH",
		"SBM103SH",
		"DM011SH",
		"009Z",
		"Galaxy Nexus",
		"F-08D",
		"P-05D",
		"SO-03D",
		"SH-06D",
		"SO-02D",
		"P-04D",
		"N-05D",
		"SC-05D",
		"IS12S",
		"IS12M",
		"102P",
		"SBM104SH",
		"ISW13HT",
		"GS03",
		"SH-07D",
		"URBANO PROGRESSO",
	};

	/**
	 * サポートされないクライアント
	 */
	static private final String[] unsupportedModels =
	{
		"L-02D",
		"GS02",
		"101K",
		"101DL",
		"GS01",
		"MZ604",
		"SC-01D",
		"F-01D",
		"Docomo H-03A",
		"L04-C",
		"L06-C",
		"N-06D",
		"SC-01D",
		"SC-02D",
		"SC-03D",
		"SH-10B",
		"Sony Tablet P",
		"Sony Tablet S",
		"IS01",
		"003Z",
		"HTC Liberty",
		"S31HW",
		"S42HW",
	};
	
	/**
	 * ロード
	 * 
	 * @param context Android コンテキスト
	 * @return クライアント設定クラス
	 */
	static ClientConfig loadClientConfig(Context context)
	{
		// FileUtils returns an empty string rather than null when the file is absent or
		// unreadable, so parsing always runs. The built-in arrays take over whenever the parsed
		// lists come out null or empty.
		String json = FileUtils.readFileAsString(context, "client-list2.json");
		
		return parseClientConfig(json, true);
	}
	
	/**
	 * JSON 文字列からクライアント設定クラスを作成する
	 * 
	 * @param src JSON 文字列
	 * @param withDefault サポートリストがないときデフォルトのリストを使う
	 * @return クライアント設定クラス
	 */
	static ClientConfig parseClientConfig(final String src, final boolean withDefault)
	{
		ClientConfig conf = new ClientConfig(); 

		// The client lists sit under a nested "VerifiedClients" value read back as text. When it
		// is missing, the empty default is passed on, so both list lookups below work on an empty
		// string.
		String clients = JsonUtils.getString(src, "VerifiedClients", "");
		
		conf.supportedClients = JsonUtils.getStringArray(clients, "Supported");
		conf.unsupportedClients = JsonUtils.getStringArray(clients, "UnSupported");

		// Read from the top level of the document, not from the nested value; it overwrites the
		// field's -1 default.
		conf.serialNumber = JsonUtils.getLong(src, "SerialNumber");
		
		// Unlike VerifiedClients above, this lookup defaults to null rather than an empty string.
		String extensions = JsonUtils.getString(clients, "Extensions", null);
		conf.use2ndMicClients = JsonUtils.getStringArray(extensions, "Use2ndMic");
		
		// Defaults apply only when both lists are null or empty. If either one has entries, the
		// other keeps whatever was parsed, even null.
		boolean supportedModels = (conf.supportedClients != null && !conf.supportedClients.isEmpty()) || 
			(conf.unsupportedClients != null && !conf.unsupportedClients.isEmpty()); 
		if (withDefault && supportedModels == false)
		{
			// Arrays.asList gives fixed-size views backed by the static arrays, so callers cannot
			// add or remove entries. use2ndMicClients is left exactly as parsed.
			conf.supportedClients = Arrays.asList(ClientConfigLoader.supportedModels);
			conf.unsupportedClients = Arrays.asList(ClientConfigLoader.unsupportedModels);
		}
		
		return conf;
	}

	/**
	 * クライアント一覧ＪＳＯＮ文字列をロードする
	 * 
	 * @param context Android コンテキスト
	 * @return ＪＳＯＮ文字列。
	 */
	public static String readClientListJson(Context context)
	{
		return FileUtils.readFileAsString(context, "client-list2.json");
	}
	
	
}
