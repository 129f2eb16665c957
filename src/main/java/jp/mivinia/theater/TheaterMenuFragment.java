/*
 * Builds a list screen on BaseListViewFragment whose only own behaviour is carrying the given view
 * code in its arguments under view_code.
 */
package jp.mivinia.theater;

import android.os.Bundle;

import jp.mivinia.common.BaseListViewFragment;

/** メニューフラグメント */
public class TheaterMenuFragment extends BaseListViewFragment {

    public static TheaterMenuFragment newInstance(String viewCode) {
        TheaterMenuFragment fragment = new TheaterMenuFragment();

        Bundle args = new Bundle();
        args.putString("view_code", viewCode);
        fragment.setArguments(args);
        return fragment;
    }
}
