/*
 * Shows one restaurant's header and dish list, and opens a detail dialog when a dish is tapped.
 * The restaurant id comes from the id argument, which the setArguments override copies into
 * restaurantId. That id goes into the menu request URL with the user code and view code A15. The
 * first view creation sends the request through RestaurantMenuCallback, which is given this
 * fragment; later creations reattach the kept adapter.
 */
package jp.mivinia.restaurant;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content2.Dish;

public class RestaurantMenuListFragment extends BaseFragment
		implements AdapterView.OnItemClickListener
{
	/**
	 * Stays empty until setArguments receives a bundle; the request is still sent with an empty id
	 * in the URL.
	 */
	private String restaurantId = "";
	
	AbsListView mListView;
    RestaurantMenuListAdapter mAdapter = null;
    /**
     * These views, drawables, parentActivity and relatedUrl are package-visible; only the views
     * and parentActivity are assigned in this class, in onCreateView.
     */
    ImageView shopDetailImage;
    LinearLayout restaurantLinkLayout;
    TextView textShopName;
    TextView textShopDescription;
    View separatorTop;
    View separatorBottom;
    RelativeLayout restaurantInfoLayout;
    Drawable defaultImage;
    Drawable loadImage;
    Activity parentActivity;
    String relatedUrl;


    /**
     * コンストラクタ
     *
     */
    public RestaurantMenuListFragment(){
    }

    public static RestaurantMenuListFragment newInstance(String id)
    {
		RestaurantMenuListFragment fragment = new RestaurantMenuListFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs an attached activity; restaurantId and the current view code are read at call time, so
     * both must be set before this runs.
     */
    private void setListView()
    {
    	LogUtil.logTrace();

    	Activity activity = getActivity();
    	RestaurantMenuCallback callback = new RestaurantMenuCallback(this);
    	LogUtil.logTrace();
    	Context context = activity.getApplicationContext();
    	LogUtil.logTrace();
    	// 飲食店のメニュー一覧の取得
    	String url = String.format("https://app-server.example/mobile/restaurants/%s.json?user_code=%s&view_code=%s",
    			restaurantId, CommonUtils.getUserCode(context), UserIdStore.getViewCode());
    	GetRequest request = new GetRequest(url, callback);
    	request.setParams(null);
    	request.setHeaders(ApiRequests.getHeaders(context));
    	request.executeAsync(activity);

    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setDrawerLock();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		LogUtil.logTrace();

		View v = inflater.inflate(R.layout.fragment_restaurant_menu_list, container, false);
		// ActionBarのタイトル変更
		setCenterTitleActionbar(getString(R.string.menu));

		// 画面コードをセット
		String dispId = "A15";
		UserIdStore.setViewCode(dispId);

		Bundle bundle = getArguments();
		// Passing the bundle back through setArguments makes the override below read restaurantId
		// from it again.
		if(bundle != null)
			setArguments(bundle);
		
		parentActivity = getActivity();
		
		shopDetailImage = (ImageView) v.findViewById(R.id.imageLogo);
		textShopName = (TextView) v.findViewById(R.id.textShopName);
		textShopDescription = (TextView) v.findViewById(R.id.textShopDescription);
		restaurantLinkLayout = (LinearLayout) v.findViewById(R.id.restaurant_link_layout);
		separatorTop = (View)v.findViewById(R.id.menu_list_separator_top);
		separatorBottom = (View)v.findViewById(R.id.menu_list_separator_bottom);
        mListView = (AbsListView) v.findViewById(android.R.id.list);

        // A null adapter means no list has been kept yet, so a request is sent; otherwise the kept
        // adapter is reattached without one.
        if (mAdapter == null)
        {
            setListView();
        }
        else
        {
        	mListView.setAdapter(mAdapter);
        }

		mListView.setOnItemClickListener(this);
		restaurantInfoLayout = (RelativeLayout)v.findViewById(R.id.layoutShop);
		
		// 飲食店詳細のタッチリスナー
		RelatedUrlClickListener	urlListener = new RelatedUrlClickListener(this);
		restaurantInfoLayout.setOnClickListener(urlListener);

		return v;

	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {
    	LogUtil.logTrace();
    	// Both negative positions and positions beyond the item count are rejected before getItem.
    	if (mAdapter != null && position >= 0 && mAdapter.getCount() > position)
        {
    		// The home icon is hidden before the dialog opens; the ActionBarHomeCallback
    		// registered below runs from the dialog's onDismiss.
    		getActivity().getActionBar().setDisplayShowHomeEnabled(false); //ActionBarのアイコン無効
			Dish item = (Dish)mAdapter.getItem(position);

			// 圧縮前 高画質のURLが設定されていない時は元のURLを設定しておく
			if (CommonUtils.isEmpty(item.imageUrlOrg))
			{
				// Example: with imageUrlOrg empty and imageUrl set, the dialog is given imageUrl
				// as its image.
				item.imageUrlOrg = item.imageUrl;
			}
			
			MenuDetailDialogFragment dialog = MenuDetailDialogFragment.newInstance(item.id, item.name, item.description, item.imageUrlOrg);
			dialog.setDismissProcessListener(new ActionBarHomeCallback(this));
			dialog.show(getFragmentManager(), null);
        }
    	else
    	{
    		LogUtil.logWarn("get item failed.");
    	}
    }

	/**
	 * SetArgumentsメソッド(引数を設定)
	 */
	@Override
	public void setArguments(Bundle bundle){
		super.setArguments(bundle);
		if(bundle != null)
        {
			String idKey = "id";
			String blankStr = "";
			// A missing or null id becomes the empty string, so restaurantId, which starts empty,
			// never becomes null.
			restaurantId = bundle.getString(idKey, blankStr);
        }
	}
}
