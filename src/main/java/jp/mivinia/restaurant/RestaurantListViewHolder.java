/*
 * Per-row cache for RestaurantListAdapter, holding its owning adapter and the logo ImageView found
 * once when the row is inflated.
 */
package jp.mivinia.restaurant;

import android.widget.ImageView;

/**
 * レストランリストビューホルダ
 */
final class RestaurantListViewHolder {
    final RestaurantListAdapter adapter;
    ImageView logoView;

    /**
     * コンストラクタ
     * 
     * @param adapter
     */
    RestaurantListViewHolder(RestaurantListAdapter adapter) {
        this.adapter = adapter;
    }
}
