package com.dalratix.android.infosound.service.model;

import java.util.Date;

/**
 * A common container for an information item and its type specific data.
 */
public final class ItemInfo {
	/** Item ID */
	public String id = null;

	/** Service URL: the content endpoint of the ID answer ("URL") */
	public String serviceUrl = "";

	/** Service title (ID answer "Title") */
	public String serviceTitle = null;

	/**
	 * A boxed Boolean, as is hub. Either may be assigned null, and unboxing a null into a
	 * boolean throws NullPointerException. Note that serviceUrl defaults to "" here, while the item
	 * models default it to null.
	 */
	public Boolean userInfo = false;

	/** Expiry of the ID answer, in seconds */
	public long analysisExpire = 0;

	public String code = null;

	public String uniqueId = null;

	public boolean exportable = false;

	public Boolean hub = false;

	public String contentUrl = null;

	public String contentTitle = null;

	public String messageType = null;

	public long contentExpire = 0;

	public String methodProtocol = null;

	public String methodAction = null;

	public String methodFields = null;

	public String provider = null;

	public String thumbnailUrl = null;

	public int thumbnailWidth = -1;

	public int thumbnailHeight = -1;

	public int thumbnailSize = -1;

	/** Expiry type */
	public ExpireType cachePolicy = ExpireType.Default;

	public Date lastUpdate = null;

	public boolean flagC = false;

	/** Data corresponding to the item type */
	public BaseItem payload;
}
