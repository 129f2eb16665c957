/*
 * Maps table names to code tables; GuideFactory's single static instance looks up "Trigger",
 * "Guide_OneShot" and "Guide_TimeCode" by these keys.
 */
package jp.co.dalratix.infosound.guide;

import java.util.HashMap;

final class GuideTables extends HashMap {

	GuideTables() {
		this.put("Trigger", new TriggerTable(this));
		this.put("Guide_OneShot", new OneShotTable(this));
		this.put("Guide_TimeCode", new TimeCodeTable(this));
	}

}
