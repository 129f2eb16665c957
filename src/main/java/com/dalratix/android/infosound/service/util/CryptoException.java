/*
 * The single checked exception that Crypto wraps every cipher failure in, keeping the original as
 * its cause.
 */
package com.dalratix.android.infosound.service.util;

/**
 * 暗号関連の例外
 */
public final class CryptoException extends Exception
{
	/**
	 * コンストラクタ
	 */
	CryptoException(Exception e)
	{
		super(e);
	}
}
