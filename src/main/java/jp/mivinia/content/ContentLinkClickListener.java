/*
 * Opens the content's related URL, held in the fragment's contentUrl and assigned by setView,
 * through the fragment's showWebsite when the link icon is tapped; does nothing while it is empty.
 */
package jp.mivinia.content;

import android.view.View;

import jp.mivinia.common.CommonUtils;

final class ContentLinkClickListener implements View.OnClickListener {

    final ContentsFragment fragment;
    
    ContentLinkClickListener(ContentsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        if (!CommonUtils.isEmpty(fragment.contentUrl)) {
            fragment.showWebsite(fragment.getActivity().getApplicationContext(), fragment.contentUrl);
        }
    }

}
