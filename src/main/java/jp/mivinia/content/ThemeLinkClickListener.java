/*
 * Opens the theme's related URL, held in the fragment's themeUrl and assigned by setView, through
 * showWebsite when the theme link icon is tapped; does nothing while it is empty.
 */
package jp.mivinia.content;

import android.view.View;

import jp.mivinia.common.CommonUtils;

final class ThemeLinkClickListener implements View.OnClickListener {

    final ContentsFragment fragment;

    ThemeLinkClickListener(ContentsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        if (!CommonUtils.isEmpty(fragment.themeUrl)) {
            fragment.showWebsite(fragment.getActivity().getApplicationContext(), fragment.themeUrl);
        }
    }

}
