/*
 * Converts hex text into the key bytes, two characters per byte.
 */
package com.dalratix.android.infosound.service.codec;

/**
 * Turns the activation token's "ServerTokenSecret" into the key of the server token (.enc file).
 * The secret is the hex text of the key bytes; it travels only inside the activation token, which
 * is itself encrypted under the common key, so no key is kept here.
 */
public final class SecretDecoder
{
	private SecretDecoder()
	{
	}

	/**
	 * The key bytes the hex text names. Text that is not hex gives an empty key, which decrypts
	 * no server token.
	 */
	public static byte[] decode(String secret)
	{
		// Null or odd-length text cannot be read as whole pairs, so it yields the empty key at
		// once.
		if (secret == null || secret.length() % 2 != 0)
		{
			return new byte[0];
		}
		byte[] key = new byte[secret.length() / 2];
		for (int i = 0; i < key.length; i++)
		{
			// Character.digit accepts both upper- and lower-case hex and returns -1 for any other
			// character.
			int high = Character.digit(secret.charAt(2 * i), 16);
			int low = Character.digit(secret.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
			{
				return new byte[0];
			}
			// e.g. "A5" gives high 10 and low 5, so the byte is (10 << 4) | 5 = 0xA5.
			key[i] = (byte) ((high << 4) | low);
		}
		return key;
	}
}
