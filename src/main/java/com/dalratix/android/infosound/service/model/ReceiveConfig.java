/*
 * A plain settings record with public fields; id and retryCount start at -1 and enabled starts at
 * true.
 */
package com.dalratix.android.infosound.service.model;

public class ReceiveConfig {
	public int id = -1;
	public String contentId = null;
	public String detailType = null;
	public String packageName = null;
	public long timeValue = 0;
	public boolean enabled = true;
	public int retryCount = -1;
}
