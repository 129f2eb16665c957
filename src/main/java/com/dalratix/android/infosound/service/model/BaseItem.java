package com.dalratix.android.infosound.service.model;

public abstract class BaseItem {
	/**
	 * -1 until a caller assigns an order.
	 */
	public int sortOrder = -1;
}
