/*
 * Maps the 4-bit time-code key decoded in GuideFactory to a base filename; only keys 0 to 4 exist.
 */
package jp.co.dalratix.infosound.guide;

import java.util.HashMap;

final class TimeCodeTable extends HashMap {
	TimeCodeTable(GuideTables guideTables) {
		//            012345678901
		put(0x00, "GUIDE0001");
		put(0x01, "GUIDE0002");
		put(0x02, "GUIDE0003");
		put(0x03, "GUIDE0004");
		put(0x04, "GUIDE0005");
	}
}
