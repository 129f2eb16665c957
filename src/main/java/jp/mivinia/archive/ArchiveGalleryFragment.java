/*
 * Shows the gallery as three side-by-side ListViews, each driven by its own AutoScrollListener
 * with a different timing. onCreateView builds the listeners and views, then either rebinds column
 * lists kept from earlier or calls getContentsList. getContentsList takes items from the attached
 * activity, trims them and hands them to setContentsList, which splits, shuffles and pads them per
 * column before setView binds the adapters. When the activity reports it is empty, a GET for
 * contents.json is started with a GalleryLoadCallback. onPause and onDestroy stop all three
 * auto-scrolls and recycle adapter holders; onDestroy also drops adapters, views and lists, so the
 * next view build starts again from getContentsList.
 */
package jp.mivinia.archive;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.TopActivity;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content2.ContentItem;

/**
 * ギャラリー Fragment.
 *
 */
public class ArchiveGalleryFragment extends BaseFragment {

	/** listViewLeft. */
	private ListView mListLeft;
	/** listViewRight. */
	private ListView mListRight;
	/** listViewCenter. */
	private ListView mListCenter;

	/** スクロールリスナ. */
	private AutoScrollListener mScrollLeftListener;
	/** スクロールリスナ. */
	private AutoScrollListener mScrollCenterListener;
	/** スクロールリスナ. */
	private AutoScrollListener mScrollRightListener;

	/** スクロール時間(Left). */
	private static final int DURATION_LEFT = 20; /* ms */
	/** スクロール時間(Center). */
	private static final int DURATION_CENTER = 10; /* ms */
	/** スクロール時間(Right). */
	private static final int DURATION_RIGHT = 15; /* ms */

	/** 最大表示件数. */
	private static final int MAX_ITEM_NUM = 90;
	/** 拡張表示件数. */
	private static final int EXTEND_ITEM_NUM = 8;
	/**	スクロール距離 */
	private static final int SCROLL_DISTANCE = 1;

	/**
	 * Set in onAttach only when the host is a TopActivity; getContentsList reads both the items
	 * and the empty state from it.
	 */
	GalleryView galleryDownloadInterface = null;

	/** アダプター(Left). */
	private GalleryAdapter adapterLeft;
	/** アダプター(Center). */
	private GalleryAdapter adapterCenter;
	/** アダプター(Right). */
	private GalleryAdapter adapterRight;

	/** コンテンツリスト(left). */
	private List contentsListLeft;
	/** コンテンツリスト(center). */
	private List contentsListCenter;
	/** コンテンツリスト(right). */
	private List contentsListRight;

	boolean isReplace = false;

	Object mBlock = new Object();

	/**
	 * Fragment生成.
	 *
	 * @return Fragment
	 */
	public static ArchiveGalleryFragment newInstance() {
		return new ArchiveGalleryFragment();
	}

	/**
	 * getContentsList.
	 */
	private void getContentsList() {

		// Builds the columns from whatever the activity already holds and asks for a download only
		// when the activity reports empty; with no items, setContentsList returns early, so only
		// the request is sent here.
		LogUtil.logTrace();

		// get item list from activity
		List jsonList = galleryDownloadInterface.getItems();
		List list;
		// A null result becomes an empty list, so the trim and split below need no null checks.
		if (jsonList == null) {
			list = new ArrayList();
		} else {
			list = jsonList;
		}

		// サイクル分の数をリストの先頭から削除
		while (list.size() > MAX_ITEM_NUM) {
			list.remove(0);
		}

		// 各カラムのコンテンツを設定
		setContentsList(list);

		// download contents json
		if (galleryDownloadInterface.isEmpty()) {
			Activity activity = getActivity();
			if (activity != null) {
				GalleryLoadCallback callback = new GalleryLoadCallback(this);
				LogUtil.logTrace();
				Context context = activity.getApplicationContext();
				LogUtil.logTrace();
				// The view code in the query is the one set to A19 in onCreateView just before
				// this method runs.
				String url = String.format(
						"https://archive-app.example/mobile/contents.json?user_code=%s&view_code=%s",
						CommonUtils.getUserCode(context),
						UserIdStore.getViewCode());
				GetRequest request = new GetRequest(url, callback);
				request.setParams(null);
				request.setProgressMessage(ApiRequests.getProgressMessage(context));
				request.executeAsync(activity);
			}
		}

	}

