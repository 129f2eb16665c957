/*
 * Shows gallery search results as a list and opens the content the user taps. newInstance passes
 * the results to the constructor and stores the view code A20 in the arguments. setListView,
 * overriding BaseListViewFragment, binds the results through a ContentListAdapter or shows an
 * alert when there are none. onItemClick and the home button share the inherited isExecute flag to
 * block repeated taps.
 */
package jp.mivinia.archive;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.common.BaseListViewFragment;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.ContentListAdapter;
import jp.mivinia.content.ContentsFragment;
import jp.mivinia.content2.ContentItem;

/**
 * ギャラリー検索画面の一覧表示用Fragment
 */
public class SearchResultFragment extends BaseListViewFragment{

    /**
     * Kept only in this field, not in the arguments Bundle. When a fragment is recreated through
     * the no-arg constructor, this is null and setListView shows the empty-result alert.
     */
    private List searchResultList;
    /**
     * At 100 or more results the list is still shown, followed by an upper-limit alert; 99 results
     * show no alert.
     */
    private static final int MAX_SEARCH_RESULT_NUM = 100;


    @Override
    protected String getDispTitle(String title) {
        LogUtil.logTrace();
        return this.getString(R.string.Search_Result);
    }

    public static SearchResultFragment newInstance(List searchResultList) {
        SearchResultFragment fragment = new SearchResultFragment(searchResultList);
        Bundle args = new Bundle();
        args.putString("view_code", "A20");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setListView() {

        LogUtil.logTrace();
        String message = null;
        Activity activity = this.getActivity();
        if(activity == null) {
            return;
        }
        // Null and empty are treated alike: an alert is shown and no adapter is set, so the list
        // stays blank.
        if (this.searchResultList == null || this.searchResultList.isEmpty()) {

            LogUtil.logWarn("search result list is null or empty.");
            message = this.getString(R.string.message_gallery_search_empty);
            if (activity != null) {
                CommonUtils.showAlertDialog(activity, message, this.getString(R.string.ok), null, false);
            }
            return;
        }
        //リストのレイアウトを作成する。
        mAdapter = new ContentListAdapter(activity, this.searchResultList);
        mListView.setAdapter(mAdapter);

        if (this.searchResultList.size() >= MAX_SEARCH_RESULT_NUM) {
            CommonUtils.showAlertDialog(activity, getString(R.string.message_gallery_search_result_upper_limit), this.getString(R.string.ok), null, false);
        }
    }

    public SearchResultFragment() {
    }

    public SearchResultFragment(List searchResultList){
        this.searchResultList = searchResultList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logTrace();
        super.onCreate(savedInstanceState);
        setDrawerUnLockOnlySearchMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                if(!isExecute) {
                    // isExecute is cleared right after the drawer closes or the back stack pops,
                    // so it only blocks re-entry while this call runs.
                    isExecute = true;

                    if(isOpendDrawer()){
                        // NavigationDrawerを閉じる
                        closeDrawerIfOpend();
                    } else {
                        // 画面を戻す
                        getFragmentManager().popBackStack();
                    }
                }
                isExecute = false;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (isExecute) {
            return;
        }
        // A position at or beyond the adapter's count is ignored without changing isExecute.
        if (this.mAdapter == null || this.mAdapter.getCount() <= position) {
            return;
        }
        // Nothing in this class clears isExecute after the navigation, so further taps are ignored
        // until it is reset elsewhere.
        isExecute = true;

        ContentItem selectedItem = (ContentItem)(mAdapter.getItem(position));
        String contentsId = selectedItem.id;

        replaceFragment(ContentsFragment.newInstance("A30-A20", contentsId));
    }
}
