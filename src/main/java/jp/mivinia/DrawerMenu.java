/*
 * Holds the navigation drawer's items as static state. The static initializer builds each entry
 * once and adds it both to an ordered list and to a map keyed by its type. The drawer order
 * follows the insertion order, not the type numbers.
 */
package jp.mivinia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.mivinia.common.MenuItem2;

public final class DrawerMenu extends PlaceholderBase {
	public static List menuItems = new ArrayList();
	public static Map menuItemsById = new HashMap();

	static {
		addItem(new MenuItem2(1, R.string.Setting, 2));
		addItem(new MenuItem2(3, R.string.Tutorial, 2));
		addItem(new MenuItem2(7, R.string.map_menu, 2));
		addItem(new MenuItem2(8, R.string.rules_menu, 2));
		addItem(new MenuItem2(2, R.string.UserPolicy, 2));
		addItem(new MenuItem2(5, R.string.privacy_policy_menu, 2));
		addItem(new MenuItem2(6, R.string.credits_menu, 2));
	}

	private static void addItem(MenuItem2 item) {
		menuItems.add(item);
		// With a duplicate type, both entries stay in the list but the map keeps only the later
		// one.
		menuItemsById.put(item.type, item);
	}
}
