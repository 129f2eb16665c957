/*
 * Builds the collection menu screen as a list of six entries: favorites, gallery, seasons,
 * recipes, theater and clippings. Each entry's icon, enabled state and badge come from
 * ApplicationSettings flags read when the list is built. onCreateView first decides whether the
 * gallery is enabled, from the continuation-terms flag and the host's selected position, and only
 * then builds the entries with getItemList and attaches them through a MenuAdapter. onItemClick
 * switches on the tapped entry's type. An enabled entry clears its badge where it has one and
 * replaces this fragment with the matching screen, while a disabled one shows an alert. The
 * inherited isExecute flag blocks a second tap while one is being handled.
 */
package jp.mivinia.archive;

import android.app.Activity;
import android.content.Context;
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
import jp.mivinia.TopActivity;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.ChameleonContentsFragment;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.MenuAdapter;
import jp.mivinia.common.MenuItem2;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.quiz.RecipeListFragment;
import jp.mivinia.theater.TheaterMenuFragment;

public class ArchiveTopFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * ギャラリーを有効にする件数の下限
     */
    private static final int MIN_DISPLAY_CONTENTS_NUM = 30;
    /**
     * お気に入り
     */
    private static final int FAVORITE = 1;
    /**
     * ギャラリー
     */
    private static final int GALLERY = 2;
    /**
     * 季節の楽しみ方
     */
    private static final int SEASONS = 3;
    /**
     * レシピ
     */
    private static final int RECIPE = 4;
    /**
     * ミニ劇場
     */
    private static final int THEATER = 5;
    /**
     * 切り抜き
     */
    private static final int CLIPPINGS = 6;

    /**
     * Set in onAttach only when the host is a TopActivity and null otherwise. onCreateView
     * dereferences it whenever continuation terms are accepted, so that path requires a
     * TopActivity host.
     */
    private GalleryView galleryDownloadInterface = null;
    /**
     * Set before getItemList runs in onCreateView. Both the gallery entry's icon and the GALLERY
     * branch of onItemClick read it.
     */
    private boolean isGalleryEnabled = false;

    private AbsListView mListView;			//リストビュー
    private MenuAdapter mAdapter;			//リストビュー用のアダプタ

    /**
     * リストビューの項目リストを返却する。
     *
     * @return List    リストビューの項目リスト
     */
    private List getItemList()
    {
        LogUtil.logTrace();

        Context context = this.getActivity().getApplicationContext();
        List list = new ArrayList();
        int icon = R.drawable.a5_01;//お気に入り
        boolean enable = true;

        // Each entry follows the same pattern: an ApplicationSettings flag picks either the normal
        // icon or the _gray icon plus the enabled value, and onItemClick checks the same flag
        // again before navigating.
        if(ApplicationSettings.isDiversityFinished(context)){
            icon = R.drawable.a5_01;
            enable = true;
        } else {
            icon = R.drawable.a5_01_gray;
            enable = false;
        }
        //バッジ有効時は4、無効時は5
        int badgeView = 5;
        if(ApplicationSettings.isFavoriteBadgeEnabled(context)) {
            badgeView = 4;
        }
        list.add(new MenuItem2(FAVORITE, R.string.Favorite, badgeView, icon,enable));

        icon = R.drawable.a5_02;//ギャラリー
        enable = true;

        if (isGalleryEnabled) {
            LogUtil.logTrace();
            // While the gallery is enabled, the badge is switched on unless the gallery has
            // already been opened. onItemClick sets is_gallery_badge_visited, so after one visit
            // this line stops re-enabling the badge. Example: terms accepted, position 35 and
            // never visited, so the badge turns on and badgeView becomes 4 below.
            if (!CommonUtils.getBoolean(context, "is_gallery_badge_visited")) {
                ApplicationSettings.setGalleryBadgeEnabled(context, true);
            }
            icon = R.drawable.a5_02;
            enable = true;

        } else {
            icon = R.drawable.a5_02_gray;
            enable = false;
        }
        // badgeView must be reassigned for each later entry because it still holds the value
        // chosen for the favorites entry.
        if(ApplicationSettings.isGalleryBadgeEnabled(context)) {
            badgeView = 4;
        } else {
            badgeView = 5;
        }
        list.add(new MenuItem2(GALLERY, R.string.Gallery, badgeView, icon, enable));

        icon = R.drawable.a5_03;//季節の楽しみ
        enable = true;

        if(ApplicationSettings.isContinuationTermsUse(context)) {
            icon = R.drawable.a5_03;
            enable = true;
        } else {
            icon = R.drawable.a5_03_gray;
            enable = false;
        }
        if(ApplicationSettings.isSeasonsBadgeEnabled(context)) {
            badgeView = 4;
        } else {
            badgeView = 5;
        }
        list.add(new MenuItem2(SEASONS, R.string.Seasons, badgeView, icon,enable));

        icon = R.drawable.a5_04;//レシピ
        enable = true;

        if(ApplicationSettings.isRecipeFetched(context)) {
            icon = R.drawable.a5_04;
            enable = true;
        } else {
            icon = R.drawable.a5_04_gray;
            enable = false;
        }
        // The recipe and clippings entries pass a fixed 1 instead of a badge value, and
        // onItemClick has no badge setting to clear for either of them.
        list.add(new MenuItem2(RECIPE,R.string.Recipe,1, icon, enable));

        icon = R.drawable.a5_05;//ミニ劇場
        enable = true;

        if(ApplicationSettings.isTheaterFinished(context)) {
            icon = R.drawable.a5_05;
            enable = true;
        } else {
            icon = R.drawable.a5_05_gray;
            enable = false;
        }
        if(ApplicationSettings.isTheaterMenuBadgeEnabled(context)) {
            badgeView = 4;
        } else {
            badgeView = 5;
        }
        list.add(new MenuItem2(THEATER,R.string.THEATER_MENU,badgeView,icon,enable));

        icon = R.drawable.a5_06;//切り抜き
        enable = true;

        if(ApplicationSettings.isCcContentsFetched(context)) {
            icon = R.drawable.a5_06;
            enable = true;
        } else {
            icon = R.drawable.a5_06_gray;
            enable = false;
        }
        list.add(new MenuItem2(CLIPPINGS,R.string.CLIPPINGS,1, icon, enable));

        return list;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ArchiveTopFragment.
     */
    public static ArchiveTopFragment newInstance() {
        // No arguments are set; everything the menu shows is read from ApplicationSettings and
        // from the host activity when the view is built.
        ArchiveTopFragment fragment = new ArchiveTopFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Only a TopActivity host is cast to GalleryView; any other host leaves
            // galleryDownloadInterface null.
            if (activity instanceof TopActivity) {
                this.galleryDownloadInterface = (GalleryView) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        LogUtil.logTrace();

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.archive_top, container, false);

        setCenterTitleActionbar(getString(R.string.Collection));
        //開始アクション
        UserIdStore.setViewCode("A05");
        setHasOptionsMenu(true);

        setDrawerLock();

        // isGalleryEnabled is set only to true in this file and is never reset. It must be decided
        // before getItemList below, which reads it to build the gallery entry.
        if(ApplicationSettings.isContinuationTermsUse(this.getActivity().getApplicationContext())) {
            //件数が下限以上ならギャラリーを有効にする
            if (this.galleryDownloadInterface.getSelectedPosition() >= MIN_DISPLAY_CONTENTS_NUM) {
                this.isGalleryEnabled = true;
            }
        }

        this.mListView = (AbsListView) view.findViewById(android.R.id.list);
        mAdapter = new MenuAdapter(getActivity(), getItemList());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        LogUtil.logTrace();
        // Guards against double taps. isExecute stays true from here until the handler finishes,
        // and the out-of-range check below clears it before returning.
        if (isExecute) return;
        isExecute = true;
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            isExecute = false;
            return;
        }
        Activity activity = this.getActivity();
        //クリックアクション
        int type = ((MenuItem2) mAdapter.getItem(position)).type;
        Context context = activity.getApplicationContext();

        //項目に応じて処理を分岐
        switch (type) {
            case FAVORITE:
                // お気に入り画面に遷移する。
                if(ApplicationSettings.isDiversityFinished(context)) {
                    ApplicationSettings.setFavoriteBadgeEnabled(context, false);
                    replaceFragment(ArchiveFavoriteFragment.newInstance());
                } else {
                    String message = getString(R.string.alert_message_favorites_desabled);
                    showDesabledMenuAlertDialog(activity, message);
                    // Returning here skips the reset at the end of the method, so isExecute stays
                    // set while the alert is shown. The dialog is given an ExecuteResetListener
                    // built from this fragment.
                    return;
                }
                break;
            case GALLERY:
                // ギャラリー画面に遷移する。
                if(this.isGalleryEnabled) {
                    ApplicationSettings.setGalleryBadgeEnabled(context, false);

                    LogUtil.logTrace();
                    // Recording the visit stops getItemList from turning the gallery badge back on
                    // when the menu is rebuilt.
                    CommonUtils.putBoolean(context, "is_gallery_badge_visited", true);

                    replaceFragment(ArchiveGalleryFragment.newInstance());
                } else if(!ApplicationSettings.isContinuationTermsUse(context)) {
                    //継続利用同意していない場合
                    String message = getString(R.string.alert_message_gallery_desabled);
                    showDesabledMenuAlertDialog(activity, message);
                    return;
                }
                break;
            case SEASONS:
                // 季節画面に遷移する。
                if(ApplicationSettings.isContinuationTermsUse(context)) {
                    ApplicationSettings.setSeasonsBadgeEnabled(context, false);

                    replaceFragment(ArchiveSeasonsFragment.newInstance());
                } else {
                    String message = getString(R.string.alert_message_seasons_desabled);
                    showDesabledMenuAlertDialog(activity, message);
                    return;
                }
                break;
            case RECIPE:
                // レシピ画面に遷移する。

                if(ApplicationSettings.isRecipeFetched(context)) {
                    replaceFragment(RecipeListFragment.newInstance("A34-A05"));
                } else {
                    String message = getString(R.string.alert_message_recipes_desabled);
                    showDesabledMenuAlertDialog(activity, message);
                    return;
                }
                break;
            case THEATER:
                // ミニ劇場画面に遷移する。
                if(ApplicationSettings.isTheaterFinished(context)) {
                    ApplicationSettings.setTheaterMenuBadgeEnabled(context, false);

                    replaceFragment(TheaterMenuFragment.newInstance("A33-A05"));
                } else {
                    String message = getString(R.string.alert_message_theater_menu_desabled);
                    showDesabledMenuAlertDialog(activity, message);
                    return;
                }
                break;
            case CLIPPINGS:
                // 切り抜き画面に遷移する。
                if(ApplicationSettings.isCcContentsFetched(context)) {
                    replaceFragment(ChameleonContentsFragment.newInstance());
                } else {
                    String message = getString(R.string.alert_message_clippings_desabled);
                    showDesabledMenuAlertDialog(activity, message);
                    return;
                }
                break;
        }
        // Reached after a navigation or after a gallery tap that did nothing; every alert branch
        // returns before this line.
        isExecute = false;
    }

    /**
     * Used by every disabled-entry branch of onItemClick, and each of those branches returns with
     * isExecute still set.
     */
    private void showDesabledMenuAlertDialog(Activity activity, String message) {
        LogUtil.logTrace();
        //AlertDialog表示
        CommonUtils.showMessage(activity, message, new ExecuteResetListener(this));
    }
}
