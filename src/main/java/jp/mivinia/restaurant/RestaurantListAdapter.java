/*
 * Backs the restaurant list. Each ContentItem row shows its image, its description as the title
 * and its name as the shop name. The image is loaded through ImageLoader with loading and fallback
 * drawables shared by every row. Rows are recycled through a RestaurantListViewHolder stored as
 * the view tag, which caches only the logo ImageView.
 */
package jp.mivinia.restaurant;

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
import jp.mivinia.common.ImageLoader;
import jp.mivinia.content2.ContentItem;

/**
 * レストランリストアダプタ
 */
public final class RestaurantListAdapter extends ArrayAdapter<ContentItem> {

    /**
     * Placeholder drawables are created on the first getView call and reused for every row of this
     * adapter instance.
     */
    private Drawable loadingImage;
    private Drawable noImage;

    /**
     * コンストラクタ
     * 
     * @param context
     * @param objects
     */
    public RestaurantListAdapter(Context context, List<ContentItem> objects) {
        // Resource id 0 is passed because getView inflates restaurant_list_row itself instead of
        // relying on ArrayAdapter's default view.
        super(context, 0, objects);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.logTrace();

        Context context = getContext();
        View view = convertView;

        RestaurantListViewHolder holder;

        // A new row is inflated only when there is no view to recycle. parent supplies layout
        // params, and attachToRoot is false because the list view attaches the row itself.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.restaurant_list_row, parent, false);

            holder = new RestaurantListViewHolder(this);
            holder.logoView = (ImageView) view.findViewById(R.id.imageLogo);
            view.setTag(holder);
        } else {
            holder = (RestaurantListViewHolder) view.getTag();
        }

        ContentItem value = getItem(position);
        ImageView imageView = holder.logoView;

        Resources resources = context.getResources();
        // Lazy loading keeps these resource lookups to once per adapter rather than once per row.
        if (loadingImage == null) {
            loadingImage = resources.getDrawable(R.drawable.now_loading);
        }
        if (noImage == null) {
            noImage = resources.getDrawable(R.drawable.no_image);
        }
        // ImageLoader receives the loading image, the no-image fallback, and the target width and
        // height in pixels taken from archive_logo_width and archive_logo_height.
        ImageLoader.loadImage(context, value.imageUrl, imageView,
                loadingImage, noImage,
                resources.getDimension(R.dimen.archive_logo_width),
                resources.getDimension(R.dimen.archive_logo_height));

        // The title and shop name views are looked up on every call because the holder does not
        // cache them. For example, position 0 shows getItem(0).description as the title and
        // getItem(0).name as the shop name.
        TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
        textTitle.setText(value.description);
        TextView textShopName = (TextView) view.findViewById(R.id.textShopName);
        textShopName.setText(value.name);

        return view;
    }
}
