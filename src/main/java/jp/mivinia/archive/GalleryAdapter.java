/*
 * Feeds a copied list of ContentItem entries to a list view, one image row per item. getView
 * inflates or reuses a row and makes its image at least a third of the display width. It then has
 * ImageLoader fetch the item's imageUrl, using a shared no_image placeholder and the row's
 * progress bar. Every holder that receives an image is kept in a synchronized set, so
 * recycleHolders can later detach all drawables at once.
 */
package jp.mivinia.archive;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.ImageLoader;
import jp.mivinia.content2.ContentItem;

public final class GalleryAdapter extends BaseAdapter
{
	private Context context;
	
    /**
     * Holders that have had an image loaded. The set is synchronized, and iterating it requires
     * holding its lock.
     */
    private Set holders;
    private Drawable noImageDrawable;
    
    private List contents;
	
    private LayoutInflater inflater;
    
	public GalleryAdapter(Context context, List contents)
	{
        holders = Collections.synchronizedSet(new HashSet());
	    
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Copies the caller's list so that later changes to it do not alter what the adapter
	    // shows.
	    this.contents = new ArrayList(contents);
	}
	
    /**
     * 保持しているHolderが空かどうか
     * @return Holderが空ならtrue
     */
	public final boolean hasNoHolders()
	{
		LogUtil.logTrace();
		
		return (holders != null ? holders.isEmpty() : true);
	}
	
	/**
	 * Holderをリサイクル
	 */
	public final void recycleHolders()
	{
		LogUtil.logTrace();
	
		final int size = holders.size();
		LogUtil.logDebug((new StringBuilder()).append("holderSet.size=").append(size).toString());
		
		// Collections.synchronizedSet requires manual locking while iterating. Without it, a
		// concurrent add from getView could break the iteration.
		synchronized (holders)
		{
			for(Iterator iterator = holders.iterator(); iterator.hasNext();)
			{
			    ViewHolder vholder = (ViewHolder)iterator.next();
				if (vholder != null && vholder.image != null)
				{
					// Clearing the drawable releases the image reference while the row view itself
					// may still exist.
					vholder.image.setImageDrawable(null);
				}
			}

			holders.clear();
		}
	}
	
	/**
	 * Getter
	 * @return int content count
	 */
	@Override
	public final int getCount()
	{
		LogUtil.logTrace();
		
		return (contents != null ? contents.size() : 0);
	}

	/**
     * Getter used for loading image in this adapter
	 * @return ContentItem
	 */
	@Override
	public final Object getItem(int position)
	{
		// The modulo maps any position onto the list; position 7 with 5 items gives item 2. It
		// divides by the size, so it must not run on an empty list, which getView checks before
		// calling it.
		return contents.get(position % contents.size());
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
	    View view;
	    ViewHolder vholder;
	    
	    if (convertView == null)
	    {
	        view = inflater.inflate(R.layout.archive_gallery_item, parent, false);
	        vholder = new ViewHolder(this);
	        vholder.image = (ImageView)view.findViewById(R.id.imageview);

	        // Rows are square and at least a third of the display wide. On a 1080 px display, a
	        // 300 px wide image becomes 360 by 360; larger layout widths are kept.
	        final int size = CommonUtils.getDisplayWidth(context)/3;
	        if (size > vholder.image.getLayoutParams().width)
	        {
	            vholder.image.getLayoutParams().width = size;
	            vholder.image.getLayoutParams().height = size;
            }
	        
	        vholder.progress = (ProgressBar)view.findViewById(R.id.indicator);
	        view.setTag(vholder);
	    }
	    else
	    {
	        view = convertView;
	        vholder = (ViewHolder)convertView.getTag();
	    }
	    
	    // Without a context no image is loaded, but the row is still returned.
	    if (context == null)
		{
		    LogUtil.logWarn("context is null.");
		}
		else if (!contents.isEmpty())
		{
		    ImageView imageView = vholder.image;
			ProgressBar progress = vholder.progress;
			String imageUrl = ((ContentItem)getItem(position)).imageUrl;

			// Loaded once, then reused as the placeholder for every row.
			if (noImageDrawable == null)
			{
				noImageDrawable = context.getResources().getDrawable(R.drawable.no_image);
			}
			
            // Width and height are 0 for a row that has not been laid out yet.
            ImageLoader.loadImageWithProgress(
                context,
                imageUrl,
                imageView,
                noImageDrawable,
                imageView.getWidth(),
                imageView.getHeight(),
                progress);
			
			// Because this is a set, a reused row's holder is recorded only once.
			holders.add(vholder);
		}
	    
	    return view;
	}
}
