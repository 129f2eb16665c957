/*
 * Holds the fixed Salone menu entries, built once in a static initializer, in an ordered list and
 * in a map keyed by each item's type. SaloneTopFragment shows the list in order and maps a clicked
 * position back to its entry, so list order is screen order.
 */
package jp.mivinia.salone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.mivinia.R;
import jp.mivinia.PlaceholderBase;
import jp.mivinia.common.MenuItem2;

/**
 * ミラノサローネ メニューレジストリクラス
 * 
 */
public final class SaloneMenuRegistry extends PlaceholderBase {

    /**
     * 項目配列
     */
    public static List<MenuItem2> items = new ArrayList<MenuItem2>();

    /**
     * 項目HashMap
     */
    public static Map<Integer, MenuItem2> itemsById = new HashMap<Integer, MenuItem2>();

    static {
        addItem(new MenuItem2(1, R.string.CLIPPINGS, 4
                , R.drawable.milano_salone_menu_01));
        addItem(new MenuItem2(2, R.string.SALONE_INFORMATION, 1
                , R.drawable.milano_salone_menu_02));
        addItem(new MenuItem2(3, R.string.ChameleonCode, 3));
    }

    /**
     * If a type were repeated, its map entry would be replaced while the list kept both items.
     */
    private static void addItem(MenuItem2 item) {
        items.add(item);
        itemsById.put(item.type, item);
    }
}
