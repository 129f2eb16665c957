/*
 * Top menu screen: it builds a fixed list of MenuItem2 entries, shows them through TopListAdapter
 * and passes a tapped entry's type to the host activity, which must implement TutorialNavigator.
 * The archive entry depends on stored settings: its form depends on whether any of four badge
 * flags is on, and its enabled state on five other flags. setArchiveEnabled later recolors its
 * title and shows or hides its badge through the adapter. onResume registers with DiversityManager
 * and installs this fragment's callback only when no listener is set.
 */
package jp.mivinia;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.MenuItem2;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.diversity.DiversityListener;
import jp.mivinia.diversity.DiversityManager;

public class TopFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Menu type ids: onItemClick passes an entry's type to onPageSelected, so these are the values
	 * the host activity receives.
	 */
	public static final int DIVERSITY = 1;
	public static final int INNOVATION = 2;
	public static final int THEATER = 3;
	public static final int RESTAURANT_EVENT = 4;
	public static final int COLLECTION = 5;
	public static final int QUIZ = 6;
	public static final int SALONE = 7;
	public static final int CAMELEON = 8;
	public static final int OFFICIAL_SITE = 9;

	private AbsListView mListView;
	TopListAdapter mAdapter;
	private TutorialNavigator mListener;
	/**
	 * Diversityの受信用リスナ
	 */
	private DiversityListener onRegistrationListener = new TopFragmentCallback(this);

	// 無効時文字色
	private int archiveTextColorDesabled;
	// 有効時文字色
	private int archiveTextColorEnabled;

	/**
	 * The order here is the display order: four content entries, then the archive entry, then
	 * quiz, chameleon code and the official site, eight entries in all. The archive entry is built
	 * from the archive-enabled boolean instead of a string and a drawable.
	 */
	private List getItemList() {
		LogUtil.logLocation();
		List mItems = new ArrayList();
		mItems.add(new MenuItem2(DIVERSITY, R.string.Diversity, 1, R.drawable.milano_top_01));
		mItems.add(new MenuItem2(INNOVATION, R.string.Innovation, 1, R.drawable.milano_top_02));
		mItems.add(new MenuItem2(THEATER, R.string.LiveTheater, 1, R.drawable.milano_top_03));
		mItems.add(new MenuItem2(RESTAURANT_EVENT, R.string.RestaurantEvent, 8, R.drawable.milano_top_04));
		if (isArchiveBadgeEnabled()) {
			mItems.add(new MenuItem2(6, isArchiveEnabled()));
		} else {
			mItems.add(new MenuItem2(SALONE, isArchiveEnabled()));
		}
		mItems.add(new MenuItem2(QUIZ, R.string.Quiz, 2));
		mItems.add(new MenuItem2(CAMELEON, R.string.ChameleonCode, 3));
		mItems.add(new MenuItem2(OFFICIAL_SITE, R.string.JapanWebSite, 2));
		return mItems;
	}

	/**
	 * アーカイブのバッジ表示の有無を取得します。
	 * 
	 * @return アーカイブのバッジ表示:true 非表示:false
	 */
	private boolean isArchiveBadgeEnabled() {
		LogUtil.logLocation();
		// Needs an attached activity; returns true when at least one of the favorite, gallery,
		// seasons or theater-menu badges is on.
		Context context = getActivity().getApplicationContext();
		// バッジ表示が有効の場合
		return ApplicationSettings.isFavoriteBadgeEnabled(context) || ApplicationSettings.isGalleryBadgeEnabled(context)
				|| ApplicationSettings.isSeasonsBadgeEnabled(context) || ApplicationSettings.isTheaterMenuBadgeEnabled(context);
	}

	/**
	 * アーカイブの表示の有無を取得します。
	 * 
	 * @return アーカイブの表示：true 非表示：false
	 */
	private boolean isArchiveEnabled() {
		LogUtil.logLocation();
		Context context = getActivity().getApplicationContext();
		// A single true flag is enough: for example, recipes having been fetched alone enables the
		// archive.
		return ApplicationSettings.isDiversityFinished(context) || ApplicationSettings.isTheaterFinished(context)
				|| ApplicationSettings.isContinuationTermsUse(context) || ApplicationSettings.isRecipeFetched(context)
				|| ApplicationSettings.isCcContentsFetched(context);
	}

	public static TopFragment newInstance() {
		TopFragment fragment = new TopFragment();
		return fragment;
	}

	/**
	 * アーカイブの有効・無効設定を行います。<br>
	 * 文字色およびバッジの表示変更を行います。
	 * 
	 * @param enabled
	 *            有効:true 無効:false
	 */
	final void setArchiveEnabled(boolean enabled) {
		LogUtil.logLocation();

		// Starts from the disabled case, with the badge INVISIBLE and the disabled color. Both
		// color fields are loaded at the end of onCreateView, so before that they are 0.
		int color = 0;
		int visibility = View.INVISIBLE;
		if (enabled) {
			color = archiveTextColorEnabled;
			visibility = View.VISIBLE;
		} else {
			color = archiveTextColorDesabled;
		}

		// アダプターを用いての表示変更
		TextView tv = mAdapter.getTitleView();
		// Either adapter view may be null, and each one is skipped in that case.
		if (tv != null) {
			tv.setTextColor(color);
			tv.invalidate();
		}
		ImageView iv = mAdapter.getBadgeView();
		if (iv != null) {
			iv.setVisibility(visibility);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement TutorialNavigator fails here, at attach time, with a
			// ClassCastException naming the activity.
			mListener = (TutorialNavigator) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logLocation();
		UserIdStore.setViewCode("A01");

		// top画面にきた時のみ全てunLockする
		setDrawerUnLockOnlyTopMenu();

		ActionBar actionBar = getActivity().getActionBar();

		LayoutInflater actionbarinflater = inflater;
		// Inflated without a parent and given WRAP_CONTENT params centered both ways, so the
		// action bar lays it out as its custom view.
		final View view = actionbarinflater.inflate(R.layout.top_actionbar, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = 1;
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		view.setLayoutParams(params);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setLogo(R.drawable.insert_milano_menu);
        actionBar.setCustomView(view);
        // Enabling home makes a tap on the logo reach onOptionsItemSelected as android.R.id.home.
        actionBar.setHomeButtonEnabled(true);
		
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.top, container, false);

		mListView = (AbsListView) rootView.findViewById(android.R.id.list);

        mAdapter = new TopListAdapter(getActivity(), getItemList());

		// アーカイブのバッジ表示を設定
		mAdapter.setBadgeState(isArchiveBadgeEnabled());
		
		mListView.setAdapter(mAdapter);
		mListView.requestFocusFromTouch();
		mListView.setOnItemClickListener(this);
		// onSkip is sent to the host every time this view is created.
		mListener.onSkip();
		// アーカイブ用文字色設定
		archiveTextColorEnabled = getResources().getColor(R.color.menu_text_enabled);
		archiveTextColorDesabled = getResources().getColor(R.color.menu_text_desabled);

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment holds no reference to the activity after it detaches.
		mListener = null;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		LogUtil.logLocation();
		// isExecute is set and reset within this one call, so it only blocks a nested click during
		// onPageSelected; positions out of range and null items are ignored.
		if (!isExecute) {
			isExecute = true;
			if (mAdapter != null && position >= 0 && position < mAdapter.getCount()) {
				MenuItem2 item = (MenuItem2) mAdapter.getItem(position);
				if (item != null) {
					mListener.onPageSelected(item.type);
				}
			}
			isExecute = false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home closes the screen through onFinish; the item is still passed to super and its
			// result is returned.
			mListener.onFinish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
    public void onResume() {
        LogUtil.logLocation();
		super.onResume();
        // An existing listener is kept, and this fragment's callback is installed only when none
        // is set.
        if (DiversityManager.isListenerNull()) {
            DiversityManager.setListener(onRegistrationListener);
        }
		Activity activity = getActivity();
		if (activity != null) {
			Context context = activity.getApplicationContext();
			// Registration runs again on every resume while the fragment is attached, using the
			// application context.
			DiversityManager.registerDiversity(context);
		}
    }
}
