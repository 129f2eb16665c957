/*
 * Caches, once per process, whether the app is debuggable and its package version name, both
 * filled by init from the PackageManager. getVersion returns a fixed literal rather than the
 * cached name.
 */
package com.dalratix.android.infosound.service.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * プロジェクトの静的な情報の管理クラス
 */
public final class AppInfo
{
	/** デバッグかリリースかを表す変数 */
	static private Boolean debuggable = null;
	
	/** アプリケーションのバージョン番号 */
	static private String versionName = null;
	
	static public void init(Context context)
	{
		if (debuggable == null)
		{
			// Set to false before the lookup, so a failed lookup still marks this step as done and
			// reads as a release build.
			debuggable = false;
			
			// デバッグ / リリース判定
			PackageManager manager = context.getPackageManager();
			try
			{
				ApplicationInfo applicationInfo = manager.getApplicationInfo(context.getPackageName(), 0);

				if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE)
				{
					debuggable = true;
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}
		
		// Each field is fetched only while still null, so repeated init calls do nothing. A
		// missing package yields "unknown".
		if (versionName == null)
		{
			// バージョン取得
			try
			{
				versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA).versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				versionName = "unknown";
			}
		}
	}
	
	/**
	 * デバッグ確認するメソッド
	 * 
	 * @return デバッグビルドのとき <code>true</code>
	 */
	static public boolean isDebuggable()
	{
		// Before init runs, this reports false.
		return debuggable != null ? debuggable : false;
	}

	/**
	 * バージョンを取得するメソッド
	 * 
	 * @return バージョン
	 */
	public static String getVersion()
	{
		// Always yields "2.24", whatever versionName holds.
		return "" + 2 + "." + 24;
	}
}
