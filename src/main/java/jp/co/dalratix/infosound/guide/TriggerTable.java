/*
 * Maps the 14-bit trigger index from GuideFactory, used for codes whose top two bits are clear, to
 * a base filename. Only indices 0x00 to 0x13, twenty entries, are defined, and any other index
 * gives null, so GuideFactory returns no guide.
 */
package jp.co.dalratix.infosound.guide;

import java.util.HashMap;

final class TriggerTable extends HashMap {
	TriggerTable(GuideTables guideTables) {
//				012345678901
		put(0x00, "TRIGGER0001");
		put(0x01, "TRIGGER0002");
		put(0x02, "TRIGGER0003");
		put(0x03, "TRIGGER0004");
		put(0x04, "TRIGGER0005");
		put(0x05, "TRIGGER0006");
		put(0x06, "TRIGGER0007");
		put(0x07, "TRIGGER0008");
		put(0x08, "TRIGGER0009");
		put(0x09, "TRIGGER0010");
		put(0x0a, "TRIGGER0011");
		put(0x0b, "TRIGGER0012");
		put(0x0c, "TRIGGER0013");
		put(0x0d, "TRIGGER0014");
		put(0x0e, "TRIGGER0015");
		put(0x0f, "TRIGGER0016");
		put(0x10, "TRIGGER0017");
		put(0x11, "TRIGGER0018");
		put(0x12, "TRIGGER0019");
		put(0x13, "TRIGGER0020");
	}

}
