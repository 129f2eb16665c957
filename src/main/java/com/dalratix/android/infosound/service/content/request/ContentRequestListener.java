package com.dalratix.android.infosound.service.content.request;

import com.dalratix.android.infosound.service.content.JsonResponseParser;
import com.dalratix.android.infosound.service.session.Session;

/**
 * Notify event interface to java layer.
 */
public interface ContentRequestListener {
	/**
	 * Result of Request.
	 *
	 * @param res
	 *            Home page information acquired.
	 */
	void onResponse(JsonResponseParser res);

	/**
	 * Error message.
	 *
	 * @param error
	 *            Session class of error information.
	 */
	void onSession(Session error);

	/**
	 * change processing notification.
	 *
	 * @param connect
	 *            change processing. (true: during processing, false: completion).
	 */
	void onConnectionChanged(boolean connect);
}
