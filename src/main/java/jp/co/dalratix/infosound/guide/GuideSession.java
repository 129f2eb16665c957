package jp.co.dalratix.infosound.guide;

import android.content.Context;

import java.util.HashMap;

public final class GuideSession {
	
	Context context = null;
	String language = "";
	/**
	 * Starts empty; nothing in this class adds to it.
	 */
	HashMap cache = new HashMap();

	public GuideSession(Context context) {
		this.context = context;
	}
}
