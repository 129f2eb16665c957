/*
 * Turns touches on the gallery list into either a tap that opens an item or a drag that pauses
 * auto scrolling. A press stops the AutoScrollListener and records time and position, and moving
 * more than 10 px on either axis cancels the tap. Releasing after a drag or after more than 300 ms
 * restarts auto scrolling. A quick release hit-tests the list's children and replaces the fragment
 * with a ContentsFragment for the tapped item. Every path returns false, so the list still
 * receives each event and scrolls as usual.
 */
package jp.mivinia.archive;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.content.ContentsFragment;
import jp.mivinia.content2.ContentItem;

final class GalleryTouchListener implements View.OnTouchListener
{
    final ArchiveGalleryFragment fragment;
    private AutoScrollListener autoScroll;

    /** onTouchイベントで使用 */
    private long downTime;
    private float downX;
    private float downY;
    /**
     * True from the press until the finger moves beyond 10 px.
     */
    private boolean isClick;
    private long upTime;
    
    public GalleryTouchListener(ArchiveGalleryFragment fragment, AutoScrollListener autoScroll)
    {
        this.fragment = fragment;
        this.autoScroll = autoScroll;
        
        // Clears the guard so the first tap after this listener is created can open an item.
        fragment.isReplace = false;
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        LogUtil.logTrace();
        
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN :
            LogUtil.logDebug("onTouch action down.");
            isClick = true;
            downTime = System.currentTimeMillis();
            downX = event.getX();
            downY = event.getY();
            
            // Auto scrolling stays paused while the finger is down.
            autoScroll.stopAutoScroll();
            
            break;
            
        case MotionEvent.ACTION_UP :
            LogUtil.logDebug((new StringBuilder()).append("onTouch action up. isClick=").append(isClick).toString());
            if (!isClick)
            {
                // A drag resumes auto scrolling on release.
                autoScroll.startAutoScroll((ListView)view);
                break;
            }

            upTime = System.currentTimeMillis();
            // A release within 300 ms of the press counts as a tap. No path of a quick tap
            // restarts auto scrolling.
            if (upTime <= downTime + 300L)
            {
                ListView listView = (ListView)view;
                Rect rect = new Rect();
                int count = listView.getChildCount();
                int loc[] = new int[2];
                listView.getLocationOnScreen(loc);
                // Subtracting the list's screen origin from the raw coordinates gives
                // list-relative ones, matching getHitRect, which reports each child in its
                // parent's frame. A list at (0, 200) touched at raw (150, 450) tests (150, 250).
                int x = (int)event.getRawX() - loc[0];
                int y = (int)event.getRawY() - loc[1];
                for (int i = 0; i < count; i++)
                {
                    /**
                     * タップした要素を検索.
                     */
                    View v = listView.getChildAt(i);
                    if (v == null)
                    {
                        LogUtil.logDebug("tap item is null.");
                        // A missing child ends the search without opening anything.
                        return false;
                    }
                    v.getHitRect(rect);
                    if (rect.contains(x, y))
                    {
                        /**
                         * 多重遷移防止.
                         */
                        synchronized (fragment.mBlock)
                        {
                            // The check and the set happen under fragment.mBlock, so two quick
                            // taps cannot both start a replacement.
                            if (fragment.isReplace)
                            {
                                LogUtil.logDebug((new StringBuilder()).append("isReplace=").append(fragment.isReplace).toString());

                                return false;
                            }
                            
                            fragment.isReplace = true;
                        }

                        // The child's adapter position, not its child index, selects the item.
                        int position = listView.getPositionForView(v);
                        ContentItem item = (ContentItem)listView.getItemAtPosition(position);
                        fragment.replaceFragment(ContentsFragment.newInstance("A30-A19", item.id));
                        return false;
                    }
                }

                return false;
            }
            else
            {
                // A press held longer than 300 ms without moving is handled like a drag, so auto
                // scrolling resumes.
                LogUtil.logDebug((new StringBuilder()).append("long tap judgment = ").append(true).toString());
                
                autoScroll.startAutoScroll((ListView)view);
                
            }
            break;
        
        case MotionEvent.ACTION_MOVE :
            LogUtil.logDebug("onTouch action move.");
            
            if (isClick)
            {
                if (Math.abs(downX - event.getX()) > 10F || Math.abs(downY - event.getY()) > 10F)
                {
                    isClick = false;
                }
            }
        }
        
        return false;
    }
}
