/*
 * Holds a gallery row's image and progress views, filled by GalleryAdapter.getView and reused
 * through the row's tag.
 */
package jp.mivinia.archive;

import android.widget.ImageView;
import android.widget.ProgressBar;

final class ViewHolder
{
    final GalleryAdapter adapter;
    
	ImageView image;
	ProgressBar progress;
	
    ViewHolder(GalleryAdapter adapter)
    {
        this.adapter = adapter;
    }
}
