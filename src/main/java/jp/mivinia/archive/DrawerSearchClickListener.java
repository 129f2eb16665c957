/*
 * Handles a tap on the drawer's search control. It first closes the fragment's drawer panel, then
 * calls the fragment's executeSearch, reaching both through the fragment's fields.
 */
package jp.mivinia.archive;

import android.view.View;

final class DrawerSearchClickListener implements View.OnClickListener {

    /**
     * ギャラリー検索フラグメント。
     */
    final NavigationDrawerFragment fragment;

    DrawerSearchClickListener(final NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {

        //メニューを閉じる.
        fragment.mDrawerLayout.closeDrawer(fragment.mFragmentContainerView);


        //検索処理を呼び出す.
        fragment.executeSearch();
    }
}
