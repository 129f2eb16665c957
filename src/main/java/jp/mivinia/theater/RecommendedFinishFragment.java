/*
 * Shows a fixed list of three menu rows and opens a different screen for each. The view code
 * passed to newInstance is kept through setArguments, written to UserIdStore, and followed by an
 * access log each time the view is built. Rows come from a static MenuItemList shared by every
 * instance. A tap looks up the row by position, switches on its type, and replaces this fragment
 * with the theater menu, the restaurant top or the salone top screen.
 */
package jp.mivinia.theater;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.MenuAdapter;
import jp.mivinia.common.MenuItem2;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.restaurant.RestaurantTopFragment;
import jp.mivinia.salone.SaloneTopFragment;
import jp.mivinia.view.ExpandableHeightListView;

public class RecommendedFinishFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * These must equal the type values given in MenuItemList; a row whose type matches none of
     * them does nothing when tapped.
     */
    private static final int THEATER_MENU = 1;
    private static final int RESTAURANT_EVENT = 2;
    private static final int SALONE = 3;

    private String dispId;

    public static RecommendedFinishFragment newInstance(String viewCode) {
        RecommendedFinishFragment fragment = new RecommendedFinishFragment();

        Bundle args = new Bundle();
        args.putString("view_code", viewCode);
        fragment.setArguments(args);
        return fragment;
    }

    /** リストアイテム */
    private static final List menuItemList = new MenuItemList();

    /** リストビューアダプタ */
    private MenuAdapter mAdapter;

    /** リストビュー */
    private ExpandableHeightListView mListView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * newInstance goes through this override, so dispId is set as soon as arguments arrive; a
     * missing key gives an empty string, and null args leave it null.
     */
    @Override
    public void setArguments(Bundle args) {
        LogUtil.logTrace();
        super.setArguments(args);
        if (args != null) {
            dispId = args.getString("view_code", "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ActionBar item 有効化
        setHasOptionsMenu(true);

        // DrawerLock有効化
        setDrawerLock();

        // アダプタ作成
        mAdapter = new MenuAdapter(this.getActivity(), menuItemList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.logTrace();

        // ViewCodeをセット
        UserIdStore.setViewCode(dispId);

        // APIアクセスログ出力
        ApiRequests apiRequests = new ApiRequests();
        apiRequests.sendAccessLog(getActivity().getApplicationContext(), null, null);

        // ビュー作成
        View view = inflater.inflate(R.layout.recommended_finish, container, false);

        // actionbar
        setCenterTitleActionbar(getString(R.string.message));

        // リストビュー
        mListView = (ExpandableHeightListView)view.findViewById(android.R.id.list);
        // setExpanded(true) makes the list measure every row at full height instead of scrolling
        // within its bounds.
        mListView.setAdapter(mAdapter);
        mListView.setExpanded(true);

        // イベントハンドラ
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position maps straight into menuItemList because the adapter was built on the same list,
        // so row order is insertion order.
        MenuItem2 menuItem = (MenuItem2) menuItemList.get(position);

        switch (menuItem.type) {
            // シアター献立
            case THEATER_MENU:
                // Each target gets its own fixed view code; the salone screen takes none.
                replaceFragment(TheaterMenuFragment.newInstance("A33-A13"));
                break;
            // レストラン献立
            case RESTAURANT_EVENT:
                replaceFragment(RestaurantTopFragment.newInstance("A04-A13"));
                break;
            case SALONE:
                replaceFragment(SaloneTopFragment.newInstance());
                break;
            default:
                break;
        }

    }

}
