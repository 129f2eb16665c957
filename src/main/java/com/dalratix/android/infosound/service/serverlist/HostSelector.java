/*
 * Chooses the server for each transaction from a combined list held in ServerListCache's static
 * fields, so every HostSelector instance shares one rotation. selectHost fills two source lists
 * once: a built-in default list and one parsed from server_list.json. Whenever its input changes,
 * it rebuilds the combined list as caller or default hosts followed by the file entries. It then
 * asks pickServerIndex for a position and steps past expired entries, storing the final position
 * in ServerListCache.cachedTimestamp, which pickServerIndex reads on the next call. verifyMd5 is a
 * standalone hex MD5 check.
 */
package com.dalratix.android.infosound.service.serverlist;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalratix.android.infosound.service.util.FileUtils;
import com.dalratix.android.infosound.service.util.JsonUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * サーバ選択クラス<br />
 * このクラスは選択されたサーバの情報と有効なサーバ一覧のキャッシュを行う<br />
 * キャッシュは {@link ServerListCache} クラスで行う
 */
public final class HostSelector
{
	/** 端末の Android コンテキスト */
	Context context = null;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context Android コンテキスト
	 */
	public HostSelector(Context context)
	{
		this.context = context;
	}
	
	/**
	 * 有効なサーバ一覧から現在のトランザクションで使用するサーバの位置を求める
	 * <ul>
	 * <li>前回選択した位置があればその次の位置、なければ乱数を使用して一覧内の位置を求める</li>
	 * </ul>
	 * 
	 * @return 0 から <code>cachedServers.size() - 1</code> までの値。cachedServers が <code>null</code> または空のときは -1
	 */
	private int pickServerIndex()
	{
		// cachedTimestamp holds the last chosen index, not a time; -1 means nothing has been
		// chosen since the list was rebuilt.
		int result = -1;
		
		if (ServerListCache.cachedServers != null &&
			ServerListCache.cachedServers.size() != 0)
		{
			final int serverCount = ServerListCache.cachedServers.size();
			
			if (ServerListCache.cachedTimestamp != -1)
			{
				// After a previous pick, the next one is the following slot, wrapping around: with
				// 3 servers and previous index 2, (2 + 1) % 3 gives 0.
				result =  (ServerListCache.cachedTimestamp + 1) % serverCount;
				String message = "Server List Index:" + result + " (0-" + (serverCount - 1) + ")";
				return result;
			}
			
			// With no previous pick the start is random. The seed adds the current time to the
			// 15-digit device ID when that ID parses as a long; a null or non-numeric ID throws
			// inside the try, leaving that part at 0.
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			final String deviceId = tm.getDeviceId();
			
			long seed = 0;
			try
			{
				if (deviceId.length() == 15)
				{
					seed = Long.parseLong(deviceId);
				}
			}
			catch (Exception e)
			{
				e.toString();
			}
			long timestamp = System.currentTimeMillis();
			seed += timestamp;
			
			Random rand = new Random(seed);
			
			// nextInt returns 0 to serverCount - 1, so the index is always within the list.
			result = rand.nextInt(serverCount);
			String message = "Server List Index:" + result + " (0-" + (serverCount - 1) + ")";
		}
		
		return result;
	}
	
	/**
	 * JSON 文字列からサーバ情報クラスを作成する（パスの有無を問わず全てのサーバを含める）
	 * 
	 * @param hosts JSON 文字列
	 * @return サーバ情報クラスのリスト
	 */
	static List parseHosts(String hosts)
	{
		return parseHosts(hosts, false);
	}

