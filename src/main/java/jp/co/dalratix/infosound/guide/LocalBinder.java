/*
 * Binder returned by EarphoneEventService so that in-process clients such as EarphoneConnection
 * can reach the service object directly.
 */
package jp.co.dalratix.infosound.guide;

import android.os.Binder;

public final class LocalBinder extends Binder
{
	final EarphoneEventService service;

	public LocalBinder(EarphoneEventService service) {
		this.service = service;
	}

	final EarphoneEventService getService()
	{
		return this.service;
	}
}
