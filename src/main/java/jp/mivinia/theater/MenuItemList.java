package jp.mivinia.theater;

import java.util.ArrayList;

import jp.mivinia.R;
import jp.mivinia.common.MenuItem2;

/**
 * メニュー項目リスト
 */
final class MenuItemList extends ArrayList {

    /**
     * Types 1, 2 and 3 match THEATER_MENU, RESTAURANT_EVENT and SALONE in RecommendedFinishFragment.
     * Insertion order is row order.
     */
    MenuItemList() {
        this.add(new MenuItem2(1, R.string.THEATER_MENU, 2));
        this.add(new MenuItem2(2, R.string.Restaurant, 2));
        this.add(new MenuItem2(3, R.string.JapanSalone, 2));
    }

}