	/**
	 * JSON 文字列からサーバ情報クラスを作成する
	 * 
	 * @param src JSON 文字列
	 * @param onlyWithPath
	 *            <code>true</code> の場合は、パスの指定されているサーバのみ返す<br />
	 *            <code>false</code> の場合は、パスの指定ないサーバも含める
	 * @return サーバ情報クラスのリスト
	 */
	public static List parseHosts(String src, boolean onlyWithPath)
	{
		List list = new ArrayList();
		
		// An entry is kept only if its path is non-empty and it has not expired. expire is in
		// seconds, so it is multiplied by 1000 before comparing with the millisecond clock; expire
		// 1000 means 1,000,000 ms.
		List hosts = JsonUtils.getStringArray(src, "hosts");
		long currTime = System.currentTimeMillis();

		for (int i = 0; i < hosts.size(); i++)
		{
			final String line = (String)hosts.get(i);
			ServerConfig config = new ServerConfig(line);
			//期限切れのサーバーは無視する
			if (!TextUtils.isEmpty(config.path) &&
				config.expire * 1000L >= currTime) {
				// With onlyWithPath, hasPath must also be true; otherwise every unexpired entry
				// with a path is kept.
				if (onlyWithPath) {
					if (config.hasPath) {
						list.add(config);
					}
				}
				else {
					list.add(config);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * バイト列をＭＤ５で検証する
	 * 
	 * @param md5 ＭＤ５文字列
	 * @param src バイト列
	 * @return ＭＤ５とバイト列のＭＤ５が一致するとき 
	 */
	static boolean verifyMd5(String md5, byte[] src)
	{
		// A null or empty value on either side counts as a mismatch.
		boolean result = true;
		
		if (md5 == null ||
			md5.length() == 0 ||
			src == null ||
			src.length == 0)
		{
			result = false;
		}
		else
		{
			try
			{
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(src);
				
				byte[] digest = md.digest();
				String chk = "";
				// Each byte becomes two lower-case hex digits, so a 16-byte digest gives 32
				// characters. equals is case-sensitive, so an upper-case expected value never
				// matches.
				for (int i = 0; i < digest.length; i++)
				{
					chk += String.format("%02x", digest[i]);
				}
				result  = md5.equals(chk);
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
				result = false;
			}
			
			String message = "Check MD5:" + result;
		}
		
		return result;
	}

	/**
	 * 有効なサーバ一覧から現在のトランザクションで使用するサーバを選択する
	 * <ul>
	 * <li>前回選択したサーバがある場合は、その次のサーバを選択する</li>
	 * </ul>
	 * 
	 * @param clientServers サーバの一覧
	 * 
	 * @return 選択したサーバの情報。有効なサーバがないと <code>null</code>
	 */
	public final ServerConfig selectHost(List clientServers)
	{
		// A non-empty caller list forces a rebuild on every call, so with caller lists the
		// rotation restarts at a random index each time instead of advancing.
		boolean hostsChanged = clientServers != null && !clientServers.isEmpty();
		
		// The default list is built once and kept for the process. It is used whenever the caller
		// passes null or an empty list.
		if (ServerListCache.cachedClients == null)
		{
			String json =
			"{"
			+"\"hosts\": ["
			+"{\"expire\": 4102412400,\"name\": \"host01.example\"},"
			+"{\"expire\": 4102412400,\"name\": \"host02.example\"},"
			+"{\"expire\": 4102412400,\"name\": \"host03.example\"},"
			+"{\"expire\": 4102412400,\"name\": \"host04.example\"},"
			+"{\"expire\": 4102412400,\"name\": \"host05.example\"},"
			+"{\"expire\": 4102412400,\"name\": \"host06.example\"},"
			+"{\"expire\": 4102412400,\"name\": \"host07.example\"},"
			+"{\"expire\": 4102412400,\"name\": \"host08.example\"},"
			+"{\"expire\": 4102412400,\"name\": \"host09.example\"},"
			+"{\"expire\": 4102412400,\"name\": \"host10.example\"}"
			+"]"
			+"}";
			ServerListCache.cachedClients = parseHosts(json);
			String message = "Read DefaultList:" + ServerListCache.cachedClients.size();
			hostsChanged = true;
		}

		// The file list is read once; a missing file hands an empty string to parseHosts. Its
		// entries are appended after the hosts on every rebuild.
		if (ServerListCache.cachedModels == null)
		{
			String json = 
				FileUtils.readFileAsString(context, "server_list.json");
			ServerListCache.cachedModels = parseHosts(json);
			String message = "Read DiffList:" + ServerListCache.cachedModels.size();
			hostsChanged = true;
		}
		
		List hosts = (clientServers == null || clientServers.isEmpty()) ? ServerListCache.cachedClients : clientServers;

		if (hostsChanged || ServerListCache.cachedServers == null)
		{
			// サーバーが変化したらキャッシュを初期化する
			List models = ServerListCache.cachedModels;
			
			// Resetting the index to -1 makes pickServerIndex choose a fresh random start for the
			// new list.
			ServerListCache.cachedServers = new ArrayList();
			
			if (hosts != null && hosts.size() > 0)
			{
				ServerListCache.cachedServers.addAll(hosts);
			}

			if (models != null && models.size() > 0)
			{
				ServerListCache.cachedServers.addAll(models);
			}
			
			ServerListCache.cachedTimestamp = -1;
		}
		
		//使用するサーバの位置を選択する
		ServerListCache.cachedTimestamp = pickServerIndex();
		
		//期限切れのサーバーを飛ばす
		if (ServerListCache.cachedTimestamp >= 0)
		{
			// Scans at most one full lap from the picked index, and the first entry whose expiry
			// is still ahead becomes the new index. If every entry has expired, the picked index
			// stays and that server is returned anyway.
			final long timestamp = System.currentTimeMillis();
			
			for (int i = 0; i < ServerListCache.cachedServers.size(); i++)
			{
				ServerConfig server = (ServerConfig)ServerListCache.cachedServers.get((i + ServerListCache.cachedTimestamp) % ServerListCache.cachedServers.size());
				
				if (server.expire * 1000L > timestamp)
				{
					ServerListCache.cachedTimestamp =  (i + ServerListCache.cachedTimestamp) % ServerListCache.cachedServers.size();
					break;
				}
			}
			
			return (ServerConfig)ServerListCache.cachedServers.get(ServerListCache.cachedTimestamp);
		}
		
		// Reached only when the combined list is empty.
		return null;
	}
}
