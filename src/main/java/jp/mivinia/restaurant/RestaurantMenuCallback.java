/*
 * Fills RestaurantMenuListFragment from the restaurant menu API response. onSuccess parses the
 * body as Menu2, loads its header image into shopDetailImage, reveals the info layout and
 * separators, and writes the name and description. It then keeps relatedUrl on the fragment for
 * RelatedUrlClickListener and installs a RestaurantMenuListAdapter over the dishes. Errors and
 * failed responses are reported through CommonUtils.
 */
package jp.mivinia.restaurant;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.util.List;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.ImageLoader;
import jp.mivinia.content2.Dish;
import jp.mivinia.content2.Menu2;

/**
 * レストランお品書きAPIコールバッククラス
 */
final class RestaurantMenuCallback implements RequestCallback {
    final RestaurantMenuListFragment fragment;

    /**
     * コンストラクタ
     * 
     * @param fragment
     */
    RestaurantMenuCallback(RestaurantMenuListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStart() {
        LogUtil.logTrace();
    }

    @Override
    public final void onError(Exception exception) {
        LogUtil.logTrace();

        CommonUtils.showError(fragment.getActivity(), exception);
    }

    @Override
    public final void onSuccess(Response result) {
        LogUtil.logTrace();

        // Parsing runs before the activity check, so it happens even for a detached fragment. The
        // view updates below then go ahead, each behind its own null check.
        Menu2 menu2 = Menu2.fromJson(result.body);

        Activity activity = fragment.getActivity();

        if (activity != null) {
            Context applicationContext = activity.getApplicationContext();

            Resources resources = applicationContext.getResources();
            // The placeholder drawables are stored on the fragment and created only once, so later
            // responses reuse them.
            if (fragment.loadImage == null) {
                fragment.loadImage = resources.getDrawable(R.drawable.now_loading);
            }
            if (fragment.defaultImage == null) {
                fragment.defaultImage = resources.getDrawable(R.drawable.no_image);
            }
            // Uses the application context and the resutrant_menu_width and resutrant_menu_height
            // dimensions, the same size used for the dish rows.
            ImageLoader.loadImage(applicationContext,
                    menu2.imageUrl, fragment.shopDetailImage,
                    fragment.loadImage, fragment.defaultImage,
                    resources.getDimension(R.dimen.resutrant_menu_width),
                    resources.getDimension(R.dimen.resutrant_menu_height));
        }

        // Each view is updated only when its field is non-null.
        if (fragment.restaurantInfoLayout != null) {
            // 表示
            fragment.restaurantInfoLayout.setVisibility(View.VISIBLE);
        }

        if (fragment.separatorTop != null) {
            fragment.separatorTop.setVisibility(View.VISIBLE);
        }

        if (fragment.separatorBottom != null) {
            fragment.separatorBottom.setVisibility(View.VISIBLE);
        }

        if (fragment.textShopName != null) {

            // 店名
            fragment.textShopName.setText(menu2.name);
        }

        if (fragment.textShopDescription != null) {

            // お店の概要等
            fragment.textShopDescription.setText(menu2.description);
        }

        // relatedUrl is overwritten on every response, even with an empty value, so the link
        // listener always reads the latest one. This callback only makes the link layout visible;
        // it does not hide it when the URL is empty.
        fragment.relatedUrl = menu2.relatedUrl;
        if (!CommonUtils.isEmpty(fragment.relatedUrl)) {
            fragment.restaurantLinkLayout.setVisibility(View.VISIBLE);
        }

        // メニュー構築
        if (activity != null) {
            List<Dish> items = menu2.dishes;
            fragment.mAdapter = new RestaurantMenuListAdapter(activity, items);

            fragment.mListView.setAdapter(fragment.mAdapter);
        }

    }

    @Override
    public final void onFailure(Response result) {
        LogUtil.logTrace();

        CommonUtils.showApiError(fragment.getActivity(), "mobile/restaurants/%s.json?user_code=%s&view_code=%s",
                result);
    }

}