	/**
	 * setContentsList.
	 *
	 * @param contentsList contentsList
	 */
	private void setContentsList(List contentsList) {
		LogUtil.logTrace();

		// Null or empty input leaves the previous column lists and views untouched.
		if (contentsList == null || contentsList.isEmpty()) {
			return;
		}

		contentsListLeft = new ArrayList();
		contentsListCenter = new ArrayList();
		contentsListRight = new ArrayList();

		// Under 9 items (size / 3 < 3), every column gets the whole list, e.g. 5 items give three
		// 5-item columns before padding.
		if (contentsList.size() / 3 < 3) {
			for (int i = 0; i < contentsList.size(); i++) {
				contentsListLeft.add((ContentItem) contentsList.get(i));
				contentsListCenter.add((ContentItem) contentsList.get(i));
				contentsListRight.add((ContentItem) contentsList.get(i));
			}
		} else {
			// Otherwise, indexes divisible by 3 go left, the remaining even ones go center and the
			// odd ones go right: for 9 items, 0, 3 and 6 go left, 2, 4 and 8 center, and 1, 5 and
			// 7 right.
			for (int i = 0; i < contentsList.size(); i++) {
				if (i % 3 == 0) {
					contentsListLeft.add((ContentItem) contentsList.get(i));
				} else if (i % 2 == 0) {
					contentsListCenter.add((ContentItem) contentsList.get(i));
				} else {
					contentsListRight.add((ContentItem) contentsList.get(i));
				}
			}
		}

		// The column is shuffled, then padded from a copy. The first EXTEND_ITEM_NUM items are
		// appended, and the last EXTEND_ITEM_NUM are prepended in their original order, because
		// each is inserted at index 0 while walking backward. The i < size and i >= 0 guards cap
		// the padding at the column length, so [a,b,c] becomes [a,b,c,a,b,c,a,b,c], while a
		// 30-item column becomes 46.
		Collections.shuffle(contentsListLeft);
		List copententsListLeft = new ArrayList(contentsListLeft);

		for (int i = 0; i < EXTEND_ITEM_NUM; i++) {
			if (i < copententsListLeft.size()) {
				contentsListLeft.add((ContentItem) copententsListLeft.get(i)); // 後尾に追加
			}
		}
		for (int i = copententsListLeft.size() - 1; i > copententsListLeft.size()
				- EXTEND_ITEM_NUM - 1; i--) {
			if (i >= 0) {
				contentsListLeft.add(0, (ContentItem) copententsListLeft.get(i)); // 先頭に追加
			}
		}
		copententsListLeft.clear();

		// Same shuffle and wrap-around padding as the left column.
		Collections.shuffle(contentsListCenter);
		List copententsListCenter = new ArrayList(contentsListCenter);

		for (int i = 0; i < EXTEND_ITEM_NUM; i++) {
			if (i < copententsListCenter.size()) {
				contentsListCenter.add((ContentItem) copententsListCenter.get(i)); // 後尾に追加
			}
		}
		for (int i = copententsListCenter.size() - 1; i > copententsListCenter
				.size() - EXTEND_ITEM_NUM - 1; i--) {
			if (i >= 0) {
				contentsListCenter.add(0, (ContentItem) copententsListCenter.get(i)); // 先頭に追加
			}
		}
		copententsListCenter.clear();

		// Same shuffle and wrap-around padding as the left column.
		Collections.shuffle(contentsListRight);
		List copententsListRight = new ArrayList(contentsListRight);

		for (int i = 0; i < EXTEND_ITEM_NUM; i++) {
			if (i < copententsListRight.size()) {
				contentsListRight.add((ContentItem) copententsListRight.get(i)); // 後尾に追加
			}
		}
		for (int i = copententsListRight.size() - 1; i > copententsListRight.size()
				- EXTEND_ITEM_NUM - 1; i--) {
			if (i >= 0) {
				contentsListRight.add(0, (ContentItem) copententsListRight.get(i));
			}
		}

		LogUtil.logDebug("All=" + contentsList.size());
		LogUtil.logDebug("左=" + contentsListLeft.size());
		LogUtil.logDebug("真ん中=" + contentsListCenter.size());
		LogUtil.logDebug("右=" + contentsListRight.size());

		// Binds the newly built lists; setView keeps any adapter that already exists.
		setView();

	}

	/**
	 * setView.
	 */
	private void setView() {
		// Adapters are created only when null; onDestroy nulls them, so the next view build
		// creates new ones from the current lists.
		LogUtil.logTrace();
		if (adapterLeft == null) {
			adapterLeft = new GalleryAdapter(getActivity(), contentsListLeft);
		}
		mListLeft.setAdapter(adapterLeft);
		mListLeft.setClickable(true);
		// Starting at the middle row leaves padded rows both above and below the first visible
		// one, e.g. a 46-row column starts at row 23.
		mListLeft.setSelection(adapterLeft.getCount() / 2);
		// The same AutoScrollListener is the column's scroll listener and is also handed, with
		// this fragment, to its GalleryTouchListener.
		mListLeft.setOnScrollListener(mScrollLeftListener);
		mListLeft.setOnTouchListener(new GalleryTouchListener(this, mScrollLeftListener));

		if (adapterCenter == null) {
			adapterCenter = new GalleryAdapter(getActivity(), contentsListCenter);
		}
		mListCenter.setAdapter(adapterCenter);
		mListCenter.setSelection(adapterCenter.getCount() / 2);
		mListCenter.setOnScrollListener(mScrollCenterListener);
		mListCenter.setOnTouchListener(new GalleryTouchListener(this, mScrollCenterListener));

		if (adapterRight == null) {
			adapterRight = new GalleryAdapter(getActivity(), contentsListRight);
		}
		mListRight.setAdapter(adapterRight);
		mListRight.setSelection(adapterRight.getCount() / 2);
		mListRight.setOnScrollListener(mScrollRightListener);
		mListRight.setOnTouchListener(new GalleryTouchListener(this, mScrollRightListener));
	}

