/*
 * Expands or collapses the theme summary panel when the theme title bar is tapped. It reads the
 * current visibility of the photoThemeContent view in the fragment's root view and flips it. It
 * also swaps the chevron on the fragment's imageThemeOpen, and the theme name may wrap only while
 * the panel is open.
 */
package jp.mivinia.content;

import android.view.View;

import jp.mivinia.R;

/**
 * テーマレイアウトの表示有無切り替えイベント
 */
final class ThemeLayoutToggleListener implements View.OnClickListener {

    final ContentsFragment fragment;
    
    ThemeLayoutToggleListener(ContentsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        View targetView = fragment.getView();

        // Only VISIBLE and GONE are handled; any other visibility leaves the panel, icon and name
        // unchanged.
        switch (targetView.findViewById(R.id.photoThemeContent).getVisibility()) {
        case View.VISIBLE:
            fragment.imageThemeOpen.setImageResource(R.drawable.milano_chevron_white_open);
            targetView.findViewById(R.id.photoThemeContent).setVisibility(View.GONE);
            fragment.textViewThemeName.setSingleLine(true);
            break;
        case View.GONE:
            fragment.imageThemeOpen.setImageResource(R.drawable.milano_chevron_white_close);
            targetView.findViewById(R.id.photoThemeContent).setVisibility(View.VISIBLE);
            fragment.textViewThemeName.setSingleLine(false);
            break;
        }

    }
}
