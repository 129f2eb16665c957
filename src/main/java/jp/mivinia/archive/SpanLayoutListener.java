/*
 * One-shot layout listener that waits until the fragment's image view has been measured. It then
 * stores the view's height, and its width plus 16, in the fragment and builds the text span.
 */
package jp.mivinia.archive;

import android.view.ViewTreeObserver;

final class SpanLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    private final String text;
    final ArchiveSeasonsDetailFragment fragment;
    
    SpanLayoutListener(ArchiveSeasonsDetailFragment fragment, String text)
    {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final void onGlobalLayout()
    {
        // Removed first so that later layout passes do not build the span again.
        fragment.imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        fragment.finalHeight = fragment.imageView.getMeasuredHeight();
        fragment.finalWidth = fragment.imageView.getMeasuredWidth()+16;
        fragment.makeSpan(text);
    }
}
