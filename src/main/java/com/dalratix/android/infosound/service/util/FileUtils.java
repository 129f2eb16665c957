/*
 * Reads, copies, moves, checks and deletes files in the app's private files directory by bare file
 * name. Read failures never throw: readFileAsString gives an empty string and readFileBytes an
 * empty array, so callers can parse or test length without a null check.
 */
package com.dalratix.android.infosound.service.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * ファイル関連のユーティリティクラス
 */
public final class FileUtils
{
	/**
	 * 既存のファイル名を新規ファイルに移動する
	 * 
	 * @param context Android コンテキスト
	 * @param sourceFile コピー元のファイル名
	 * @param destFile コピー先のファイル名
	 */
	public static void migrateFile(Context context, String sourceFile, String destFile)
	{
		if (sourceFile != null && destFile != null)
		{
			// The source is deleted only after a successful copy. Identical names are left alone,
			// so a file is never copied onto itself and then deleted.
			if (!sourceFile.equals(destFile) &&
				copyFile(context, sourceFile, destFile))
			{
				deleteFile(context, sourceFile);
			}
		}
	}
	
	/**
	 * ファイルの存在を確認する
	 * 
	 * @param statusFileName ファイル名
	 * @return Context &amp; String が null の場合は false
	 */
	public static boolean fileExists(Context context, String statusFileName) {
		if (context == null || statusFileName == null) {
			return false;
		}
		// Looks in getFilesDir, the same directory that openFileInput reads from.
		File filesDir = context.getFilesDir();
		File f = new File(filesDir, statusFileName);
		return f.exists();
	}

	/**
	 * ファイルを削除する
	 * 
	 * @param srcFile ファイル名
	 */
	public static void deleteFile(Context context, String srcFile)
	{
		if (srcFile != null && context != null)
		{
			context.deleteFile(srcFile);
		}
	}
	
	/**
	 * ファイルをコピーする
	 * 
	 * @param context Android コンテキスト
	 * @param srcFileName コピー元ファイル名
	 * @param destFileName コピー先ファイル名
	 */
	private static boolean copyFile(Context context, String srcFileName, String destFileName)
	{
		boolean result = false;
		
		if ((srcFileName != null) && (destFileName != null) && (srcFileName.length() != 0) && (destFileName.length() != 0))
		{
			try
			{
				FileInputStream in = context.openFileInput(srcFileName);
				// Mode 0 is MODE_PRIVATE, so an existing destination is replaced.
				FileOutputStream out = context.openFileOutput(destFileName, 0);
				
				// The whole file is read in one call, sized by available().
				byte[] buf = new byte[in.available()];
				in.read(buf);
				out.write(buf);
				
				in.close();
				out.close();

				result = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * ファイルの文字列を読み込む
	 * 
	 * @param context Android コンテキスト
	 * @param filename ファイル名
	 * @return ファイルの中身の文字列
	 */
	public static String readFileAsString(Context context, String filename)
	{
		try
		{
			File f = context.getFileStreamPath(filename);
			
			// A missing file skips reading and falls through to the empty-string result.
			if (f.exists())
			{
				FileInputStream in    = context.openFileInput(filename);
				byte[]          buffer = new byte[in.available()];
				in.read(buffer);
				in.close();

				// The bytes are decoded with the platform default charset.
				return (new String(buffer));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			e.toString();
		}
		
		return "";
	}

	/**
	 * ファイルをバイナリでロードする
	 * 
	 * @param context Android コンテキスト
	 * @param filename ファイル名
	 * @return ファイルの中身の配列
	 */
	public static byte[] readFileBytes(Context context, String filename)
	{
		// An empty array, not null, is returned when the file is missing or reading fails.
		byte[] result = new byte[0];

		try
		{
			File f = context.getFileStreamPath(filename);
			
			if (f.exists())
			{
				FileInputStream in = context.openFileInput(filename);
				
				byte[] buffer = new byte[in.available()];
				
				in.read(buffer);
				
				in.close();
				
				return buffer;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			e.toString();
		}
		
		return result;
	}
}
