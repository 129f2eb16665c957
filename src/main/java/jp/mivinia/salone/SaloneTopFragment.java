/*
 * Shows the Salone top menu as a list built from SaloneMenuRegistry.items and routes each click by
 * the entry's type. Clippings opens ChameleonContentsFragment, but only once Chameleon contents
 * have been fetched. Salone information opens a URL in the browser, first loading the URL list
 * through SaloneTopCallback when no URL is known. The third entry opens CCAnalyzeFragment. The
 * adapter is made in onCreate and attached in onCreateView, which also sets the view code to A06.
 */
package jp.mivinia.salone;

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

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.chameleon.CCAnalyzeFragment;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.ChameleonContentsFragment;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;

/**
 * ミラノサローネ トップフラグメントクラス
 * 
 */
public class SaloneTopFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /* 属性 */
    /**
     * リスト表示
     */
    private AbsListView mListView;

    /**
     * アダプタ処理
     */
    private SaloneMenuAdapter mAdapter;

    /**
     * SaloneTopFragment インスタンスの取得
     * 
     * @return
     */
    public static SaloneTopFragment newInstance() {
        return new SaloneTopFragment();
    }

    /**
     * コンストラクタ
     */
    public SaloneTopFragment() {
    }

    /**
     * URL起動
     * 
     * @param context
     * @param baseUrl
     */
    final void showWebsite(Context context, String baseUrl) {
        LogUtil.logTrace();

        // The view code is E03 only while the access log and browser launch run, and is then
        // restored to the value saved here.
        final String orgViewCode = UserIdStore.getViewCode();
        UserIdStore.setViewCode("E03");

        ApiRequests apiRequests = new ApiRequests();
        ApiRequests.sendAccessLog(context, "", baseUrl);

        // ブラウザ画面起動

        Uri uri = Uri.parse(baseUrl);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);

        UserIdStore.setViewCode(orgViewCode);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setDrawerLock();

        // UI オブジェクトの生成
        mAdapter = new SaloneMenuAdapter(getActivity(), SaloneMenuRegistry.items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.archive_top, container, false);

        setCenterTitleActionbar(getString(R.string.JapanSalone));

        // A06 is set each time the view is created, including when the fragment comes back from
        // another screen.
        UserIdStore.setViewCode("A06");
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * リスト選択イベント
     * 
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes the same list the adapter shows, so it maps directly to the clicked
        // entry's type.
        switch (SaloneMenuRegistry.items.get(position).type) {
            // クリッピングス
            case 1: {

                // Until the contents have been fetched, tapping this entry does nothing.
                if (ApplicationSettings.isCcContentsFetched(
                        getActivity().getApplicationContext())) {
                    replaceFragment(ChameleonContentsFragment.newInstance());
                }
            }
                break;
            // サローネ情報
            case 2: {
                // An empty URL starts a URL list load; SaloneTopCallback then caches the list and
                // either opens the URL or shows not-found.
                String baseUrl = CommonUtils.getAreaName(getActivity());
                if (CommonUtils.isEmpty(baseUrl)) {
                    CommonUtils.loadUrlList(getActivity(), new SaloneTopCallback(this));
                } else {
                    showWebsite(getActivity().getApplicationContext(), baseUrl);
                }
            }
                break;
            case 3:
                // Opens CCAnalyzeFragment unconditionally, with no check on fetched contents.
                replaceFragment(CCAnalyzeFragment.newInstance());
                break;
            default:
                break;
        }
    }
}
