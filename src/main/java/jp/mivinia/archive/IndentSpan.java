/*
 * Leading-margin span that indents the first marginLines lines of a paragraph by margin pixels and
 * draws nothing in the margin.
 */
package jp.mivinia.archive;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

final class IndentSpan
    implements LeadingMarginSpan.LeadingMarginSpan2
{
    private int margin;
    private int marginLines;
    final ArchiveSeasonsDetailFragment fragment;

    public IndentSpan(ArchiveSeasonsDetailFragment fragment, int lines, int margin)
    {
        this.fragment = fragment;
        this.margin = margin;
        marginLines = lines;
    }

    @Override
    public void drawLeadingMargin(
        Canvas c, Paint p, int x, int dir, int top, 
        int baseline, int bottom, CharSequence text, int start, int end, 
        boolean first, Layout layout)
    {
    }

    @Override
    public int getLeadingMargin(boolean first)
    {
        // For a LeadingMarginSpan2, first is true for the lines within getLeadingMarginLineCount.
        // With 3 lines and a 200 px margin, lines one to three start 200 px in and the rest start
        // at 0.
        return (first ? margin : 0);
    }

    @Override
    public int getLeadingMarginLineCount()
    {
        return marginLines;
    }
}
