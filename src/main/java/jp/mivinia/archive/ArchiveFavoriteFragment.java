/*
 * Sets up the favorites screen as a BaseListViewFragment. The only setup of its own is the
 * view_code argument A18 that newInstance adds; all other behavior is inherited from the base
 * class.
 */
package jp.mivinia.archive;

import android.os.Bundle;

import jp.mivinia.common.BaseListViewFragment;

/**
 * お気に入り Fragment.
 *
 */
public class ArchiveFavoriteFragment extends BaseListViewFragment {

	/**
	 * コンストラクタ.
	 */
	public ArchiveFavoriteFragment() {
		super();
	}

	/**
	 * Fragment生成.
	 *
	 * @return Fragment
	 */
	public static ArchiveFavoriteFragment newInstance() {
		ArchiveFavoriteFragment fragment = new ArchiveFavoriteFragment();
		Bundle args = new Bundle();
		args.putString("view_code", "A18");
		fragment.setArguments(args);
		return fragment;
	}

}
