/*
 * Builds a list screen around one screen code. onCreateView reads the code, stores it in
 * UserIdStore, sets the title and calls setListView, whose request later fills mAdapter through
 * ListLoadCallback. onItemClick uses isExecute, inherited from BaseFragment, to allow a single
 * navigation per showing of the list, and getDetailDispId names the detail screen. getDispTitle,
 * setListView and getDetailDispId are the points a subclass overrides.
 */
package jp.mivinia.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.content.ContentsFragment;
import jp.mivinia.content2.ContentItem;

/**
 * Base of the content list screens. The screen code comes in the "view_code" argument. By default
 * the list is the user's content list whose number is the number of that code ("A18" gives 18),
 * and a tap opens the content in ContentsFragment. Subclasses may replace the title, the list
 * request and the tap.
 */
public class BaseListViewFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /** The adapter of the list. The list callbacks set it once the list has arrived. */
    public ContentListAdapter mAdapter;

    /** The list view. */
    public ListView mListView;

    /** The screen code of the list, from the "view_code" argument. */
    protected String dispId;

    public BaseListViewFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // ドロワーをロックする
        setDrawerLock();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logTrace();

        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives an empty code. With no arguments at all, dispId keeps its value
            // (null on a new instance), and the list number then comes out as 0.
            dispId = args.getString("view_code", "");
        }
        // The code is stored before setListView, whose requests send it.
        UserIdStore.setViewCode(dispId);
        setCenterTitleActionbar(getDispTitle(dispId));

        // A tap that opened a detail screen left this set; the list is usable again on return.
        isExecute = false;

        // A new ListView is made each time the view is created, so it has no adapter until the
        // list callback sets one.
        mListView = new ListView(getActivity());
        mListView.setOnItemClickListener(this);

        setListView();

        return mListView;
    }

    /**
     * Returns the title of the list.
     * 
     * @param dispId
     *            The screen code of the list.
     * @return The title; empty for a code with no title of its own.
     */
    protected String getDispTitle(String dispId) {
        LogUtil.logTrace();
        String title;
        if ("A18".equals(dispId)) {
            title = getString(R.string.Favorite);
        } else if ("A16".equals(dispId)) {
            title = getString(R.string.CLIPPINGS);
        } else if (dispId != null && dispId.startsWith("A33")) {
            title = getString(R.string.THEATER_MENU);
        } else {
            title = "";
        }
        return title;
    }

    /**
     * Requests the list. ListLoadCallback fills the list when it arrives. Nothing is requested
     * while detached.
     */
    protected void setListView() {
        LogUtil.logTrace();
        Activity activity = getActivity();
        if (activity != null) {
            Context context = activity.getApplicationContext();
            // For the code A18, the path is mobile/users/{user}/18/contents.json?view_code=A18.
            // The number comes from getListNumber, and the query comes from UserIdStore, which
            // onCreateView has just set.
            String url = String.format("https://archive-app.example/mobile/users/%s/%d/contents.json?view_code=%s",
                    CommonUtils.getUserCode(context), getListNumber(dispId), UserIdStore.getViewCode());
            GetRequest request = new GetRequest(url, new ListLoadCallback(this, activity));
            request.setProgressMessage(ApiRequests.getProgressMessage(context));
            request.executeAsync(activity);
        }
    }

    /**
     * Returns the screen code of the detail screen opened from this list: "A30-" and the list
     * code, so "A18" gives "A30-A18".
     * 
     * @param listDispId
     *            The screen code of the list.
     * @return The screen code of the detail screen.
     */
    protected String getDetailDispId(final String listDispId) {
        LogUtil.logTrace();
        // A subclass that opens a different detail screen overrides only this method, because
        // onItemClick takes the code from here.
        return "A30-" + listDispId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.logTrace();
        // isExecute blocks a second navigation until the list is shown again.
        if (!isExecute && mAdapter != null && mAdapter.getCount() > position) {
            isExecute = true;
            ContentItem item = (ContentItem) mAdapter.getItem(position);
            // The detail screen is opened by the content's id, not by the item itself.
            replaceFragment(ContentsFragment.newInstance(getDetailDispId(dispId), item.id));
        }
    }

    /**
     * The number of a screen code: the digits after its first letter, up to the first "-". "A18"
     * gives 18 and "A33-A05" gives 33; a code without such a number gives 0.
     */
    private static int getListNumber(final String dispId) {
        int number = 0;
        if (dispId != null && dispId.length() > 1) {
            // split drops everything after the first dash, so A33-A05 becomes A33, and
            // substring(1) then leaves 33. A code such as AB gives B, which fails to parse, is
            // logged, and leaves 0.
            String code = dispId.split("-")[0].substring(1);
            try {
                number = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                LogUtil.logWarn("no list number in view code " + dispId);
            }
        }
        return number;
    }
}
