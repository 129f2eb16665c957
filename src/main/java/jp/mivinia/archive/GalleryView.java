/*
 * Operations a gallery display offers: its item list, selection, progress indicator, and busy and
 * empty state.
 */
package jp.mivinia.archive;

import java.util.List;

public interface GalleryView {

    void setItems(List items);

    boolean isBusy();

    void showProgress();

    void hideProgress();

    void refresh();

    boolean isEmpty();

    int getSelectedPosition();

    List getItems();
}
