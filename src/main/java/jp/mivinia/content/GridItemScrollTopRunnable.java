/*
 * Scrolls the fragment's scroll view, reached through the listener that posted it, back to the top
 * after a related item is tapped.
 */
package jp.mivinia.content;

final class GridItemScrollTopRunnable implements Runnable {

    final GridItemClickListener itemListener;
    
    GridItemScrollTopRunnable(GridItemClickListener itemListener) {
        this.itemListener = itemListener;
    }
    
    @Override
    public final void run() {
        itemListener.fragment.scrollView.scrollTo(0, 0);
    }
}
