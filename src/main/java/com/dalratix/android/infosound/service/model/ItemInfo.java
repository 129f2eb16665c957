package com.dalratix.android.infosound.service.model;

import java.util.Date;

/**
 * A common container for an information item and its type specific data.
 */
public final class ItemInfo {
	/** Item ID */
	public String id = null;

	/** Item type */
	public String type = "";

	/** URL value */
	public String url = null;

	/**
	 * A boxed Boolean, as is flagB. Either may be assigned null, and unboxing a null into a
	 * boolean throws NullPointerException. Note that type defaults to "" here, while the item
	 * models default it to null.
	 */
	public Boolean flagA = false;

	/** Size value */
	public long sizeBytes = 0;

	public String nameA = null;

	public String nameB = null;

	public boolean exportable = false;

	public Boolean flagB = false;

	public String valueA = null;

	public String valueB = null;

	public String valueC = null;

	public long timeValue = 0;

	public String valueD = null;

	public String valueE = null;

	public String valueF = null;

	public String valueG = null;

	public String valueH = null;

	public int intA = -1;

	public int intB = -1;

	public int intC = -1;

	/** Expiry type */
	public ExpireType mode = ExpireType.Default;

	public Date date = null;

	public boolean flagC = false;

	/** Data corresponding to the item type */
	public BaseItem item;
}
