package jp.mivinia.archive;

import android.widget.AbsListView;

import java.util.TimerTask;

final class AutoScrollTask extends TimerTask
{
    final AutoScrollListener owner;
    private final AbsListView listView;

    AutoScrollTask(AutoScrollListener owner, AbsListView listView)
    {
        this.owner = owner;
        this.listView = listView;
    }

    @Override
    public final void run()
    {
        // Runs on the Timer's thread, so the scroll is posted to the UI thread. A negative distance
        // scrolls toward the top.
        listView.post(new Runnable()
        {
            @Override
            public void run()
            {
                listView.smoothScrollBy(-owner.scrollAmount, owner.scrollDuration);
            }
        });
    }
}
