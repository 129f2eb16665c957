/*
 * Expands or collapses the content summary panel when the content title bar is tapped. It reads
 * the current visibility of the photoTitleContent view in the fragment's root view and flips it.
 * It also swaps the chevron on the fragment's imageContentOpen, and the title may wrap only while
 * the panel is open.
 */
package jp.mivinia.content;

import android.view.View;

import jp.mivinia.R;

/**
 * コンテンツレイアウトの表示有無切り替えイベント
 */
final class ContentLayoutToggleListener implements View.OnClickListener {

    final ContentsFragment fragment;
    
    ContentLayoutToggleListener(ContentsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        View targetView = fragment.getView();

        // Only VISIBLE and GONE are handled; any other visibility leaves the panel, icon and title
        // unchanged.
        switch (targetView.findViewById(R.id.photoTitleContent).getVisibility()) {
        case View.VISIBLE:
            fragment.imageContentOpen.setImageResource(R.drawable.milano_chevron_white_open);
            targetView.findViewById(R.id.photoTitleContent).setVisibility(View.GONE);
            fragment.textViewContentName.setSingleLine(true);
            break;
        case View.GONE:
            fragment.imageContentOpen.setImageResource(R.drawable.milano_chevron_white_close);
            targetView.findViewById(R.id.photoTitleContent).setVisibility(View.VISIBLE);
            fragment.textViewContentName.setSingleLine(false);
            break;
        }
    }
}
