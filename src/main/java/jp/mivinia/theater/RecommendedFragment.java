/*
 * Shows one recommended food type: a heading, an image and a description fetched from the server
 * for the current user. The view code from newInstance reaches dispId through the overridden
 * setArguments and is stored in UserIdStore when the view is built. getFoodType then reads it
 * back, together with the user code, to build the request. The request runs asynchronously, and
 * FoodTypeCallback later calls setView, which sizes the image to the screen width at a 3:2 ratio
 * and fills in the texts. The view references must be assigned before getFoodType is called, since
 * setView writes to them.
 */
package jp.mivinia.theater;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.ImageLoader;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content2.LinkInfo;

/**
 * オススメ画面です。
 */
public class RecommendedFragment extends BaseFragment {

    /** ビュー */
    private TextView recommended;

    private TextView description;

    /**
     * The loading and fallback images are loaded from resources on the first setView and reused
     * afterwards.
     */
    private Drawable defaultImage;

    private Drawable loadImage;

    private ImageView foodTypeImage;

    private String dispId;

    public static RecommendedFragment newInstance(String viewCode) {
        RecommendedFragment fragment = new RecommendedFragment();
        Bundle args = new Bundle();
        args.putString("view_code", viewCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        LogUtil.logTrace();
        if (args != null) {
            // A missing key yields an empty string; null args leave dispId null.
            dispId = args.getString("view_code", "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ActionBar item 有効化
        setHasOptionsMenu(true);
        setDrawerLock();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logTrace();

        // ビュー作成
        View view = inflater.inflate(R.layout.recommended, container, false);

        // actionbar
        setCenterTitleActionbar(getString(R.string.recommended_title));

        // ViewCodeをセット
        UserIdStore.setViewCode(dispId);

        // ビューの参照を取得
        recommended = (TextView) view.findViewById(R.id.textExplain);
        foodTypeImage = (ImageView) view.findViewById(R.id.imageRecommend);
        description = (TextView) view.findViewById(R.id.description);

        // Called last so the three view fields are already assigned when the callback's setView
        // uses them.
        getFoodType();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void getFoodType() {
        LogUtil.logTrace();
        Activity activity = getActivity();
        // With no attached activity, no request is sent and the screen keeps its empty views.
        if (activity != null) {
            ApiRequests apiRequests = new ApiRequests();
            FoodTypeCallback callback = new FoodTypeCallback(this, activity);
            LogUtil.logTrace();
            final Context context = activity.getApplicationContext();
            LogUtil.logTrace();
            // The view code comes back from UserIdStore, where onCreateView stored dispId just
            // before.
            String path = String.format("https://app-server.example/mobile/users/%s/food_type.json?view_code=%s",
                    CommonUtils.getUserCode(context), UserIdStore.getViewCode());
            GetRequest request = new GetRequest(path, callback);
            request.setParams(null);
            request.setProgressMessage(ApiRequests.getProgressMessage(context));
            request.executeAsync(activity);
        }
    }

    final void setView(LinkInfo linkInfo) {
        LogUtil.logTrace();
        // Nothing is updated for a null result or once the fragment has lost its activity.
        if (linkInfo != null) {
            Activity activity = getActivity();
            if (activity != null) {
                Context context = activity.getApplicationContext();

                // 現在使用されているデバイス(物理)の横の長さ
                float pWidth = CommonUtils.getDisplayWidth(context);

                // 画像の縦横比(今回は3:2)から画像の縦の長さを算出する
                float pHeight = (float) Math.ceil(pWidth / 3f * 2f);

                // For example, a 1080 pixel wide display gives 1080 / 3 * 2 = 720, and 1081 gives
                // 720.67, rounded up to 721.
                foodTypeImage.getLayoutParams().width = (int) pWidth;
                foodTypeImage.getLayoutParams().height = (int) pHeight;

                Resources resources = context.getResources();
                if (loadImage == null) {
                    loadImage = resources.getDrawable(R.drawable.now_loading);
                }
                if (defaultImage == null) {
                    defaultImage = resources.getDrawable(R.drawable.no_image);
                }
                ImageLoader.loadImage(context, linkInfo.imageUrl, foodTypeImage, loadImage, defaultImage,
                        foodTypeImage.getWidth(), foodTypeImage.getHeight());

                // The heading shows url, which FoodTypeCallback fills from the JSON name key.
                recommended.setText(linkInfo.url);
                description.setText(linkInfo.caption);
            }
        }
    }

}
