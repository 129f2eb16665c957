/*
 * Scrolls the fragment's detail scroll view to its top; onCreateView posts it so it runs after the
 * view setup.
 */
package jp.mivinia.content;

final class ContentScrollTopRunnable implements Runnable {

    final ContentsFragment fragment;
    
    ContentScrollTopRunnable(ContentsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void run() {
        fragment.scrollView.scrollTo(0, 0);
    }
}
