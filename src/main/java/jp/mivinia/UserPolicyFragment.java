/*
 * WebView fragment that shows the user policy page, used by UserPolicyActivity. When hosted by
 * TopActivity, it also enables the options menu and calls setDrawerLock. If CommonUtils.getTitle
 * returns a URL, it loads it at once; otherwise it asks CommonUtils.loadUrlList to fetch the list
 * and passes a UserPolicyFragmentCallback.
 */
package jp.mivinia;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.MilanoWebViewFragment;
import jp.mivinia.common.UserIdStore;

public class UserPolicyFragment extends MilanoWebViewFragment {
	
	public static UserPolicyFragment newInstance() {
	    return new UserPolicyFragment();
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		if(getActivity() instanceof TopActivity){
	        setHasOptionsMenu(true);
	        setDrawerLock();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
	    LogUtil.logLocation();
        
		UserIdStore.setViewCode("A28");
		
		String title = getString(R.string.UserPolicyTitle);
        setCenterTitleActionbar(title);
        
		View v = inflator.inflate(R.layout.common_webview, container, false);
		// webview is a field of the base class; initWebView and the loading step run only when the
		// layout provides this view.
		webview = (WebView) v.findViewById(R.id.webview_fragment);

		if(webview != null) {
			initWebView();
			
			String url = CommonUtils.getTitle(getActivity());
			// When the value is empty, nothing is loaded here; the callback receives this fragment
			// instead, so loading can happen once the list arrives.
			if(CommonUtils.isEmpty(url)) {
				CommonUtils.loadUrlList(getActivity(), new UserPolicyFragmentCallback(this));
			} else {
		        webview.loadUrl(url);
			}
	    }
		return v;
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	LogUtil.logLocation();
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    }
}
