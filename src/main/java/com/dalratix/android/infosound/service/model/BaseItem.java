package com.dalratix.android.infosound.service.model;

public abstract class BaseItem {
	/**
	 * -1 until a caller assigns the request type (the address subtype of the code).
	 */
	public int requestType = -1;
}
