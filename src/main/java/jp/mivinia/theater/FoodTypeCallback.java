/*
 * Receives the result of the food-type GET request started by RecommendedFragment.getFoodType and
 * turns it into a display update. On success, the JSON body is copied field by field into a
 * LinkInfo and handed to RecommendedFragment.setView. An error or a failed response is instead
 * shown through CommonUtils, using the activity captured at construction. onStart does nothing.
 */
package jp.mivinia.theater;

import android.app.Activity;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.LinkInfo;

import org.json.JSONObject;

/**
 * オススメ画面の API 読み込みコールバック。
 */
final class FoodTypeCallback implements RequestCallback {

    final RecommendedFragment fragment;

    private final Activity activity;

    FoodTypeCallback(RecommendedFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // 処理なし
    }

    @Override
    public void onError(Exception e) {
        LogUtil.logTrace();
        // Without an activity there is nowhere to show the error, so it is dropped.
        if (activity != null) {
            CommonUtils.showError(activity, e);
        }
    }

    @Override
    public void onSuccess(Response response) {
        LogUtil.logTrace();
        // A null response leaves the fragment untouched.
        if (response != null) {
            JSONObject json = response.getJson();
            LogUtil.logTrace();
            LinkInfo linkInfo;
            // setView ignores null, so a body that is not JSON also leaves the screen unchanged.
            if (json == null) {
                linkInfo = null;
            } else {
                linkInfo = new LinkInfo();
                // The JSON keys do not line up with the field names: id goes to label and name
                // goes to url, and RecommendedFragment shows url as its heading text.
                linkInfo.label = CommonUtils.optStringOrNull(json, "id");
                linkInfo.url = CommonUtils.optStringOrNull(json, "name");
                linkInfo.caption = CommonUtils.optStringOrNull(json, "description");
                linkInfo.imageUrl = CommonUtils.optStringOrNull(json, "image_url");
            }
            fragment.setView(linkInfo);
        }
    }

    @Override
    public void onFailure(Response response) {
        LogUtil.logTrace();
        if (activity != null) {
            CommonUtils.showApiError(activity, "mobile/users/%s/food_type.json?view_code=%s", response);
        }
    }
}
