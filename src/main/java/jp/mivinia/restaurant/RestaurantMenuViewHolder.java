/*
 * Per-row cache for RestaurantMenuListAdapter, holding its owning adapter and the dish image view
 * found once when the row is inflated.
 */
package jp.mivinia.restaurant;

import android.widget.ImageView;

/**
 * レストランメニュービューホルダクラス
 */
final class RestaurantMenuViewHolder {

    final RestaurantMenuListAdapter adapter;

    /**
     * レストランアイコン
     */
    ImageView logoView;

    /**
     * コンストラクタ
     * 
     * @param adapter
     */
    RestaurantMenuViewHolder(RestaurantMenuListAdapter adapter) {
        this.adapter = adapter;
    }
}
