/*
 * Base for menu screens that show a single web page. Subclasses supply getUrl and pass a screen
 * code and a title in their arguments under KEY_DISP_ID and KEY_DISP_TITLE. onCreateView stores
 * the code, sets the action-bar title and loads the URL. When getUrl gives none, it asks
 * CommonUtils to load the URL list and hands CommonMenuWebCallback this fragment instead.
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

abstract class CommonMenuWebViewFragment extends MilanoWebViewFragment {

	protected static final String KEY_DISP_ID = "key_disp_id";
	protected static final String KEY_DISP_TITLE = "key_disp_title";

	public CommonMenuWebViewFragment() {
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() instanceof TopActivity) {
			setHasOptionsMenu(true);
			setDrawerLock();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LogUtil.logLocation();


		// タイトル
		String title = "";

		// 画面識別コード
		String viewId = "";

		// Argumentsから取得
		Bundle arg = getArguments();
		if (arg != null) {
			// Without arguments both values stay empty, so an empty screen code is stored and the
			// title is blank.
			viewId = arg.getString(KEY_DISP_ID, "");
			title = arg.getString(KEY_DISP_TITLE, "");
		}

		// 識別コードを保存
		UserIdStore.setViewCode(viewId);

		// set title of actionbar
		setCenterTitleActionbar(title);

		View view = inflater.inflate(R.layout.common_webview, container, false);

		webview = (WebView) view.findViewById(R.id.webview_fragment);

		if (webview != null) {
			initWebView();

			String url = getUrl();

			// An empty result from getUrl, including the null that subclasses return when
			// detached, takes the URL-list path below instead of loading a page.
			if (CommonUtils.isEmpty(url)) {

				CommonUtils.loadUrlList(getActivity(),
						new CommonMenuWebCallback(this));

			} else {
				webview.loadUrl(url);
			}
		}

		return view;
	}

	abstract String getUrl();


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
