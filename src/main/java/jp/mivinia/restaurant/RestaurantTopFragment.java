/*
 * Top menu of the restaurant and event section, with four entries: the restaurant list, an event
 * site opened in an external browser, a clippings screen and CCAnalyzeFragment. The view code
 * comes from the view_code argument and is set on every view creation, just before an access log
 * is sent. The clippings entry is built enabled or grayed from ApplicationSettings, and a tap on
 * it does nothing until that setting is true.
 */
package jp.mivinia.restaurant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.chameleon.CCAnalyzeFragment;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.ChameleonContentsFragment;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.MenuAdapter;
import jp.mivinia.common.MenuItem2;
import jp.mivinia.common.UserIdStore;

public class RestaurantTopFragment extends BaseFragment implements
		AdapterView.OnItemClickListener
{
	// 飲食店一覧
	private static final int RESTAURANT_LIST = 1;

	// イベント広場ホームページへのリンク
	private static final int EVENT_PLAZA_EWB_SITE = 2;
	/**
	 * Type ids stored in each MenuItem2 and switched on in onItemClick; they only need to be
	 * distinct.
	 */
	private static final int CHAMELEON_CODE = 4; 
	private final static int CLIPPINGS= 3;	// クリッピングス

	private MenuAdapter mAdapter;
	private AbsListView mListView;

	/**
	 * Set from the view_code argument by setArguments; it stays null if no bundle was ever given.
	 */
	private String dispId;
	
	/**
	 * Entries are added in the order list, site, clippings, code; only the clippings entry depends
	 * on state, which is read again on each call.
	 */
	private List getItemList()
	{
        LogUtil.logTrace();
		Context context = getActivity().getApplicationContext();
        // メニューの作成
        List itemList = new ArrayList();
        itemList.add(new MenuItem2(RESTAURANT_LIST, R.string.RestaurantList, 1, R.drawable.a4_01));
        itemList.add(new MenuItem2(EVENT_PLAZA_EWB_SITE, R.string.EventPlazaWebSite, 1, R.drawable.a4_02));
        if(ApplicationSettings.isCcContentsFetched(context)){
        	itemList.add(new MenuItem2(CLIPPINGS, R.string.CLIPPINGS, 1, R.drawable.a4_03,true));
        }else{
        	itemList.add(new MenuItem2(CLIPPINGS, R.string.CLIPPINGS, 1, R.drawable.a4_03_gray,false));
        }        
        itemList.add(new MenuItem2(CHAMELEON_CODE, R.string.ChameleonCode, 3));
        
        return itemList;
	}
	
	public static RestaurantTopFragment newInstance(String dispId)
	{
		RestaurantTopFragment fragment = new RestaurantTopFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putString("view_code", dispId);
        fragment.setArguments(args);
        return fragment;
	}
	
	/**
	 * イベント広場ホームページ表示
	 * @param context			コンテキスト
	 * @param url				表示するURL
	 */
	final void showWebsite(Context context, String url)
	{
		LogUtil.logTrace();
		
		String dispId = "E02";
		// The view code is E02 only while the access log is sent and the browser intent is
		// started; afterwards the saved code is put back. startActivity returns without waiting
		// for the browser.
		String previousDispId = UserIdStore.getViewCode();
		
		UserIdStore.setViewCode(dispId);
		// アクセスログの送信
		ApiRequests.sendAccessLog(context, "", url);

		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		
		UserIdStore.setViewCode(previousDispId);
	}
	
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setDrawerLock();
        
        mAdapter = new MenuAdapter(getActivity(), getItemList());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		LogUtil.logTrace();
		View v = inflater.inflate(R.layout.archive_top, container, false);
		// ActionBarのタイトル変更
		setCenterTitleActionbar(getString(R.string.RestaurantEvent));

		// 画面コードをセット
		UserIdStore.setViewCode(dispId);
		
		// アクセスログの送信(リンクはなし)
		// This is sent after the view code is set, so it records this screen's code, with no link.
		ApiRequests.sendAccessLog(getActivity().getApplicationContext(), "", "");

        mListView = (AbsListView) v.findViewById(android.R.id.list);
        // A fresh adapter on every view creation picks up any change in the clippings state since
        // onCreate.
        mAdapter = new MenuAdapter(getActivity(), getItemList());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

		return v;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	/**
	 * グリッドアイテム選択
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
        LogUtil.logTrace();

        // 短時間で連続タッチされたら抜ける
        if (isExecute){
        	// isExecute is inherited from BaseFragment; while it is true, every tap returns here.
        	return;
        }

        // 処理中フラグ
        isExecute = true;

        // Every path past the early return clears isExecute again, whether or not the position is
        // in range.
        if (mAdapter != null && position >= 0 && position < mAdapter.getCount())
        {
            MenuItem2 item = (MenuItem2)mAdapter.getItem(position);

            switch (item.type){
	            // 飲食店一覧
	            case RESTAURANT_LIST:
	            	RestaurantListFragment fragment1 = RestaurantListFragment.newInstance();
	    			replaceFragment(fragment1);
	                break;
	            // イベント広場ホームページへのリンク
	            case EVENT_PLAZA_EWB_SITE:
	            	// URLが指定されているかチェック
	        		String url = CommonUtils.getThumbnailUrl(getActivity());
	        		// With no stored URL, the URL list is loaded and RestaurantTopCallback, given
	        		// this fragment, receives the result; otherwise the site opens at once.
	        		if (CommonUtils.isEmpty(url))
	        		{
	        			CommonUtils.loadUrlList(getActivity(), new RestaurantTopCallback(this));
	        		}
	        		else
	        		{
	        			// イベント広場のホームページ表示
	        			showWebsite(getActivity().getApplicationContext(), url);
	        		}
	                break;
	            // クリッピングス
	            case CLIPPINGS:
	            	// Tapping the grayed entry does nothing, matching the disabled item built in
	            	// getItemList.
	            	if(ApplicationSettings.isCcContentsFetched(getActivity().getApplicationContext())){
		    			ChameleonContentsFragment fragment2 = ChameleonContentsFragment.newInstance();
		    			replaceFragment(fragment2);
	            	}
	                break;
	            case CHAMELEON_CODE:
	            	CCAnalyzeFragment fragment3 = CCAnalyzeFragment.newInstance();
	    			replaceFragment(fragment3);
	    			break;
	    		default:
	    			break;
            }

            isExecute = false;
        }else{
        	isExecute = false;
        }
    }

	/**
	 * SetArgumentsメソッド(引数を設定)
	 */
	@Override
	public void setArguments(Bundle bundle)
	{
		LogUtil.logTrace();
		super.setArguments(bundle);

		if(bundle != null)
        {
			// A missing or null view_code becomes an empty string, so this never stores null.
			dispId = bundle.getString("view_code", "");
        }
	}

}
