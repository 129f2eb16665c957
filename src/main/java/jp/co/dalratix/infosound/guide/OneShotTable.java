/*
 * Maps the 14-bit one-shot index decoded in GuideFactory to a base filename; only indices 0 to 9
 * exist, and any other index gives null.
 */
package jp.co.dalratix.infosound.guide;

import java.util.HashMap;

final class OneShotTable extends HashMap {
	OneShotTable(GuideTables guideTables) {
//				012345678901
		put(0x00, "GUIDE1001");
		put(0x01, "GUIDE1002");
		put(0x02, "GUIDE1003");
		put(0x03, "GUIDE1004");
		put(0x04, "GUIDE1005");
		put(0x05, "GUIDE1006");
		put(0x06, "GUIDE1007");
		put(0x07, "GUIDE1008");
		put(0x08, "GUIDE1009");
		put(0x09, "GUIDE1010");
	}
}
