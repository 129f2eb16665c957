/*
 * Decides from a URL's scheme whether a request body gets the ProviderCode key.
 */
package com.dalratix.android.infosound.service.serverlist;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Rules on the service URLs that the content requests post to.
 */
public final class ServerUrlUtil
{
	private ServerUrlUtil()
	{
	}

	/**
	 * Whether a POST to this URL carries the application's "ProviderCode" in its JSON body. The
	 * tree names no server that does without it, so every http or https URL gets it; a server
	 * that has no use for the key ignores it.
	 */
	public static boolean needsProviderCode(String url)
	{
		// Null or empty is answered before Uri.parse is reached.
		if (TextUtils.isEmpty(url))
		{
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
}
