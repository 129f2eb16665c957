/*
 * Holds a context, a base path and a string-keyed cache of Guide objects; it has no behaviour of
 * its own.
 */
package jp.co.dalratix.infosound.guide;

import android.content.Context;

import java.util.HashMap;

public final class GuideSession {
	
	Context context = null;
	String basePath = "";
	HashMap<String, Guide> cache = new HashMap<String, Guide>();

	public GuideSession(Context context) {
		this.context = context;
	}
}
