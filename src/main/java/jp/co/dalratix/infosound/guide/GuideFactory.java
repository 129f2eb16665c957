/*
 * Turns a guide code string into a Guide. Only four-character strings are parsed, as hexadecimal,
 * and the top two bits select which table in GuideTables maps the remaining bits to a filename.
 */
package jp.co.dalratix.infosound.guide;

import java.util.HashMap;

/**
 * ガイドボイスオブジェクトを生成するファクトリクラスです
 * 
 *
 */
public final class GuideFactory {
	private static HashMap tables = new GuideTables();

	public static Guide create(String guideString) {
		Guide guide = null;
		switch (guideString.length()) {
		case 4:
			guide = parseCode(guideString);
			break;
		}
		return guide;
	}

	private static Guide parseCode(String code) {
		Guide guide = null;
		int value = 0;
		try {
			value = Integer.parseInt(code, 16);
		}
		catch (final NumberFormatException e) {
			return guide;
		}
		// Bits 15 and 14 choose the kind; 0xC000 has no case and yields null, as do non-hex input
		// and keys missing from a table. Example: "8405" gives 0x8405, flags 0x8000, table key
		// (0x0400 >> 10) = 1 and index 0x005 = 5.
		final int flags = 0xC000 & value;
		String filename = null;
		switch (flags) {
		// Time Code Guideの場合
		case 0x8000:
			filename = (String)(((HashMap)tables.get("Guide_TimeCode")).get((0x3C00 & value) >> 10));
			if (filename == null) break;
			guide = new TimeCodeContent(filename);
			((TimeCodeContent)guide).index = 0x03FF & value;
			break;
		// One Shot Guideの場合
		case 0x4000:
			filename = (String)(((HashMap)tables.get("Guide_OneShot")).get(0x3FFF & value));
			if (filename == null) break;
			guide = new OneShotGuide(filename);
			break;
		// Trigger Guideの場合
		case 0x0000:
			filename = (String)(((HashMap)tables.get("Trigger")).get(0x3FFF & value));
			if (filename == null) break;
			guide = new TextContent(filename);
			break;
		}
		return guide;
	}
	

	
}
