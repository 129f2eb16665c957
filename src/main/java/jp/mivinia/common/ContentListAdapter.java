package jp.mivinia.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.content.ImageHolder;
import jp.mivinia.content2.ContentItem;

/**
 * A specialized array adapter with support for image loading.
 */
public final class ContentListAdapter extends ArrayAdapter {
    /**
     * 
     * @param context
     *            The context to bind to the adapter.
     * @param objects
     *            List of ContentItems to display.
     */
    public ContentListAdapter(final Context context, final List objects) {
        // The resource ID is 0 because getView inflates its own row layout.
        super(context, 0, objects);
    }

    /**
     * The drawable displayed when downloading image data.
     */
    private Drawable loadingDrawable;
    /**
     * The drawable displayed when image data is unavailable.
     */
    private Drawable noImageDrawable;

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        LogUtil.logTrace();
        View view = convertView;
        ImageHolder holder;
        Context context = getContext();
        // Only a new row is inflated. A recycled row reuses its tagged holder, which saves the
        // ImageView lookup.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_common_list_adapter, parent,
                    false);
            holder = new ImageHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.imageLogo);
            view.setTag(holder);
        } else {
            // Recycled rows come from this adapter, so their tag is always an ImageHolder.
            holder = (ImageHolder) view.getTag();
        }
        ContentItem item = (ContentItem) getItem(position);
        ImageView imageView = holder.imageView;
        Resources resources = context.getResources();
        String url = item.imageUrl;
        // Both placeholders are loaded once per adapter and shared by every row.
        if (loadingDrawable == null) {
            loadingDrawable = resources
                    .getDrawable(R.drawable.now_loading_thumbnail);
        }
        if (noImageDrawable == null) {
            noImageDrawable = resources.getDrawable(R.drawable.no_image);
        }
        // getDimension returns the sizes in pixels as floats.
        ImageLoader.loadImage(context, url, imageView, loadingDrawable,
                noImageDrawable,
                resources.getDimension(R.dimen.archive_logo_width),
                resources.getDimension(R.dimen.archive_logo_height));
        // The title view is looked up on every call because the holder caches only the image view.
        TextView text_title = (TextView) view.findViewById(R.id.textTitle);
        text_title.setText(item.name);
        return view;
    }
}