	/* 外部からのイベントに対するListener */

	@Override
	public void onAttach(Activity activity) {
		LogUtil.logTrace();
		super.onAttach(activity);
		// Only a TopActivity host is stored, and any other host leaves galleryDownloadInterface
		// null; a failed cast is rethrown with the host's description in the message.
		try {
			if (activity instanceof TopActivity) {
				galleryDownloadInterface = (GalleryView) activity;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.logTrace();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.logTrace();

		// Coming from view A05 clears the search drawer first; the view code is then set to A19
		// before any request reads it.
		if (UserIdStore.isViewCode("A05")) clearSerchDrawer();
		UserIdStore.setViewCode("A19");
		setHasOptionsMenu(true);

		// 検索メニューのDrawerのみ有効化する
		setDrawerUnLockOnlySearchMenu();

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.archive_gallery, container, false);
		setCenterTitleActionbar(getString(R.string.Gallery));

		// The listeners must exist before setView attaches them to the lists; each column gets its
		// own timing: left 20 ms, center 10 ms, right 15 ms.
		mScrollLeftListener = new AutoScrollListener(this, DURATION_LEFT);
		mScrollCenterListener = new AutoScrollListener(this, DURATION_CENTER);
		mScrollRightListener = new AutoScrollListener(this, DURATION_RIGHT);

		mListLeft = (ListView) view.findViewById(R.id.list_left);
		mListCenter = (ListView) view.findViewById(R.id.list_center);
		mListRight = (ListView) view.findViewById(R.id.list_right);

		// ListViewへセットするコンテンツの設定
		if (contentsListLeft != null && !contentsListLeft.isEmpty() && contentsListCenter != null && !contentsListCenter.isEmpty() && contentsListRight != null && !contentsListRight.isEmpty()) {
			// When all three column lists from an earlier view are non-empty, they are rebound
			// without asking the activity again; otherwise getContentsList builds them.
			setView();
		} else {
			getContentsList();
		}

		return view;
	}

	@Override
	public void onDestroy() {
		LogUtil.logTrace();
		super.onDestroy();
		// Teardown runs in order: stop auto-scroll, recycle holders only when the adapter still
		// has some, then drop adapters, views and cleared lists; with the lists null, the next
		// onCreateView goes back through getContentsList.
		if (mScrollRightListener != null) {
			mScrollRightListener.stopAutoScroll(); // スクロール停止
		}
		if (mScrollCenterListener != null) {
			mScrollCenterListener.stopAutoScroll(); // スクロール停止
		}
		if (mScrollLeftListener != null) {
			mScrollLeftListener.stopAutoScroll(); // スクロール停止
		}

		if (adapterRight != null) {
			if (!adapterRight.hasNoHolders()) adapterRight.recycleHolders();
			adapterRight = null;
		}
		if (adapterCenter != null) {
			if (!adapterCenter.hasNoHolders()) adapterCenter.recycleHolders();
			adapterCenter = null;
		}
		if (adapterLeft != null) {
			if (!adapterLeft.hasNoHolders()) adapterLeft.recycleHolders();
			adapterLeft = null;
		}

		if (mListRight != null) mListRight = null;
		if (mListCenter != null) mListCenter = null;
		if (mListLeft != null) mListLeft = null;

		if (contentsListRight != null) {
			contentsListRight.clear();
			contentsListRight = null;

		}
		if (contentsListCenter != null) {
			contentsListCenter.clear();
			contentsListCenter = null;
		}
		if (contentsListLeft != null) {
			contentsListLeft.clear();
			contentsListLeft = null;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// isExecute blocks re-entry while the home action runs and is reset right after; home
			// closes an open drawer instead of popping the back stack.
			if (!isExecute) {
				isExecute = true;
				if (isOpendDrawer()) {
					closeDrawerIfOpend();
				} else {
					getFragmentManager().popBackStack();
				}
			}
			isExecute = false;
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		LogUtil.logTrace();
		super.onPause();
		// Stops scrolling and recycles holders on every pause but, unlike onDestroy, keeps
		// adapters, lists and views.
		if (mScrollRightListener != null) {
			mScrollRightListener.stopAutoScroll(); // スクロール停止
		}
		if (mScrollCenterListener != null) {
			mScrollCenterListener.stopAutoScroll(); // スクロール停止
		}
		if (mScrollLeftListener != null) {
			mScrollLeftListener.stopAutoScroll(); // スクロール停止
		}
		if (adapterRight != null) adapterRight.recycleHolders();
		if (adapterCenter != null) adapterCenter.recycleHolders();
		if (adapterLeft != null) adapterLeft.recycleHolders();
	}

	@Override
	public void onResume() {
		LogUtil.logTrace();
		super.onResume();
	}

}
