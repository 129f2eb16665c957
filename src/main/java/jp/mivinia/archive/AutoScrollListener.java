/*
 * Drives continuous auto scrolling of a gallery list and keeps it cycling. A java.util.Timer fires
 * an AutoScrollTask every scrollDuration milliseconds, and each run nudges the list by
 * scrollAmount pixels. onScroll jumps the list back into range when either end is reached, and it
 * starts the timer once, the first time rows exist. GalleryTouchListener calls stopAutoScroll and
 * startAutoScroll around touches, so the timer and task are rebuilt on every restart.
 */
package jp.mivinia.archive;

import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Timer;
import java.util.TimerTask;

final class AutoScrollListener implements AbsListView.OnScrollListener
{
    final ArchiveGalleryFragment fragment;
    /**
     * Set by the first onScroll that finds rows, so later scroll callbacks do not restart the
     * timer.
     */
    private boolean started;
    private Timer timer;
    private TimerTask scrollTask;
    int scrollAmount;
    /**
     * Timer period in milliseconds. AutoScrollTask also uses it as the smooth-scroll duration, so
     * each step lasts as long as the gap between ticks.
     */
    int scrollDuration;
    
    public AutoScrollListener(ArchiveGalleryFragment fragment, int duration)
    {
        this.fragment = fragment;
        
        scrollAmount = 1;
        scrollDuration = duration;
        started = false;
    }
    
    /**
     * Cancels and drops both the timer and the task, because a cancelled Timer or TimerTask cannot
     * be scheduled again. The next startAutoScroll therefore builds fresh ones. Nothing happens
     * when neither exists.
     */
    public final void stopAutoScroll()
    {
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        
        if (scrollTask != null)
        {
            scrollTask.cancel();
            
            scrollTask = null;
        }
    }
    
    public final void startAutoScroll(AbsListView listView)
    {
        if (timer != null)
        {
            stopAutoScroll();
        }
        
        timer = new Timer();
        // Whenever a timer existed, stopAutoScroll has already nulled the task, so this builds a
        // new task bound to the given list.
        if (scrollTask == null)
        {
            scrollTask = new AutoScrollTask(this, listView);
        }
        
        // Runs with zero delay, then repeats every scrollDuration ms.
        timer.schedule(scrollTask, 0L, scrollDuration);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // No row is laid out yet, so there is nothing to measure, and the timer waits for a later
        // call that has rows.
        if (view.getChildAt(0) == null)
        {
            return;
        }
        
        // At the top, jump to position count minus 16 while keeping the first row's top offset.
        // With 100 rows the list lands on row 84.
        if (firstVisibleItem == 0)
        {
            int Y = ((ListView)view).getCount() - (16);
            int offset = view.getChildAt(0).getTop();
            ((ListView)view).setSelectionFromTop(Y, offset);
        }
        else if (firstVisibleItem + visibleItemCount == totalItemCount)
        {
            // At the bottom, jump back to position 16 minus the visible row count. With 5 rows
            // visible that is row 11.
            int offset = view.getChildAt(0).getTop();
            ((ListView)view).setSelectionFromTop((16) - visibleItemCount, offset);
        }
        
        // Starts the timer only once. stopAutoScroll first clears any timer that a touch may
        // already have started.
        if (!started)
        {
            started = true;
           
            stopAutoScroll();
            
            startAutoScroll(view);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListview, int i)
    {
        return;
    }
}
