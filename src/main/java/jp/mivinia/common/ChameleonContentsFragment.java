/*
 * Only supplies a factory that puts A16 into the view_code argument. The base class then requests
 * list number 16, uses the CLIPPINGS title string and opens taps as A30-A16.
 */
package jp.mivinia.common;

import android.os.Bundle;

/**
 * Clippings: the list of the contents the user got by scanning chameleon codes, screen code A16.
 * The list, its title and the tap that opens a content (A30-A16) are those of the base class.
 */
public class ChameleonContentsFragment extends BaseListViewFragment {

    /**
     * Creates the fragment with its screen code in the arguments.
     * 
     * @return Fragment
     */
    public static ChameleonContentsFragment newInstance() {
        ChameleonContentsFragment fragment = new ChameleonContentsFragment();
        Bundle args = new Bundle();
        args.putString("view_code", "A16");
        fragment.setArguments(args);
        return fragment;
    }
}
