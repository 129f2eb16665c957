/*
 * Advances a ViewSwitcher on each click. A ViewSwitcher holds at most two children and showNext
 * wraps around, so repeated clicks alternate between the two pages.
 */
package com.velnelio.expo2015;

import android.view.View;
import android.widget.ViewSwitcher;

final class InfoNavigationNextClickListener implements View.OnClickListener
{
    final DiversityInfoNavigationDialogFragment fragment;
    private final ViewSwitcher switcher;
    
    InfoNavigationNextClickListener(final DiversityInfoNavigationDialogFragment diversityInfoNavigationDialogFragment, final ViewSwitcher switcher) {
        super();
        this.fragment = diversityInfoNavigationDialogFragment;
        this.switcher = switcher;
    }
    
    @Override
    public void onClick(final View view) {
        this.switcher.showNext();
    }
}
